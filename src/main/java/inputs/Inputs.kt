/*
 * Flags a text field as invalid by turning its box outline red, then restores the previous stroke
 * colour on the first edit.
 */
package inputs

import android.content.res.ColorStateList
import android.graphics.Color
import com.google.android.material.textfield.TextInputLayout

/** Marks the input as holding a wrong value: its outline turns red until the text changes. */
fun TextInputLayout.markAsWrong() {
    val normal = boxStrokeColor
    setBoxStrokeColorStateList(ColorStateList.valueOf(Color.RED))
    // With no edit text in the layout, nothing restores the colour and the outline stays red.
    editText?.doAfterChangeOnce { boxStrokeColor = normal }
}

private fun android.widget.EditText.doAfterChangeOnce(action: () -> Unit) {
    addTextChangedListener(object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: android.text.Editable?) {
            // The watcher removes itself before acting, so only the first text change restores the
            // outline.
            removeTextChangedListener(this)
            action()
        }
    })
}
