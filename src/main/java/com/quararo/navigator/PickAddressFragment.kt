/*
 * Shows a slide-up dialog listing addresses and turns the view model's events into UI actions. The
 * view model's address list fills a single-type adapter, and tapping a row hands that address back
 * through selectAddress. The fragment then reacts to the view model's streams: it opens a
 * navigator picker dialog, opens a navigator app, dismisses itself, or shows an error message.
 * Every observer is bound to viewLifecycleOwner, so none of them runs after the view is destroyed.
 */
package com.quararo.navigator

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseDialogFragment
import com.priravik.R
import com.priravik.databinding.FragmentSlideMenuBinding
import com.priravik.databinding.ItemOrderActionBinding
import com.priravik.remote.dto.order.Address
import extensions.adjustHeight
import extensions.errorMessage
import extensions.openNavigator
import extensions.showMessage
import recycler.AdapterBuilder
import recycler.ItemConfig
import recycler.ItemsAdapter
import viewbinding.viewBinding
import views.ViewHelper

class PickAddressFragment : BaseDialogFragment(R.layout.fragment_slide_menu) {

    /**
     * Must be assigned before onViewCreated first reads viewModel, or that read throws because the
     * property is lateinit.
     */
    lateinit var viewModelFactory: PickAddressViewModel.Factory

    // The view model is created from the saved state handle of the creation extras.
    private val viewModel: PickAddressViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return viewModelFactory.create(extras.createSavedStateHandle()) as T
            }
        }
    }

    /**
     * Built when the fragment is constructed with an empty list; rows arrive later through
     * submitList.
     */
    private val adapter: ItemsAdapter = run {
        val builder = AdapterBuilder(emptyList<Address>())
        val addressItem = ItemConfig<Address>()
        addressItem.itemClass(Address::class.java)
        addressItem.layout(R.layout.item_order_action)
        addressItem.content { address ->
            bindAddressView(itemView, address)
        }
        builder.add(addressItem)
        builder.build()
    }

    private val binding: FragmentSlideMenuBinding by viewBinding {
        FragmentSlideMenuBinding.bind(it.requireView())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewHelper.prepare(view)

        binding.rvItems.adapter = adapter

        // Once each new list is applied, adjustHeight resizes the dialog to fit its rows.
        viewModel.addresses.observe(viewLifecycleOwner) { data ->
            adapter.submitList(data) { adjustHeight(this) }
        }

        viewModel.showNavigatorPicker.observe(viewLifecycleOwner) {
            val activity = requireActivity()
            val fm = activity.supportFragmentManager
            // Showing a dialog after state is saved would throw, so this event is dropped instead.
            if (fm.isStateSaved) return@observe
            PickNavigatorFragment().apply {
                arguments = PickNavigatorFragmentArgs(it.latitude.toFloat(), it.longitude.toFloat()).toBundle()
            }.show(fm, "pick_navigator")
        }

        viewModel.close.observe(viewLifecycleOwner) {
            dismiss()
        }

        viewModel.errors.observe(viewLifecycleOwner) {
            // Errors that errorMessage cannot turn into text are ignored.
            val errorText = errorMessage(requireContext(), it) ?: return@observe
            showMessage(requireActivity(), errorText)
        }

        // The event unpacks into a navigator and a location; the trailing lambda selects a
        // navigator again for the same location.
        viewModel.navigatorEvent.observe(viewLifecycleOwner) { (navigator, location) ->
            openNavigator(
                requireContext(),
                navigator,
                location,
                { dismiss() },
            ) {
                viewModel.selectNavigator(location)
            }
        }
    }

    /**
     * Runs on every bind and replaces the click listener, so a recycled row always selects the
     * address it currently shows.
     */
    private fun bindAddressView(view: View, address: Address) {
        ViewHelper.prepare(view)
        val binding = ItemOrderActionBinding.bind(view)
        binding.ivActionIcon.isVisible = false
        binding.tvActionTitle.text = address.mainAddress
        binding.root.setOnClickListener {
            viewModel.selectAddress(address)
        }
    }

}
