package com.quararo.system_notifications

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import common.launchSafely
import domain.ProblemEntity
import extensions.errorMessage
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import notifications.SystemNotificationsRepository
import kotlin.coroutines.cancellation.CancellationException

/**
 * A system notification's details (its code is the "id" argument): loaded from the server and
 * marked read; a button runs its action on the server, whose message is shown before the screen
 * closes. A refusal or a failure is said, and the screen stays.
 */
class SystemNotificationDetailsViewModel(
    private val context: Context,
    private val repository: SystemNotificationsRepository,
    private val code: String
) : ViewModel() {

    class Factory(private val context: Context, private val repository: SystemNotificationsRepository) {
        fun create(handle: SavedStateHandle) =
            SystemNotificationDetailsViewModel(context, repository, checkNotNull(handle.get<String>("id")) { "no id" })
    }

    val closeEvent = SingleLiveEvent<Unit>()
    val progressVisible = MutableLiveData<Boolean>(false)
    val notification = MutableLiveData<ProblemEntity?>(null)
    val toastMessage = SingleLiveEvent<String>()
    val infoMessage = SingleLiveEvent<String>()

    init {
        run { notification.value = repository.problem(code) }
        // failing (logged), not marked: it stays unread
        viewModelScope.launchSafely {
            repository.markRead(listOf(code))
        }
    }

    fun onActionClick(button: ProblemEntity.ButtonEntity) {
        run {
            toastMessage.setValue(repository.action(button.url))
            closeEvent.setValue(Unit)
        }
    }

    private fun run(block: suspend () -> Unit) {
        if (progressVisible.value == true)
            return
        viewModelScope.launch {
            progressVisible.value = true
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: SystemNotificationsRepository.RefusedException) {
                infoMessage.setValue(e.text)
            } catch (e: Exception) {
                context.errorMessage(e)?.let { infoMessage.setValue(it) }
            } finally {
                progressVisible.value = false
            }
        }
    }
}
