package com.priravik.driver.feature.order.actions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.driver.app.ApplicationContext
import com.priravik.network.client.HttpClient
import com.priravik.network.client.HttpException
import com.priravik.network.client.RequestBuilder
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import org.json.JSONArray
import timber.log.Timber

/**
 * The actions the driver's current order allows in its state, asked of the server
 * (GetOrderActions?ID=) each time the list is shown again. When there is no current order, or the
 * server no longer counts it as the driver's (404), the popup is told to close (dismissEvent).
 */
class OrderActionsViewModel(private val httpClient: HttpClient) : ViewModel() {

    private val dismiss = SingleLiveEvent<Unit>()
    val dismissEvent: LiveData<Unit> = dismiss

    val actions: LiveData<List<OrderAction>> = object : MutableLiveData<List<OrderAction>>(emptyList()) {
        override fun onActive() {
            load(this)
        }
    }

    private fun load(target: MutableLiveData<List<OrderAction>>) {
        val orderId = ApplicationContext.currentOrderId
        if (orderId.isNullOrEmpty() || orderId == "0") {
            target.value = emptyList()
            // posted: the list is asked for while the popup is being shown, and closing it inside
            // that fragment transaction throws
            dismiss.postValue(Unit)
            return
        }
        viewModelScope.launch {
            try {
                val body = httpClient.send("GetOrderActions", RequestBuilder().apply { params("ID" to orderId) }).body() ?: "[]"
                target.value = parse(body)
            } catch (e: HttpException) {
                target.value = emptyList()
                if (e.code == 404)
                    dismiss.postValue(Unit)
            } catch (e: Exception) {
                Timber.w(e, "order actions")
                target.value = emptyList()
            }
        }
    }

    /** [{type, value?, text?}]: the actions of the types this app knows, in the server's order */
    private fun parse(body: String): List<OrderAction> {
        val items = JSONArray(body)
        return (0 until items.length()).mapNotNull { i ->
            val item = items.getJSONObject(i)
            OrderAction.ActionType.from(item.getString("type"), item.optString("value"))
                ?.let { OrderAction(it, item.optString("text").ifEmpty { null }) }
        }
    }
}
