/*
 * Shows a dialog that lists the navigators published by NavigatorViewModel and sends the user's
 * choices back to it. Row taps and the save checkbox call into the view model. Its LiveData
 * streams drive the list contents, dismissal, error messages and opening a navigator at a
 * location. viewModelFactory must be assigned before the view model is first read, because the
 * lazy viewModels factory uses it at creation.
 */
package com.quararo.navigator

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseDialogFragment
import com.priravik.R
import com.priravik.databinding.FragmentSlideMenuBinding
import com.priravik.databinding.ItemSlideMenuBinding
import com.priravik.remote.dto.Navigator
import viewbinding.viewBinding
import recycler.AdapterBuilder
import recycler.ItemDelegate
import views.ViewStyler
import extensions.getErrorMessage
import extensions.openNavigator
import extensions.openUrl
import extensions.showMessage
import extensions.updateLayout

class PickNavigatorFragment : BaseDialogFragment(R.layout.fragment_slide_menu) {

    /**
     * This is lateinit, so reading it before assignment throws; the viewModels factory below reads
     * it on first access.
     */
    lateinit var viewModelFactory: NavigatorViewModel.Factory

    private val binding by viewBinding { FragmentSlideMenuBinding.bind(requireView()) }

    // The view model gets a SavedStateHandle built from the creation extras
    private val viewModel: NavigatorViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                viewModelFactory.create(extras.createSavedStateHandle()) as T
        }
    }

    /**
     * The adapter is built when the fragment is constructed, but viewModel is only touched when a
     * row is clicked.
     */
    private val adapter = AdapterBuilder(emptyList()).apply {
        addDelegate(ItemDelegate<Navigator>().apply {
            setItemClass(Navigator::class.java)
            setLayout(R.layout.item_slide_menu)
            content { navigator ->
                ViewStyler.applyStyle(itemView)
                val navigatorBinding = ItemSlideMenuBinding.bind(itemView)
                navigatorBinding.ivActionIcon.isVisible = false
                navigatorBinding.tvTitle.text = navigator.name
                navigatorBinding.root.setOnClickListener { viewModel.selectNavigator(navigator) }
            }
        })
    }.build()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewStyler.applyStyle(view)
        binding.rvItems.adapter = adapter

        viewModel.navigators.observe(viewLifecycleOwner, Observer {
            // updateLayout runs in the submit callback, so it sees the newly applied list.
            adapter.submitList(it) {
                updateLayout()
            }
        })

        binding.vSaveActionDivider.isVisible = true
        binding.cbSave.isVisible = true
        // The checkbox is set to checked before its listener is attached, so this starting value
        // is not sent to setSaveChecked.
        binding.cbSave.isChecked = true
        binding.cbSave.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setSaveChecked(isChecked)
        }
        // Any emission dismisses the dialog, whatever its value.
        viewModel.saveEnabled.observe(viewLifecycleOwner, Observer {
            dismiss()
        })

        viewModel.error.observe(viewLifecycleOwner, Observer {
            // Errors for which getErrorMessage returns null show no message.
            requireContext().getErrorMessage(it)?.let { message ->
                requireActivity().showMessage(message)
            }
        })

        viewModel.navigateEvents.observe(viewLifecycleOwner, Observer { (navigator, location) ->
            requireContext().openNavigator(
                navigator,
                location, {}, {
                    // In the second callback, the market page is opened only when it is non-null
                    // and non-empty.
                    navigator.marketPage?.takeIf { it.isNotEmpty() }?.let { marketPage ->
                        requireContext().openUrl(marketPage)
                    }
                })
        })
    }

}
