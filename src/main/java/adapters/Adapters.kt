package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * The list adapter DSL of the newer screens (the generic form: AdapterBuilder<T>, rows bound with a
 * DelegateViewHolder<T> receiver). Each kind of row (DelegateBuilder) shows the items of one class
 * in one layout; the diff (DiffCallbackBuilder) tells rows apart when a new list comes.
 */
class DelegateViewHolder<T>(view: View) : RecyclerView.ViewHolder(view)

class DelegateBuilder<T : Any> {

    private var itemClass: Class<T>? = null
    private var layout = 0
    private var content: DelegateViewHolder<T>.(T) -> Unit = {}

    fun itemClass(itemClass: Class<T>) {
        this.itemClass = itemClass
    }

    fun layout(@LayoutRes layout: Int) {
        this.layout = layout
    }

    /** Binds an item to its row; itemView is the row's view. */
    fun content(content: DelegateViewHolder<T>.(T) -> Unit) {
        this.content = content
    }

    private var create: ((LayoutInflater, ViewGroup) -> DelegateViewHolder<*>)? = null

    /** Makes the row's holder (instead of a layout). */
    fun viewHolder(create: (LayoutInflater, ViewGroup) -> DelegateViewHolder<T>) {
        this.create = create
    }

    @Suppress("UNCHECKED_CAST")
    internal fun build(): Delegate = Delegate(
        checkNotNull(itemClass) { "no item class" },
        layout.also { check(it != 0 || create != null) { "no layout" } },
        content as DelegateViewHolder<Any>.(Any) -> Unit
    ).also { it.create = create }
}

typealias ItemBuilder<T> = DelegateBuilder<T>
typealias ItemDelegateBuilder<T> = DelegateBuilder<T>
typealias ViewTypeBuilder<T> = DelegateBuilder<T>
typealias ItemDelegate<T> = DelegateBuilder<T>

internal class Delegate(val itemClass: Class<*>, val layout: Int, val content: DelegateViewHolder<Any>.(Any) -> Unit) {
    /** makes the row's holder, where the row has no layout */
    var create: ((LayoutInflater, ViewGroup) -> DelegateViewHolder<*>)? = null
}

/** Rows are the same when the check says so (by default, when their items are equal); a row is rebound when its item changed. */
class DiffCallbackBuilder<T : Any> {

    private var same: (T, T) -> Boolean = { a, b -> a == b }
    private var sameContents: (T, T) -> Boolean = { a, b -> a == b }

    fun areItemsTheSame(check: (T, T) -> Boolean) {
        same = check
    }

    /** the same as areItemsTheSame */
    fun setComparator(check: (T, T) -> Boolean) = areItemsTheSame(check)

    /** the same as areItemsTheSame */
    fun itemsTheSame(check: (T, T) -> Boolean) = areItemsTheSame(check)

    /** Rows whose items pass the check are not rebound (by default: equal items). */
    fun areContentsTheSame(check: (T, T) -> Boolean) {
        sameContents = check
    }

    @Suppress("UNCHECKED_CAST")
    fun build(): DiffUtil.ItemCallback<Any> {
        val same = same
        val sameContents = sameContents
        return object : DiffUtil.ItemCallback<Any>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any) =
                try {
                    same(oldItem as T, newItem as T)
                } catch (e: ClassCastException) {
                    false
                }

            @Suppress("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: Any, newItem: Any) =
                try {
                    sameContents(oldItem as T, newItem as T)
                } catch (e: ClassCastException) {
                    oldItem == newItem
                }
        }
    }
}

typealias DiffBuilder<T> = DiffCallbackBuilder<T>
typealias DiffConfigBuilder<T> = DiffCallbackBuilder<T>

/** A list of items of several classes, each shown by the kind of row made for its class. */
open class DelegateAdapter internal constructor(
    private val delegates: List<Delegate>,
    diff: DiffUtil.ItemCallback<Any>,
    items: List<Any>
) : ListAdapter<Any, DelegateViewHolder<Any>>(diff) {

    init {
        submitList(items)
    }

    /** the items shown now */
    fun getItems(): List<Any> = currentList

    fun setItems(items: List<Any>) = submitList(items)

    fun submit(items: List<Any>) = submitList(items)

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        val type = delegates.indexOfFirst { it.itemClass.isInstance(item) }
        check(type >= 0) { "no row for " + item.javaClass.name }
        return type
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DelegateViewHolder<Any> =
        delegates[viewType].create?.let { it(LayoutInflater.from(parent.context), parent) as DelegateViewHolder<Any> }
            ?: DelegateViewHolder(LayoutInflater.from(parent.context).inflate(delegates[viewType].layout, parent, false))

    override fun onBindViewHolder(holder: DelegateViewHolder<Any>, position: Int) {
        delegates[holder.itemViewType].content(holder, getItem(position))
    }
}

typealias DelegateListAdapter<T> = DelegateAdapter

/** Makes a DelegateAdapter over the first items, with its kinds of rows and its diff. */
class AdapterBuilder<T : Any>(private val items: List<T>) {

    private val delegates = ArrayList<Delegate>()
    private var diff: DiffUtil.ItemCallback<Any> = DiffCallbackBuilder<T>().build()

    fun diffCallback(diff: DiffUtil.ItemCallback<Any>) {
        this.diff = diff
    }

    fun diff(diff: DiffUtil.ItemCallback<Any>) = diffCallback(diff)

    fun diffConfig(diff: DiffUtil.ItemCallback<Any>) = diffCallback(diff)

    fun delegate(delegate: DelegateBuilder<out T>) {
        delegates.add(delegate.build())
    }

    fun addItem(delegate: DelegateBuilder<out T>) = delegate(delegate)

    fun addDelegate(delegate: DelegateBuilder<out T>) = delegate(delegate)

    fun addViewType(delegate: DelegateBuilder<out T>) = delegate(delegate)

    fun add(delegate: DelegateBuilder<out T>) = delegate(delegate)

    fun build() = DelegateAdapter(delegates.toList(), diff, items)
}

typealias DelegateListAdapterBuilder<T> = AdapterBuilder<T>

/** An AdapterBuilder over items of any class (AdapterBuilder(emptyList())). */
fun AdapterBuilder(items: List<Any>): AdapterBuilder<Any> = AdapterBuilder<Any>(items)
