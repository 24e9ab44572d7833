package notifications

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import systemnotifications.SystemNotificationWidgetViewModel

/** The system-notification banner of a Java tab (GroupsFragment): the banner's view model under the names that tab uses. */
class SystemNotificationViewModel(repository: SystemNotificationsRepository) : SystemNotificationWidgetViewModel(repository) {

    fun getWidgetVisible(): LiveData<Boolean> = isWidgetVisible

    /** a tap on the banner: the notifications are to be opened */
    fun getSettingsEvent(): LiveData<Unit> = openNotificationsEvent

    fun onClick() = onNavigateClicked()

    fun onCloseClick() = onCloseClicked()

    companion object {
        @JvmStatic
        fun provide(fragment: Fragment, factory: ViewModelProvider.Factory): Lazy<SystemNotificationWidgetViewModel> =
            lazy { ViewModelProvider(fragment, factory)[SystemNotificationViewModel::class.java] }
    }
}
