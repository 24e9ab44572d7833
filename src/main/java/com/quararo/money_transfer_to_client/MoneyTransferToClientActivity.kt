/*
 * Lets the user enter an amount and transfer money to a client for one order. The order id comes
 * from the launching intent and is handed to an injected factory that builds the view model. The
 * activity watches the view model's loading, confirm-enabled, error and completion streams and
 * turns them into the progress bar, the button state, messages and closing the screen. Confirming
 * sends the raw amount text to the view model, and analytics events are logged only when an order
 * type extra is present.
 */
package com.quararo.money_transfer_to_client

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.android.material.progressindicator.LinearProgressIndicator
import core.AmountException
import core.AnalyticsEvents
import core.AnalyticsTracker
import core.ErrorCode
import watchers.AmountTextWatcher
import databinding.ActivityMoneyTransferToClientBinding
import intents.intentOf
import resources.StringRes
import ui.formatError
import ui.inflate
import ui.setupToolbar
import extensions.showMessage
import system.StatusBarUtils
import base.BaseActivity
import design.R
import javax.inject.Inject

internal class MoneyTransferToClientActivity : BaseActivity() {

    /**
     * Falls back to 0 when the extra is missing; it is read lazily, on first access, which happens
     * when the view model is created.
     */
    private val orderId: Long by lazy {
        intent.getLongExtra("ORDER_ID", 0L)
    }

    /**
     * -1 marks a missing order type and turns off both analytics paths; start() below never puts
     * this extra.
     */
    private val orderType: Int by lazy {
        intent.getIntExtra("ORDER_TYPE", -1)
    }

    @Inject
    lateinit var viewModelFactory: MoneyTransferToClientViewModel.Factory

    @Inject
    lateinit var analytics: AnalyticsTracker

    private lateinit var binding: ActivityMoneyTransferToClientBinding

    // The view model is created by the injected factory for the current order
    private val viewModel: MoneyTransferToClientViewModel by viewModels {
        // modelClass and extras are ignored, so this factory can only serve
        // MoneyTransferToClientViewModel, hence the unchecked cast.
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T = viewModelFactory.create(orderId) as T
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When inflate yields null, onCreate returns early and none of the listeners or observers
        // below are attached.
        binding = inflate(ActivityMoneyTransferToClientBinding::inflate, false) ?: return

        StatusBarUtils.setupStatusBar(true, binding.statusBar)
        // The view model is first touched here, after super.onCreate, so the injected factory has
        // to be set by this point.
        setupToolbar()
        setupActions()
        bindAmountWatcher()
        observeError()
        observeOperationSuccess()
    }

    private fun setupToolbar() {
        findToolbar().setupToolbar(
            titleRes = StringRes.moneyTransferToClientTitle,
            onNavigateClick = { finish() }
        )
        viewModel.loading.observe(this) {
            findProgressIndicator().visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    private fun setupActions() {
        binding.confirmButton.setOnClickListener { onConfirmClick() }
        viewModel.confirmEnabled
            .observe(this) { isEnabled -> binding.confirmButton.isEnabled = isEnabled }
    }

    private fun bindAmountWatcher() {
        if (orderType != -1) {
            binding.amountInput.addTextChangedListener(
                AmountTextWatcher(
                    "cTransactionActions",
                    AnalyticsEvents.of("st_order", orderType),
                    analytics
                )
            )
        }
    }

    private fun observeError() {
        viewModel.error.observe(this) { throwable ->
            if (throwable is AmountException) {
                // Only the two format codes get their own messages; other AmountException codes
                // use the generic formatter, and nothing is shown when it returns null.
                when (throwable.errorCode()) {
                    ErrorCode.ORDER_ID_FORMAT ->
                        showMessage(getString(StringRes.invalidOrderIdFormat))
                    ErrorCode.SUM_FORMAT ->
                        showMessage(getString(StringRes.invalidSumFormat))
                    else -> formatError(throwable)?.let { showMessage(it) }
                }
            } else {
                formatError(throwable)?.let { showMessage(it) }
            }
        }
    }

    private fun observeOperationSuccess() {
        // Any emission closes the screen, whatever value it carries.
        viewModel.transferCompleted.observe(this) { finish() }
    }

    private fun onConfirmClick() {
        if (orderType != -1) {
            analytics.logEvent("bTransactionActionsOk", "st_order", orderType.toString())
        }
        val amount = binding.amountInput.rawText
        // An empty field is sent as null rather than as an empty string.
        viewModel.transfer(if (amount.isNotEmpty()) amount else null)
    }

    private fun findToolbar(): Toolbar = binding.root.findViewById(R.id.toolbar)

    private fun findProgressIndicator(): LinearProgressIndicator =
        binding.root.findViewById(R.id.progressIndicator)

    companion object {
        fun start(context: Context, orderId: Long) {
            // Only ORDER_ID is put in the intent, so screens opened this way have orderType -1 and
            // log no analytics.
            val startIntent = intentOf("ORDER_ID" to orderId)
            startIntent.setClass(context, MoneyTransferToClientActivity::class.java)
            context.startActivity(startIntent)
        }
    }
}
