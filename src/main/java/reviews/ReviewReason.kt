package reviews

/**
 * A reason the server offers for rating the client of an order: id is the key sent back with the
 * review, title what the driver reads; liked tells whether it goes with a like or a dislike.
 */
data class ReviewReason(val id: String, val title: String, val liked: Boolean)
