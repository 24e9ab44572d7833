package feedback

/**
 * The rating of a feedback message ("Rating" in the reply): Good, Bad or None.
 */
enum class Rating {
    Good,
    Bad,
    None;

    companion object {
        /** The rating of that name, in any case; null for null or any other text. */
        fun parse(value: String?): Rating? = entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
