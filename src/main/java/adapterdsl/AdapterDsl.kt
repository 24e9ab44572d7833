package adapterdsl

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import recycler.AdapterBuilder
import recycler.DiffBuilder
import recycler.ItemsAdapter

/**
 * The list adapter DSL without type arguments on its builders (each rule names its item class in
 * its lambda): recycler's AdapterBuilder, DiffBuilder and ViewTypeBuilder under the names these
 * screens use.
 */
class DslAdapterBuilder(items: List<Any>) {

    private val builder = AdapterBuilder(items)

    fun setDiffCallback(diff: DiffUtil.ItemCallback<Any>) = builder.setDiff(diff)

    fun addViewType(viewType: ViewTypeBuilder) = builder.addViewType(viewType.typed)

    fun build(): ItemsAdapter = builder.build()
}

/** Rows of items of the lambda's class are the same when it says so; others when equal. */
class DiffCallbackBuilder {

    @PublishedApi
    internal val builder = DiffBuilder()

    inline fun <reified T : Any> areItemsTheSame(noinline check: (T, T) -> Boolean) = builder.itemsTheSame(check)

    fun build(): DiffUtil.ItemCallback<Any> = builder.build()
}

/** One kind of row: the items of a class, in a layout, bound by content (its lambda names the class). */
class ViewTypeBuilder {

    internal val typed = recycler.ViewTypeBuilder<Any>()

    @Suppress("UNCHECKED_CAST")
    fun itemClass(itemClass: Class<*>) = typed.itemClass(itemClass as Class<Any>)

    fun layout(layout: Int) = typed.layout(layout)

    @Suppress("UNCHECKED_CAST")
    fun <T> content(content: RecyclerView.ViewHolder.(T) -> Unit) = typed.content { item -> content(item as T) }
}
