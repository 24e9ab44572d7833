package model

import java.util.Locale

/**
 * A country the driver may pick on the login screen: its ISO code, its dialling code and its name
 * in the language of the device.
 */
data class Country(val code: String, val dialCode: String) {

    val name: String
        get() = Locale("", code).getDisplayCountry(Locale.getDefault()).ifEmpty { code }

    /** the flag, as the emoji of the code's two regional indicator letters */
    val flag: String
        get() = code.uppercase(Locale.ROOT).map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
}
