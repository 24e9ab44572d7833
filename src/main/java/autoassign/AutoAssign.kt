package autoassign

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.driver.R
import com.priravik.network.client.HttpClient
import json.JsonProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlin.coroutines.cancellation.CancellationException

/** The driver's auto-assignment of orders on the server ("GetAutoAssignment"). */
class AutoAssignRepository(private val httpClient: HttpClient) {

    /** enabled: the driver's orders are auto-assigned; seconds: until the next round */
    @Serializable
    class State(val enabled: Boolean = false, val seconds: Int? = null)

    suspend fun state(): State =
        JsonProvider.json().decodeFromString(httpClient.body("GetAutoAssignment"))
}

/** The auto-assignment timer panel: the seconds until the next round while orders are auto-assigned, counted down. */
class AutoAssignTimerViewModel(private val repository: AutoAssignRepository) : ViewModel() {

    /** null: no auto-assignment */
    val secondsLeft = MutableLiveData<Int?>(null)

    companion object {
        /** the fragment's view model, made by the factory when first asked (the groups tab, GroupsFragment) */
        @JvmStatic
        fun provide(fragment: Fragment, factory: androidx.lifecycle.ViewModelProvider.Factory): Lazy<AutoAssignTimerViewModel> =
            lazy { androidx.lifecycle.ViewModelProvider(fragment, factory)[AutoAssignTimerViewModel::class.java] }
    }

    init {
        viewModelScope.launch {
            while (true) {
                val seconds = try {
                    repository.state().takeIf { it.enabled }?.seconds
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    null
                }
                secondsLeft.value = seconds
                // counted down here, asked again when the round starts (or in a minute without one)
                for (left in (seconds ?: 60) downTo 1) {
                    if (seconds != null)
                        secondsLeft.value = left
                    delay(1000)
                }
            }
        }
    }
}

/** Shows the timer panel of the screen's view (the view "auto_assign_timer") while there is a round to wait for; a tap runs onClick. */
fun setupAutoAssignTimer(fragment: Fragment, root: View, owner: LifecycleOwner, viewModel: AutoAssignTimerViewModel, onClick: () -> Unit) {
    val timer = root.findViewById<TextView>(R.id.auto_assign_timer) ?: return
    timer.setOnClickListener { onClick() }
    viewModel.secondsLeft.observe(owner) { seconds ->
        timer.visibility = if (seconds != null) View.VISIBLE else View.GONE
        if (seconds != null)
            timer.text = fragment.getString(R.string.auto_assign_timer, seconds)
    }
}
