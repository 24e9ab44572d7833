/*
 * Drives the overlay shown once a driver is assigned to an order. It exposes LiveData for the
 * arrival time, an auto-cancel countdown, retry and failure flags, price-detail expansion and
 * one-shot finish events. Work runs in coroutines launched into the caller's scope, so cancelling
 * that scope stops them. onDriverAssigned starts either a countdown that ends in an automatic
 * cancellation or a two-second wait that flags failure, and onAccepted and onCancelClicked stop
 * that countdown before emitting their own results. loadPriceDetails moves the price block between
 * the Expand, Loading and Collapse icons by copying the order held in orderInfoLive.
 */
package com.priravik.driver.feature.order.assign

import analytics.Analytics
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrival.GetArrivalTime
import cancellation.CancelOrderInteractor
import com.priravik.driver.feature.commandinvoker.OrderActionsInvoker
import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs
import com.priravik.driver.feature.commandinvoker.command.order.actions.AcceptOrderCommand
import com.priravik.remote.dto.AutoCancelInfoResponse
import com.priravik.remote.dto.order.OrderFullInfo
import com.priravik.remote.dto.order.PriceInfo
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import params.Params
import pricedetails.PriceDetailsRepository
import res.Strings
import session.AppSession
import toast.ToastController
import tracking.EventParams

