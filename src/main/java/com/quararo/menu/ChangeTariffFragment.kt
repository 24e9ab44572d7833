/*
 * Shows tariff options from a view model in a RecyclerView, lets the user pick one and apply it,
 * then navigates back. The view model comes from an injected Provider through a custom factory.
 * The adapter is built once per fragment instance. onViewCreated wires the list, the apply button
 * and two LiveData observers: new option lists go to the adapter, and a close event pops the
 * navigation stack.
 */
package com.quararo.menu

import adapters.DelegateListAdapter
import adapters.DelegateListAdapterBuilder
import adapters.DiffCallbackBuilder
import adapters.ItemDelegateBuilder
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.findNavController
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import content.onContentShown
import databinding.FragmentChangeCommissionParamBinding
import databinding.ItemTariffOptionBinding
import decorations.createDividerDecoration
import dimens.dpToPx
import javax.inject.Provider
import model.TariffParams
import tariff.ChangeTariffViewModel
import tariff.R
import views.makeGone
import views.makeVisible

class ChangeTariffFragment : BaseFragment(R.layout.fragment_change_commission_param) {

    /**
     * Must be assigned before onViewCreated, because the click listener and observers there read
     * viewModel, which calls get() on this provider.
     */
    lateinit var viewModelProvider: Provider<ChangeTariffViewModel>

    // The factory ignores the creation extras and always hands out the injected instance
    private val viewModel: ChangeTariffViewModel by viewModels(
        factoryProducer = {
            object : ViewModelProvider.Factory {
                /**
                 * modelClass is ignored, but viewModels keeps the result in the fragment's
                 * ViewModelStore, so get() runs only on first access.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    @Suppress("UNCHECKED_CAST")
                    return viewModelProvider.get() as T
                }
            }
        }
    )

    /**
     * requireView() ties this binding to the view's lifetime, so it is only usable from
     * onViewCreated until the view is destroyed.
     */
    private val binding: FragmentChangeCommissionParamBinding by viewBinding {
        FragmentChangeCommissionParamBinding.bind(requireView())
    }

    private val tariffAdapter: DelegateListAdapter<TariffParams.Option> = run {
        val builder = DelegateListAdapterBuilder(emptyList<TariffParams.Option>())

        val diff = DiffCallbackBuilder<TariffParams.Option>()
        // Rows are matched by id, so a list with the same ids rebinds existing rows instead of
        // removing and reinserting them.
        diff.areItemsTheSame { oldItem, newItem -> oldItem.id == newItem.id }
        builder.diffCallback(diff.build())

        val delegate = ItemDelegateBuilder<TariffParams.Option>()
        delegate.itemClass(TariffParams.Option::class.java)
        delegate.layout(R.layout.item_tariff_option)
        delegate.content { item -> itemView.bindTariffItem(item) }
        builder.addDelegate(delegate)

        builder.build()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        makeGone(false, view)

        binding.textTitle.setText(core.R.string.change_tariff_title)
        binding.textSubtitle.setText(core.R.string.change_tariff_subtitle)

        binding.recyclerView.setAdapter(tariffAdapter)
        // With no item animator, rows flip their checked state at once instead of with the default
        // change animation.
        binding.recyclerView.setItemAnimator(null)
        binding.recyclerView.addItemDecoration(
            requireContext().createDividerDecoration(
                requireContext().dpToPx(16),
                requireContext().dpToPx(16)
            ) { _, position -> position > 0 }
        )

        binding.buttonApply.makeVisible()
        binding.buttonApply.setOnClickListener {
            viewModel.onApplyClick()
        }

        viewModel.options.observe(
            viewLifecycleOwner,
            Observer { options ->
                tariffAdapter.submitList(options!!.items) {
                    onContentShown()
                }
            }
        )

        viewModel.closeEvent.observe(
            viewLifecycleOwner,
            Observer {
                findNavController().navigateUp()
            }
        )
    }

    private fun View.bindTariffItem(item: TariffParams.Option) {
        makeGone(false, this)
        ItemTariffOptionBinding.bind(this).apply {
            // A recycled row still holds the previous item's listener, so it is cleared before
            // setChecked, or the rebind would report a selection.
            radioButton.setOnCheckedChangeListener(null)
            radioButton.setChecked(item.isChecked)
            radioButton.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    viewModel.onOptionSelected(item)
                }
            }
            textName.setText(item.title)
            // Tapping anywhere on the row selects the option, not just the radio button.
            setOnClickListener {
                viewModel.onOptionSelected(item)
            }
        }
    }
}
