package com.quararo.zones_groups.advertising

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.driver.R
import com.quararo.zones_groups.ZonesGroupsRepository
import common.launchSafely
import livedata.SingleLiveEvent

/**
 * The order lists' advertising onboarding: its texts from the server; Approve is sent to the server,
 * whose message is shown, and the screen goes on (Open); Cancel leaves it without (Close). A
 * failure is said, and the screen stays.
 */
class UniversalAdvertisingOnboardingViewModel(private val repository: ZonesGroupsRepository) : ViewModel() {

    data class State(val image: Int, val title: String, val text: String, val negativeButtonText: String)

    sealed class Effect {
        object Open : Effect()
        object Close : Effect()
        class ShowError(val error: Throwable) : Effect()
        /** a text: a string resource or the text itself */
        class ShowToast(val text: Any?) : Effect()
    }

    sealed class Action {
        object Approve : Action()
        object Cancel : Action()
    }

    val state = MutableLiveData<State>()
    val effects = SingleLiveEvent<Effect>()

    init {
        run {
            val advertising = repository.advertising()
            state.value = State(R.drawable.ic_advertising, advertising.title, advertising.text, advertising.negative)
        }
    }

    fun onAction(action: Action) {
        when (action) {
            Action.Approve -> run {
                effects.setValue(Effect.ShowToast(repository.approveAdvertising()))
                effects.setValue(Effect.Open)
            }
            Action.Cancel -> effects.setValue(Effect.Close)
        }
    }

    private fun run(block: suspend () -> Unit) {
        viewModelScope.launchSafely({ effects.setValue(Effect.ShowError(it)) }) {
            block()
        }
    }
}
