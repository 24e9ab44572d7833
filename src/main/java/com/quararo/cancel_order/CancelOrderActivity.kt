/*
 * Shows a screen where the user picks a reason for cancelling an order, may type a message for it,
 * and confirms. The activity reads its launch extras lazily and passes them to a view model
 * factory, and the view model's live data then drives the reason list, the description panel, the
 * cancel button state, the progress bar, the toasts and closing the screen. onCreate may show a
 * message and close at once when this order should not be cancelled here; otherwise it inflates
 * the layout and wires each section. Reason rows are recycled, so bindItemView swaps the text
 * listener on each bind.
 */
package com.quararo.cancel_order

import adapter.AdapterBuilder
import adapter.DiffBuilder
import adapter.DslAdapter
import adapter.ItemBuilder
import android.app.PendingIntent
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import appevents.AppEvents
import base.BaseActivity
import cancelorder.CancelOrderItem
import cancelorder.CancelOrderNavigator
import com.google.android.material.progressindicator.LinearProgressIndicator
import common.FeatureFlags
import common.applyButtonStyle
import common.applyTextStyle
import common.applyViewStyle
import databinding.ActivityCancelOrderBinding
import databinding.ItemCancelReasonBinding
import errors.ServerException
import events.AppEvent
import input.imeActions
import intents.clearTopWrap
import intents.intentOf
import intents.pendingIntentFlags
import keyboard.hideKeyboard
import keyboard.showKeyboard
import orders.OrderType
import ui.getErrorMessage
import ui.initToolbar
import ui.setContentBinding
import ui.showToast
import cancelorderres.R as CancelOrderR
import commonres.R as CommonR
import stringres.R as StringR

class CancelOrderActivity : BaseActivity() {

    companion object {
        /**
         * Sets from_notification to true but passes no zone or order type, so for this launch path
         * zoneId and orderType read null.
         */
        fun createPendingIntent(context: Context, id: Long?): PendingIntent {
            val intent = intentOf(
                    "id" to id,
                    "from_notification" to true
            )
            intent.setClass(context, CancelOrderActivity::class.java)
            return PendingIntent.getActivity(context, 0, intent.clearTopWrap(), pendingIntentFlags())
        }

        /**
         * fromNotification only decides whether the intent gets the clear-top wrapping; it is not
         * put into the extras, so the activity's fromNotification property reads false on this
         * path.
         */
        fun start(
                context: Context,
                id: Long?,
                zoneId: String? = null,
                orderType: OrderType? = null,
                isNextOrder: Boolean = false,
                fromNotification: Boolean = false
        ) {
            val intent = intentOf(
                    "id" to id,
                    "zone_id" to zoneId,
                    "order_type" to orderType,
                    "is_next_order" to isNextOrder
            )
            intent.setClass(context, CancelOrderActivity::class.java)
            context.startActivity(if (fromNotification) intent.clearTopWrap() else intent)
        }
    }

    /**
     * Nothing here assigns these three, so they must be set before onCreate: the early-exit path
     * uses appEvent, and viewModelFactory is used when viewModel is first read.
     */
    lateinit var viewModelFactory: CancelOrderViewModel.Factory
    lateinit var appEvent: AppEvents
    lateinit var navigator: CancelOrderNavigator

