package util

import android.content.Context

object MoneyUtils {

    /** A sum with two decimals and the currency symbol (utils.formatMoney). */
    @JvmStatic
    fun getSumWithCurrency(context: Context, amount: Double, currency: String): String = utils.formatMoney(context, amount, currency)
}
