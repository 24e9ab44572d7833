/*
 * Shows a list of organizations, each with a balance, an optional description and a nested list of
 * cars, under a toolbar whose overflow popup offers create and remove. onViewCreated sets up the
 * toolbar and the shared adapter, then observes the view model's state, events and errors for the
 * life of the view. The view model comes from an injected Provider. Removal goes through a
 * confirmation dialog that sends Action.Remove, and tearing down the view sends Action.Reset. The
 * view model's menu state shows or hides the create item and the progress bar.
 */
package com.quararo.services

import recycler.AdapterBuilder
import recycler.ItemBuilder
import recycler.ItemsAdapter
import analytics.Analytics
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseFragment
import com.google.android.material.progressindicator.LinearProgressIndicator
import currency.GetCurrencySymbol
import dagger.Lazy
import databinding.FragmentOrganizationListBinding
import databinding.ItemOrganizationBinding
import databinding.ItemOrganizationCarBinding
import dialogs.AppDialog
import extensions.configure
import extensions.errorMessage
import extensions.showMessage
import javax.inject.Provider
import model.CarInOrganization
import model.OrganizationItem
import navigation.navigate
import services.R
import utils.formatMoney
import utils.styleItem
import viewbinding.viewBinding
import core.R as CoreR
import strings.R as StringsR
import theme.R as ThemeR

class OrganizationListFragment : BaseFragment(R.layout.fragment_organization_list) {

    /**
     * These lateinit fields must be assigned before viewModel, binding callbacks or clicks first
     * touch them, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var viewModelProvider: Provider<OrganizationListViewModel>

    lateinit var analyticsLazy: Lazy<Analytics>

    lateinit var getCurrencySymbol: Lazy<GetCurrencySymbol>

    // The factory hands out the injected view model regardless of the requested class
    private val viewModel: OrganizationListViewModel by viewModels(
        factoryProducer = {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    // The unchecked cast holds only because viewModels is declared for
                    // OrganizationListViewModel, so modelClass is always that type here.
                    return viewModelProvider.get() as T
                }
            }
        },
    )

    /**
     * Binds to requireView(), so the binding is usable only between onViewCreated and
     * onDestroyView.
     */
    private val binding by viewBinding { _: OrganizationListFragment ->
        FragmentOrganizationListBinding.bind(requireView())
    }

    /**
     * One adapter per fragment instance, built with no items and filled later by the state
     * observer. Its single row type is OrganizationItem, drawn by bindOrganization with itemView
     * as the row view.
     */
    private val adapter: ItemsAdapter = AdapterBuilder(emptyList()).apply {
        add(
            ItemBuilder<OrganizationItem>().apply {
                itemClass(OrganizationItem::class.java)
                layout(R.layout.item_organization)
                content { organization: OrganizationItem ->
                    bindOrganization(itemView, organization)
                }
            },
        )
    }.build()

    private fun toolbar(): Toolbar {
        return binding.root.findViewById(CoreR.id.toolbar)
    }

    private fun progressIndicator(): LinearProgressIndicator {
        return binding.root.findViewById(CoreR.id.progress)
    }

    private fun showConfirmationDialog() {
        val context = requireContext()
        AppDialog.Builder(context)
            .title(StringsR.string.remove_title)
            .message(StringsR.string.remove_message)
            .positiveButton(StringsR.string.confirm)
            .onPositiveClick {
                viewModel.onAction(OrganizationListViewModel.Action.Remove)
            }
            .negativeButton(StringsR.string.cancel)
            .show()
    }

    /**
     * Runs on every bind of an organization row and replaces the nested adapter with a fresh one
     * for that row's cars.
     */
    private fun setupCarList(binder: ItemOrganizationBinding, cars: List<CarInOrganization>) {
        binder.organizationCarList.itemAnimator = null
        binder.organizationCarList.apply {
            adapter = AdapterBuilder(cars).apply {
                add(
                    ItemBuilder<CarInOrganization>().apply {
                        itemClass(CarInOrganization::class.java)
                        layout(R.layout.item_organization_car)
                        content { carInOrganization: CarInOrganization ->
                            val carBinder = ItemOrganizationCarBinding.bind(itemView)
                            styleItem(true, carBinder.root)
                            carBinder.carName.text = carInOrganization.info.name
                            // Color.parseColor throws IllegalArgumentException when the hex string
                            // cannot be parsed, which would break binding of the row.
                            carBinder.carColor.imageTintList = ColorStateList.valueOf(
                                Color.parseColor(carInOrganization.appearance.color.hex),
                            )
                        }
                    },
                )
            }.build()
            // With nested scrolling off, the inner car list does not scroll on its own and the
            // outer organization list handles scrolling.
            setNestedScrollingEnabled(false)
            visibility = View.VISIBLE
        }
    }

