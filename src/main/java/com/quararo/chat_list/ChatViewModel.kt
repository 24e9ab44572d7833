/*
 * Keeps one chat channel's messages in memory and republishes a snapshot of them as UiState after
 * every fetch, whether it succeeds or fails. The polling loop and sendMessage both go through
 * load, which asks the repository for messages after the last known id and appends the ones it
 * does not already hold. State is shared through the messages list, the loaded flag and the
 * updates job. A 400 reply before any fetch has succeeded stops polling and emits a close event;
 * every other failure goes to errors.
 */
package com.quararo.chat_list

import android.location.Location
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import chat.ChatRepository
import com.priravik.network.client.HttpException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import model.ChatMessage
import kotlin.coroutines.cancellation.CancellationException

/**
 * A chat channel's conversation: its messages, polled every few seconds between startUpdates and
 * stopUpdates (only those newer than the last one are asked for), and the driver's messages sent to it.
 */
class ChatViewModel(private val repository: ChatRepository, private val chatId: String) : ViewModel() {

    /**
     * isPlaceholderVisible is true only once a fetch has succeeded and the list is still empty, so
     * a failing first load shows no placeholder.
     */
    class UiState(val isLoading: Boolean, val messages: List<ChatMessage>, val isPlaceholderVisible: Boolean)

    /**
     * Grows only by appending; its last element's id is the cursor for the next request.
     */
    private val messages = ArrayList<ChatMessage>()
    /**
     * Set by the first successful fetch and never reset, so only the first load can close the
     * screen.
     */
    private var loaded = false
    private var updates: Job? = null

    private val state = MutableLiveData(UiState(true, emptyList(), false))
    private val errors = SingleLiveEvent<Exception>()
    private val prefillEvents = SingleLiveEvent<Unit>()
    private val closeEvents = SingleLiveEvent<Unit>()
    private val sendResults = SingleLiveEvent<String>()
    private val sendErrors = SingleLiveEvent<Exception>()

    fun getState(): LiveData<UiState> = state
    fun getErrors(): LiveData<Exception> = errors
    fun getPrefillEvents(): LiveData<Unit> = prefillEvents
    fun getCloseEvents(): LiveData<Unit> = closeEvents
    fun getSendResults(): LiveData<String> = sendResults
    fun getSendErrors(): LiveData<Exception> = sendErrors

    fun startUpdates() {
        // Stops a second polling loop from starting when the screen resumes while one is still
        // running.
        if (updates?.isActive == true)
            return
        updates = viewModelScope.launch {
            // Ends only by cancellation, which delay or the repository call raises after
            // stopUpdates.
            while (true) {
                load()
                delay(POLL_MS)
            }
        }
    }

    fun stopUpdates() {
        updates?.cancel()
        updates = null
    }

    /** The header asks for a message to the dispatcher: the input gets its opening words. */
    fun onHeaderClick() {
        prefillEvents.value = Unit
    }

    fun sendMessage(text: String, callsign: String?, location: Location?) {
        viewModelScope.launch {
            try {
                // Rethrowing cancellation lets the coroutine end quietly instead of reporting it
                // as a failed send.
                repository.post(chatId, text, callsign, location)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                sendErrors.value = e
                return@launch
            }
            // Success is signalled before the reload, so the fragment can react without waiting
            // for the new message.
            sendResults.value = ""
            load()
        }
    }

    private suspend fun load() {
        try {
            // Passes 0 when nothing is held yet; if the last message has id 42, only messages
            // after 42 are requested.
            val newer = repository.messages(chatId, messages.lastOrNull()?.id ?: 0)
            // A send's load and a poll can both use the same cursor and both get the same message,
            // so ids already present are skipped.
            messages.addAll(newer.filter { n -> messages.none { it.id == n.id } })
            loaded = true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // a channel the server does not have (any more) closes the screen
            if (!loaded && e is HttpException && e.code == 400) {
                // When this runs inside the polling loop it cancels its own job; the state update
                // below still runs, and the next delay then ends the loop.
                stopUpdates()
                closeEvents.value = Unit
            } else {
                errors.value = e
            }
        }
        // A copy goes to observers so later appends do not change a list they already hold.
        state.value = UiState(false, ArrayList(messages), loaded && messages.isEmpty())
    }

    companion object {
        const val POLL_MS = 5000L

        /**
         * The ViewModel is scoped to the fragment and is created by the factory on first access of
         * the Lazy.
         */
        @JvmStatic
        fun provide(fragment: Fragment, factory: ViewModelProvider.Factory): Lazy<ChatViewModel> =
            lazy { ViewModelProvider(fragment, factory)[ChatViewModel::class.java] }
    }
}
