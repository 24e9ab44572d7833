package params

/** The parameters of an analytics event, as name/value pairs. */
class Params private constructor(val values: LinkedHashMap<String, Any?>) {

    /** no parameters yet (the assigned order's events add theirs) */
    constructor() : this(linkedMapOf())

    /** the same parameters, in a map of their own */
    fun copy(): Params = Params(LinkedHashMap(values))

    /** one more parameter (the accept button adds the screen) */
    fun put(name: String, value: Any?): Params = apply { values[name] = value }

    override fun toString(): String = values.entries.joinToString(", ") { it.key + "=" + it.value }

    companion object {
        @JvmStatic
        fun of(name: String, value: Any?): Params = Params(linkedMapOf(name to value))
    }
}
