package localization

import java.util.Locale

/** The locale the server's texts are read in for the device's locale. */
object Locales {

    class ServerLocale(val language: String) {
        /** The server sends Latin digits: the languages with digits of their own get them translated (translation.Translator). */
        fun needsTranslation() = language == "fa" || language == "ar"
    }

    fun getServerLocale(locale: Locale) = ServerLocale(locale.language)
}
