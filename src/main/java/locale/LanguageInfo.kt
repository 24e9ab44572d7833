package locale

import java.util.Locale

/** What the screens need to know of a locale's language. */
class LanguageInfo private constructor(language: String) {
    val isArabic = language == "ar"
    val isPersian = language == "fa"

    companion object {
        @JvmStatic
        fun from(locale: Locale) = LanguageInfo(locale.language)
    }
}
