package footer

/**
 * The footer of a top-up type: its text and the steps of the instructions.
 */
data class TopUpFooter(val text: String?, val instructions: List<String>)
