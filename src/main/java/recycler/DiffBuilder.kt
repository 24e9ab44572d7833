package recycler

import androidx.recyclerview.widget.DiffUtil

/**
 * How an ItemsAdapter tells rows apart when a new list comes: items of the class given to
 * itemsTheSame are the same row when the check says so, others when they are equal. A row is
 * rebound when its item is no longer equal to the old one.
 */
class DiffBuilder {

    private val checks = ArrayList<Pair<Class<*>, (Any, Any) -> Boolean>>()

    /** the same as itemsTheSame */
    inline fun <reified T : Any> areItemsTheSame(noinline check: (T, T) -> Boolean) = itemsTheSame(T::class.java, check)

    /** the same as itemsTheSame */
    inline fun <reified T : Any> setComparator(noinline check: (T, T) -> Boolean) = itemsTheSame(T::class.java, check)

    inline fun <reified T : Any> itemsTheSame(noinline check: (T, T) -> Boolean) {
        itemsTheSame(T::class.java, check)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> itemsTheSame(itemClass: Class<T>, check: (T, T) -> Boolean) {
        checks.add(itemClass to check as (Any, Any) -> Boolean)
    }

    fun build(): DiffUtil.ItemCallback<Any> {
        val checks = ArrayList(checks)
        return object : DiffUtil.ItemCallback<Any>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                for ((itemClass, check) in checks)
                    if (itemClass.isInstance(oldItem) && itemClass.isInstance(newItem))
                        return check(oldItem, newItem)
                return oldItem == newItem
            }

            @Suppress("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
        }
    }
}
