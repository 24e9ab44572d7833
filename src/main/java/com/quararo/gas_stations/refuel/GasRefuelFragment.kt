/*
 * Shows a refuel screen with a toolbar, a list of title and value rows, and confirm and close
 * buttons, all driven by a view model. onViewCreated styles the view and wires the toolbar, list
 * and clicks. It then observes three streams: errors become snackbar text, state drives the title,
 * progress bar, buttons and rows, and messages are shown as snackbars. Confirming goes through a
 * dialog whose positive button calls confirmRefuel. viewModelFactory must be assigned before
 * viewModel is first read, because the factory lambda reads it.
 */
package com.quararo.gas_stations.refuel

import adapters.AdapterBuilder
import adapters.ItemDelegateBuilder
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseFragment
import databinding.FragmentGasRefuelBinding
import databinding.ItemRefuelInfoBinding
import decoration.dividerDecoration
import viewbinding.viewBinding
import dialogs.AppDialog
import extensions.errorMessage
import extensions.setupToolbar
import common.showSnack
import model.RefuelState
import screen.R
import views.ViewStyler
import colors.R as ColorsR
import core.R as CoreR
import strings.R as StringsR

class GasRefuelFragment : BaseFragment(R.layout.fragment_gas_refuel) {
    // Il ViewModel riceve lo SavedStateHandle ricavato dagli extras
    private val viewModel: GasRefuelViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelFactory.create(extras.createSavedStateHandle()) as T
            }
        }
    }
    /**
     * Reading it before assignment throws UninitializedPropertyAccessException. The first read
     * happens when onViewCreated first touches viewModel.
     */
    lateinit var viewModelFactory: GasRefuelViewModel.Factory

    /**
     * Built once when the fragment is constructed, starting empty. Its single delegate renders
     * RefuelState.Info rows, and every state emission replaces the rows through setItems.
     */
    private val adapter = AdapterBuilder(emptyList()).apply {
        add(
            ItemDelegateBuilder<RefuelState.Info>().apply {
                itemClass(RefuelState.Info::class.java)
                layout(R.layout.item_refuel_info)
                content { info -> bindItem(itemView, info) }
            }
        )
    }.build()

    /**
     * Resolved through requireView, so it only works while the fragment's view exists.
     */
    private val binding by viewBinding { FragmentGasRefuelBinding.bind(requireView()) }

    /**
     * Snackbars from showSnack are anchored to the button container.
     */
    override fun getSnackbarAnchorView(): View {
        return binding.llRefuelButtonsContainer
    }

    private fun findProgressBar(): ProgressBar {
        // Looked up by id on every call rather than cached.
        return binding.root.findViewById(CoreR.id.progress_bar)
    }

    private fun findToolbar(): Toolbar {
        return binding.root.findViewById(CoreR.id.toolbar)
    }

    private fun setupClickListeners() {
        binding.btnConfirmRefuel.setOnClickListener({ view ->
            showConfirmDialog(view)
        })
        binding.btnClose.setOnClickListener({ view ->
            closeScreen(view)
        })
    }

    private fun showConfirmDialog(view: View) {
        // confirmRefuel runs only from the positive button. The negative button is given no
        // handler here.
        AppDialog.Builder(requireContext())
            .setTitle(StringsR.string.gas_refuel_confirm_title)
            .setMessage(StringsR.string.gas_refuel_confirm_message)
            .setPositiveButton(StringsR.string.confirm)
            .setOnPositiveClick({ viewModel.confirmRefuel() })
            .setNegativeButton(StringsR.string.cancel)
            .show()
    }

    private fun closeScreen(view: View) {
        // Finishes the whole hosting activity rather than popping this fragment.
        requireActivity().finish()
    }

    private fun setupRecycler() {
        val recycler = binding.rvRefuelInfo
        recycler.adapter = adapter
        recycler.addItemDecoration(
            dividerDecoration(requireContext(), predicate = { _: Any, position: Int -> position > 0 }),
        )
        recycler.isNestedScrollingEnabled = false
    }

    private fun setupToolbar() {
        setupToolbar(
            toolbar = findToolbar(),
            titleRes = StringsR.string.gas_refuel_title,
            onBack = { activity?.onBackPressed() },
            menuTintColor = ColorsR.color.toolbar_icon,
        )
        // Il progress resta visibile finche' lo stato non risulta caricato
        findProgressBar().setVisibility(View.VISIBLE)
    }

    private fun bindItem(view: View, item: RefuelState.Info) {
        // Styling and binding lookup are redone on every bind, so recycled views get the style
        // reapplied.
        ViewStyler.applyStyle(view)
        val binding = ItemRefuelInfoBinding.bind(view)
        binding.tvTitle.text = item.title
        binding.tvValue.text = item.value
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewStyler.applyStyle(view)
        setupToolbar()
        setupRecycler()
        setupClickListeners()
            viewModel.errors.observe(getViewLifecycleOwner()) { error: Exception ->
        val message = errorMessage(requireContext(), error)
        if (message != null) {
            showSnack(message)
        }
    }
                viewModel.state.observe(getViewLifecycleOwner()) { state ->
        findToolbar().findViewById<TextView>(CoreR.id.toolbar_title).text = state.header.title
        findProgressBar().setVisibility(if (!state.header.isLoaded) View.VISIBLE else View.GONE)
        // Confirm depends only on canRefuel, whatever the load status. Close stays disabled until
        // the header is loaded, just as the progress bar stays shown while isLoaded is false.
        binding.btnConfirmRefuel.setEnabled(state.canRefuel)
        binding.btnClose.setEnabled(state.header.isLoaded)
        adapter.setItems(state.items)
    }
                viewModel.messages.observe(getViewLifecycleOwner()) { message ->
        showSnack(message)
    }
    }
}
