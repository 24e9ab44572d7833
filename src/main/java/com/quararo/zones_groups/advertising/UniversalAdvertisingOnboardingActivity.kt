/*
 * Shows an advertising onboarding prompt as a full-screen dialog built from the view model's
 * state, and turns the view model's one-off effects into navigation, error display or toasts.
 * onCreate inflates the binding, then subscribes to state and to effects. Each state emission
 * builds a new dialog whose positive and negative buttons send Approve and Cancel back to the view
 * model. The view model comes from the injected viewModelProvider, which must be set before
 * observeState first reads viewModel.
 */
package com.quararo.zones_groups.advertising

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseActivity
import com.priravik.screen.zones_groups_impl.databinding.ActivityUniversalAdvertisingOnboardingBinding
import dialog.QFullScreenDialog
import dialog.show
import extensions.resolveString
import extensions.setupBinding
import extensions.showError
import extensions.showToast
import navigation.closeScreen
import navigation.openNextScreen
import di.ViewModelProviderFactory
import dialog.R as DialogR
import strings.R as StringsR

internal class UniversalAdvertisingOnboardingActivity : BaseActivity() {

    override val viewToAddMargins: View
        get() = findViewById(DialogR.id.container)

    /**
     * The factory ignores modelClass and extras and casts whatever the provider returns, so only
     * the provider's type parameter keeps this cast valid.
     */
    private val viewModel: UniversalAdvertisingOnboardingViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return viewModelProvider.get() as T
            }
        }
    }

    lateinit var viewModelProvider: ViewModelProviderFactory<UniversalAdvertisingOnboardingViewModel>

    private lateinit var binding: ActivityUniversalAdvertisingOnboardingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When setupBinding yields null, onCreate returns before any observer is registered,
        // leaving the screen with no dialog and no effect handling.
        binding = setupBinding(ActivityUniversalAdvertisingOnboardingBinding::inflate, false)
            ?: return

        observeState()
        observeEffects()
    }

    private fun observeState() {
        viewModel.state.observe(this) { state ->
            QFullScreenDialog(
                image = QFullScreenDialog.Image(state.image),
                header = state.title,
                text = state.text,
                positiveButton = QFullScreenDialog.Button(getString(StringsR.string.approve)) {
                    viewModel.onAction(UniversalAdvertisingOnboardingViewModel.Action.Approve)
                },
                negativeButton = QFullScreenDialog.Button(state.negativeButtonText) {
                    viewModel.onAction(UniversalAdvertisingOnboardingViewModel.Action.Cancel)
                }
            ).also { binding.advertising.show(it) }
        }

        // Back press is sent as Approve, not Cancel, so leaving with back acts like tapping the
        // positive button.
        onBackPressedDispatcher.addCallback(this) {
            viewModel.onAction(UniversalAdvertisingOnboardingViewModel.Action.Approve)
        }
    }

    private fun observeEffects() {
        // For ShowToast, a null result from resolveString shows nothing.
        viewModel.effects.observe(this) { effect ->
            when (effect) {
                is UniversalAdvertisingOnboardingViewModel.Effect.Open ->
                    openNextScreen()

                is UniversalAdvertisingOnboardingViewModel.Effect.Close ->
                    closeScreen()

                is UniversalAdvertisingOnboardingViewModel.Effect.ShowError ->
                    showError(effect.error.message)

                is UniversalAdvertisingOnboardingViewModel.Effect.ShowToast ->
                    resolveString(effect.text)?.let { showToast(it) }
            }
        }
    }
}
