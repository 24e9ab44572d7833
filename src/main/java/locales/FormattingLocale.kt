package locales

import java.util.Locale

/**
 * The locale numbers are written in: the language's own, except that digits stay Latin (a locale
 * with other native digits formats with the root locale's).
 */
fun Locale.toFormattingLocale(): Locale =
    if (java.text.DecimalFormatSymbols.getInstance(this).zeroDigit == '0') this else Locale.ROOT
