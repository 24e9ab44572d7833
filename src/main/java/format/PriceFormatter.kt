package format

import com.priravik.driver.app.ApplicationContext
import java.util.Locale

/** A price with its two decimals and the currency of the login (the old app's currency symbol). */
class PriceFormatter {
    fun format(price: Double): String {
        val sum = String.format(Locale.ROOT, "%.2f", price)
        val currency = ApplicationContext.currencySymbol
        return if (currency.isNullOrEmpty()) sum else "$sum $currency"
    }
}
