/*
 * Inflates the order review screen's view binding, passed to setContentBinding as a reusable
 * inflater object.
 */
package com.quararo.order_review_impl

import android.view.LayoutInflater
import databinding.OrderReviewBinding

internal object ActivityBindingInflater : (LayoutInflater) -> OrderReviewBinding {
    override fun invoke(inflater: LayoutInflater): OrderReviewBinding = OrderReviewBinding.inflate(inflater)
}
