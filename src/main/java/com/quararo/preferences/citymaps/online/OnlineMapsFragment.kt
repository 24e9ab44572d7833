/*
 * Shows a list of online maps as checkbox rows backed by OnlineMapsViewModel. The view model's
 * items feed the adapter, which matches rows by id. Row clicks are sent to viewModel.onItemClick,
 * and each bind sets the checkbox from item.isSelected, so the state shown follows the latest
 * items emission. Errors are turned into messages when errorMessage yields one, and mapsChanged
 * sets the hosting activity's result to 102.
 */
package com.quararo.preferences.citymaps.online

import extensions.setup as addBackNavigation
import extensions.errorMessage
import extensions.showMessage
import viewbinding.viewBinding
import di.ViewModelProviderFactory
import base.BaseFragment
import onlinemaps.OnlineMapsViewModel
import views.enableRecursively
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import android.os.Bundle
import android.view.View
import com.priravik.screen.preferences_impl.R
import com.priravik.screen.preferences_impl.databinding.FragmentOnlineMapsBinding
import com.priravik.screen.preferences_impl.databinding.ItemOnlineMapBinding
import com.priravik.viewmodel.extensions.viewModelExtrasFactory
import recycler.AdapterBuilder
import recycler.ItemRenderer
import com.quararo.preferences.citymaps.online.ItemsSameCheck
import citymaps.OnlineMapItem
import javax.inject.Inject

class OnlineMapsFragment : BaseFragment(R.layout.fragment_online_maps) {

    @Inject
    lateinit var viewModelProvider: ViewModelProviderFactory<OnlineMapsViewModel>

    private val viewModel: OnlineMapsViewModel by viewModels {
        viewModelExtrasFactory { viewModelProvider.get() }
    }
    private val binding by viewBinding { FragmentOnlineMapsBinding.bind(requireView()) }

    /**
     * Built once per fragment instance, so it outlives view recreation; itemView in the content
     * lambda is the bound row.
     */
    private val adapter = AdapterBuilder(emptyList()).apply {
        diffCallback(ItemsSameCheck<OnlineMapItem>().apply {
            itemsTheSame { item1, item2 -> item1.id == item2.id }
        }.build())
        addRenderer(ItemRenderer<OnlineMapItem>().apply {
            itemClass(OnlineMapItem::class.java)
            layoutId(R.layout.item_online_map)
            content { item -> bindItem(itemView, item) }
        })
    }.build()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        observeItems()

        viewModel.error.observe(viewLifecycleOwner) {
            // it!! throws if error emits null; a null from errorMessage means nothing is shown.
            errorMessage(requireContext(), it!!)?.let { message -> showMessage(message) }
        }

        viewModel.mapsChanged.observe(viewLifecycleOwner) {
            requireActivity().setResult(102)
        }
    }

    private fun setupToolbar() {
        // The toolbar is looked up inside the included toolbar layout's root, not the whole
        // fragment view.
        val toolbar: Toolbar = binding.toolbarLayout.root.findViewById(R.id.toolbar)
        toolbar.addBackNavigation(
            R.string.online_maps,
            requireActivity().onBackPressedDispatcher::onBackPressed
        )
    }

    private fun observeItems() {
        // Reattached on each onViewCreated because the recycler view is new while the adapter
        // field is kept.
        binding.recyclerView.adapter = adapter
        viewModel.items.observe(viewLifecycleOwner) { adapter.setItems(it) }
    }

    private fun bindItem(view: View, item: OnlineMapItem) {
        // Rows are reused, so every bind turns the row and its children back on.
        enableRecursively(true, view)

        with(ItemOnlineMapBinding.bind(view)) {
            checkBox.text = item.name
            checkBox.isChecked = item.isSelected
        }

        // Replaced on each bind so the listener captures the item now shown in this row.
        view.setOnClickListener { viewModel.onItemClick(item) }
    }
}
