/*
 * Runs the screen for sending money to a driver, where the user enters a login and a data value,
 * picks an organization and taps the transfer button. Each edit forwards the field's raw text to
 * the view model. The view model's LiveData in turn decides whether the login field and the
 * transfer button are enabled, shows or hides the progress bar, fills the organization spinner and
 * reports errors. Submitting collects the current inputs into one transfer call, and a completed
 * transfer closes the activity. The view model is created lazily, so viewModelProvider must
 * already be set when onCreate first touches it.
 */
package com.quararo.money_transfer_to_driver

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseActivity
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.priravik.remote.dto.Organization
import databinding.ActivityMoneyTransferToDriverBinding
import di.InstanceProvider
import extensions.errorMessage
import extensions.inflateContentView
import extensions.setupNavigation
import extensions.showMessage
import funds.OrganizationSpinner
import insets.applyWindowInsets
import transfer.MoneyTransferToDriverViewModel
import validation.ValidationError
import validation.ValidationException
import core.R as CoreR
import ui.R as UiR

class MoneyTransferToDriverActivity() : BaseActivity() {

    // The view model always comes from the injected provider; the creation extras are not used
    private val viewModel: MoneyTransferToDriverViewModel by viewModels(factoryProducer = {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return viewModelProvider.get() as T
            }
        }
    })
    /**
     * This must be assigned before onCreate runs, because the first access to viewModel in
     * bindToolbarAndProgress runs the factory, and reading an unset lateinit throws.
     */
    lateinit var viewModelProvider: InstanceProvider<MoneyTransferToDriverViewModel>

    private lateinit var binding: ActivityMoneyTransferToDriverBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If inflation yields null, onCreate returns here and none of the bindings or observers
        // below are set up.
        binding = inflateContentView(ActivityMoneyTransferToDriverBinding::inflate, false) ?: return
        applyWindowInsets(true, binding.root)

        bindToolbarAndProgress()
        addTextWatchers()
        bindOrganizations()
        bindSubmitButton()

        // Validation failures with one of the three known reasons get a dedicated string, while
        // other reasons and all non-validation errors fall back to errorMessage.
        viewModel.errors.observe(this) { error ->
            if (error is ValidationException) {
                when (error.reason) {
                    ValidationError.LOGIN_FORMAT -> showMessage(getString(CoreR.string.login_format_error))
                    ValidationError.SUM_FORMAT -> showMessage(getString(CoreR.string.sum_format_error))
                    ValidationError.SERVICE_FORMAT -> showMessage(getString(CoreR.string.service_format_error))
                    else -> showMessage(errorMessage(error))
                }
            } else {
                showMessage(errorMessage(error))
            }
        }

        // The emitted value is ignored, so every emission closes the screen.
        viewModel.transferCompleted.observe(this) {
            finish()
        }

        viewModel.loginEnabled.observe(this) { enabled ->
            binding.etLogin.isEnabled = enabled
        }
    }

    private fun findToolbar(): Toolbar {
        return binding.root.findViewById(UiR.id.toolbar)
    }

    private fun findProgressBar(): LinearProgressIndicator {
        return binding.root.findViewById(UiR.id.progress_indicator)
    }

    private fun bindToolbarAndProgress() {
        // The navigation click closes the screen in the same way a completed transfer does.
        findToolbar().setupNavigation(CoreR.string.money_transfer_to_driver, { finish() })

        viewModel.loading.observe(this) { visible ->
            findProgressBar().isVisible = visible
        }
    }

    private fun addTextWatchers() {
        binding.etLogin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            // This reads the field again through getRawText instead of using the charSequence
            // argument, so the view model gets whatever getRawText returns, not the displayed
            // text.
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onLoginChanged(binding.etLogin.getRawText())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        binding.etData.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onDataChanged(binding.etData.getRawText())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun bindOrganizations() {
        binding.spOrganization.adapter = OrganizationSpinner(this)
        // Each emitted list is added item by item onto the adapter set just above, and the adapter
        // is not cleared first. The cast relies on that adapter never being replaced.
        viewModel.organizations.observe(this) { organizations ->
            val adapter = binding.spOrganization.adapter as OrganizationSpinner
            organizations.forEach { adapter.add(it) }
        }
    }

    private fun bindSubmitButton() {
        binding.btnTransfer.apply {
            setOnClickListener { onSubmitButton() }
        }
        // The button's enabled state is driven only by the view model, so the button becomes
        // clickable only once transferEnabled emits true.
        viewModel.transferEnabled.observe(this) {
            binding.btnTransfer.isEnabled = it
        }
    }

    private fun onSubmitButton() {
        // The safe cast turns an empty spinner or a selected item that is not an Organization into
        // null instead of throwing.
        viewModel.transfer(
            binding.etLogin.getRawText(),
            // An empty data field is sent as null
            binding.etData.getRawText().takeIf { it.isNotEmpty() },
            binding.spOrganization.selectedItem as? Organization
        )
    }
}
