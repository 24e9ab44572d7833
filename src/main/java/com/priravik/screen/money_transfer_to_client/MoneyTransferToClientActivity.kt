/*
 * Screen where the user enters an amount to transfer to a client for one order. Each edit and each
 * confirm tap goes to a view model, which is built with the order id taken from the launching
 * intent. The view model's state flow drives the progress bar and whether the confirm button is
 * enabled. Its one-off messages either close the screen or show a toast. The binding must be
 * assigned in onCreate before anything else runs, because the toolbar and the progress indicator
 * are looked up from its root on every access.
 */
package com.priravik.screen.money_transfer_to_client

import base.BaseActivity

import android.content.Context
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible

import com.priravik.screen.money_transfer_to_client_impl.databinding.ActivityMoneyTransferToClientBinding
import com.priravik.viewmodel.extensions.viewModelsWithExtras

import extensions.binding
import extensions.getErrorMessage
import extensions.setupWithTitle
import extensions.shortToast

import javax.inject.Inject

import navigation.intentOf

import strings.R

import utils.InsetsHelper
import utils.launchInLifecycle

import validation.ValidationException
import validation.ValidationReason

import views.R as ViewsR

class MoneyTransferToClientActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: MoneyTransferToClientViewModel.Factory

    private lateinit var binding: ActivityMoneyTransferToClientBinding

    /**
     * Read once, on first use. If the extra is absent the value is 0, and that 0 is passed to the
     * factory as the order id.
     */
    private val orderId by lazy {
        intent.getLongExtra(EXTRA_ORDER_ID, 0L)
    }

    /**
     * The factory is injected, so the view model must not be touched before injection has run.
     * orderId is first read here, when the view model is created.
     */
    private val viewModel: MoneyTransferToClientViewModel by viewModelsWithExtras {
        viewModelFactory.create(orderId)
    }

    private val toolbar: Toolbar
        get() = binding.root.findViewById(ViewsR.id.toolbar)

    private val progressIndicator: com.google.android.material.progressindicator.LinearProgressIndicator
        get() = binding.root.findViewById(ViewsR.id.progress_indicator)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Insets are turned off here because the next line applies them explicitly. A null binding
        // ends onCreate early, so no listeners or collectors are set up.
        binding = binding(ActivityMoneyTransferToClientBinding::inflate, handleInsets = false) ?: return

        InsetsHelper.applyInsets(binding.root)

        setupToolbar()
        setupAmountField()
        setupConfirmButton()

        launchInLifecycle {
            viewModel.state.collect { state ->
                applyState(state)
            }
        }

        viewModel.messages.observe(this) {
            handleMsg(it)
        }
    }

    private fun setupToolbar() {
        toolbar.setupWithTitle(R.string.title_money_transfer) {
            finish()
        }
    }

    private fun setupAmountField() {
        with(binding.amountInput) {
            setTextChangedListener {
                // Each text change sends the field's raw text, so the view model is told about
                // every edit.
                val rawText = binding.amountInput.getRawText()
                viewModel.onAction(MoneyTransferToClientViewModel.Action.AmountChanged(rawText))
            }
        }
    }

    private fun setupConfirmButton() {
        binding.confirmButton.setOnClickListener {
            viewModel.onAction(MoneyTransferToClientViewModel.Action.ConfirmClicked)
        }
    }

    private fun applyState(state: MoneyTransferToClientViewModel.State) {
        progressIndicator.isVisible = state.isProgressVisible
        binding.confirmButton.isEnabled = state.isConfirmEnabled
    }

    private fun handleMsg(msg: MoneyTransferToClientViewModel.Msg) {
        when (msg) {
            is MoneyTransferToClientViewModel.Msg.Close -> {
                finish()
            }

            is MoneyTransferToClientViewModel.Msg.Error -> {
                showError(msg.error)
            }
        }
    }

    private fun showError(error: Throwable) {
        if (error is ValidationException) {
            // Only these two validation reasons show a toast. Any other reason is dropped
            // silently.
            when (error.reason) {
                ValidationReason.ORDER_ID_FORMAT -> shortToast(R.string.error_order_id_format)
                ValidationReason.SUM_FORMAT -> shortToast(R.string.error_sum_format)
                else -> Unit
            }
        } else {
            // Other errors show a toast only when a message can be derived from them. A null
            // message means nothing is shown.
            getErrorMessage(error)?.let {
                shortToast(it)
            }
        }
    }

    companion object {
        private const val EXTRA_ORDER_ID = "ORDER_ID"

        fun start(context: Context, orderId: Long) {
            // The order id is stored under the same key that orderId reads back, and the intent is
            // then pointed at this activity's class.
            val intent = intentOf(
                EXTRA_ORDER_ID to orderId
            )
            intent.setClass(context, MoneyTransferToClientActivity::class.java)
            context.startActivity(intent)
        }
    }
}
