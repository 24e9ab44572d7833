/*
 * Shows a list of ChangeDriverAutoState items in a RecyclerView, sends row taps and radio checks
 * to the view model, and navigates up when the view model emits its close event. The view model is
 * built through ViewModelFactoryProvider, which reads viewModelProvider lazily, so that field must
 * be assigned before viewModel is first read. onViewCreated sets up the adapter, the divider and
 * the close button, then observes items() to submit lists and closeEvent() to leave. Each row is
 * bound by bindItem, which restores the radio state before it reattaches the listener.
 */
package com.quararo.menu

import adapters.AdapterBuilder
import adapters.DiffBuilder
import adapters.ItemBuilder
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.findNavController
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import core.R as CoreR
import decorations.DividerDecorations
import dimens.DimenUtils
import fragments.FragmentUtils
import javax.inject.Provider
import menubinding.FragmentChangeCommissionParamBinding
import menubinding.ItemChangeCommissionParamBinding
import menumodel.ChangeDriverAutoState
import menuscreen.ChangeDriverAutoViewModel
import menuscreen.R
import views.ViewUtils

class ChangeDriverAutoFragment : BaseFragment(R.layout.fragment_change_commission_param) {

    /**
     * Read only when viewModels first creates the instance, so it must be set before onViewCreated
     * touches viewModel.
     */
    lateinit var viewModelProvider: Provider<ChangeDriverAutoViewModel>

    /**
     * The factory ignores the CreationExtras and asks the provider for a new instance only when no
     * ViewModel is already stored for this fragment.
     */
    private val viewModel: ChangeDriverAutoViewModel by viewModels(
        factoryProducer = ViewModelFactoryProvider { viewModelProvider.get() }
    )

    private val binding by viewBinding(FragmentChangeCommissionParamBinding::bind)

    /**
     * Built once per fragment instance: ItemSameIdCheck decides row identity, and bindItem fills
     * every row of the single item type.
     */
    private val adapter = AdapterBuilder<ChangeDriverAutoState.Item>(emptyList()).apply {
        diff(DiffBuilder<ChangeDriverAutoState.Item>().apply { areItemsTheSame(ItemSameIdCheck) }.build())
        addItem(ItemBuilder<ChangeDriverAutoState.Item>().apply {
            itemClass(ChangeDriverAutoState.Item::class.java)
            layout(R.layout.item_change_commission_param)
            content { item -> bindItem(itemView, item) }
        })
    }.build()

    private fun onCloseClicked(view: View) {
        viewModel.onCloseClick()
    }

    /**
     * Recycled views come back here with other items, so every listener is replaced on each bind
     * to capture the current item.
     */
    private fun bindItem(view: View, item: ChangeDriverAutoState.Item) {
        ViewUtils.setupLayout(false, view)

        val itemBinding = ItemChangeCommissionParamBinding.bind(view)
        // Detach the listener so restoring the checked state does not trigger a selection
        itemBinding.rbSelected.setOnCheckedChangeListener(null)
        itemBinding.rbSelected.isChecked = item.selected
        itemBinding.rbSelected.setOnCheckedChangeListener { button, isChecked -> onItemChecked(item, button, isChecked) }
        itemBinding.tvTitle.text = item.title
        itemBinding.tvSubtitle.text = item.subtitle
        itemBinding.tvSubtitle.isVisible = true
        view.setOnClickListener { onItemClicked(item, it) }
    }

    /**
     * Only a change to checked is forwarded, so unchecking does nothing; a programmatic check in
     * bindItem never arrives because the listener is detached at that point.
     */
    private fun onItemChecked(item: ChangeDriverAutoState.Item, view: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            viewModel.onItemSelected(item)
        }
    }

    private fun onItemClicked(item: ChangeDriverAutoState.Item, view: View) {
        viewModel.onItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.setupLayout(false, view)

        binding.tvTitle.setText(CoreR.string.change_driver_auto_title)
        binding.tvSubtitle.setText(CoreR.string.change_driver_auto_subtitle)

        binding.rvItems.adapter = adapter
        // Without an animator, a changed selection rebinds rows in place with no change animation.
        binding.rvItems.itemAnimator = null
        // Two 16 dp values are converted to pixels for the current display; DividerVisibility
        // decides for each position.
        binding.rvItems.addItemDecoration(
            DividerDecorations.create(
                requireContext(),
                DimenUtils.dpToPx(requireContext(), 16),
                DimenUtils.dpToPx(requireContext(), 16),
                DividerVisibility
            )
        )

        ViewUtils.setupClickable(binding.btnClose)
        binding.btnClose.setOnClickListener { onCloseClicked(it) }

        // The !! throws if the LiveData emits null; onContentReady runs only after the diff has
        // been applied.
        viewModel.items().observe(viewLifecycleOwner) { list ->
            adapter.submitList(list!!.items) {
                FragmentUtils.onContentReady(this)
            }
        }
        viewModel.closeEvent().observe(viewLifecycleOwner) {
            findNavController().navigateUp()
        }
    }

    /**
     * Rows with equal ids count as the same row even if the title or selection differs, so they
     * are updated in place rather than replaced.
     */
    private object ItemSameIdCheck : (ChangeDriverAutoState.Item, ChangeDriverAutoState.Item) -> Boolean {
        override fun invoke(oldItem: ChangeDriverAutoState.Item, newItem: ChangeDriverAutoState.Item): Boolean {
            return oldItem.id == newItem.id
        }
    }

    private object DividerVisibility : (ChangeDriverAutoState.Item, Int) -> Boolean {

        override fun invoke(item: ChangeDriverAutoState.Item, position: Int): Boolean {
            return isDividerVisible(item, position)
        }

        // Every item except the first one gets a divider
        private fun isDividerVisible(item: ChangeDriverAutoState.Item, position: Int): Boolean {
            // The item is ignored; positions 0, 1 and 2 give false, true and true.
            return position > 0
        }
    }

    /**
     * Adapts a lambda to the () -> Factory shape that factoryProducer expects; each invoke creates
     * a new ViewModelFactory.
     */
    class ViewModelFactoryProvider(
        private val provider: (CreationExtras) -> ChangeDriverAutoViewModel
    ) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return ViewModelFactory(provider)
        }

        class ViewModelFactory(
            private val provider: (CreationExtras) -> ChangeDriverAutoViewModel
        ) : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Whatever modelClass is passed, the provider's ChangeDriverAutoViewModel is
                // returned, so this factory only fits that class; for another class the cast fails
                // where the result is used.
                return provider.invoke(extras) as T
            }
        }
    }
}
