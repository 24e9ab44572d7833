package locale

import java.util.Locale

/** The locale the app formats numbers in: the language's, with Latin digits (as the server's texts are). */
fun Locale.toAppLocale(): Locale = Locale.Builder().setLanguage(language).setRegion(country).setExtension(Locale.UNICODE_LOCALE_EXTENSION, "nu-latn").build()
