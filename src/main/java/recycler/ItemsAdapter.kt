package recycler

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/** A list of items of several classes, each shown by the kind of row (ViewTypeBuilder) made for its class. */
class ItemsAdapter internal constructor(
    private val viewTypes: List<ViewType<*>>,
    diff: DiffUtil.ItemCallback<Any>,
    items: List<Any>
) : ListAdapter<Any, RecyclerView.ViewHolder>(diff) {

    init {
        submitList(items)
    }

    /** the items shown; set: the new list, shown once its differences are worked out */
    var items: List<Any>
        get() = currentList
        @JvmName("replaceItems") set(value) = submitList(value)

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        val type = viewTypes.indexOfFirst { it.accepts(item) }
        check(type >= 0) { "no row for " + item.javaClass.name }
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        Holder(viewTypes[viewType].create(parent))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        viewTypes[holder.itemViewType].bind(holder, getItem(position))
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    /** the items to show (as submitList) */
    fun setItems(items: List<Any>) = submitList(items)

    /** the same as setItems */
    fun submit(items: List<Any>) = submitList(items)
}
