package stationui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * An input whose changes by the driver go to onChanged; text set here (setText) does not, and
 * replaces the input's text only where it differs.
 */
class TextInputDelegate(private val input: EditText, private val onChanged: () -> Unit) {
    private var setting = false

    init {
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!setting) onChanged()
            }
        })
    }

    fun setText(text: String) {
        if (input.text.toString() == text) return
        setting = true
        input.setText(text)
        input.setSelection(input.text.length)
        setting = false
    }
}
