/*
 * Shows the cash-out methods from an activity-scoped view model in a bottom sheet and passes the
 * user's choice back to it. onViewCreated connects four observers. The method list feeds the
 * adapter, progress and error state switch their views on and off, and a token request from the
 * view model opens the token dialog. Both ways of closing the sheet, hiding it or cancelling it,
 * go to the activity's back press. viewModelProvider must be set before viewModel is first read
 * whenever the activity has no instance yet, because the factory calls it.
 */
package com.quararo.kaspro.cashout

import adapters.AdapterBuilder
import adapters.DelegateAdapter
import adapters.DelegateBuilder
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseBottomSheetFragment
import bottomsheet.BottomSheetFragmentCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import databinding.FragmentCashOutKasproMethodsBinding
import databinding.ItemCashOutKasproMethodBinding
import di.Provider
import kaspro.R
import model.CashOutMethod
import navigation.navigate
import ui.adjustDialogHeight
import uikit.getErrorMessage
import viewbinding.viewBinding
import viewmodel.CashOutKasproViewModel
import views.setupViews
import strings.R as StringsR

class CashOutKasproMethodsFragment : BaseBottomSheetFragment(R.layout.fragment_cash_out_kaspro_methods) {

    private val binding by viewBinding { _: CashOutKasproMethodsFragment -> FragmentCashOutKasproMethodsBinding.bind(requireView()) }

    /**
     * Only the factory below reads this, and only when the activity's store has no view model yet.
     * If it has not been set by then, that read throws.
     */
    lateinit var viewModelProvider: Provider<CashOutKasproViewModel>

    // Activity-scoped, so the token dialog works with the same instance
    private val viewModel: CashOutKasproViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                viewModelProvider.get() as T
        }
    }

    override fun provideBottomSheetCallback(): BottomSheetFragmentCallback = bottomSheetCallback

    private val bottomSheetCallback = object : BottomSheetFragmentCallback(this) {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            super.onStateChanged(bottomSheet, newState)
            when (newState) {
                // Dragging the sheet out of view is handled like cancelling it: closing goes
                // through the activity's back handling.
                BottomSheetBehavior.STATE_HIDDEN -> {
                    requireActivity().onBackPressed()
                }
            }
        }
    }

    /**
     * Built once with an empty list, so the list has an adapter before any data arrives. Rows come
     * later from submitList in observeMethods, and each row is bound by bindMethodView.
     */
    private val methodsAdapter: DelegateAdapter =
        AdapterBuilder(emptyList()).apply {
            add(DelegateBuilder<CashOutMethod>().apply {
                itemClass(CashOutMethod::class.java)
                layout(R.layout.item_cash_out_kaspro_method)
                content { method -> bindMethodView(itemView, method) }
            })
        }.build()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(false, view)

        observeNavigation()
        observeProgress()
        observeErrorAndVisibility()
        observeMethods()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        requireActivity().onBackPressed()
    }

    private fun onErrorRetryClicked(view: View) {
        viewModel.retry()
    }

    private fun bindMethodView(itemView: View, item: CashOutMethod) {
        setupViews(false, itemView)
        val binding = ItemCashOutKasproMethodBinding.bind(itemView)
        binding.tvName.text = item.title
        // The listener is set again on every bind and replaces the old one, so a recycled row
        // always reports the item it shows now.
        binding.root.setOnClickListener { v -> onMethodClicked(item, v) }
    }

    private fun onMethodClicked(item: CashOutMethod, view: View) {
        viewModel.selectMethod(item)
    }

    private fun observeMethods() {
        binding.rvMethods.adapter = methodsAdapter
        viewModel.methods().observe(viewLifecycleOwner, Observer { methods ->
            methodsAdapter.submitList(methods) {
                binding.tvChangeMethod.isVisible = methods.isNotEmpty()
                binding.rvMethods.isVisible = methods.isNotEmpty()
                adjustDialogHeight()
            }
        })
    }

    private fun observeNavigation() {
        viewModel.tokenRequested().observe(viewLifecycleOwner, Observer {
            // Every emission from tokenRequested navigates again. The token dialog then gets this
            // same view model instance from the activity.
            navigate(CashOutKasproMethodsFragmentDirections.actionToToken())
        })
    }

    private fun observeProgress() {
        viewModel.progress().observe(viewLifecycleOwner, Observer {
            binding.progress.isVisible = it
        })
    }

    private fun observeErrorAndVisibility() {
        // Retry only calls viewModel.retry(). The progress, error and list observers show whatever
        // that call emits.
        binding.layoutError.btnRetry.setOnClickListener(::onErrorRetryClicked)
        viewModel.error().observe(viewLifecycleOwner, Observer {
            // A null error, or one that getErrorMessage cannot map, shows the generic error
            // string.
            binding.layoutError.tvMessage.text = if (it != null) requireContext().getErrorMessage(it) ?: getString(StringsR.string.error_common) else getString(StringsR.string.error_common)
        })
        viewModel.errorVisible().observe(viewLifecycleOwner, Observer {
            binding.layoutError.root.isVisible = it
        })
    }
}
