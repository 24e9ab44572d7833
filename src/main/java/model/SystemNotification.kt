package model

/** A row of the system notifications list: the problem's code, its name and how critical it is. */
data class SystemNotification(val code: String, val text: String, val criticality: Criticality) {

    sealed class Criticality {
        object Critical : Criticality()
        object Major : Criticality()
        object Minor : Criticality()
        object Info : Criticality()

        companion object {
            /** the list's criticality of a problem's */
            fun of(criticality: domain.ProblemEntity.Criticality): Criticality = when (criticality) {
                domain.ProblemEntity.Criticality.Critical -> Critical
                domain.ProblemEntity.Criticality.Major -> Major
                domain.ProblemEntity.Criticality.Minor -> Minor
                domain.ProblemEntity.Criticality.Info -> Info
            }
        }
    }
}
