/*
 * Shows order actions as a list in a dialog, with the actions taken from a view model shared with
 * the host activity. Each row's icon, title and click behaviour are derived from the action's type
 * by three matching `when` blocks. Clicking a row dismisses the dialog and then hands the click to
 * the listener chosen for that type. The dialog also dismisses itself whenever the view model's
 * dismissEvent emits. The list is re-submitted on every change to actions, and each submission
 * asks DialogUtils to update the layout.
 */
package com.priravik.driver.feature.order.actions

import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import base.BaseDialogFragment
import chat.ChatListener
import com.priravik.R
import com.priravik.databinding.FragmentSlideMenuBinding
import com.priravik.databinding.ItemOrderActionBinding
import com.priravik.driver.ui.listener.*
import com.priravik.viewmodel.extensions.viewModelExtrasFactory
import decoration.dividerDecoration
import design.R as DesignR
import di.ViewModelProviderFactory
import dialog.DialogUtils
import javax.inject.Inject
import localization.R as LocalizationR
import recycler.AdapterBuilder
import recycler.ItemAdapter
import recycler.ItemDelegate
import router.ActionRouter
import utils.ActionSource
import utils.ViewUtils
import viewbinding.viewBinding

class OrderActionsPopupFragment : BaseDialogFragment(R.layout.fragment_slide_menu) {

    companion object Launcher {
        @JvmStatic
        fun show(fragmentManager: FragmentManager) {
            // FragmentManager rejects transactions after its state is saved, so a request made at
            // that point is silently dropped rather than shown.
            if (fragmentManager.isStateSaved) {
                return
            }

            // The fixed tag lets other code find this dialog through the fragment manager by name.
            OrderActionsPopupFragment().show(fragmentManager, "order_actions")
        }
    }

    @Inject
    lateinit var viewModelProvider: ViewModelProviderFactory<OrderActionsViewModel>

    /**
     * Scoped to the activity, so this dialog shares one OrderActionsViewModel with everything else
     * in that activity. The injected provider is read lazily, only on first access to viewModel.
     */
    private val viewModel: OrderActionsViewModel by activityViewModels {
        viewModelExtrasFactory { viewModelProvider.get() }
    }

    /**
     * Binds to requireView(), so it may only be used while the fragment's view exists, from
     * onViewCreated until the view is destroyed.
     */
    private val binding: FragmentSlideMenuBinding by viewBinding {
        FragmentSlideMenuBinding.bind(requireView())
    }

    /**
     * Built once per fragment instance with an empty list and a single delegate for OrderAction
     * items. Each time a row is bound, its itemView and item are passed to bindAction.
     */
    private val adapter: ItemAdapter = AdapterBuilder(emptyList()).run {
        add(
            ItemDelegate<OrderAction>().apply {
                itemType(OrderAction::class.java)
                layout(R.layout.item_order_action)
                content { action -> bindAction(itemView, action) }
            }
        )
        build()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeDismiss()
        setupList()
    }

    /**
     * Runs on every bind, so a recycled row gets its icon, visibility, title and click listener
     * replaced each time.
     */
    private fun bindAction(view: View, action: OrderAction) {
        with(ItemOrderActionBinding.bind(view)) {
            ViewUtils.applyState(false, view)

            val icon = action.icon
            ivActionIcon.setImageResource(icon)
            // An icon of 0 means the type has no drawable in the icon mapping, and the image view
            // is hidden instead of left empty.
            ivActionIcon.isVisible = icon != 0
            tvActionTitle.text = action.title

            root.setOnClickListener(clickListenerFor(action))
        }
    }

    /**
     * Builds the router from the context at bind time, so a later click does not need the fragment
     * to still be attached. Back and Close both map to DismissListener. The four status types
     * (Arrive, Finish, Pay, Start) share StatusListener, tagged with ActionSource.POPUP and their
     * own value. For example, Arrive yields StatusListener(router, POPUP, arrive.value). Any type
     * not listed gives null, and its row then only closes the popup.
     */
    private fun clickListenerFor(action: OrderAction): View.OnClickListener {
        val router = ActionRouter.create(requireContext())

        val listener = when (val type = action.type) {
            is OrderAction.ActionType.Accept -> AcceptListener(router)
            is OrderAction.ActionType.Reject -> RejectListener(router)
            is OrderAction.ActionType.Back -> DismissListener(router)
            is OrderAction.ActionType.Call -> CallListener(router)
            is OrderAction.ActionType.Chat -> ChatListener(router)
            is OrderAction.ActionType.Close -> DismissListener(router)
            is OrderAction.ActionType.Delay -> DelayListener(router)
            is OrderAction.ActionType.Navigate -> NavigateListener(router)
            is OrderAction.ActionType.Photo -> PhotoListener(router)
            is OrderAction.ActionType.Reschedule -> RescheduleListener(router)
            is OrderAction.ActionType.Report -> ReportListener(router)
            is OrderAction.ActionType.Wait -> WaitListener(router)
            is OrderAction.ActionType.Arrive -> StatusListener(router, ActionSource.POPUP, type.value)
            is OrderAction.ActionType.Finish -> StatusListener(router, ActionSource.POPUP, type.value)
            is OrderAction.ActionType.Pay -> StatusListener(router, ActionSource.POPUP, type.value)
            is OrderAction.ActionType.Start -> StatusListener(router, ActionSource.POPUP, type.value)
            is OrderAction.ActionType.Note -> NoteListener(router, type.value)
            else -> null
        }

        // Closes the popup before running the action's listener
        return View.OnClickListener {
            // dismiss() only asks for the dialog to close, so the listener still runs in this same
            // click, with the clicked row view as its argument.
            dismiss()
            listener?.onClick(it)
        }
    }

