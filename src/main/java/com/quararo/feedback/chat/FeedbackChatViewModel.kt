/*
 * Holds a support conversation's screen state in separate LiveData fields, which load rewrites
 * from each fetched thread. feedbackId starts from the saved-state arguments; after the first send
 * on a new thread, every later load, post and rating uses the id the server returned. Sending,
 * rating and retrying all end by calling load again. updateAttach recomputes the attach button
 * whenever the order, the current order or the closed state may have changed.
 */
package com.quararo.feedback.chat

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chatmodel.MessageItem
import chatmodel.OrderItem
import chatmodel.RateMessage
import chatmodel.WelcomeItem
import com.priravik.driver.R
import com.priravik.driver.app.ApplicationContext
import common.launchSafely
import core.Rate
import feedback.Feedback
import feedback.FeedbackOrder
import feedback.FeedbackRepository
import feedback.Rating
import items.ListItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import session.AppSession

/**
 * A conversation with the support service (feedbackId; 0: a new one on the subject typeId, made by
 * the first message sent). Its messages come newest first; the footer's note, whether it is closed
 * (then it takes no messages), the offer to rate the last answer where the server allows rating.
 * The driver's current order may be attached to the next message.
 */
class FeedbackChatViewModel(
    private val application: Application,
    private val repository: FeedbackRepository,
    handle: SavedStateHandle
) : ViewModel() {

    class Factory(private val application: Application, private val repository: FeedbackRepository) {
        fun create(handle: SavedStateHandle) = FeedbackChatViewModel(application, repository, handle)
    }

    /**
     * Written only by onSend when the server creates the thread.
     */
    var feedbackId: Long = handle.get<Long>("feedbackId") ?: 0L
        private set
    private val typeId: Long = handle.get<Long>("typeId") ?: 0L
    /**
     * Id of the last message when it is an unrated answer, otherwise 0; rate uses it.
     */
    private var lastAnswer: Long = 0L

    private val _messages = MutableLiveData<List<ListItem>>(emptyList())
    val messages: LiveData<List<ListItem>> = _messages
    /**
     * Hidden for a new thread; onSend shows it once the thread exists.
     */
    private val _headerVisible = MutableLiveData(feedbackId != 0L)
    val headerVisible: LiveData<Boolean> = _headerVisible
    private val _refreshing = MutableLiveData(false)
    val refreshing: LiveData<Boolean> = _refreshing
    private val _progressVisible = MutableLiveData(false)
    val progressVisible: LiveData<Boolean> = _progressVisible
    private val _title = MutableLiveData(application.getString(R.string.feedback_title))
    val title: LiveData<String> = _title
    private val _subtitle = MutableLiveData("")
    val subtitle: LiveData<String> = _subtitle
    private val _attachOrderVisible = MutableLiveData(false)
    val attachOrderVisible: LiveData<Boolean> = _attachOrderVisible
    /**
     * Null when the server's information has neither a title nor a text.
     */
    private val _chatState = MutableLiveData<Feedback.Information?>()
    val chatState: LiveData<Feedback.Information?> = _chatState
    private val _closedVisible = MutableLiveData(false)
    val closedVisible: LiveData<Boolean> = _closedVisible
    private val _inputEnabled = MutableLiveData(true)
    val inputEnabled: LiveData<Boolean> = _inputEnabled
    private val _sendEnabled = MutableLiveData(true)
    val sendEnabled: LiveData<Boolean> = _sendEnabled
    private val _order = MutableLiveData<FeedbackOrder?>()
    val order: LiveData<FeedbackOrder?> = _order
    /** the error panel, when the conversation could not be loaded */
    private val _loadingVisible = MutableLiveData(false)
    val loadingVisible: LiveData<Boolean> = _loadingVisible
    private val _errorMessage = MutableLiveData<Throwable?>()
    val errorMessage: LiveData<Throwable?> = _errorMessage

    val clearInput = SingleLiveEvent<Unit>()
    val back = SingleLiveEvent<Unit>()
    val openLink = SingleLiveEvent<String>()
    val error = SingleLiveEvent<Throwable>()

    /**
     * An existing thread is loaded only while nothing is shown, so a repeated call after the list
     * is filled does not reload it.
     */
    fun init() {
        if (feedbackId == 0L)
            _messages.value = listOf(WelcomeItem)
        else if (_messages.value.isNullOrEmpty())
            load(false)
        updateAttach()
    }

    fun refresh() = load(true)

    fun retry() = load(false)

    /**
     * pulled picks which indicator to show: the pull-to-refresh one or the central progress.
     */
    private fun load(pulled: Boolean) {
        // A thread not yet created has nothing to fetch; refreshing is cleared in case a pull
        // started it.
        if (feedbackId == 0L) {
            _refreshing.value = false
            return
        }
        if (pulled) _refreshing.value = true else _progressVisible.value = true
        viewModelScope.launch {
            try {
                val dto = repository.feedback(feedbackId)
                val items = ArrayList<ListItem>()
                val messages = dto.messages
                val last = messages.lastOrNull()
                // If the last message is an unrated answer with id 57, lastAnswer becomes 57; a
                // last message from the driver gives 0.
                lastAnswer = if (last != null && last.isAnswer && last.rating == null) last.id else 0L
                // The prompt goes first, ahead of the newest message.
                if (lastAnswer != 0L && dto.capabilities?.canRating == true && !dto.isClosed)
                    items.add(RateMessage(lastAnswer, application.getString(R.string.feedback_rate_prompt)))
                // Reversed so the last message in the server's list comes first.
                for (m in messages.asReversed())
                    // Passes !isAnswer, so the flag is set for the driver's own messages.
                    items.add(MessageItem(OrderItem(m.id, !m.isAnswer, m.alias, m.date, m.content, m.order,
                        when (m.rating) {
                            Rating.Good -> Rate.Good
                            Rating.Bad -> Rate.Bad
                            Rating.None -> Rate.None
                            null -> null
                        })))
                _messages.value = items
                val info = dto.information
                _chatState.value = info.takeIf { it.title.isNotEmpty() || it.text.isNotEmpty() }
                _closedVisible.value = dto.isClosed
                // A closed thread disables input; the updateAttach call in finally then hides the
                // attach button as well.
                _inputEnabled.value = !dto.isClosed
                _loadingVisible.value = false
                _errorMessage.value = null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The full error panel appears only when nothing is on screen; otherwise the list
                // stays and a one-shot error is shown.
                if (_messages.value.isNullOrEmpty()) {
                    _errorMessage.value = e
                    _loadingVisible.value = true
                } else {
                    error.value = e
                }
            } finally {
                _refreshing.value = false
                _progressVisible.value = false
                updateAttach()
            }
        }
    }

    /** Sends the message (a blank one is not sent); a new conversation is made by its first message. */
    fun onSend(text: String) {
        val message = text.trim()
        // Blocks a second send while one is in progress.
        if (message.isEmpty() || _sendEnabled.value == false)
            return
        _sendEnabled.value = false
        viewModelScope.launch {
            try {
                // 0 means no order is attached.
                val orderId = _order.value?.id ?: 0L
                if (feedbackId == 0L) {
                    // The returned id becomes the thread id for every later call.
                    feedbackId = repository.create(typeId, message, orderId)
                    _headerVisible.value = true
                } else {
                    repository.post(feedbackId, message, orderId)
                }
                clearInput.value = Unit
                // An attached order goes with this message only.
                _order.value = null
                // load starts its own coroutine, so sending is enabled again before the reload
                // finishes.
                load(false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error.value = e
            } finally {
                _sendEnabled.value = true
            }
        }
    }

    /** Rates the last answer of the support service. */
    fun rate(rate: Rate) {
        // Captured now, so the rating goes to the answer the prompt was shown for.
        val answer = lastAnswer
        // Rate.None is ignored; any other value that is not Good is sent as Bad.
        if (answer == 0L || rate is Rate.None)
            return
        // A failure from the rating or the reload is posted to error through the handler given
        // here.
        viewModelScope.launchSafely({ error.value = it }) {
            repository.rate(feedbackId, answer, if (rate is Rate.Good) Rating.Good else Rating.Bad)
            load(false)
        }
    }

    /** Attaches the driver's current order to the next message. */
    fun onAttachClick() {
        if (AppSession.hasCurrentOrder)
            // Nothing is attached when there is no current order or its id is not a number.
            ApplicationContext.currentOrderId.toLongOrNull()?.let { _order.value = FeedbackOrder(it, emptyList(), "") }
        updateAttach()
    }

    fun detachOrder() {
        _order.value = null
        updateAttach()
    }

    fun onBackClick() {
        back.value = Unit
    }

    /** The attach button: while an order is current, none is attached yet, and messages can be sent. */
    private fun updateAttach() {
        // Also false while the conversation has not been loaded, because closed threads and the
        // initial state are both read from _inputEnabled.
        _attachOrderVisible.value = AppSession.hasCurrentOrder && _order.value == null && _inputEnabled.value == true
    }
}
