/*
 * Shows one order's details. It observes the view model's order and, on each emission, logs
 * analytics, fills the toolbar title and subtitle, binds the info and button views, then reveals
 * the buttons. Button setup runs once per view in onViewCreated, while the order observer
 * refreshes their state on every emission. A resume after the first one asks the view model to
 * reload the order. An OpenReview command starts the review screen for a result and shows a
 * confirmation message only on RESULT_OK.
 */
package com.priravik.driver.feature.order.detail

import analytics.OrderAnalytics
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import app.R
import appevent.AppEvent
import base.BaseFragment
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.priravik.databinding.FragmentOrderDetailBinding
import commands.OrderDetailCommand
import dimens.dpToPx
import java.util.Locale
import javax.inject.Inject
import locale.LanguageInfo
import mapper.OrderParamsMapper
import navigation.NavigatorsInteractor
import review.OrderReviewFeature
import status.OrderStatus
import strings.R as StringsR
import ui.bindOrder
import ui.setSubtitleText
import ui.setTitleText
import extensions.setupNavigation
import extensions.showMessage
import viewbinding.viewBinding
import web.WebFeature

class OrderDetailFragment : BaseFragment(R.layout.fragment_order_detail) {

    // The view model gets a SavedStateHandle built from the creation extras.
    private val requireViewModel: OrderDetailViewModel by viewModels {
        object : ViewModelProvider.Factory {
            /**
             * modelClass is ignored, so whatever the injected factory builds is cast to T.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelFactory.create(extras.createSavedStateHandle()) as T
            }
        }
    }

    private val binding by viewBinding { FragmentOrderDetailBinding.bind(requireView()) }

    @Inject
    lateinit var navigatorsInteractor: NavigatorsInteractor

    @Inject
    lateinit var orderAnalytics: OrderAnalytics

    @Inject
    lateinit var webFeature: WebFeature

    @Inject
    lateinit var appEvent: AppEvent

    @Inject
    lateinit var orderReviewFeature: OrderReviewFeature

    @Inject
    lateinit var viewModelFactory: OrderDetailViewModel.Factory

    /**
     * Registered in a property initializer, so it exists before the fragment is created, as the
     * Activity Result API requires; a cancelled review shows nothing.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            showMessage(getString(StringsR.string.review_sent))
        }
    }

    /**
     * Looked up by id from the root view on every call rather than through a binding field.
     */
    private fun findToolbar(): Toolbar {
        return binding.root.findViewById(R.id.toolbar)
    }

    private fun findProgressIndicator(): LinearProgressIndicator {
        return binding.root.findViewById(R.id.progress_indicator)
    }

    private fun bindOrderInfo() {
        // The whole block reruns on every emission, including after refreshOrder, so onOrderShown
        // is logged again each time; a null id is reported as 0.
        requireViewModel.order.observe(viewLifecycleOwner) { order ->
            orderAnalytics.onOrderShown(
                order.id ?: 0L,
                order.category?.name,
                OrderParamsMapper.toParams(order, true)
            )
            val orderStatus = OrderStatus.from(order.status)
            // Unformed orders never use title. An unformed order with a blank shortTitle shows the
            // order_unformed text. A formed order with a blank title and shortTitle "Taxi" shows
            // "Taxi".
            val textTitle = when {
                orderStatus == OrderStatus.UNFORMED && !order.shortTitle.isNullOrBlank() -> {
                    order.shortTitle
                }
                orderStatus == OrderStatus.UNFORMED -> {
                    getString(StringsR.string.order_unformed)
                }
                !order.title.isNullOrBlank() -> {
                    order.title
                }
                !order.shortTitle.isNullOrBlank() -> {
                    order.shortTitle
                }
                else -> {
                    getString(StringsR.string.order_title)
                }
            }
            findToolbar().setTitleText(textTitle)
            findToolbar().setSubtitleText(if (!order.city?.name.isNullOrBlank()) {
                val language = LanguageInfo.from(Locale.getDefault())
                "${order.city?.name}${if (!language.isArabic && !language.isPersian) "," else "\u060C"} ${order.address}"
            } else {
                order.address
            })
            binding.vOrderInfo.bindOrder(
                order,
                navigatorsInteractor,
                requireViewModel::onNewPriceClicked
            )
            // Runs after bindOrder on every emission, so the price block's top margin is always
            // reset to zero.
            binding.vOrderInfo.vPriceInfo.updateLayoutParams<ConstraintLayout.LayoutParams> {
                topMargin = requireContext().dpToPx(0)
            }
            showOrderButtons(
                this,
                requireViewModel,
                binding.vOrderButtons,
                orderAnalytics,
                webFeature,
                order
            )
            // The buttons stay hidden until the first order arrives.
            binding.vOrderButtons.root.isVisible = true
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag lives in this fragment instance, so a recreated fragment also skips its first
        // resume.
        if (skipNextResume) {
            skipNextResume = false
        } else {
            requireViewModel.refreshOrder()
        }
    }

    // The first resume follows the view creation, so only later ones refresh the order.
    private var skipNextResume = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reports whether the screen was restored from saved state.
        orderAnalytics.onScreenOpened(savedInstanceState != null)
        // Navigation closes the host activity instead of popping this fragment.
        findToolbar().setupNavigation("") {
            requireActivity().finish()
        }
        bindOrderInfo()
        setupOrderButtons(
            this,
            requireViewModel,
            findProgressIndicator(),
            binding.vOrderButtons,
            orderAnalytics,
            appEvent
        )
        // The when has no else branch, so any other command type is ignored.
        requireViewModel.events.observe(viewLifecycleOwner) {
            when (it) {
                is OrderDetailCommand.OpenReview -> {
                    val intent = orderReviewFeature.createIntent(requireContext(), it.args)
                    resultLauncher.launch(intent)
                }
            }
        }
    }

    /**
     * Gives BaseFragment the root of the order buttons view as its buttons container.
     */
    override fun buttonsContainer(): LinearLayout {
        return binding.vOrderButtons.root
    }

    companion object
}
