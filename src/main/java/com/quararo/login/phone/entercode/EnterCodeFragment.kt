/*
 * Runs the screen where the user enters the SMS code: it shows which phone the code went to,
 * passes typed, submitted or auto-read codes to EnterCodeViewModel, and renders that model's
 * resend countdown, form errors and actions. The view model comes from an injected provider, and
 * confirmed codes, progress and errors are handed to the host activity, which is cast to
 * PhoneLoginActivity, so the fragment works only inside that activity. The resend timer starts
 * from the arguments on a fresh creation and again after each CodeSent action. Text listeners are
 * attached in onViewStateRestored, after the views have restored their own text, so restored text
 * never reaches them.
 */
package com.quararo.login.phone.entercode

import javax.inject.Provider
import analytics.Analytics
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.text.BidiFormatter
import androidx.core.text.HtmlCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseFragment
import viewbinding.viewBinding
import androidx.core.view.WindowInsetsCompat
import com.quararo.login.phone.PhoneLoginActivity
import com.priravik.driver.feature.login.CodeInput
import com.priravik.driver.feature.login.EnterCodeFormError
import com.priravik.screen.login_impl.R
import com.priravik.screen.login_impl.databinding.FragmentEnterCodeBinding
import config.ConfigurationApk
import formatting.PhoneFormatter
import insets.applyInsetsListener
import keyboard.setOnEditorActions
import locale.Language
import login.EnterCodeViewModel
import login.SmsCodeRetriever
import textinput.TextInputHelper
import tracking.AnalyticsTextWatcher
import views.hide
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

class EnterCodeFragment : BaseFragment(R.layout.fragment_enter_code) {

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var configurationApk: ConfigurationApk

    @Inject
    lateinit var viewModelProvider: Provider<EnterCodeViewModel>

    // The factory ignores the creation extras and takes the instance from the injected provider
    private val viewModel: EnterCodeViewModel by viewModels {
        object : ViewModelProvider.Factory {
            /**
             * The cast is unchecked and holds only because this factory is used for
             * EnterCodeViewModel alone.
             */
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                viewModelProvider.get() as T
        }
    }

    private val binding by viewBinding { FragmentEnterCodeBinding.bind(requireView()) }

    /**
     * requireArguments throws when no arguments were set, so the first access must come after they
     * are attached.
     */
    private val args by lazy { EnterCodeArgs.fromBundle(requireArguments()) }

    private val phone: String by lazy { args.phone }

    /**
     * The retriever is built lazily, on its first start in onViewCreated, because it needs the
     * attached activity; it is stopped in onDestroyView, so it runs only while a view exists.
     */
    private val smsRetriever by lazy {
        SmsCodeRetriever(requireActivity() as PhoneLoginActivity, ::onSmsCodeRetrieved)
    }

