package inputs

import com.google.android.material.textfield.TextInputLayout

/** Shows the error under the input; null clears it. */
fun TextInputLayout.setErrorText(error: String?) {
    this.error = error
    isErrorEnabled = error != null
}
