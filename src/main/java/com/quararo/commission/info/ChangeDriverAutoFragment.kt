/*
 * Shows a list of drivers to pick from, in the shared commission-parameter layout, and passes the
 * pick to ChangeDriverViewModel. Each value of the view model's drivers LiveData becomes the
 * adapter's list. Checking a row's box or tapping the row calls select with that row's item, and
 * the apply button calls back. Each closeEvent emission navigates up. The adapter is built as a
 * field, but its binding lambda reads viewModel only when a row is bound, which happens after the
 * view exists.
 */
package com.quararo.commission.info

import base.BaseFragment
import bindingdelegate.viewBinding
import changedriver.ChangeDriverViewModel
import commission.R
import databinding.FragmentChangeCommissionParamBinding
import databinding.ItemChangeDriverBinding
import decoration.Decorations
import di.ViewModelProviderFactory
import dimens.Dimens
import drivermodel.DriverOptions.DriverItem
import listadapter.AdapterBuilder
import listadapter.DiffBuilder
import listadapter.ItemDelegateBuilder
import scroll.Scroller
import strings.StringRes
import views.ViewUtils
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.findNavController
import javax.inject.Inject

class ChangeDriverAutoFragment : BaseFragment(R.layout.fragment_change_commission_param) {

    @Inject
    lateinit var viewModelProvider: ViewModelProviderFactory<ChangeDriverViewModel>

    private val binding by viewBinding { FragmentChangeCommissionParamBinding.bind(requireView()) }

    // The view model instance always comes from the injected provider
    private val viewModel by viewModels<ChangeDriverViewModel>(
        factoryProducer = {
            object : ViewModelProvider.Factory {
                /**
                 * The cast is unchecked because the factory ignores modelClass and returns
                 * whatever the provider yields, so it only holds while ChangeDriverViewModel is
                 * the class asked for.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    viewModelProvider.get() as T
            }
        }
    )

    private val adapter = AdapterBuilder(emptyList<DriverItem>()).apply {
        setDiff(DiffBuilder<DriverItem>().apply {
            // Rows count as the same item by id alone; no content comparison is set in this
            // builder.
            areItemsTheSame { oldItem, newItem -> oldItem.id == newItem.id }
        }.build())
        addDelegate(ItemDelegateBuilder<DriverItem>().apply {
            itemClass(DriverItem::class.java)
            layout(R.layout.item_change_driver)
            content { item ->
                ViewUtils.setVisible(false, itemView)
                val binding = ItemChangeDriverBinding.bind(itemView)
                // Clearing the listener before setting isChecked stops a recycled row's old
                // listener from calling select for its previous item during rebinding.
                binding.checkBox.setOnCheckedChangeListener(null)
                binding.checkBox.isChecked = item.checked
                binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        viewModel.select(item)
                    }
                }
                binding.title.text = item.title
                binding.tvSubtitle.text = item.subtitle
                binding.tvSubtitle.isVisible = true
                itemView.setOnClickListener {
                    viewModel.select(item)
                }
            }
        })
    }.build()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.setVisible(false, view)
        with(binding) {
            title.setText(StringRes.change_driver_auto_title)
            subtitle.setText(StringRes.change_driver_auto_subtitle)

            recyclerView.adapter = adapter
            // With no item animator, list changes show at once without change animations.
            recyclerView.itemAnimator = null

            recyclerView.addItemDecoration(Decorations.divider(
                requireContext(),
                Dimens.dp(requireContext(), 16)
            ) { _: DriverItem, position: Int -> position > 0 }
            )
            ViewUtils.hide(applyButton)
            applyButton.setOnClickListener {
                viewModel.back()
            }
            viewModel.drivers.observe(viewLifecycleOwner) {
                // The non-null assertion throws if drivers emits null. The callback runs once the
                // diff is applied, so each new list scrolls back to the top.
                adapter.submitList(it!!.items) {
                    Scroller.scrollToTop(this@ChangeDriverAutoFragment)
                }
            }
            viewModel.closeEvent.observe(viewLifecycleOwner) { findNavController().navigateUp() }
        }
    }
}
