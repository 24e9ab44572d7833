/*
 * Shows order rows or a single empty-text row, using each row's layout id as its view type, so a
 * holder is inflated straight from that id. Binding fills the text and the flags line and sets
 * both click listeners, and any `RuntimeException` while binding goes to `onError`. Rows are
 * compared by order id, and any two empty rows count as the same row. `onEmpty` fires whenever a
 * submitted list has no rows at all.
 */
package orderitems

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import orders.Order

/** A row of the order list: an order (isNew: it came since the list was last looked at), or the list's empty text. */
sealed class OrderListItem {
    /**
     * `isNew` adds the "new" flag ahead of the urgent and tariff flags.
     */
    data class OrderItem(val order: Order, val isNew: Boolean) : OrderListItem()
    data class Empty(val text: String) : OrderListItem()
}

/**
 * The orders of a list: a tap on a row runs onItemClick, its menu button onMenuClick; a row that
 * cannot be shown is reported to onError, and a list that is shown empty to onEmpty.
 */
class OrderListAdapter(
    private val onItemClick: (Order) -> Unit,
    private val onMenuClick: (Order) -> Unit,
    private val onError: (Throwable) -> Unit,
    private val onEmpty: () -> Unit
) : ListAdapter<OrderListItem, OrderListAdapter.Holder>(Diff) {

    /**
     * Keeps no view references, so each bind looks its views up again.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The returned layout id is what `onCreateViewHolder` inflates.
     */
    override fun getItemViewType(position: Int): Int =
        if (getItem(position) is OrderListItem.Empty) R.layout.item_order_list_empty else R.layout.item_order_list_order

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // An exception such as one from a view missing in the inflated layout goes to `onError`,
        // and the row stays as far as it was bound.
        try {
            when (val item = getItem(position)) {
                is OrderListItem.Empty -> holder.itemView.findViewById<TextView>(R.id.order_list_empty).text = item.text
                is OrderListItem.OrderItem -> {
                    val view = holder.itemView
                    view.findViewById<TextView>(R.id.order_text).text = item.order.text
                    // The flags keep the order new, urgent, my tariff; two of them are joined by "
                    // · ", and none hides the line.
                    val flags = listOfNotNull(
                        view.context.getString(R.string.order_new).takeIf { item.isNew },
                        view.context.getString(R.string.order_urgent).takeIf { item.order.isUrgent },
                        view.context.getString(R.string.order_my_tariff).takeIf { item.order.isMyTariff }
                    )
                    view.findViewById<TextView>(R.id.order_flags).apply {
                        text = flags.joinToString(" · ")
                        visibility = if (flags.isEmpty()) View.GONE else View.VISIBLE
                    }
                    // Listeners are set on every bind because holders are reused for other orders.
                    view.setOnClickListener { onItemClick(item.order) }
                    view.findViewById<View>(R.id.order_menu).setOnClickListener { onMenuClick(item.order) }
                }
            }
        } catch (e: RuntimeException) {
            onError(e)
        }
    }

    override fun onCurrentListChanged(previousList: MutableList<OrderListItem>, currentList: MutableList<OrderListItem>) {
        // A list holding just the empty-text row is not empty, so `onEmpty` does not fire for it.
        if (currentList.isEmpty())
            onEmpty()
    }

    private object Diff : DiffUtil.ItemCallback<OrderListItem>() {
        /**
         * Same id means the same row even if its text changed; two empty rows are always the same
         * row, so a new empty text is a content change.
         */
        override fun areItemsTheSame(oldItem: OrderListItem, newItem: OrderListItem): Boolean =
            oldItem is OrderListItem.OrderItem && newItem is OrderListItem.OrderItem && oldItem.order.id == newItem.order.id
                    || oldItem is OrderListItem.Empty && newItem is OrderListItem.Empty

        /**
         * Data class equality: the order's fields and `isNew` all have to match.
         */
        override fun areContentsTheSame(oldItem: OrderListItem, newItem: OrderListItem): Boolean = oldItem == newItem
    }
}
