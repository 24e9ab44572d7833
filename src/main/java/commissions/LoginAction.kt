package commissions

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.remote.dto.commission.CommissionsResponse
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import com.priravik.driver.R
import model.Commission

/**
 * The view model of the commissions screen (com.quararo.menu.CommissionsFragment; the code names it
 * LoginAction): the plan's status and its switch, a card for each commission still to pay, the row
 * to the commissions in detail and the action to add funds.
 */
class LoginAction(private val application: Application, private val repository: CommissionsRepository) : ViewModel() {

    private val _progressVisible = MutableLiveData(false)
    val progressVisible: LiveData<Boolean> = _progressVisible

    private val _contentVisible = MutableLiveData(false)
    val contentVisible: LiveData<Boolean> = _contentVisible

    val error: LiveData<Throwable> = SingleLiveEvent()

    /** read each time a screen comes to show it (back from the details, where a period may have been paid) */
    private val _items = object : MutableLiveData<List<ListItem>>() {
        override fun onActive() = load()
    }
    val items: LiveData<List<ListItem>> = _items

    val navigateToDetails: LiveData<Unit> = SingleLiveEvent()

    val navigateToPayments: LiveData<Unit> = SingleLiveEvent()

    val urlToOpen: LiveData<Link> = SingleLiveEvent()

    private var enabled = false

    private fun load() = run { show(repository.commissions()) }

    private fun run(block: suspend () -> Unit) {
        viewModelScope.launch {
            _progressVisible.value = true
            try {
                block()
            } catch (e: Exception) {
                (error as SingleLiveEvent).value = e
            } finally {
                _progressVisible.value = false
            }
        }
    }

    private fun show(reply: CommissionsResponse) {
        enabled = reply.enabled
        val unpaid = reply.commissions.filter { !it.paid }
        val items = ArrayList<ListItem>()
        items.add(StatusItem("status", reply.active, reply.active && reply.enabled))
        if (reply.active) {
            items.add(IconButtonItem("switch", reply.enabled))
            unpaid.forEachIndexed { index, c ->
                items.add(AmountItem("commission-" + c.id, Commission(c.title, listOf(
                    Commission.Item(c.start + " – " + c.end, "", false),
                    Commission.Item(application.getString(R.string.commission_orders), c.orders.toString(), false),
                    Commission.Item(application.getString(R.string.commission_to_pay), c.sum, true)
                )), index == 0, index == unpaid.size - 1))
            }
            items.add(DividerItem("divider"))
            items.add(NavigableItem("details", Info(reply.tariff, reply.car), true))
        }
        items.add(IconItem("balance"))
        items.add(ActionItem("payments", Action(PAYMENTS, application.getString(R.string.commission_add_funds, reply.balance))))
        _items.value = items
        _contentVisible.value = true
    }

    fun onNavigableRowClick() {
        (navigateToDetails as SingleLiveEvent).value = Unit
    }

    fun onActionClick(action: Action) {
        if (action.id == PAYMENTS)
            (navigateToPayments as SingleLiveEvent).value = Unit
    }

    /** Switches the commission off when it is on, and on when it is off; then shows the plan again. */
    fun onIconButtonClick() = run {
        repository.enable(!enabled)
        show(repository.commissions())
    }

    fun onLinkClick() {
        _items.value?.filterIsInstance<LinkItem>()?.firstOrNull()?.let { (urlToOpen as SingleLiveEvent).value = Link(it.info.url) }
    }

    fun onImageItemClick(entry: Entry) {
        (urlToOpen as SingleLiveEvent).value = Link(entry.url)
    }

    private companion object {
        const val PAYMENTS = "payments"
    }
}
