package params

/** The parameters of an analytics event, as name/value pairs. */
class Params private constructor(val values: Map<String, Any?>) {

    override fun toString(): String = values.entries.joinToString(", ") { it.key + "=" + it.value }

    companion object {
        @JvmStatic
        fun of(name: String, value: Any?): Params = Params(mapOf(name to value))
    }
}
