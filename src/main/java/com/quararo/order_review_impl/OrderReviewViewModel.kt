package com.quararo.order_review_impl

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.network.client.SessionExpiredException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import reviews.ReviewItem
import reviews.ReviewReason
import livedata.SingleLiveEvent

/**
 * Rating the client of an order: loads the reasons the server offers for it, shows those of the
 * rating chosen (like or dislike; none before a choice), and sends the rating with the checked
 * reasons and a comment. A rating must be chosen (Message.NoRating), and a dislike needs one of its
 * reasons when any is offered (Message.NoReasons). The server's refusals come as textMessageEvent;
 * a saved review closes the screen with RESULT_OK, a refusal at load without it; an ended session
 * sends the driver to log in again.
 */
class OrderReviewViewModel(
    private val orderId: Long,
    private val repository: OrderReviewRepository
) : ViewModel() {

    enum class Message {
        NoRating,
        NoReasons
    }

    class Factory(private val repository: OrderReviewRepository) {
        fun create(orderId: Long) = OrderReviewViewModel(orderId, repository)
    }

    private val _inputEnabled = MutableLiveData(false)
    private val _loading = MutableLiveData(false)
    private val _items = MutableLiveData<List<ReviewItem>>(emptyList())
    private val _navigateEvent = SingleLiveEvent<Unit>()
    private val _closeEvent = SingleLiveEvent<Int>()
    private val _messageEvent = SingleLiveEvent<Message>()
    private val _textMessageEvent = SingleLiveEvent<String>()
    private val _errors = SingleLiveEvent<Throwable>()

    val inputEnabled: LiveData<Boolean> = _inputEnabled
    val loading: LiveData<Boolean> = _loading
    val items: LiveData<List<ReviewItem>> = _items
    /** the session ended: the driver is to log in again */
    val navigateEvent: LiveData<Unit> = _navigateEvent
    /** the screen closes with this result */
    val closeEvent: LiveData<Int> = _closeEvent
    val messageEvent: LiveData<Message> = _messageEvent
    val textMessageEvent: LiveData<String> = _textMessageEvent
    val errors: LiveData<Throwable> = _errors

    private var reasons = emptyList<ReviewReason>()
    private var liked: Boolean? = null
    private val checked = LinkedHashSet<String>()

    init {
        request(closeOnRefusal = true) {
            reasons = repository.reasons(orderId)
            publish()
        }
    }

    fun setLiked(liked: Boolean) {
        if (this.liked == liked)
            return
        // the reasons of a like and of a dislike never go together
        this.liked = liked
        checked.clear()
        publish()
    }

    fun setChecked(review: ReviewItem, isChecked: Boolean) {
        if (isChecked) checked.add(review.reason.id) else checked.remove(review.reason.id)
        publish()
    }

    fun send(comment: String) {
        val liked = liked ?: return _messageEvent.setValue(Message.NoRating)
        val chosen = offered().filter { it.id in checked }
        if (!liked && chosen.isEmpty() && offered().isNotEmpty())
            return _messageEvent.setValue(Message.NoReasons)
        request(closeOnRefusal = false) {
            repository.send(orderId, liked, chosen, comment)
            _closeEvent.setValue(Activity.RESULT_OK)
        }
    }

    /** the reasons of the rating chosen */
    private fun offered(): List<ReviewReason> {
        val liked = liked ?: return emptyList()
        return reasons.filter { it.liked == liked }
    }

    private fun publish() {
        _items.value = offered().map { ReviewItem(it, it.id in checked) }
    }

    /** Runs a request with the input off and the progress shown. */
    private fun request(closeOnRefusal: Boolean, block: suspend () -> Unit) {
        _loading.value = true
        _inputEnabled.value = false
        viewModelScope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: SessionExpiredException) {
                _navigateEvent.setValue(Unit)
            } catch (e: OrderReviewRepository.RefusedException) {
                _textMessageEvent.setValue(e.text)
                if (closeOnRefusal)
                    _closeEvent.setValue(Activity.RESULT_CANCELED)
            } catch (e: Exception) {
                _errors.setValue(e)
            } finally {
                _loading.value = false
                _inputEnabled.value = true
            }
        }
    }
}