    private fun bindOrganization(
        view: View,
        organization: OrganizationItem,
    ) {
        val binder = ItemOrganizationBinding.bind(view)
        styleItem(true, binder.root)
        binder.organizationName.text = organization.name
        // The currency symbol is looked up again each time a row is bound.
        val currencySymbol = getCurrencySymbol.get().execute()
        binder.organizationBalance.text = formatMoney(
            view.context,
            organization.balance.amount,
            currencySymbol,
        )
        binder.organizationBalance.visibility = View.VISIBLE
        // A description that is null, empty or only whitespace, such as "  ", hides the view with
        // GONE, so it takes no space.
        binder.organizationDescription.visibility = if (organization.description.isNullOrBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binder.organizationDescription.text = organization.description
        setupCarList(binder, organization.cars)
        // The listener is set again on every bind, so a recycled row always opens the organization
        // it currently shows.
        view.setOnClickListener {
            analyticsLazy.get().onOrganizationClick(organization.id)
            navigate(OrganizationListFragmentDirections.toOrganization(organization.id))
        }
    }

    private fun setupAdapter() {
        binding.organizationList.adapter = adapter
    }

    private fun setupToolbar() {
        toolbar().configure(
            StringsR.string.organizations,
            {
                requireActivity().onBackPressed()
            },
            R.menu.organization_list,
        )

        // The popup is anchored to the toolbar's last child view, so it depends on the child order
        // that configure leaves in the toolbar.
        val popupMenu = PopupMenu(
            requireContext(),
            toolbar().getChildAt(toolbar().childCount - 1),
            Gravity.CENTER,
            0,
            ThemeR.style.PopupMenu,
        )
        popupMenu.inflate(R.menu.organization_list_more)
        // Returning true marks the click as handled. Any other id returns false.
        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.action_create -> {
                    analyticsLazy.get().onCreateClick()
                    navigate(OrganizationListFragmentDirections.toCreate())
                    true
                }

                R.id.action_remove -> {
                    analyticsLazy.get().onRemoveClick()
                    showConfirmationDialog()
                    true
                }

                else -> false
            }
        }

        // Each menu state emission updates both the create item and the progress bar at the same
        // time.
        viewModel.menuState.observe(viewLifecycleOwner) {
            popupMenu.menu.findItem(R.id.action_create)
                .isVisible = it.isCreateVisible
            progressIndicator().visibility = if (it.isLoading) View.VISIBLE else View.GONE
        }

        toolbar().setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                // The popup is shown only from action_more and is never opened from the toolbar
                // menu directly.
                R.id.action_more -> {
                    analyticsLazy.get().onMoreClick()
                    popupMenu.show()
                    true
                }

                else -> false
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset is sent after the base teardown, every time the view is destroyed.
        viewModel.onAction(OrganizationListViewModel.Action.Reset)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupAdapter()

        // Both branches replace the whole item list, so an empty state clears any rows shown
        // earlier.
        viewModel.state.observe(viewLifecycleOwner) {
            if (it.organizations.isNotEmpty()) {
                adapter.setItems(it.organizations)
            } else {
                adapter.setItems(emptyList())
            }
        }

        viewModel.events.observe(viewLifecycleOwner) {
            // Only ShowMessage events are handled. Any other event type is ignored.
            if (it is OrganizationListViewModel.Event.ShowMessage) {
                showMessage(it.message)
            }
        }

        viewModel.errors.observe(viewLifecycleOwner) {
            // errorMessage can return null, and then nothing is shown for that error.
            errorMessage(requireContext(), it)?.let { error ->
                showMessage(error)
            }
        }
    }
}
