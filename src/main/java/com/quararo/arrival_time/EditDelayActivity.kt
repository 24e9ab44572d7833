/*
 * Lets the driver enter a delay in minutes for the current order and send it through
 * ArrivalTimeViewModel. onCreate picks the hint from the driver status, pre-fills the field from
 * the view model and routes Enter, the keyboard Send action and button taps into onConfirmClick.
 * onConfirmClick checks the order and the text, then locks the button, shows progress and calls
 * confirmDelay. The errors observer unlocks the button again, and a Finish event closes the
 * screen.
 */
package com.quararo.arrival_time

import analytics.Analytics
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import audio.SoundsController
import base.BaseActivity
import com.priravik.screen.arrival_time_impl.databinding.ActivityEditDelayBinding
import di.ViewModelProviderFactory
import input.setOnImeActionListener
import javax.inject.Inject
import keyboard.adjustForKeyboard
import keyboard.showKeyboard
import kotlin.properties.Delegates
import repository.CurrentDriverStatusRepository
import repository.CurrentOrderRepository
import sound.SoundEvent
import strings.R
import tracking.DelayTextWatcher
import ui.errorMessage
import ui.setupNavigation
import ui.showMessage
import ui.updateTitle
import ui.viewBinding

class EditDelayActivity : BaseActivity() {

    @Inject
    lateinit var viewModelProvider: ViewModelProviderFactory<ArrivalTimeViewModel>

    @Inject
    lateinit var currentDriverStatusRepository: CurrentDriverStatusRepository

    @Inject
    lateinit var currentOrderRepository: CurrentOrderRepository

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var soundsControllerProvider: ViewModelProviderFactory<SoundsController>

    /**
     * Assigned once in onCreate; reading it before then throws IllegalStateException.
     */
    private var binding: ActivityEditDelayBinding by Delegates.notNull()

    // The view model instance is taken from the injected provider
    private val viewModel: ArrivalTimeViewModel by viewModels(
        factoryProducer = {
            object : ViewModelProvider.Factory {
                /**
                 * Ignores modelClass and extras and returns whatever the injected provider gives,
                 * so the unchecked cast holds only because this delegate always asks for
                 * ArrivalTimeViewModel.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    @Suppress("UNCHECKED_CAST")
                    return viewModelProvider.get() as T
                }
            }
        }
    )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null result ends setup here, so no observer, listener or toolbar is set up.
        binding = viewBinding(ActivityEditDelayBinding::inflate) ?: return

        val status = currentDriverStatusRepository.status.value
        // A null status and a false flag both choose the generic hint; the chosen label also
        // becomes the toolbar's base title.
        val delayLabel = if (status?.isDeliveryOrderStart == true) {
            getString(R.string.delay_hint_delivery)
        } else {
            getString(R.string.delay_hint)
        }
        binding.tilDelay.hint = delayLabel

        viewModel.delayValue().observe(this) {
            // Each emission overwrites what the user typed, and the cursor moves to the end so
            // further typing appends.
            binding.etDelay.setText(it.minutes().toString())
            binding.etDelay.setSelection(binding.etDelay.length())
        }

        binding.etDelay.requestFocus()
        binding.etDelay.showKeyboard()

        // Caps the input at seven characters, so a digits-only entry is at most 9999999, which
        // fits in the Int that onConfirmClick parses.
        binding.etDelay.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(7))
        // Goes through the button only while it is enabled, so a request already in flight is not
        // sent twice.
        binding.etDelay.setOnImeActionListener(EditorInfo.IME_ACTION_SEND) { if (binding.btnConfirm.isEnabled) binding.btnConfirm.performClick() }
        binding.etDelay.setOnKeyListener { v, keyCode, event -> handleKey(v, keyCode, event) }
        binding.etDelay.addTextChangedListener(DelayTextWatcher("cTimeActive", analytics))
        binding.btnConfirm.setOnClickListener { onConfirmClick(it) }

        viewModel.errors().observe(this) {
            // Any error ends the busy state set in onConfirmClick; a message appears only when
            // errorMessage maps the error to non-null text.
            showProgress(false)
            binding.btnConfirm.isEnabled = true

            errorMessage(it)?.let { message ->
                showMessage(message)
            }
        }

        viewModel.events().observe(this) { event ->
            when (event) {
                is ArrivalTimeViewModel.Event.Finish -> finish()
            }
        }

        binding.btnConfirm.adjustForKeyboard()
        setupToolbar(delayLabel)
    }

    private fun handleKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                // Only the key-down event clicks, so one press triggers once. Both down and up are
                // consumed, so the field never receives Enter itself.
                if (event.action == KeyEvent.ACTION_DOWN && binding.btnConfirm.isEnabled) {
                    binding.btnConfirm.performClick()
                }
                return true
            }
        }
        return false
    }

    private fun onConfirmClick(v: View?) {
        soundsControllerProvider.get().play(SoundEvent.Confirm)

        val orderId = currentOrderRepository.orderInfo.value?.orderId
        // An id of 0 is treated the same as having no current order.
        if (orderId == 0L || orderId == null) {
            showMessage(getString(R.string.error_no_order))
        } else {

            // Trimming makes whitespace-only input count as empty.
            val delayText = binding.etDelay.text.toString().trim()
            if (delayText.length == 0) {
                binding.etDelay.requestFocus()
                binding.etDelay.setSelection(binding.etDelay.length())
                showMessage(getString(R.string.error_delay_empty))
                return
            }

            // Re-enabled only by the errors observer; on success, the Finish event closes the
            // screen instead.
            binding.btnConfirm.isEnabled = false
            showProgress(true)

            analytics.trackEvent("sTimeActive")

            viewModel.confirmDelay(delayText.toInt())
        }
    }


    private fun setupToolbar(toolbarTitle: String) {
        val toolbar = findViewById<Toolbar>(core.R.id.toolbar)
        toolbar.setupNavigation("") {
            onBackPressed()
        }
        // With the label "Delay" and the title "5 min", the toolbar shows "Delay (5 min)"; an
        // empty title shows just "Delay".
        viewModel.title().observe(this) { title ->
            toolbar.updateTitle(if (title.isEmpty()) toolbarTitle else toolbarTitle + " (" + title + ")")
        }
    }


}
