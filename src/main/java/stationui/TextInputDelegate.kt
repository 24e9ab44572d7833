package stationui

import android.text.Editable
import android.widget.EditText
import com.priravik.driver.util.AbsTextWatcher

/**
 * An input whose changes by the driver go to onChanged; text set here (setText) does not, and
 * replaces the input's text only where it differs.
 */
class TextInputDelegate(private val input: EditText, private val onChanged: () -> Unit) {
    private var setting = false

    init {
        input.addTextChangedListener(object : AbsTextWatcher() {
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
