package tracking

/** The named values an event is reported with (Analytics.logEventWithParams). */
class EventParams private constructor(val values: LinkedHashMap<String, String>) {

    fun put(name: String, value: Any?) = apply { values[name] = value.toString() }

    fun with(name: String, value: Any?) = put(name, value)

    companion object {
        @JvmStatic
        fun of(name: String, value: Any?) = EventParams(linkedMapOf(name to value.toString()))

        /** the values of an event from the screen (session.AppSession.analyticsContext; null: none) */
        @JvmStatic
        fun from(source: String?) = EventParams(linkedMapOf()).apply { if (source != null) put("source", source) }
    }
}
