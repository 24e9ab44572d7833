package domain

/** The system notification a banner (SystemNotificationWarningWidget) tells of: the most critical open one. */
data class SystemNotification(val code: String, val criticality: ProblemEntity.Criticality)
