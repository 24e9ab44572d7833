package base

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import appearance.ElementSize
import com.priravik.driver.app.ApplicationContext
import domain.CommandState

/**
 * A tab's state (tabs.BaseFragment.getViewModel): the size of its items, as the driver set it (the
 * old setting "zone_height"), and its periodic request to the server: stopped without a session,
 * else every status period the server set (ApplicationContext.getUpdPeriodMS). reload reads both
 * again; the request's state is handed on anew each time, so a tab shown again polls again.
 */
class BaseViewModel(private val application: Application) : ViewModel() {

    val elementSize = MutableLiveData<ElementSize>()
    val commandState = MutableLiveData<CommandState>()

    init {
        reload()
    }

    fun reload() {
        val prefs = application.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
        val size = when (prefs.getInt("zone_height", 3)) {
            0, 1 -> ElementSize.SMALL
            2 -> ElementSize.MODEST
            4 -> ElementSize.LARGE
            else -> ElementSize.REGULAR
        }
        if (elementSize.value != size)
            elementSize.value = size
        commandState.value = CommandState(prefs.getString("token", null).isNullOrEmpty(), ApplicationContext.getUpdPeriodMS().toLong())
    }
}
