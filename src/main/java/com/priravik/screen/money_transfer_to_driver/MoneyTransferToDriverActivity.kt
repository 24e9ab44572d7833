/*
 * Runs the money-transfer-to-driver screen, connecting a login field, an amount field, an
 * organization spinner and a confirm button to the view model. Each text change, spinner selection
 * and click is sent as an Action. The view model's state flow drives the progress bar, the enabled
 * flags and the spinner list. Its messages either show an error or close the screen. If
 * bindContentView returns null, onCreate returns early, so no listeners or observers are
 * registered.
 */
package com.priravik.screen.money_transfer_to_driver

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.priravik.logic.organizations_ui.OrganizationsSpinnerBlock
import com.priravik.screen.money_transfer_to_driver_impl.databinding.ActivityMoneyTransferToDriverBinding
import com.priravik.viewmodel.extensions.viewModelExtrasFactory
import coroutines.launchInLifecycle
import currency.CurrencySymbolProvider
import injection.ViewModelProviderFactory
import insets.applyWindowInsets
import organizations.OrganizationItem
import texts.Strings
import ui.bindContentView
import extensions.errorMessage
import extensions.setupNavigation
import extensions.showMessage
import validation.ErrorCode
import validation.ValidationException
import widgets.Ids

/** Экран Перевода водителю*/
class MoneyTransferToDriverActivity : BaseActivity() {

    private lateinit var binding: ActivityMoneyTransferToDriverBinding

    /**
     * Built lazily on first access through the factory, so viewModelProvider must be assigned
     * before any listener or the state collector first touches viewModel.
     */
    private val viewModel: MoneyTransferToDriverViewModel by viewModels {
        viewModelExtrasFactory { viewModelProvider.get() }
    }

    lateinit var viewModelProvider: ViewModelProviderFactory<MoneyTransferToDriverViewModel>

    /**
     * Must be assigned before onCreate runs, because setupOrganizationSpinner invokes it once to
     * build the adapter.
     */
    lateinit var getCurrencySymbol: CurrencySymbolProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = bindContentView(ActivityMoneyTransferToDriverBinding::inflate, false) ?: return
        applyWindowInsets(true, binding.root)
        setupToolbar()
        setupLoginField()
        setupAmountField()
        // The adapter must be set here, before state collection starts, because applyState casts
        // the spinner adapter without a null check.
        setupOrganizationSpinner()
        setupConfirmButton()
        launchInLifecycle {
            viewModel.state.collect {
                applyState(it)
            }
        }
        // One-off messages come through observe, separately from the state flow, and are handled
        // only while this activity's lifecycle is active.
        viewModel.messages.observe(this) {
            handleMsg(it)
        }
    }

    private fun setupToolbar() {
        val t = findToolbar()
        t.setupNavigation(Strings.moneyTransferTitle) { finish() }
    }

    private fun setupLoginField() {
        binding.etLogin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Sends the field's getRawText() value rather than the callback's s argument,
                // producing one action per text change.
                val text = binding.etLogin.getRawText()
                viewModel.send(MoneyTransferToDriverViewModel.Action.LoginChanged(text))
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setupAmountField() {
        binding.etAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = binding.etAmount.getRawText()
                viewModel.send(MoneyTransferToDriverViewModel.Action.AmountChanged(text))
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setupOrganizationSpinner() {
        binding.spinner.adapter =
            OrganizationsSpinnerBlock(this, getCurrencySymbol.invoke())
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The safe cast gives null when the item is not an OrganizationItem, and that null
                // is forwarded to the view model. onNothingSelected sends nothing, so the view
                // model keeps its last selection.
                val selected = binding.spinner.selectedItem as? OrganizationItem
                viewModel.send(MoneyTransferToDriverViewModel.Action.OrganizationSelected(selected))
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun setupConfirmButton() {
        binding.confirmButton.setOnClickListener {
            viewModel.send(MoneyTransferToDriverViewModel.Action.ConfirmClicked)
        }
    }

    private fun applyState(state: MoneyTransferToDriverViewModel.State) {
        val progressBar = findProgressIndicator()
        // While isLoading is true, only the progress bar, the confirm button and the login field
        // are changed. The amount field and spinner keep their current enabled state.
        progressBar.visibility = if(state.isLoading) View.VISIBLE else View.GONE
        binding.confirmButton.isEnabled = !state.isLoading
        binding.etLogin.isEnabled = !state.isLoading
        val adapter = binding.spinner.adapter as OrganizationsSpinnerBlock
        // Every state emission clears and refills the adapter from state.organizations, even when
        // the list is unchanged.
        adapter.clear()
        adapter.addAll(state.organizations)
    }

    private fun handleMsg(msg: MoneyTransferToDriverViewModel.Msg) {
        when (msg) {
            is MoneyTransferToDriverViewModel.Msg.ShowError -> {
                showError(msg.error)
            }
            is MoneyTransferToDriverViewModel.Msg.FinishMsg -> finish()
        }
    }

    /**
     * Errors that are not validation errors are shown through errorMessage. Validation errors are
     * mapped by code to one of three strings, and any other code shows nothing because the inner
     * when has no else branch.
     */
    private fun showError(e: Throwable) {
        when (e) {
            !is ValidationException ->
                showMessage(errorMessage(e))
            else -> when {
                e.code == ErrorCode.LOGIN_FORMAT ->
                    showMessage(getString(Strings.loginFormatError))
                e.code == ErrorCode.SUM_FORMAT ->
                    showMessage(getString(Strings.sumFormatError))
                e.code == ErrorCode.SERVICE_FORMAT ->
                    showMessage(getString(Strings.serviceFormatError))
            }
        }
    }

    private fun findToolbar(): Toolbar {
        // The toolbar and progress indicator are looked up by id under the binding root, and the
        // return type chooses the view class.
        return binding.root.findViewById(Ids.toolbar)
    }

    private fun findProgressIndicator(): LinearProgressIndicator {
        return binding.root.findViewById(Ids.progressIndicator)
    }

}