    /**
     * Several types share a drawable: Back, Close and Navigate use ic_arrow, Call and Chat use
     * ic_contact, and the four status types use ic_status. Unlisted types return 0.
     */
    private val OrderAction.icon: Int
        @DrawableRes get() = when (type) {
            is OrderAction.ActionType.Accept -> DesignR.drawable.ic_accept
            is OrderAction.ActionType.Reject -> DesignR.drawable.ic_reject
            is OrderAction.ActionType.Back -> DesignR.drawable.ic_arrow
            is OrderAction.ActionType.Call -> DesignR.drawable.ic_contact
            is OrderAction.ActionType.Chat -> DesignR.drawable.ic_contact
            is OrderAction.ActionType.Close -> DesignR.drawable.ic_arrow
            is OrderAction.ActionType.Delay -> DesignR.drawable.ic_delay
            is OrderAction.ActionType.Navigate -> DesignR.drawable.ic_arrow
            is OrderAction.ActionType.Photo -> DesignR.drawable.ic_photo
            is OrderAction.ActionType.Finish -> DesignR.drawable.ic_status
            is OrderAction.ActionType.Report -> DesignR.drawable.ic_report
            is OrderAction.ActionType.Arrive -> DesignR.drawable.ic_status
            is OrderAction.ActionType.Pay -> DesignR.drawable.ic_status
            is OrderAction.ActionType.Start -> DesignR.drawable.ic_status
            is OrderAction.ActionType.Wait -> DesignR.drawable.ic_wait
            is OrderAction.ActionType.Reschedule -> DesignR.drawable.ic_reschedule
            is OrderAction.ActionType.Note -> DesignR.drawable.ic_note
            else -> 0
        }

    /**
     * Resolved in the order text, then the type's string, then "". For example, a Note with null
     * text shows the action_note string, and an unlisted type with null text shows an empty title.
     */
    private val OrderAction.title: String
        get() {
            val textId: Int? = when (type) {
                is OrderAction.ActionType.Accept -> LocalizationR.string.action_accept
                is OrderAction.ActionType.Reject -> LocalizationR.string.action_reject
                is OrderAction.ActionType.Back -> LocalizationR.string.action_back
                is OrderAction.ActionType.Call -> LocalizationR.string.action_call
                is OrderAction.ActionType.Chat -> LocalizationR.string.action_chat
                is OrderAction.ActionType.Close -> LocalizationR.string.action_close
                is OrderAction.ActionType.Delay -> LocalizationR.string.action_delay
                is OrderAction.ActionType.Navigate -> LocalizationR.string.action_navigate
                is OrderAction.ActionType.Photo -> LocalizationR.string.action_photo
                is OrderAction.ActionType.Finish -> LocalizationR.string.action_finish
                is OrderAction.ActionType.Report -> LocalizationR.string.action_report
                is OrderAction.ActionType.Arrive -> LocalizationR.string.action_arrive
                is OrderAction.ActionType.Pay -> LocalizationR.string.action_pay
                is OrderAction.ActionType.Start -> LocalizationR.string.action_start
                is OrderAction.ActionType.Wait -> LocalizationR.string.action_wait
                is OrderAction.ActionType.Reschedule -> LocalizationR.string.action_reschedule
                is OrderAction.ActionType.Note -> LocalizationR.string.action_note
                else -> null
            }

            // The action's own text wins over the default label of its type
            return text ?: textId?.let { getString(it) } ?: ""
        }

    private fun setupList() {
        // The predicate receives each item and a count, and allows a divider only when count is
        // greater than zero.
        val paddingDecoration = dividerDecoration(requireContext()) { _: OrderAction, count: Int -> count > 0 }

        with(binding.rvItems) {
            addItemDecoration(paddingDecoration)
            adapter = this@OrderActionsPopupFragment.adapter
        }

        viewModel.actions.observe(viewLifecycleOwner) {
            // The layout update is passed with the list itself, so it is tied to that particular
            // submission rather than run straight after the observe call.
            adapter.submitList(it) { DialogUtils.updateLayout(this@OrderActionsPopupFragment) }
        }
    }

    private fun observeDismiss() {
        // Observed with viewLifecycleOwner, so the observer is removed when the dialog's view is
        // destroyed, and later events cannot reach a dead view.
        viewModel.dismissEvent.observe(viewLifecycleOwner) {
            // The popup closes itself, whether it was shown through the fragment manager or
            // through navigation.
            dismiss()
        }
    }
}
