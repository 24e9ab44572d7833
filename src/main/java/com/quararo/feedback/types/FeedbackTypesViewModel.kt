package com.quararo.feedback.types

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import feedback.FeedbackRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import model.FeedbackType

/**
 * The subjects of feedback to the support service, from the server. The header offers the help page
 * to read first (message: its link) when the server names one; a tapped subject goes on to a new
 * conversation on it (dateRange: the subject's id and the thread's, 0 for one not yet written).
 * A failed load shows the error panel; its button loads again.
 */
class FeedbackTypesViewModel(private val repository: FeedbackRepository) : ViewModel() {

    class Factory(private val repository: FeedbackRepository) {
        fun create(@Suppress("UNUSED_PARAMETER") handle: SavedStateHandle) = FeedbackTypesViewModel(repository)
    }

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    /** the error panel */
    private val _loadingVisibility = MutableLiveData(false)
    val loadingVisibility: LiveData<Boolean> = _loadingVisibility

    private val _error = MutableLiveData<Throwable?>()
    val error: LiveData<Throwable?> = _error

    private val _headerVisibility = MutableLiveData(false)
    val headerVisibility: LiveData<Boolean> = _headerVisibility

    private val _items = MutableLiveData<List<FeedbackType>>(emptyList())
    val items: LiveData<List<FeedbackType>> = _items

    private val _listVisibility = MutableLiveData(false)
    val listVisibility: LiveData<Boolean> = _listVisibility

    val dateRange = SingleLiveEvent<Pair<Long, Long>>()
    val message = SingleLiveEvent<String>()

    private var helpUrl: String? = null

    init {
        load()
    }

    private fun load() {
        _loading.value = true
        _loadingVisibility.value = false
        viewModelScope.launch {
            try {
                val (types, help) = repository.types()
                helpUrl = help?.takeIf { it.isNotEmpty() }
                _items.value = types.map { FeedbackType(it.id, it.name, it.description) }
                _headerVisibility.value = helpUrl != null
                _listVisibility.value = true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _error.value = e
                _loadingVisibility.value = true
            } finally {
                _loading.value = false
            }
        }
    }

    /** the error panel's button: load again */
    fun onClose() = load()

    /** the header: the help page */
    fun onChangeType() {
        helpUrl?.let { message.value = it }
    }

    fun onType(): (FeedbackType) -> Unit = { type -> dateRange.value = type.id to 0L }
}
