package tracking

/** The named values an event is reported with (Analytics.logEventWithParams). */
class EventParams private constructor(val values: LinkedHashMap<String, String>) {

    fun put(name: String, value: Any?) = apply { values[name] = value.toString() }

    companion object {
        @JvmStatic
        fun of(name: String, value: Any?) = EventParams(linkedMapOf(name to value.toString()))
    }
}
