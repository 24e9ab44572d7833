/*
 * Passes every list it receives to the adapter's submitList, letting the adapter serve as an
 * observer.
 */
package com.quararo.order_review_impl

import recycler.ItemsAdapter

class AdapterSubmitter(private val adapter: ItemsAdapter) : (List<Any>) -> Unit {
    override fun invoke(list: List<Any>) = adapter.submitList(list)
}
