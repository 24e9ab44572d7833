/*
 * Shows a checkable list of tariffs and lets the user save the selection. Checkbox changes and the
 * save tap go to FilterTariffViewModel as actions. Its state (loading flag and items) drives a
 * progress indicator and a RecyclerView. One-off effects from the view model either show an error
 * or close the screen. The setup calls in onCreate run only after the binding is assigned, because
 * each of them reads it.
 */
package com.quararo.zones_groups.filtertariff

import recycler.AdapterBuilder
import recycler.ViewTypeBuilder as DelegateBuilder
import adapters.DiffCallbackBuilder
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseActivity
import com.google.android.material.progressindicator.LinearProgressIndicator
import core.R
import databinding.ActivityFilterTariffBinding
import databinding.ItemTariffBinding
import decoration.dividerDecoration
import extensions.errorMessage
import extensions.setContentBinding
import extensions.setupNavigation
import extensions.showMessage
import di.ViewModelProviderFactory
import javax.inject.Inject
import kotlin.properties.Delegates
import layouts.R as LayoutsR
import strings.R as StringsR
import tariff.TariffItem
import views.ViewStyler

class FilterTariffActivity : BaseActivity() {

    @Inject
    lateinit var viewModelProvider: ViewModelProviderFactory<FilterTariffViewModel>
    /**
     * The factory ignores modelClass and extras and returns whatever the injected provider gives,
     * so injection must happen before viewModel is first read.
     */
    private val viewModel by viewModels<FilterTariffViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                viewModelProvider.get() as T
        }
    }

    /**
     * Reading this before onCreate assigns it throws, so views can only be reached after that
     * point.
     */
    private var binding: ActivityFilterTariffBinding by Delegates.notNull()

    private val adapter by lazy {
        AdapterBuilder(emptyList()).apply {
            diffCallback(
                DiffCallbackBuilder<TariffItem>().apply {
                    areItemsTheSame { old, new -> old.id == new.id }
                    // Only isChecked is compared, so an item with the same id whose name alone
                    // changed is not rebound.
                    areContentsTheSame { old, new -> old.isChecked == new.isChecked }
                }.build()
            )
            delegate(
                DelegateBuilder<TariffItem>().apply {
                    itemClass(TariffItem::class.java)
                    layout(LayoutsR.layout.item_tariff)
                    content { item -> bindItem(itemView, item) }
                }
            )
        }.build()
    }

    private val progressIndicator: LinearProgressIndicator
        get() = binding.root.findViewById(R.id.progress)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null result makes onCreate return early, and no toolbar, list or observers are set up.
        binding = setContentBinding(ActivityFilterTariffBinding::inflate, false) ?: return
        ViewStyler.style(binding.root)
        setupToolbar()
        setupRecycler()
        setupListeners()
        setupList()
        observeEvents()
    }

    override fun getAnchorView(): View = binding.bSave

    private fun setupToolbar() {
        binding.root.findViewById<Toolbar>(R.id.toolbar).setupNavigation(
            getString(StringsR.string.tariff_filter_title),
            ::onBackPressed
        )
    }

    private fun setupListeners() {
        binding.bSave.setOnClickListener { viewModel.dispatch(FilterTariffViewModel.Action.Save) }
    }

    private fun setupRecycler() = with(binding.rvTariffs) {
        // With no item animator, rows whose checked state changes are redrawn without animation.
        itemAnimator = null
        addItemDecoration(
            dividerDecoration(this@FilterTariffActivity) { _: TariffItem, position: Int -> position > 0 }
        )
    }

    private fun setupList() {
        binding.rvTariffs.adapter = adapter
        viewModel.state.observe(this) { state ->
            if (state.isLoading) {
                progressIndicator.show()
            } else {
                progressIndicator.hide()
            }

            // Keep the scroll position once the new list has been applied
            binding.rvTariffs.layoutManager!!.apply {
                // Restoring inside the submitList callback means the saved position is applied
                // only after the diffed list is committed.
                val savedState = onSaveInstanceState()
                adapter.submitList(state.items) {
                    onRestoreInstanceState(savedState)
                }
            }
        }
    }

    private fun observeEvents() {
        viewModel.effects.observe(this) { effect ->
            when (effect) {
                is FilterTariffViewModel.Effect.ShowError -> showMessage(this, errorMessage(this, effect.message))
                FilterTariffViewModel.Effect.Close -> finish()
            }
        }
    }

    private fun bindItem(view: View, item: TariffItem) {
        val itemBinding = ItemTariffBinding.bind(view)
        ViewStyler.style(view)
        itemBinding.cbTariff.text = item.name
        // Clearing the listener first stops the isChecked assignment on a recycled view from
        // dispatching ItemChecked for the previously bound item. The new listener captures the
        // current item.
        itemBinding.cbTariff.setOnCheckedChangeListener(null)
        itemBinding.cbTariff.isChecked = item.isChecked
        itemBinding.cbTariff.setOnCheckedChangeListener { _, isChecked ->
            viewModel.dispatch(FilterTariffViewModel.Action.ItemChecked(item, isChecked))
        }
    }
}
