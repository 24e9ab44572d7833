package analytics

/** The order detail's events (com.priravik.driver.feature.order.detail.OrderDetailFragment), sent the old app's way. */
class OrderAnalytics(private val analytics: tracking.Analytics) {

    /** an order was shown: its id, category and parameters as the event's label */
    fun onOrderShown(orderId: Long, category: String?, params: Map<String, String>) {
        analytics.logEventWithParams("sOrder", tracking.EventParams.of("order", "$orderId ${category.orEmpty()} $params"))
    }

    /** the screen was opened (restored: after the system recreated it) */
    fun onScreenOpened(restored: Boolean) = analytics.track(if (restored) "pOrderRestored" else "pOrder")
}
