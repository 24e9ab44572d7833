package model

/** A subject the driver may write to the support service about, as the subjects' list shows it. */
data class FeedbackType(val id: Long, val title: String, val description: String)
