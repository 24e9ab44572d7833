package analytics

/** The named values an analytics event is reported with (a dialog's "wError" with the screen's name). */
class EventParams private constructor(val values: Map<String, String>) {

    companion object {
        @JvmStatic
        fun of(vararg pairs: Pair<String, String>) = EventParams(linkedMapOf(*pairs))

        @JvmStatic
        fun of(name: String, value: String) = EventParams(linkedMapOf(name to value))
    }
}
