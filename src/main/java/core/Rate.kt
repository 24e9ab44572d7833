package core

import java.util.Locale

/** The driver's rating of an answer of the support service. */
sealed class Rate {
    object Good : Rate()
    object Bad : Rate()
    object None : Rate()
}

/** The locale numbers are shown in on the screen: the language's, without the country's own digits. */
fun Locale.toDisplayLocale(): Locale = Locale(language)
