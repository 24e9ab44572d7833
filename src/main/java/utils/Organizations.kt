package utils

import android.content.Context
import android.view.View
import views.ViewStyler
import java.util.Locale

/** A sum with two decimals and the currency symbol (none when the symbol is empty). */
fun formatMoney(context: Context, amount: Double, currencySymbol: String): String {
    val sum = String.format(Locale.US, "%.2f", amount)
    return if (currencySymbol.isEmpty()) sum else "$sum $currencySymbol"
}

/** Styles a list row's texts with the app's typefaces and font scale (views.ViewStyler) when styled is set. */
fun styleItem(styled: Boolean, view: View) {
    if (styled) ViewStyler.style(view)
}
