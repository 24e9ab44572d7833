/*
 * Builds the commission list's DelegateAdapter. One delegate per item class binds its layout and
 * routes taps to the given callbacks, and a diff callback decides which rows are the same.
 * Headers, cards, section titles and a pay button are the four kinds bound.
 */
package delegates

import adapters.AdapterBuilder
import adapters.DelegateAdapter
import adapters.DelegateBuilder
import adapters.DiffCallbackBuilder
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import com.priravik.driver.R
import commissions.Link
import items.ButtonItem
import items.CardItem
import items.HeaderItem
import items.SectionItem

/**
 * The adapter of the commissions in detail (com.quararo.commission.info.CommissionListFragment): a
 * card opens its period (onItem), the header's buttons the info and the payments made, the button
 * after the section pays (onPayment). onSupport and onLink are for the support and link rows, which
 * the server offers none of here.
 */
fun commissionAdapter(
    onItem: (CardItem) -> Unit,
    onInfo: () -> Unit,
    onHistory: () -> Unit,
    onPayment: () -> Unit,
    @Suppress("UNUSED_PARAMETER") onSupport: () -> Unit,
    @Suppress("UNUSED_PARAMETER") onLink: (Link) -> Unit
): DelegateAdapter = AdapterBuilder<Any>(emptyList()).apply {
    diffCallback(DiffCallbackBuilder<Any>().apply {
        // Cards match by id, so a card whose sum or status changed counts as the same row. Other
        // items match only when they are of the same class and equal.
        areItemsTheSame { a, b -> if (a is CardItem && b is CardItem) a.id == b.id else a.javaClass == b.javaClass && a == b }
    }.build())
    delegate(DelegateBuilder<HeaderItem>().apply {
        itemClass(HeaderItem::class.java)
        layout(R.layout.item_commission_header)
        content { item ->
            itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            itemView.findViewById<Button>(R.id.btn_info).setOnClickListener { onInfo() }
            itemView.findViewById<Button>(R.id.btn_history).setOnClickListener { onHistory() }
        }
    })
    delegate(DelegateBuilder<CardItem>().apply {
        itemClass(CardItem::class.java)
        layout(R.layout.item_commission_card)
        content { item ->
            itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            // The period reads start, an en dash, then end, as the item gives them.
            itemView.findViewById<TextView>(R.id.tv_subtitle).text = item.start + " – " + item.end
            itemView.findViewById<TextView>(R.id.tv_sum).text = item.sum
            // The status text follows paid alone: the paid string or the unpaid one.
            itemView.findViewById<TextView>(R.id.tv_status).setText(if (item.paid) R.string.commission_paid else R.string.commission_unpaid)
            // The listener is set on each bind, so it always passes the item the row now shows.
            itemView.setOnClickListener { onItem(item) }
        }
    })
    delegate(DelegateBuilder<SectionItem>().apply {
        itemClass(SectionItem::class.java)
        layout(R.layout.item_commission_section)
        content { item -> itemView.findViewById<TextView>(R.id.tv_title).text = item.text }
    })
    delegate(DelegateBuilder<ButtonItem>().apply {
        itemClass(ButtonItem::class.java)
        layout(R.layout.item_commission_button)
        content { item ->
            val button = itemView.findViewById<Button>(R.id.btn_action)
            button.text = item.title
            // Visibility is set on each bind, so a recycled row's button is shown again whatever
            // state it was left in.
            button.isVisible = true
            button.setOnClickListener { onPayment() }
        }
    })
}.build()
