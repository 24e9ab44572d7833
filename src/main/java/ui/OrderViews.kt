package ui

import androidx.appcompat.widget.Toolbar
import com.priravik.databinding.ViewOrderInfoBinding
import com.priravik.driver.feature.order.detail.Order
import java.util.Locale
import navigation.NavigatorsInteractor

/** the toolbar's title */
fun Toolbar.setTitleText(text: CharSequence?) {
    title = text
}

/** the toolbar's subtitle */
fun Toolbar.setSubtitleText(text: CharSequence?) {
    subtitle = text
}

/** Shows the order's text and price; a tap on the price calls onPriceClick. */
@Suppress("UNUSED_PARAMETER")
fun ViewOrderInfoBinding.bindOrder(order: Order, navigators: NavigatorsInteractor, onPriceClick: () -> Unit) {
    tvOrderText.text = order.title ?: order.address
    vPriceInfo.text = String.format(Locale.getDefault(), "%.2f", order.price)
    vPriceInfo.setOnClickListener { onPriceClick() }
}
