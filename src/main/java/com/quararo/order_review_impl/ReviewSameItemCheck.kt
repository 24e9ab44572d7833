/*
 * Tells the list diff that two review items are the same row when their reason ids match.
 */
package com.quararo.order_review_impl

import reviews.ReviewItem

internal object ReviewSameItemCheck : (ReviewItem, ReviewItem) -> Boolean {
    override fun invoke(review1: ReviewItem, review2: ReviewItem): Boolean =
        review1.reason.id == review2.reason.id
}
