package systemnotifications

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import common.launchSafely
import domain.SystemNotification
import livedata.SingleLiveEvent
import notifications.SystemNotificationsRepository

/**
 * The system-notification banner (SystemNotificationWarningWidget) of a screen: shown while a
 * critical problem is open, or a major or minor one that the driver has not read; it tells of the
 * most critical of them. Closing it marks those warnings read; a tap opens the notifications.
 */
open class SystemNotificationWidgetViewModel(private val repository: SystemNotificationsRepository) : ViewModel() {

    val isWidgetVisible = MutableLiveData<Boolean>(false)
    val notification = MutableLiveData<SystemNotification?>(null)
    val openNotificationsEvent = SingleLiveEvent<Unit>()

    /** the warnings the banner tells of now, marked read when it is closed */
    private var warnings: List<String> = emptyList()

    fun refresh() {
        // failing (logged), no connection: the banner stays as it was until the next refresh
        viewModelScope.launchSafely {
            val critical = repository.problems().firstOrNull { it.criticality.isCritical() }
            val unread = repository.unreadProblems().filter { it.criticality.isWarning() }
            warnings = unread.map { it.code }
            show((critical ?: unread.firstOrNull())?.let { SystemNotification(it.code, it.criticality) })
        }
    }

    fun onNavigateClicked() {
        openNotificationsEvent.setValue(Unit)
    }

    fun onCloseClicked() {
        if (notification.value?.criticality?.isCritical() == true)
            return
        val read = warnings
        show(null)
        // failing (logged), not marked: the next refresh shows the banner again
        viewModelScope.launchSafely {
            repository.markRead(read)
        }
    }

    /** the same, under the names the chat channels' banner uses (com.quararo.chat_list.ChannelsFragment) */
    fun getWarningVisible(): androidx.lifecycle.LiveData<Boolean> = isWidgetVisible

    fun getOpenSettingsEvent(): androidx.lifecycle.LiveData<Unit> = openNotificationsEvent

    fun getCriticality(): androidx.lifecycle.LiveData<notifications.NotificationCriticality?> =
        notification.map { it?.let { n -> notifications.NotificationCriticality(n.criticality) } }

    fun onWarningClicked() = onNavigateClicked()

    fun dismissWarning() = onCloseClicked()

    companion object {
        @JvmStatic
        fun provide(fragment: androidx.fragment.app.Fragment, factory: androidx.lifecycle.ViewModelProvider.Factory): Lazy<SystemNotificationWidgetViewModel> =
            lazy { androidx.lifecycle.ViewModelProvider(fragment, factory)[SystemNotificationWidgetViewModel::class.java] }
    }

    private fun show(banner: SystemNotification?) {
        notification.value = banner
        isWidgetVisible.value = banner != null
    }
}
