package com.priravik.driver.feature.order.detail

import analytics.OrderAnalytics
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import appevent.AppEvent
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.priravik.databinding.ViewOrderButtonsBinding
import extensions.showMessage
import status.OrderStatus
import web.WebFeature

/** Shows the buttons the order allows: taking it while it waits or is offered to the driver, the client's review once the driver has completed it. */
@Suppress("UNUSED_PARAMETER")
fun showOrderButtons(
    fragment: Fragment,
    viewModel: OrderDetailViewModel,
    buttons: ViewOrderButtonsBinding,
    analytics: OrderAnalytics,
    webFeature: WebFeature,
    order: Order
) {
    buttons.btnReview.isVisible = OrderStatus.from(order.status) == OrderStatus.COMPLETED
    buttons.btnTake.isVisible = OrderStatus.from(order.status).let { it == OrderStatus.WAITING || it == OrderStatus.OFFERED }
}

/**
 * Joins the buttons and the progress to the view model; a failed load shows its error. A taken order
 * closes the screen with RESULT_OK and the order (extras requested_order_id, requested_order_message:
 * the server's message), which the order list announces.
 */
@Suppress("UNUSED_PARAMETER")
fun setupOrderButtons(
    fragment: Fragment,
    viewModel: OrderDetailViewModel,
    progress: LinearProgressIndicator,
    buttons: ViewOrderButtonsBinding,
    analytics: OrderAnalytics,
    appEvent: AppEvent
) {
    val owner = fragment.viewLifecycleOwner
    viewModel.progress.observe(owner) { progress.isVisible = it == true }
    viewModel.errors.observe(owner) { fragment.showMessage(it) }
    buttons.btnReview.setOnClickListener { viewModel.onReviewClicked() }
    buttons.btnTake.setOnClickListener { viewModel.onTakeClicked() }
    viewModel.requested.observe(owner) { message ->
        val activity = fragment.requireActivity()
        activity.setResult(android.app.Activity.RESULT_OK, android.content.Intent()
            .putExtra("requested_order_id", viewModel.order.value?.id ?: 0L)
            .putExtra("requested_order_message", message))
        activity.finish()
    }
}
