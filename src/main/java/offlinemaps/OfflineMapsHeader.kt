package offlinemaps

/** The note at the top of the offline maps' list (widgets.ItemsAdapter.setHeader). */
object OfflineMapsHeader
