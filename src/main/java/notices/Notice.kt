package notices

/** A notice to the driver. */
sealed class Notice {
    /** a plain text */
    data class Text(val text: String) : Notice()
}