internal class AssignedOrderController(
    private val scope: CoroutineScope,
    private val orderInfo: OrderFullInfo,
    private val orderActionsInvoker: OrderActionsInvoker,
    private val cancelOrderInteractor: CancelOrderInteractor,
    private val analytics: Analytics,
    private val priceDetailsRepository: PriceDetailsRepository,
    private val toastController: ToastController,
    private val getArrivalTime: GetArrivalTime
) : CoroutineScope {

    /**
     * Built per order, with the scope its coroutines run in.
     */
    interface Factory {
        fun create(scope: CoroutineScope, orderInfo: OrderFullInfo): AssignedOrderController
    }

    companion object {
        /**
         * 1000 ms, the step of every countdown and wait below.
         */
        private val oneSecond = TimeUnit.SECONDS.toMillis(1)
    }

    /**
     * Borrowing the scope's context makes each launch here a child of that scope, so the scope's
     * cancellation also cancels these coroutines.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Holds only the auto-cancel countdown, so cancelCountdown stops only that countdown and not
     * the plain wait in onDriverAssigned.
     */
    private var job: Job? = null

    private val _arrivalTime = MutableLiveData<Long>()
    val arrivalTime: LiveData<Long>
        get() = _arrivalTime

    private val _countdown = MutableLiveData<Int>()
    val countdown: LiveData<Int>
        get() = _countdown

    private val _waitTime = MutableLiveData<Int>()
    val waitTime: LiveData<Int>
        get() = _waitTime

    /**
     * Carries the non-blank string returned by the automatic cancellation, or null when the result
     * is blank or the call failed.
     */
    private val _priceDetails = SingleLiveEvent<String?>()
    val priceDetails: LiveData<String?>
        get() = _priceDetails

    private val _finishEvent = SingleLiveEvent<Unit>()
    val finishEvent: LiveData<Unit>
        get() = _finishEvent

    private val _requestFailed = MutableLiveData(false)
    val requestFailed: LiveData<Boolean>
        get() = _requestFailed

    private val _retryAvailable = MutableLiveData(false)
    val retryAvailable: LiveData<Boolean>
        get() = _retryAvailable

    private val _priceDetailsDone = SingleLiveEvent<Unit>()
    val priceDetailsDone: LiveData<Unit>
        get() = _priceDetailsDone

    private val _cancelClicked = SingleLiveEvent<Unit>()
    val cancelClicked: LiveData<Unit>
        get() = _cancelClicked

    private val _orderAccepted = SingleLiveEvent<Unit>()
    val orderAccepted: LiveData<Unit>
        get() = _orderAccepted

    /**
     * The working copy of the order whose price block loadPriceDetails rewrites. orderInfo itself
     * is never changed.
     */
    private val _orderInfoLive = MutableLiveData<OrderFullInfo>()
    val orderInfoLive: LiveData<OrderFullInfo>
        get() = _orderInfoLive

    private val _toastMessages = SingleLiveEvent<String>()
    val toastMessages: LiveData<String>
        get() = _toastMessages

    private val _acceptRequested = SingleLiveEvent<Unit>()
    val acceptRequested: LiveData<Unit>
        get() = _acceptRequested

    private val _cancelLoading = MutableLiveData(false)
    val cancelLoading: LiveData<Boolean>
        get() = _cancelLoading

    private val _cancelEnabled = MutableLiveData(false)
    val cancelEnabled: LiveData<Boolean>
        get() = _cancelEnabled

    /**
     * Runs on construction. setValue needs the main thread, so the controller must be created
     * there.
     */
    init {
        initState()
        // Price details start collapsed, showing the expand icon
        val expandedPriceInfo = orderInfo.priceDetailsBlock?.priceInfo
            ?.copy(_endIcon = PriceInfo.EndIcon.Expand)
        // Set synchronously, unlike the posted values in initState, so loadPriceDetails can read
        // it right after construction.
        _orderInfoLive.value = orderInfo.copy(
            priceDetailsBlock = orderInfo
                .priceDetailsBlock
                ?.copy(priceInfo = expandedPriceInfo)
        )
    }

    fun loadPriceDetails() {
        // Returns early when there is no price block or icon, so the call does nothing.
        val oi: OrderFullInfo = _orderInfoLive.value ?: return
        val priceInfo = oi.priceDetailsBlock?.priceInfo ?: return
        val endIcon = priceInfo.endIcon ?: return
        // The handler puts the block back to Expand and shows a network or generic toast. It
        // switches to Main because LiveData.value may only be set on the main thread.
        launch(
            CoroutineExceptionHandler { _, exception ->
                launch(Dispatchers.Main) {
                    val copy = priceInfo
                        .copy(_endIcon = PriceInfo.EndIcon.Expand)
                    _orderInfoLive.value = oi.copy(
                        priceDetailsBlock = oi.priceDetailsBlock?.copy(
                            priceInfo = copy
                        )
                    )
                    toastController.show(
                        when (exception) {
                            is IOException -> Strings.networkError
                            else -> Strings.genericError
                        }
                    )
                }
            } + Dispatchers.Main
        ) {
            // Loading and any other icon fall through to Unit, so taps while a fetch is in flight
            // are ignored.
            when (endIcon) {
                PriceInfo.EndIcon.Expand -> {
                    analytics.logEventParam("cPriceOrderTabInfo", "c_state", "down")
                    val pMethodDetails = priceInfo.priceMethodsDetails
                    // Details already held skip the Loading icon, but they are still fetched
                    // again.
                    if (pMethodDetails.isNullOrEmpty()) {
                        val loading = priceInfo.copy(_endIcon = PriceInfo.EndIcon.Loading)
                        _orderInfoLive.value = oi.copy(
                            priceDetailsBlock = oi.priceDetailsBlock?.copy(
                                priceInfo = loading
                            )
                        )
                    }
                    val priceDetails = priceDetailsRepository
                        .getOrderPriceDetails(oi)
                    // An empty result leaves the block collapsed with the Expand icon. Otherwise
                    // it opens with the Collapse icon and the fetched details.
                    val priceInfoBlock = if (priceDetails.isEmpty()) {
                        priceInfo
                            .copy(_endIcon = PriceInfo.EndIcon.Expand)
                    } else {
                        priceInfo
                            .copy(
                                _endIcon = PriceInfo.EndIcon.Collapse,
                                priceMethodsDetails = priceDetails
                            )
                    }
                    _orderInfoLive.value = oi.copy(
                        priceDetailsBlock = oi.priceDetailsBlock?.copy(
                            priceInfo = priceInfoBlock
                        )
                    )
                }

                PriceInfo.EndIcon.Collapse -> {
                    analytics.logEventParam("cPriceOrderTabInfo", "c_state", "up")
                    val copy = priceInfo
                        .copy(_endIcon = PriceInfo.EndIcon.Expand)
                    _orderInfoLive.value = oi.copy(
                        priceDetailsBlock = oi.priceDetailsBlock?.copy(
                            priceInfo = copy
                        )
                    )
                }

                else -> Unit
            }
        }
    }

    fun onAccepted(priceOffer: Int) {
        // Stops any auto-cancel countdown first, so an accept cannot be followed by an automatic
        // cancellation.
        cancelCountdown()
        _acceptRequested.postValue(Unit)
        _retryAvailable.postValue(false)
        val orderId = orderInfo.orderId.toString()
        // The callback may arrive off the main thread, so every update inside it uses postValue.
        orderActionsInvoker.enqueue(object : AcceptOrderCommand(orderId, priceOffer.toLong()) {
            override fun onRequested(message: String?, args: EventArgs) {
                super.onRequested(message, args)
                // On failure only the retry flag is restored. No finish event is sent, so the
                // overlay stays open.
                if (!args.Success) {
                    _retryAvailable.postValue(true)
                    return
                }
                val params = Params()
                params.put("id_order", orderId)
                params.put("screen", "overlay")
                analytics.logEvent("bOrderRequesOk", params)
                // Success posts both a finish and an accepted event, so observers of either one
                // react.
                _finishEvent.postValue(Unit)
                _orderAccepted.postValue(Unit)
            }
        })
    }

    fun onCancelClicked() {
        analytics.logEvent(
            "bOrderRequestCancel",
            EventParams
                .from(AppSession.analyticsContext)
                .with("id_order", AppSession.currentOrderId)
                .with("screen", "overlay")
        )
        cancelCountdown()
        // Does not cancel the order itself. It only signals observers through cancelClicked and
        // finishEvent.
        _cancelClicked.postValue(Unit)
        _finishEvent.postValue(Unit)
    }

    fun showMessage(text: String) {
        // setValue, so this must be called on the main thread.
        _toastMessages.value = text
    }

    private fun initState() {
        _arrivalTime.postValue(getArrivalTime.execute())
        // Cancel is enabled exactly when the session does not mark it disabled.
        _cancelEnabled.postValue(AppSession.cancelDisabled.not())
    }

    private fun startAutoCancel(autoCancelInfo: AutoCancelInfoResponse) {
        val waitTime = autoCancelInfo.waitTime
        _waitTime.postValue(waitTime)
        job = launch {
            _cancelLoading.postValue(true)
            // Counts down from waitTime to 1 with one second per step. For waitTime 5 it posts 5,
            // 4, 3, 2, 1, flags retry at 3, then cancels after about five seconds. A waitTime of 0
            // or less gives an empty range and cancels at once.
            IntProgression.fromClosedRange(waitTime, 1, -1).forEach { second ->
                _countdown.postValue(second)
                // After two seconds of countdown the retry becomes available
                if (second == waitTime - 2) {
                    _requestFailed.postValue(true)
                    _retryAvailable.postValue(true)
                }
                delay(oneSecond)
            }
            _cancelLoading.postValue(false)
            // Reached only if the countdown was not cancelled, since cancelling the job throws out
            // of delay.
            cancelOrder(autoCancelInfo.cancelType)
        }
    }

    private fun cancelCountdown() {
        job?.cancel()
        job = null
    }

    /**
     * Called only from the countdown coroutine, after its final second.
     */
    private suspend fun cancelOrder(cancelType: String) {
        _requestFailed.postValue(false)
        _retryAvailable.postValue(false)
        kotlin.runCatching {
            cancelOrderInteractor.cancelOrder(
                orderInfo.orderId ?: 0L,
                cancelType,
                isAutomatic = true
            ).takeIf { it.isNotBlank() }
        }.onFailure {
            // Cancellation is rethrown so that stopping the job ends the coroutine instead of
            // being shown as a failed request.
            if (it is CancellationException) throw it
            _requestFailed.postValue(true)
            _retryAvailable.postValue(true)
        }.let {
            _priceDetails.postValue(it.getOrNull())
            _priceDetailsDone.postValue(Unit)
            _finishEvent.postValue(Unit)
        }
    }

    fun onDriverAssigned() {
        val params = Params()
        params.put("id_order", orderInfo.orderId.toString())
        params.put("screen", "overlay")
        analytics.logEvent("wDriverAssigned", params)
        launch {
            // With session auto-cancel data the countdown takes over. Without it, the request is
            // marked failed and retryable after two seconds.
            val autoCancelInfo = AppSession.autoCancelInfo
            if (autoCancelInfo != null) {
                startAutoCancel(autoCancelInfo)
                return@launch
            }
            // Two one-second delays, 2000 ms in total. This wait is not kept in job, so
            // cancelCountdown does not stop it.
            repeat(2) { delay(oneSecond) }
            _requestFailed.postValue(true)
            _retryAvailable.postValue(true)
        }
    }
}
