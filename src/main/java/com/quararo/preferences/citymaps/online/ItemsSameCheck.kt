package com.quararo.preferences.citymaps.online

import androidx.recyclerview.widget.DiffUtil

/** The diff of a list of one kind of item (recycler.AdapterBuilder.diffCallback): rows are the same item when the check says so. */
class ItemsSameCheck<T : Any> {

    private var check: (T, T) -> Boolean = { a, b -> a == b }

    fun itemsTheSame(check: (T, T) -> Boolean) {
        this.check = check
    }

    fun build(): DiffUtil.ItemCallback<Any> {
        val check = check
        return object : DiffUtil.ItemCallback<Any>() {
            @Suppress("UNCHECKED_CAST")
            override fun areItemsTheSame(oldItem: Any, newItem: Any) = check(oldItem as T, newItem as T)

            @Suppress("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
        }
    }
}
