/*
 * Sends one fixed event name through Analytics for each system notification event: the list shown,
 * a notification tapped, a problem's details shown and an action button tapped.
 */
package notifications

import domain.ProblemEntity
import model.SystemNotification
import tracking.Analytics

/** The system notifications' events, sent the old app's way (tracking.Analytics). */
class SystemNotificationsAnalytics(private val analytics: Analytics) {

    fun trackListState(state: SystemNotificationListViewModel.ListState) {
        analytics.track("pSystemNotifications")
    }

    fun trackNotificationClick(notification: SystemNotification) {
        analytics.track("bSystemNotification")
    }

    fun trackProblemShown(problem: ProblemEntity) {
        analytics.track("pSystemNotification")
    }

    fun trackActionClick(problem: ProblemEntity, button: ProblemEntity.ButtonEntity) {
        analytics.track("bSystemNotificationAction")
    }
}
