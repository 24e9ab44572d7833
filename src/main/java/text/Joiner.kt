package text

/** Texts joined by a separator. */
object Joiner {

    /** The texts of all the arrays, in order, with the separator between them. */
    @JvmStatic
    fun join(separator: Char, parts: Array<Array<String>>): String = parts.flatten().joinToString(separator.toString())
}
