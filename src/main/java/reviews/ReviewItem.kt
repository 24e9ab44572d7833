package reviews

/** A row of the order review: a reason and whether the driver has checked it. */
data class ReviewItem(val reason: ReviewReason, val isChecked: Boolean)
