package currentorder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import appstate.AppState
import com.google.gson.Gson
import com.priravik.network.client.HttpClient
import com.priravik.network.client.RequestBuilder
import com.priravik.remote.dto.UpdateExResponse
import common.AppSettings
import common.launchSafely
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.withContext

/**
 * The driver's state and current order from the newer status poll ("UpdateEx"). Each reply is kept
 * where the newer classes read it (appstate.AppState, common.AppSettings) and in status.
 */
class CurrentOrderRepository(private val httpClient: HttpClient) {

    private val last = MutableLiveData<UpdateExResponse?>()

    /** the last reply (set on the main thread) */
    val status: LiveData<UpdateExResponse?> get() = last

    suspend fun load(): UpdateExResponse {
        val reply = Gson().fromJson(httpClient.send("UpdateEx", RequestBuilder()).body(), UpdateExResponse::class.java)
        AppState.orderStatus = reply.status
        AppState.missionState = reply.status?.status
        AppState.courierMode = reply.status?.isCourierOrder == true
        AppState.progressPanel = reply.status?.progressStatusPanel
        AppState.orderInfo = reply.orderInfo
        AppSettings.currentOrderId = reply.orderInfo?.orderId?.toString() ?: ""
        withContext(Dispatchers.Main) { last.value = reply }
        return reply
    }

    /** asks again now, out of the screen's round (an order accepted) */
    fun reload() {
        // failing (logged), no connection: the next round asks again
        MainScope().launchSafely {
            load()
        }
    }
}
