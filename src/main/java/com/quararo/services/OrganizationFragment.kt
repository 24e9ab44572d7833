/*
 * Shows one organization's screen: a toolbar titled with its name and balance, and a list of
 * empty, link, edit and transaction rows drawn by a delegate adapter. The fragment sends actions
 * to OrganizationViewModel and watches three streams from it: state (loading or content), one-off
 * events (navigation, dialogs, clipboard, sharing, calls) and errors. A Start action goes out in
 * every onStart, so the view model is asked to load again each time the screen becomes visible.
 * Pause, remove and delete choices go through a confirmation dialog before the matching action is
 * sent.
 */
package com.quararo.services

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.findNavController
import base.BaseFragment
import viewbinding.viewBinding
import clipboard.copyToClipboard
import com.quararo.services.databinding.FragmentOrganizationBinding
import com.quararo.services.databinding.ItemEditBinding
import com.quararo.services.databinding.ItemLinkBinding
import com.quararo.services.databinding.ItemTransactionBinding
import common.getErrorMessage
import common.initToolbar
import common.setToolbarTitle
import common.share
import common.showMap
import common.showMessage
import decoration.SpaceItemDecoration
import recycler.AdapterBuilder
import recycler.DelegateAdapter
import recycler.DelegateBuilder
import recycler.DiffBuilder
import dagger.Lazy as LazyValue
import dialogs.AppDialog
import domain.DetailItem
import domain.Organization
import domain.Transaction
import javax.inject.Inject
import navigation.Navigator
import dimens.dpToPx
import currency.GetCurrencySymbol
import util.MoneyUtils
import util.ViewUtils

class OrganizationFragment : BaseFragment(R.layout.fragment_organization) {

    /**
     * Read only inside the viewModels factory lambda, so it must be injected before viewModel is
     * first touched in onViewCreated or onStart.
     */
    @Inject lateinit var viewModelFactory: OrganizationViewModel.Factory
    /**
     * Held as a dagger Lazy, so the currency use case is only resolved on the first get() call in
     * renderSummary.
     */
    @Inject lateinit var getCurrencySymbol: LazyValue<GetCurrencySymbol>
    @Inject lateinit var navigator: Navigator

