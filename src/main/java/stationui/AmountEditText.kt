package stationui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/** An amount's input (a sum, litres): rawText is the number typed, a comma read as the decimal point. */
class AmountEditText(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs) {
    val rawText: String
        get() = text.toString().replace(',', '.').filter { it.isDigit() || it == '.' }
}
