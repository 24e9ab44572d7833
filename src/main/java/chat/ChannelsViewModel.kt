package chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.remote.dto.ChatChannelResponse
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/** The driver's chat channels with their unread counts (com.quararo.chat_list.ChannelsFragment), asked again every few seconds. */
class ChannelsViewModel(private val repository: ChatRepository) : ViewModel() {

    private val loading = MutableLiveData(true)
    private val channels = MutableLiveData<List<ChatChannelResponse>>()

    fun getLoading(): LiveData<Boolean> = loading
    fun getChannels(): LiveData<List<ChatChannelResponse>> = channels

    init {
        viewModelScope.launch {
            while (true) {
                try {
                    channels.value = repository.channels()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // no connection: the list stays as it was until the next round
                }
                loading.value = false
                delay(POLL_MS)
            }
        }
    }

    companion object {
        const val POLL_MS = 10000L
    }
}
