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

    fun build() = ItemsAdapter(viewTypes.toList(), diff, items)
}
