package com.priravik.driver.ui.listener

import android.view.View
import androidx.core.os.bundleOf
import com.priravik.driver.R
import com.priravik.driver.app.ApplicationContext
import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs
import com.priravik.driver.feature.commandinvoker.command.common.request.StatusRequestCommand
import com.priravik.driver.feature.commandinvoker.command.common.request.ToastRequestCommand
import com.priravik.driver.feature.commandinvoker.command.common.request.showRequestStatus
import com.priravik.driver.feature.commandinvoker.command.order.actions.AcceptOrderCommand
import com.priravik.driver.feature.commandinvoker.command.order.complete.GetAddPricesCommand
import com.priravik.driver.feature.commandinvoker.command.order.complete.SetAddPricesCommand
import com.priravik.driver.ui.activities.CancelOrderActivity
import com.priravik.driver.ui.activities.EditDelayActivity
import com.priravik.remote.dto.StatusResponse
import com.quararo.navigator.PickAddressFragment
import feedback.FeedbackActivity
import router.ActionRouter
import utils.ActionSource
import kotlin.math.ceil

// The order actions popup's listeners (OrderActionsPopupFragment): each runs its action on the
// driver's current order through the router.

/** Accepts the order offered, with no arrival time asked (AcceptOrderCommand). */
class AcceptListener(private val router: ActionRouter) : View.OnClickListener {
    override fun onClick(v: View?) = router.run(object : AcceptOrderCommand(router.orderId, 0) {})
}

/** Refuses the order: the cancel screen, where the driver gives the reason. */
class RejectListener(private val router: ActionRouter) : View.OnClickListener {
    override fun onClick(v: View?) = router.open(CancelOrderActivity::class.java)
}

/** Nothing beyond closing the popup, which every action does. */
class DismissListener(@Suppress("unused") private val router: ActionRouter) : View.OnClickListener {
    override fun onClick(v: View?) {}
}

/** Asks the server to connect the driver with the client ("DriverToClient"); its answer is shown. */
class CallListener(private val router: ActionRouter) : View.OnClickListener {
    override fun onClick(v: View?) = router.run(object : ToastRequestCommand("DriverToClient") {
        override val params = mapOf("ID" to router.orderId)
    })
}

/** Tells the client the driver comes later: the delay screen. */
class DelayListener(private val router: ActionRouter) : View.OnClickListener {
    override fun onClick(v: View?) = router.open(EditDelayActivity::class.java)
}

/** Drives to a point of the order: the address picker, then a navigation app. */
class NavigateListener(private val router: ActionRouter) : View.OnClickListener {
    override fun onClick(v: View?) =
        router.show(PickAddressFragment().apply { arguments = bundleOf("orderId" to router.orderId) }, "pick_address")
}

/** This app takes no photos of an order: the driver is told so. */
class PhotoListener(private val router: ActionRouter) : View.OnClickListener {
    override fun onClick(v: View?) = router.toast(R.string.action_unavailable)
}

/** This app cannot move an order to another time: the driver is told so. */
class RescheduleListener(private val router: ActionRouter) : View.OnClickListener {
    override fun onClick(v: View?) = router.toast(R.string.action_unavailable)
}

/** Reports a problem to the support service (the feedback screen, where the order can be attached). */
class ReportListener(private val router: ActionRouter) : View.OnClickListener {
    override fun onClick(v: View?) = router.open(FeedbackActivity::class.java)
}

/**
 * Adds the paid wait so far to the order's extras: the extras are read (GetAddPrices: wait,
 * luggage, length), the minutes since the free wait ended (in place) or since the wait on the way
 * began are added to the wait, and the extras are set again (SetAddPrices).
 */
class WaitListener(private val router: ActionRouter) : View.OnClickListener {
    override fun onClick(v: View?) {
        val minutes = paidWaitMinutes()
        if (minutes <= 0) {
            router.toast(R.string.paid_wait_none)
            return
        }
        val orderId = router.orderId
        val httpClient = router.httpClient
        val toasts = router.toastController
        router.run(object : GetAddPricesCommand(orderId, httpClient) {
            override fun afterRequest(data: List<String>?, args: EventArgs) {
                if (data == null) {
                    toasts.showRequestStatus(null, args)
                    return
                }
                val extras = data.map { it.toIntOrNull() ?: 0 }
                val wait = extras.getOrElse(0) { 0 } + minutes
                router.run(object : SetAddPricesCommand(orderId, wait, extras.getOrElse(2) { 0 }, extras.getOrElse(1) { 0 },
                    0, httpClient, toasts) {})
            }
        })
    }

    /** whole minutes, rounded up, of the wait paid for (by the server's time), 0 when none */
    private fun paidWaitMinutes(): Int {
        val now = ApplicationContext.getTimestampSeconds()
        val from = when (ApplicationContext.currentDriverStatus) {
            "MISSION_PAUSE_1" -> ApplicationContext.currentOrderWaitEnd
            "MIS_DO_WAITING" -> ApplicationContext.currentOrderWaitStart
            else -> 0L
        }
        return if (now == 0L || from == 0L || now <= from) 0 else ceil((now - from) / 60.0).toInt()
    }
}

/** Moves the order to the status of its action ("OrderStatus"); the server's answer is shown. */
class StatusListener(private val router: ActionRouter, private val source: ActionSource, private val value: String) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val builder = StatusRequestCommand.Builder<StatusResponse>().apply { action = "OrderStatus" }
        router.run(object : StatusRequestCommand<StatusResponse>(builder) {
            override val params = mapOf("ID" to router.orderId, "status" to value, "source" to source.value)
        })
    }
}

/** Shows the order's note. */
class NoteListener(private val router: ActionRouter, private val value: String) : View.OnClickListener {
    override fun onClick(v: View?) = router.toast(value)
}
