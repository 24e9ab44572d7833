package recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/** The same as ViewTypeBuilder (the rows' builder under its other name). */
typealias ItemRenderer<T> = ViewTypeBuilder<T>

/** The same as ViewTypeBuilder (OrganizationListFragment's name for it). */
typealias ItemBuilder<T> = ViewTypeBuilder<T>

/** One kind of row of an ItemsAdapter: the items of a class, shown in a layout, bound by content. */
class ViewTypeBuilder<T : Any> {

    private var itemClass: Class<T>? = null
    private var layout = 0
    private var content: RecyclerView.ViewHolder.(T) -> Unit = {}

    fun itemClass(itemClass: Class<T>) {
        this.itemClass = itemClass
    }

    fun layout(@LayoutRes layout: Int) {
        this.layout = layout
    }

    /** the same as layout */
    fun layoutId(@LayoutRes layout: Int) = layout(layout)

    /** the same as itemClass */
    fun setItemClass(itemClass: Class<T>) = itemClass(itemClass)

    /** the same as layout */
    fun setLayout(@LayoutRes layout: Int) = layout(layout)

    /** the same as itemClass */
    fun setType(itemClass: Class<T>) = itemClass(itemClass)

    /** the same as itemClass */
    fun itemType(itemClass: Class<T>) = itemClass(itemClass)

    /** the same as layout */
    fun layoutResId(@LayoutRes layout: Int) = layout(layout)

    /** Binds an item to its row; itemView is the row's view. */
    fun content(content: RecyclerView.ViewHolder.(T) -> Unit) {
        this.content = content
    }

    internal fun build(): ViewType<T> = ViewType(
        checkNotNull(itemClass) { "no item class" },
        layout.also { check(it != 0) { "no layout" } },
        content
    )
}

internal class ViewType<T : Any>(
    private val itemClass: Class<T>,
    private val layout: Int,
    private val content: RecyclerView.ViewHolder.(T) -> Unit
) {
    fun accepts(item: Any) = itemClass.isInstance(item)

    fun create(parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(layout, parent, false)

    fun bind(holder: RecyclerView.ViewHolder, item: Any) = holder.content(itemClass.cast(item)!!)
}
