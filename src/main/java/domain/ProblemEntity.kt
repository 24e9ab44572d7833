package domain

/**
 * A problem the system notifications report to the driver (built by
 * remote.dto.systemnotification.ProblemDto.toEntity); buttons is null when the server sent none.
 */
data class ProblemEntity(
    val code: String,
    val title: String,
    val message: String,
    val criticality: Criticality,
    val buttons: List<ButtonEntity>?
) {
    /** An action of the problem: its title and the link it opens. */
    data class ButtonEntity(val title: String, val url: String)

    sealed class Criticality {
        object Critical : Criticality()
        object Major : Criticality()
        object Minor : Criticality()
        object Info : Criticality()

        /** a critical problem: its banner (SystemNotificationWarningWidget) can't be closed */
        fun isCritical(): Boolean = this == Critical

        /** a major or minor problem: its banner warns and can be closed */
        fun isWarning(): Boolean = this == Major || this == Minor

        companion object {
            /** The criticality of that name, in any case; Info for any other text. */
            fun fromValue(value: String): Criticality = when (value.lowercase()) {
                "critical" -> Critical
                "major" -> Major
                "minor" -> Minor
                else -> Info
            }
        }
    }
}
