package toolbaricons

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import autoassign.AutoAssignRepository
import com.priravik.driver.R
import common.launchSafely
import notifications.SystemNotificationsRepository

/** The toolbar's auto icon: shown while the driver's orders are auto-assigned. */
class AutoIconViewModel(private val repository: AutoAssignRepository) : ViewModel() {

    val isVisible = MutableLiveData(false)

    companion object {
        /** the fragment's view model, made by the factory when first asked (the newer Java chat screen) */
        @JvmStatic
        fun provide(fragment: Fragment, factory: androidx.lifecycle.ViewModelProvider.Factory): Lazy<AutoIconViewModel> =
            lazy { androidx.lifecycle.ViewModelProvider(fragment, factory)[AutoIconViewModel::class.java] }
    }

    init {
        // failing (logged), no connection: no icon
        viewModelScope.launchSafely {
            isVisible.value = repository.state().enabled
        }
    }
}

/** The toolbar's system-notification icon: shown while the driver has open system notifications. */
open class SystemNotificationIconViewModel(private val repository: SystemNotificationsRepository) : ViewModel() {

    val isVisible = MutableLiveData(false)

    init {
        // failing (logged), no connection: no icon
        viewModelScope.launchSafely {
            isVisible.value = repository.problems().isNotEmpty()
        }
    }
}

/** Adds the icon's item to the toolbar's menu (again after the menu was made anew), shown while visible says so. */
private fun bindIcon(owner: LifecycleOwner, toolbar: Toolbar, id: Int, title: Int, icon: Int, visible: MutableLiveData<Boolean>, onClick: () -> Unit) {
    fun item(): MenuItem = toolbar.menu.findItem(id)
        ?: toolbar.menu.add(Menu.NONE, id, Menu.NONE, title).setIcon(icon).also {
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            it.setOnMenuItemClickListener { onClick(); true }
        }
    item().isVisible = visible.value == true
    visible.observe(owner) { item().isVisible = it }
}

fun bindAutoIcon(viewModel: AutoIconViewModel, toolbar: Toolbar, onAutoClick: () -> Unit) =
    bindIcon(toolbar.context as LifecycleOwner, toolbar, R.id.action_auto, R.string.auto_assign_icon, R.drawable.ic_auto_assign, viewModel.isVisible, onAutoClick)

fun bindSystemNotificationIcon(viewModel: SystemNotificationIconViewModel, toolbar: Toolbar, onWarningClick: () -> Unit) =
    bindIcon(toolbar.context as LifecycleOwner, toolbar, R.id.action_system_notifications, R.string.system_notifications_title,
        R.drawable.ic_system_notification, viewModel.isVisible, onWarningClick)

fun setupAutoIcon(fragment: Fragment, viewModel: AutoIconViewModel, toolbar: Toolbar, onClick: () -> Unit) =
    bindIcon(fragment.viewLifecycleOwner, toolbar, R.id.action_auto, R.string.auto_assign_icon, R.drawable.ic_auto_assign, viewModel.isVisible, onClick)

fun setupSystemNotificationIcon(fragment: Fragment, viewModel: SystemNotificationIconViewModel, toolbar: Toolbar, onClick: () -> Unit) =
    bindIcon(fragment.viewLifecycleOwner, toolbar, R.id.action_system_notifications, R.string.system_notifications_title,
        R.drawable.ic_system_notification, viewModel.isVisible, onClick)