    private lateinit var binding: ActivityCancelOrderBinding
    /**
     * Accepts the id either as a String or as a Long extra; "42" becomes 42L through toLong, which
     * throws on non-numeric text. A missing or non-Long value falls back to 0.
     */
    private val orderId: Long by lazy {
        intent.getStringExtra("id")?.toLong() ?: intent.getLongExtra("id", 0)
    }
    private val zoneId: String? by lazy { intent.getStringExtra("zone_id") }
    private val orderType: OrderType? by lazy { intent.getSerializableExtra("order_type") as OrderType? }
    private val fromNotification: Boolean by lazy { intent.getBooleanExtra("from_notification", false) }
    private val isNextOrder by lazy { intent.getBooleanExtra("is_next_order", false) }
    /**
     * The factory runs only on the first read of viewModel, and that read resolves the lazy extras
     * and passes them to viewModelFactory.
     */
    private val viewModel: CancelOrderViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return viewModelFactory.create(orderId, zoneId, orderType, fromNotification, isNextOrder) as T
            }
        }
    }

    /**
     * Built while the activity is constructed, but the content lambda only calls bindItemView when
     * a row is bound, which happens after binding is set. Rows count as the same item when their
     * ids match.
     */
    private val adapter: DslAdapter = AdapterBuilder<CancelOrderItem>(listOf()).run {
        diffCallback(
                DiffBuilder<CancelOrderItem>().run {
                    areItemsTheSame { old, new -> old.id == new.id }
                    build()
                }
        )
        add(
                ItemBuilder<CancelOrderItem>().apply {
                    itemClass(CancelOrderItem::class.java)
                    layout(CancelOrderR.layout.item_cancel_reason)
                    content { item -> bindItemView(itemView, item) }
                }
        )
        build()
    }

    /**
     * Example: orderType MY_ADVANCE gives false whatever the flag or id; any other type with the
     * flag on and id 42 gives false, and with id 0 gives true. onCreate also requires isNextOrder
     * to be false before it closes the screen.
     */
    private val shouldRedirect
        get() = orderType != OrderType.MY_ADVANCE && (!FeatureFlags.cancelOrderEnabled || orderId == 0L)

    private val toolbar: Toolbar
        get() = binding.root.findViewById(CommonR.id.toolbar)

    private val progressIndicatorView: LinearProgressIndicator
        get() = binding.root.findViewById(CommonR.id.progress)

    /**
     * Uses the description panel when it is visible, otherwise the cancel button; it reads
     * binding, so it is only valid after onCreate has set it.
     */
    override val initialFocusView: View?
        get() = binding.cancelDescription.takeIf { it.visibility == View.VISIBLE } ?: binding.cancelButton


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (shouldRedirect && !isNextOrder) {
            // The order can't be cancelled from this screen: report it and close
            val message = getString(StringR.string.cancel_order_unavailable)
            appEvent.send(AppEvent.ShowMessage(message))
            finish()
            return
        }

        // When this gives null, onCreate returns before any observer is attached.
        binding = setContentBinding(ActivityCancelOrderBinding::inflate, false) ?: return
        applyTextStyle(true, binding.headerText)

        // The first of these calls creates the view model through the factory above; every
        // observer is tied to this activity's lifecycle.
        observeErrors()
        setupToolbar()
        setupCancelButton()
        setupDescription()
        setupList()

        viewModel.message
                .observe(this, { showToast(it) })

        viewModel.closeScreen
                .observe(this, { finish() })
    }

    private fun setupCancelButton() {
        binding.cancelButton.apply {
            applyButtonStyle(this)
            setOnClickListener { viewModel.cancelOrder() }
        }

        viewModel.cancelEnabled.observe(this, {
            binding.cancelButton.isEnabled = it
        })
    }

    /**
     * Runs for each bound row, including recycled views that last showed another reason.
     */
    private fun bindItemView(itemView: View, item: CancelOrderItem) {
        applyViewStyle(true, itemView)

        val itemBinding = ItemCancelReasonBinding.bind(itemView)

        itemBinding.cancelOptionButton.text = item.type.title
        itemBinding.cancelOptionButton.isChecked = item.isSelected
        itemBinding.cancelOptionButton.setOnClickListener { viewModel.selectReason(item.type) }

        itemBinding.cancelOptionOptions.setOnClickListener { navigator.openEditOptions(this, orderId) }
        // The edit-options link is shown only on the selected reason, and only when its type
        // allows editing options.
        itemBinding.cancelOptionOptions.isVisible = item.isSelected && item.type.canEditOptions

        itemBinding.cancelOptionClear.setOnClickListener { itemBinding.cancelOptionText.showKeyboard() }
        (itemBinding.cancelOptionText.tag as? TextWatcher)?.let { itemBinding.cancelOptionText.removeTextChangedListener(it) }
        // The previous row's watcher, stored in the tag, was removed just above; otherwise this
        // setText would write the new text into the reason message of the item the view showed
        // before.
        itemBinding.cancelOptionText.setText(item.type.reasonMessage)
        val watcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Stores the text on the reason type itself; null text is stored as an empty
                // string.
                item.type.reasonMessage = s?.toString() ?: ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun afterTextChanged(s: Editable?) = Unit
        }
        itemBinding.cancelOptionText.addTextChangedListener(watcher)
        // Kept so the next bind of this view can detach it.
        itemBinding.cancelOptionText.tag = watcher
        // The send action hides the keyboard and then goes through the cancel button's click
        // listener, so it reaches the same cancelOrder call.
        itemBinding.cancelOptionText.imeActions(EditorInfo.IME_ACTION_SEND) {
            itemBinding.cancelOptionText.hideKeyboard()
            binding.cancelButton.performClick()
        }
        itemBinding.cancelOptionText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                itemBinding.cancelOptionText.hideKeyboard()
            }
            // The clear control looks activated only while the text field has focus.
            itemBinding.cancelOptionClear.isActivated = hasFocus
        }
        // Shown only for the selected reason, and only when that type requires a message.
        itemBinding.cancelOptionClear.isVisible = item.isSelected && item.type.requireEnterMessage
    }

    private fun setupList() {
        // With no item animator, list updates are applied without animation.
        binding.cancelOptionsList.itemAnimator = null
        binding.cancelOptionsList.adapter = adapter

        viewModel.items.observe(this, { adapter.setItems(it) })
    }

    private fun observeErrors() {
        // Example: a non-technical ServerException with the message "X" shows X. A technical one,
        // or one with an empty message, falls back to getErrorMessage, and if that gives null no
        // toast is shown.
        viewModel.error.observe(
                this,
                { error ->
                    // Server errors may carry a message meant for the user
                    val serverMessage = (error as? ServerException)
                            ?.takeIf { !it.isTechnical }
                            ?.message
                            ?.takeIf { it.isNotEmpty() }
                    if (serverMessage != null) {
                        showToast(serverMessage)
                    } else {
                        getErrorMessage(error)?.let { showToast(it) }
                    }
                }
        )
        viewModel.callRequestSent.observe(
                this,
                {
                    showToast(getString(StringR.string.request_sent))
                }
        )
    }

    private fun setupDescription() {
        applyTextStyle(true, binding.cancelDescriptionText)
        binding.cancelDescriptionLink.setOnClickListener { viewModel.callToClient() }

        // A null type hides the whole description panel; otherwise a null description shows as
        // empty text, and the call link is shown only when the type allows calling the client.
        viewModel.selectedType.observe(this, {
            if (it == null) {
                binding.cancelDescription.isVisible = false
            } else {
                binding.cancelDescriptionText.text = it.description ?: ""
                binding.cancelDescriptionLink.isVisible = it.canCallToClient
                binding.cancelDescription.isVisible = true
            }
        })
    }

    private fun setupToolbar() {
        // The toolbar's navigation action calls onBackPressed.
        toolbar.initToolbar(
                StringR.string.cancel_order,
                this::onBackPressed
        )
        // The progress bar is visible exactly while loading emits true.
        viewModel.loading.observe(this, { progressIndicatorView.isVisible = it })
    }

}