    /**
     * The value is formatted as minutes and seconds in UTC, so the device time zone adds no
     * offset: 95000 ms becomes "01:35".
     */
    private val dateFormat by lazy {
        SimpleDateFormat("mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }
    private var isFirstCreate = true
    /**
     * Set only while onSmsCodeRetrieved writes the code, so the text listener does not mark an
     * auto-filled code as MANUAL.
     */
    private var isAutoFilling = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null saved state means a fresh creation; after recreation the view model's running
        // timer is left untouched.
        isFirstCreate = savedInstanceState == null
        if (isFirstCreate) {
            viewModel.startResendTimer(args.resendEndTime)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isFirstCreate = false
        smsRetriever.stop()
        // isRemoving is true when the fragment is being taken off, not when its view is destroyed
        // for a configuration change.
        if (isRemoving) {
            viewModel.updateResendTimer()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
        smsRetriever.start()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        setupListeners()
    }

    private fun setupViews() = with(binding) {
        // The splash and its shadow follow the same configuration flag.
        ivSplash.visibility = if (configurationApk.isSplashEnabled) View.VISIBLE else View.GONE
        ivShadow.visibility = if (configurationApk.isSplashEnabled) View.VISIBLE else View.GONE

        hideLogoIfNeeded()

        btnResend.setOnClickListener { viewModel.resendCode(phone) }

        ghostButton.setOnClickListener {
            requireActivity().onBackPressed()
        }

        // Insets are added to the initial padding, not the current one, so repeated dispatches do
        // not stack: a top of 16 with a 24 status bar gives 40 each time.
        clContent.applyInsetsListener { view, insets, initPadding, _ ->
            view.setPadding(
                initPadding.left,
                initPadding.top + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                initPadding.right,
                initPadding.bottom + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            )
        }

        // A non-blank message from the arguments replaces the default text about the phone number.
        setPhoneText(args.message)
    }

    private fun hideLogoIfNeeded() {
        if (configurationApk.branding.showLogo.not()) {
            binding.ivLogo.hide()
        }
    }

    private fun setupListeners() {
        binding.ietCode.setTextChangedListener {
            // rawText is what goes to the view model; each change is reported, and the source
            // becomes MANUAL unless auto-fill is writing.
            val code = binding.ietCode.rawText
            if (!isAutoFilling) {
                viewModel.setCodeSource(CodeInput.Source.MANUAL)
            }
            viewModel.onCodeChanged(phone, code)
        }
        binding.ietCode.addTextChangedListener(AnalyticsTextWatcher("cAuthCode", analytics))
        // The keyboard's send action submits the current code directly.
        binding.ietCode.setOnEditorActions(EditorInfo.IME_ACTION_SEND) {
            val code = binding.ietCode.rawText
            viewModel.onCodeSubmit(phone, code)
        }
    }

    private fun observeViewModel() {
        viewModel.resendTimer.observe(viewLifecycleOwner, ::onResendTimerTick)
        viewModel.formError.observe(viewLifecycleOwner, ::showOrHideFormError)
        viewModel.progress.observe(viewLifecycleOwner, (requireActivity() as PhoneLoginActivity)::showProgress)
        viewModel.actions.liveData.observe(viewLifecycleOwner) { action ->
            when (action) {
                is EnterCodeAction.Confirmed -> (requireActivity() as PhoneLoginActivity)
                    .loginWithPhone(action.phone, action.code)
                is EnterCodeAction.CodeSent -> onCodeSent(action.phone, action.endTime)
            }
        }
        viewModel.errors.observe(viewLifecycleOwner, (requireActivity() as PhoneLoginActivity)::onError)
    }

    private fun hideCodeError() {
        binding.tvCodeError.visibility = View.GONE
    }

    private fun hideResendTimer() {
        binding.tvResendTimer.visibility = View.GONE
        binding.btnResend.isEnabled = true
    }

    private fun showOrHideFormError(error: EnterCodeFormError?) {
        if (error != null) showFormError(error) else hideCodeError()
    }

    private fun showFormError(error: EnterCodeFormError) {
        val errorMessage = error.getText(requireContext())
        binding.tvCodeError.text = errorMessage
        binding.tvCodeError.visibility = View.VISIBLE
        // The error text is always shown, but the field shakes only when the error asks for it.
        if (error.needShake) {
            TextInputHelper.shake(binding.tilCode)
        }
    }

    private fun onResendTimerTick(time: Long?) {
        if (time != null) showResendTimer(time) else hideResendTimer()
    }

    private fun showResendTimer(endTimeMs: Long) {
        // In RTL locales the time is wrapped so that the digits and colon keep their order inside
        // the right-to-left message.
        val formattedTime = if (Language.fromLocale(Locale.getDefault()).isRtl) {
            BidiFormatter.getInstance(Locale.getDefault()).unicodeWrap(dateFormat.format(Date(endTimeMs)))
        } else {
            dateFormat.format(Date(endTimeMs))
        }

        val timeMessage = getString(strings.R.string.resend_code_timer, formattedTime)

        // The button stays disabled while the countdown shows; a null tick calls hideResendTimer,
        // which enables it again.
        binding.btnResend.isEnabled = false
        binding.tvResendTimer.text = timeMessage
        binding.tvResendTimer.visibility = View.VISIBLE
    }

    private fun onCodeSent(phone: String, endTime: Long) {
        // After a resend the button is disabled at once, the timer restarts from the new end time,
        // the default phone text returns and the code field is cleared.
        binding.btnResend.isEnabled = false
        viewModel.startResendTimer(endTime)
        setPhoneText(null)
        binding.ietCode.setRawText("")
    }

    private fun onSmsCodeRetrieved(code: String) {
        // The source is set to AUTO before the write, and finally clears the flag even if the
        // write throws; the cursor is then moved to the end of the code.
        viewModel.setCodeSource(CodeInput.Source.AUTO)
        isAutoFilling = true
        try {
            binding.ietCode.setRawText(code)
        } finally {
            isAutoFilling = false
        }
        binding.ietCode.setSelection(code.length)
    }

    private fun setPhoneText(phone: String?) {
        // A null or blank argument falls back to the formatted phone from the arguments, read
        // through this.phone because the parameter shadows the property.
        if (!phone.isNullOrBlank()) {
            binding.tvPhone.text = HtmlCompat.fromHtml(phone, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            val linkPhone = if (Language.fromLocale(Locale.getDefault()).isRtl) {
                BidiFormatter.getInstance(Locale.getDefault()).unicodeWrap(PhoneFormatter.format(this.phone))
            } else {
                PhoneFormatter.format(this.phone)
            }
            binding.tvPhone.text = getString(strings.R.string.code_sent_to_phone, linkPhone)
        }
    }
}
