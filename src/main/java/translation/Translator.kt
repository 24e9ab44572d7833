package translation

import java.util.Locale

/** The server's digits (Latin) in the digits of the device's language (Persian, Arabic), as localization.Locales says it needs. */
class Translator(private val locale: Locale = Locale.getDefault()) {

    fun translate(text: String): String {
        val zero = when (locale.language) {
            "fa" -> '\u06F0'
            "ar" -> '\u0660'
            else -> return text
        }
        return String(CharArray(text.length) { i -> text[i].let { if (it in '0'..'9') zero + (it - '0') else it } })
    }
}
