package analytics

/** The values of an analytics event, by name. */
class AnalyticsParams {

    val values = LinkedHashMap<String, Any?>()

    fun put(name: String, value: Any?): AnalyticsParams = apply { values[name] = value }

    companion object {
        @JvmStatic
        fun of(name: String, value: Any?): AnalyticsParams = AnalyticsParams().put(name, value)
    }
}
