package recycler

import androidx.recyclerview.widget.DiffUtil

/** Makes an ItemsAdapter over the first items, with its kinds of rows and its diff. */
class AdapterBuilder(private val items: List<Any>) {

    private val viewTypes = ArrayList<ViewType<*>>()
    private var diff: DiffUtil.ItemCallback<Any> = DiffBuilder().build()

    fun setDiff(diff: DiffUtil.ItemCallback<Any>) {
        this.diff = diff
    }

    fun addViewType(viewType: ViewTypeBuilder<*>) {
        viewTypes.add(viewType.build())
    }

    /** the same as addViewType */
    fun delegate(viewType: ViewTypeBuilder<*>) = addViewType(viewType)

    /** the same as addViewType */
    fun add(viewType: ViewTypeBuilder<*>) = addViewType(viewType)

    fun build() = ItemsAdapter(viewTypes.toList(), diff, items)

    /** the same as setDiff */
    fun diffCallback(diff: DiffUtil.ItemCallback<Any>) = setDiff(diff)

    /** the same as addViewType */
    fun addDelegate(viewType: ViewTypeBuilder<*>) = addViewType(viewType)

    /** the same as addViewType (an ItemRenderer is a ViewTypeBuilder) */
    fun addRenderer(renderer: ViewTypeBuilder<*>) = addViewType(renderer)
}
