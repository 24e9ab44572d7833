package com.priravik.driver.feature.login

import android.content.Context
import androidx.annotation.StringRes

/** What is wrong with the code entered: the server's message, or a text of the app; needShake shakes the input. */
class EnterCodeFormError(private val message: String?, @StringRes private val text: Int, val needShake: Boolean) {

    fun getText(context: Context): String = message?.takeIf { it.isNotBlank() } ?: context.getString(text)
}