    // The view model is created from the saved state handle of the creation extras.
    private val viewModel: OrganizationViewModel by viewModels {
        // The modelClass argument is not consulted; the cast holds because this delegate only ever
        // asks for OrganizationViewModel.
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelFactory.create(extras.createSavedStateHandle()) as T
            }
        }
    }
    /**
     * Binds to requireView(), so it can only be read while the fragment has a view, from
     * onViewCreated on.
     */
    private val binding: FragmentOrganizationBinding by viewBinding { FragmentOrganizationBinding.bind(requireView()) }

    /**
     * Looked up by id on each access instead of through a binding field.
     */
    private val toolbar: Toolbar
        get() = binding.root.findViewById(R.id.toolbar)

    /**
     * Built once per fragment instance; the diff treats two rows as the same item when their
     * stableId values are equal.
     */
    private val adapter: DelegateAdapter = AdapterBuilder(emptyList()).apply {
        setDiff(DiffBuilder().apply {
            setComparator { item1: ListItem, item2: ListItem -> item1.stableId() == item2.stableId() }
        }.build())
        // EmptyRow and EditRow share the item_edit layout and differ only in the title text and
        // the edit button setup.
        add(DelegateBuilder<ListItem.EmptyRow>().apply {
            setType(ListItem.EmptyRow::class.java)
            setLayout(R.layout.item_edit)
            content {
                bindEmptyRow(itemView)
            }
        })
        add(DelegateBuilder<ListItem.LinkRow>().apply {
            setType(ListItem.LinkRow::class.java)
            setLayout(R.layout.item_link)
            content { item ->
                bindLinkRow(itemView, item.detail)
            }
        })
        add(DelegateBuilder<ListItem.EditRow>().apply {
            setType(ListItem.EditRow::class.java)
            setLayout(R.layout.item_edit)
            content { item ->
                bindEditSection(itemView, item.organization, item.options)
            }
        })
        add(DelegateBuilder<ListItem.TransactionRow>().apply {
            setType(ListItem.TransactionRow::class.java)
            setLayout(R.layout.item_transaction)
            content { item ->
                bindTransactionRow(itemView, item.transaction)
            }
        })
    }.build()

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from the background or from another screen on
        // the back stack.
        viewModel.send(OrganizationViewModel.Action.Start)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupRecycler()
        // Loading shows the progress view and hides the add action; renderSummary undoes both once
        // content arrives.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is OrganizationViewModel.State.Loading -> {
                    binding.emptyProgress.isVisible = true
                    // The ?. chain skips the update when the toolbar has no menu or no add item.
                    toolbar.menu?.findItem(R.id.action_add)?.isVisible = false
                }
                is OrganizationViewModel.State.Content -> renderSummary(state)
            }
        }
        // Events are one-off reactions; each branch hands off to navigation, a dialog, the
        // clipboard, sharing or a phone call.
        viewModel.events.observe(viewLifecycleOwner) { event ->
            when (event) {
                is OrganizationViewModel.Event.Back -> findNavController().navigateUp()
                is OrganizationViewModel.Event.Open -> showMessage(event.message)
                is OrganizationViewModel.Event.DeleteConfirm -> showDeleteConfirm(event)
                is OrganizationViewModel.Event.RemoveConfirm -> showRemoveConfirm(event)
                is OrganizationViewModel.Event.Navigate -> {
                    navigator.navigate(requireContext(), event.item.link)
                }
                is OrganizationViewModel.Event.CopyAccount -> {
                    // Uses a fixed clip label; the account number itself is the copied text.
                    requireContext().copyToClipboard("ACCOUNT_NUMBER", event.accountNumber, getString(R.string.account_number_label))
                }
                is OrganizationViewModel.Event.ShowMap -> showMap(requireContext(), event.address)
                is OrganizationViewModel.Event.Share -> {
                    // The trailing lambda runs only when sharing fails, and then the generic error
                    // text is shown.
                    share(requireContext(), event.item.text) {
                        showMessage(getString(R.string.error_default))
                    }
                }
                is OrganizationViewModel.Event.Call -> {
                    // The call starts only when the item has a phone number; otherwise the event
                    // is dropped.
                    event.item.phone?.number?.let { phone ->
                        navigator.call(requireActivity(), phone, event.item.name)
                    }
                }
            }
        }
        // Errors for which getErrorMessage returns null show nothing.
        viewModel.errors.observe(viewLifecycleOwner) { error ->
            getErrorMessage(requireContext(), error)?.let { showMessage(it) }
        }
    }

    private fun setupToolbar() {
        // The title starts empty and is replaced by renderSummary when content is rendered.
        initToolbar(toolbar, "", { findNavController().navigateUp() }, R.menu.menu_organization)
        toolbar.setOnMenuItemClickListener { item -> onMenuItemSelected(item) }
    }

    /**
     * Returns true only for the add item, so any other item is reported as not handled.
     */
    private fun onMenuItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_add) {
            viewModel.send(OrganizationViewModel.Action.Add)
            return true
        }
        return false
    }

    private fun setupRecycler() {
        binding.list.adapter = adapter
        // dpToPx turns the 16 dp spacing into pixels for the current screen density.
        binding.list.addItemDecoration(SpaceItemDecoration(0, requireContext().dpToPx(0), requireContext().dpToPx(16)))
    }

    private fun bindEmptyRow(view: View) {
        ViewUtils.setVisible(true, view)
        val itemBinding = ItemEditBinding.bind(view)
        // The empty row reuses the edit layout just to show the services heading.
        itemBinding.title.setText(R.string.services_title)
    }

    private fun bindEditSection(view: View, organization: Organization, options: List<ListItem.EditRow.Option>) {
        ViewUtils.setVisible(true, view)
        val itemBinding = ItemEditBinding.bind(view)
        itemBinding.title.setText(R.string.organization_title)
        // With an empty options list the button is hidden, so the popup can never open without
        // items.
        itemBinding.buttonEdit.isVisible = options.isNotEmpty()
        itemBinding.buttonEdit.setOnClickListener { showEditMenu(itemBinding, organization, options) }
    }

    private fun showEditMenu(itemBinding: ItemEditBinding, organization: Organization, options: List<ListItem.EditRow.Option>) {
        // The popup is anchored to the edit button of this row.
        val popup = PopupMenu(itemBinding.root.context, itemBinding.buttonEdit, Gravity.CENTER, 0, R.style.PopupMenuStyle)
        popup.inflate(R.menu.menu_organization_edit)
        // Only the options offered for this organization are shown.
        for (option in options) {
            // Items are only ever made visible here and never hidden, so their starting visibility
            // comes from the menu resource.
            if (option == ListItem.EditRow.Option.Pause) {
                popup.menu.findItem(R.id.action_pause).isVisible = true
            } else if (option == ListItem.EditRow.Option.Remove) {
                popup.menu.findItem(R.id.action_remove).isVisible = true
            }
        }
        popup.setOnMenuItemClickListener { item -> onEditMenuItemSelected(organization, item) }
        popup.show()
    }

    /**
     * Both handled items return true at once, even though the action is only sent after the user
     * confirms.
     */
    private fun onEditMenuItemSelected(organization: Organization, item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.action_pause) {
            val message = getString(R.string.organization_pause_confirm, organization.name)
            showConfirmDialog(message) {
                viewModel.send(OrganizationViewModel.Action.Pause)
            }
            return true
        }
        if (itemId == R.id.action_remove) {
            val message = getString(R.string.organization_remove_member_confirm, organization.name)
            showConfirmDialog(message) {
                viewModel.send(OrganizationViewModel.Action.Remove)
            }
            return true
        }
        return false
    }

    private fun bindTransactionRow(view: View, transaction: Transaction) {
        val itemBinding = ItemTransactionBinding.bind(view)
        ViewUtils.setVisible(true, itemBinding.root)
        // The category color may come with or without the leading '#'.
        val color = if (transaction.details.category.color.startsWith("#")) {
            // Color.parseColor throws IllegalArgumentException on strings it cannot read; for
            // example "FF8800" becomes "#FF8800" before parsing.
            Color.parseColor(transaction.details.category.color)
        } else {
            Color.parseColor("#" + transaction.details.category.color)
        }
        itemBinding.itemIcon.imageTintList = ColorStateList.valueOf(color)
        itemBinding.itemTitle.text = transaction.details.title
        // The sub info line joins the transaction number, category name and date through a string
        // resource.
        itemBinding.itemSubInfo.text = view.context.getString(
            R.string.transaction_sub_info,
            transaction.details.number.toString(),
            transaction.details.category.name,
            transaction.details.date
        )
        itemBinding.itemSubInfo.isVisible = transaction.showSubInfo
        itemBinding.itemStatus.text = transaction.status.title
        // The status color is parsed as given, with no '#' prefix added.
        itemBinding.itemStatus.setTextColor(Color.parseColor(transaction.status.style.color))
        // Both branches set the listener and the clickable flag, so a recycled view never keeps
        // the click handling of an earlier transaction.
        if (transaction.isClickable) {
            view.setOnClickListener { viewModel.send(OrganizationViewModel.Action.TransactionClicked(transaction)) }
            view.isClickable = true
        } else {
            view.setOnClickListener(null)
            view.isClickable = false
        }
    }

    private fun bindLinkRow(view: View, detail: DetailItem) {
        ViewUtils.setVisible(true, view)
        val itemBinding = ItemLinkBinding.bind(view)
        itemBinding.title.text = detail.title
        itemBinding.subtitle.text = detail.subtitle
        // A row is interactive if any of canCall, canOpen or canNavigate is true; for example,
        // canOpen alone shows the separator and chevron and makes a click send DetailClicked.
        if (!detail.canCall && !detail.canOpen && !detail.canNavigate) {
            itemBinding.separator.isVisible = false
            itemBinding.navigate.isVisible = false
            view.setOnClickListener(null)
        } else {
            itemBinding.separator.isVisible = true
            itemBinding.navigate.isVisible = true
            view.setOnClickListener { viewModel.send(OrganizationViewModel.Action.DetailClicked(detail)) }
        }
    }

    private fun renderSummary(state: OrganizationViewModel.State.Content) {
        binding.emptyProgress.isVisible = false
        // The currency symbol is fetched again on every content render.
        val currencySymbol = getCurrencySymbol.get().execute()
        val sum = MoneyUtils.getSumWithCurrency(requireContext(), state.organization.balance.amount, currencySymbol)
        // The title takes the form "name (sum)", with the sum formatted by MoneyUtils from the
        // balance amount and the symbol.
        setToolbarTitle(toolbar, "${state.organization.name} ($sum)")
        // The add action reappears only when the state allows adding, which reverses the hiding
        // done during loading.
        toolbar.menu?.findItem(R.id.action_add)?.isVisible = state.canAdd
        // Submitted rows are diffed against the current list by stableId.
        adapter.submit(state.items)
    }

    private fun showDeleteConfirm(event: OrganizationViewModel.Event.DeleteConfirm) {
        // The message names the target transaction's title and the organization, and deletion is
        // sent only from the positive button.
        val message = getString(R.string.organization_delete_confirm, event.target.details.title, event.organization.name)
        showConfirmDialog(message) {
            viewModel.send(OrganizationViewModel.Action.DeleteOrganization(event.target))
        }
    }

    private fun showRemoveConfirm(event: OrganizationViewModel.Event.RemoveConfirm) {
        // Same flow as delete, but it sends RemoveOrganization with the same target.
        val message = getString(R.string.organization_remove_confirm, event.target.details.title, event.organization.name)
        showConfirmDialog(message) {
            viewModel.send(OrganizationViewModel.Action.RemoveOrganization(event.target))
        }
    }

    /**
     * Shared by every confirmation; action runs only on the positive click, and the negative
     * button gets no handler of its own.
     */
    private fun showConfirmDialog(message: String, action: () -> Unit) {
        AppDialog.AlertDialogBuilder(requireContext())
            .setTitle(R.string.confirm_title)
            .setMessage(message)
            .setPositiveButton(R.string.confirm_yes)
            .setOnPositiveClick { action() }
            .setNegativeButton(R.string.confirm_no)
            .show()
    }
}
