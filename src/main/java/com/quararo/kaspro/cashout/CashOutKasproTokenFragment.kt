/*
 * Shows a cash-out token as text and as a generated code image, with a mm:ss countdown. All of it
 * comes from the view model that the methods sheet also gets from the activity. onCreateDialog
 * inflates the binding, registers the observers and then builds a non-cancelable dialog, so the
 * close button is the only way to dismiss it. The binding is nullable: it exists from
 * onCreateDialog until onDismiss.
 */
package com.quararo.kaspro.cashout

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import barcode.createCodeBitmap
import base.BaseDialogFragment
import databinding.DialogCashOutKasproTokenBinding
import di.Provider
import dialogs.AppDialog
import dimens.dpToPx
import locale.toAppLocale
import strings.R
import viewmodel.CashOutKasproViewModel
import views.setupTextViews
import views.setupViews
import java.util.Locale

class CashOutKasproTokenFragment : BaseDialogFragment() {

    private var binding: DialogCashOutKasproTokenBinding? = null

    lateinit var viewModelProvider: Provider<CashOutKasproViewModel>

    private val viewModel: CashOutKasproViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                viewModelProvider.get() as T
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val inflater = LayoutInflater.from(context)
        binding = DialogCashOutKasproTokenBinding.inflate(inflater)

        bindCloseListener()
        observeQrCode()
        observeRemainingTime()
        setupViews(false, binding?.root)

        // If AppDialog returns no dialog, the base class's default dialog is used instead, without
        // the inflated view.
        return AppDialog.Builder(context)
            .setView(binding!!.root)
            .setCancelable(false)
            .build()
            .createDialog()
            ?: super.onCreateDialog(savedInstanceState)
    }

    /**
     * The binding is cleared because the observers use the fragment as owner and can still fire
     * after dismissal until it is destroyed. The safe calls below then do nothing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        binding = null
        super.onDismiss(dialog)
    }

    private fun bindCloseListener() {
        binding?.btnClose?.setOnClickListener(::onCloseClicked)
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun observeRemainingTime() {
        viewModel.remainingSeconds().observe(this, Observer { remainingTimeSec ->
            val minutes = remainingTimeSec / 60
            val seconds = remainingTimeSec % 60
            val pattern = String.format(Locale.getDefault().toAppLocale(), "%02d:%02d", minutes, seconds)
            binding?.tvTimer?.text = getString(R.string.kaspro_token_timer, pattern)
        })
    }

    private fun observeQrCode() {
        viewModel.token().observe(this, Observer { code ->
            code ?: dismiss()
            binding?.tvToken?.text = code
            binding?.ivCode?.let { imageView ->
                val qrCodeSize = requireContext().dpToPx(200)
                val bitmap = createCodeBitmap(code, qrCodeSize, requireContext().dpToPx(80))
                imageView.setImageBitmap(bitmap)
            }
        })
        // Called once, after the observer is registered, on the token text view only.
        setupTextViews(false, binding?.tvToken)
    }
}
