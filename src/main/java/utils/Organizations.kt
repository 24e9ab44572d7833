package utils

import android.content.Context
import android.view.View
import extensions.configure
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

/** The toolbar's title, its back arrow (onBack) and its menu (extensions.configure). */
fun androidx.appcompat.widget.Toolbar.setupToolbar(title: Int, onBack: () -> Unit, menu: Int) = configure(title, onBack, menu)

/** A short toast with the message, from a fragment (extensions.showToast). */
fun androidx.fragment.app.Fragment.showToast(message: CharSequence?) = extensions.showToast(requireContext(), message)
