package listitems

import model.SystemNotification

/** A row of the system notifications list: a criticality's header, or a notification under it. */
sealed interface SystemNotificationListItem

data class SystemNotificationHeaderItem(val criticality: SystemNotification.Criticality) : SystemNotificationListItem

data class SystemNotificationItem(val notification: SystemNotification) : SystemNotificationListItem
