package format

import java.text.NumberFormat

/** Counts as the driver reads them: grouped by the locale's digit groups. */
class NumberFormatter {

    /** the digits of the text, without signs or separators ("0" for none) */
    fun normalize(text: String): String = text.filter { it.isDigit() }.ifEmpty { "0" }

    fun formatNumber(number: Int): String = NumberFormat.getIntegerInstance().format(number)
}
