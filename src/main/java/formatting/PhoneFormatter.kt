/*
 * Rebuilds a phone number for display from its digits alone, dropping any separators or sign it
 * had.
 */
package formatting

/** Shows a phone number readably: "+995555120101" as "+995 555 12 01 01" (the last six digits in pairs). */
object PhoneFormatter {

    @JvmStatic
    fun format(phone: String): String {
        val digits = phone.filter { it.isDigit() }
        if (digits.length < 9)
            return phone
        val local = digits.takeLast(9)
        // Digits before the last nine form the country code; exactly nine digits get no "+" part,
        // e.g. "555120101" becomes "555 12 01 01".
        val country = digits.dropLast(9)
        val sb = StringBuilder()
        if (country.isNotEmpty())
            sb.append('+').append(country).append(' ')
        sb.append(local, 0, 3).append(' ').append(local, 3, 5).append(' ').append(local, 5, 7).append(' ').append(local, 7, 9)
        return sb.toString()
    }
}
