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

/** Shows the buttons the order allows: the client's review once the driver has completed it. */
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
}

/** Joins the buttons and the progress to the view model; a failed load shows its error. */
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
}
