/*
 * Every server call goes through request, which raises progress and hides the error while it runs
 * and, on failure, stores and shows the error; progress drops again whether the call succeeds or
 * fails. The methods load as soon as the view model is made, and again on retry.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kaspro.CashOutRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import model.CashOutMethod

/**
 * The cash-out through the payment provider (com.quararo.kaspro.cashout, one per screen): the
 * methods from the server; a method picked asks for a token, which is shown with the seconds it has
 * left; when they run out the token is gone (null).
 */
class CashOutKasproViewModel(private val repository: CashOutRepository) : ViewModel() {

    private val methods = MutableLiveData<List<CashOutMethod>>()
    private val tokenRequested = SingleLiveEvent<Unit>()
    private val progress = MutableLiveData(false)
    /**
     * error keeps the last failure even after the next request clears errorVisible.
     */
    private val error = MutableLiveData<Throwable?>()
    private val errorVisible = MutableLiveData(false)
    private val token = MutableLiveData<String?>()
    private val remainingSeconds = MutableLiveData<Int>()
    private var countdown: Job? = null

    init {
        load()
    }

    fun methods(): LiveData<List<CashOutMethod>> = methods
    fun tokenRequested(): LiveData<Unit> = tokenRequested
    fun progress(): LiveData<Boolean> = progress
    fun error(): LiveData<Throwable?> = error
    fun errorVisible(): LiveData<Boolean> = errorVisible
    fun token(): LiveData<String?> = token
    fun remainingSeconds(): LiveData<Int> = remainingSeconds

    private fun request(block: suspend () -> Unit) {
        viewModelScope.launch {
            progress.value = true
            errorVisible.value = false
            try {
                block()
            } catch (e: Exception) {
                error.value = e
                errorVisible.value = true
            } finally {
                progress.value = false
            }
        }
    }

    private fun load() = request {
        methods.value = repository.methods().map { CashOutMethod(it.id, it.title) }
    }

    fun retry() = load()

    fun selectMethod(method: CashOutMethod) = request {
        val reply = repository.token(method.id)
        // The old countdown is cancelled only after the new token arrives, so a failed request
        // leaves the earlier token and its countdown running.
        countdown?.cancel()
        remainingSeconds.value = reply.seconds
        token.value = reply.token
        tokenRequested.value = Unit
        countdown = viewModelScope.launch {
            // With reply.seconds 3 the screen shows 3 at once, then 2, 1 and 0 one second apart,
            // and the token turns null right after 0; with 0 it turns null at once.
            for (left in reply.seconds - 1 downTo 0) {
                delay(1000)
                remainingSeconds.value = left
            }
            token.value = null
        }
    }
}
