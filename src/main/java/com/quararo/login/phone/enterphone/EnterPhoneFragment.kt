/*
 * Runs the phone-number login screen, where the user picks a country, types a number, can open the
 * policy link and then continues. onViewCreated wires the views and subscribes to the view model's
 * LiveData and country flow. onViewStateRestored attaches the text listeners once the restored
 * text is already in place. A non-null loginFormShown value reveals the form, either at once or
 * with a transition, and then fills the number from the view model or asks for a phone hint. Login
 * state changes either navigate to confirmation or are handed to the hosting PhoneLoginActivity.
 */
package com.quararo.login.phone.enterphone

import analytics.Analytics
import auth.SendCodeResult
import base.BaseFragment
import config.ConfigurationApk
import databinding.FragmentEnterPhoneBinding
import di.ApplicationHolderProvider
import flags.getCountryIcon
import flows.launchInLifecycle
import inputs.markAsWrong
import insets.doOnApplyWindowInsets
import login.EnterPhoneViewModel
import login.PhoneNumberHelper
import model.Country
import models.TimeoutDuration
import policy.LoginAction
import settings.BuildConfigValues
import sim.SimManager
import usecase.LoginServerTimeSetter
import viewbinding.viewBinding
import views.hide
import com.quararo.login.country.PickCountryActivity
import com.quararo.login.phone.PhoneLoginActivity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.Navigation
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import androidx.core.view.WindowInsetsCompat
import timber.log.Timber

/**
 * Must be hosted by PhoneLoginActivity and needs its injected fields set before any view callback
 * runs, since every init method reads them.
 */
class EnterPhoneFragment : BaseFragment(R.layout.fragment_enter_phone) {
    @Inject lateinit var simManager: SimManager
    @Inject lateinit var analytics: Analytics
    @Inject lateinit var policyLinkFormatter: LoginAction
    @Inject lateinit var configurationApk: ConfigurationApk
    @Inject lateinit var setLoginServerTime: LoginServerTimeSetter
    @Inject lateinit var viewModelProvider: ApplicationHolderProvider<EnterPhoneViewModel>

    /**
     * The factory ignores modelClass and extras and returns whatever viewModelProvider.get()
     * yields, with an unchecked cast. viewModels keeps the result in the fragment's
     * ViewModelStore, so get() is only asked again for a new store.
     */
    private val viewModel by viewModels<EnterPhoneViewModel> {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelProvider.get() as T
            }
        }
    }

    /**
     * Built from requireView(), so it may only be read while the fragment has a view; reading it
     * before onViewCreated or after the view is gone throws.
     */
    private val binding by viewBinding { FragmentEnterPhoneBinding.bind(requireView()) }

    /**
     * The cast throws ClassCastException if the fragment is placed in any other activity.
     */
    private val phoneLoginActivity: PhoneLoginActivity
        get() = requireActivity() as PhoneLoginActivity

    private val phoneText: String
        get() = binding.ietPhone.rawText

    /**
     * Lazy, so simManager is already injected when the helper is first built; the same helper both
     * requests the hint and later parses the result.
     */
    private val phoneNumberHelper by lazy {
        PhoneNumberHelper(this, simManager)
    }

    /**
     * Hides the phone number error.
     */
    private fun hidePhoneError() {
        binding.tvPhoneError.isVisible = false
    }

    /**
     * Hides the logo immediately (without animation) if it should be hidden.
     */
    private fun hideLogoIfNeeded() {
        val showLogo = configurationApk.branding().isLogoVisible()
        if (!showLogo) {
            binding.ivLogo.hide()
        }
    }

    /**
     * Reports the first phone input to analytics and keeps the "next" button state in sync
     * with the entered phone number.
     */
    private fun initPhoneInput() {
        // Captured once when the listeners are attached, so it holds the restored text rather than
        // anything the user types later.
        val prev = binding.ietPhone.rawText

        binding.ietPhone.addTextChangedListener(object : TextWatcher {
            var first = true

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(chars: CharSequence?, start: Int, before: Int, count: Int) {
                // If the user has entered a number then we save this action for analytics.
                if (first && count == 1 && prev.indexOf(binding.ietPhone.rawText) != 0) {
                    first = false

                    analytics.trackPhoneInputStarted()
                }
            }
        })

        // Runs on every change and recomputes validity from the current input, so the view model's
        // enabled state always follows the latest text.
        binding.ietPhone.setTextChangedListener {
            viewModel.setContinueEnabled(binding.ietPhone.isValidPhone())
        }
    }

    /**
     * Loads the privacy policy text and makes its link clickable.
     */
    private fun initPolicyLink() {
        // Tied to the view lifecycle, so the suspend text load is cancelled if the view is
        // destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            val text = getPolicyText()
            val spannable = SpannableStringBuilder(text)

            // Only the first URLSpan is replaced, and it keeps the same range and flags. Text
            // without a link is shown as parsed.
            spannable.getSpans(0, text.length, URLSpan::class.java)?.firstOrNull()?.let { urlSpan ->
                spannable.setSpan(
                    PolicyLinkSpan(this@EnterPhoneFragment, urlSpan),
                    spannable.getSpanStart(urlSpan),
                    spannable.getSpanEnd(urlSpan),
                    spannable.getSpanFlags(urlSpan)
                )

                // Removing the original URLSpan stops it from opening the URL itself, so a tap
                // reaches only PolicyLinkSpan.
                spannable.removeSpan(urlSpan)
            }

            binding.tvPolicy.text = spannable
            // Without LinkMovementMethod a TextView does not pass taps to ClickableSpans.
            binding.tvPolicy.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Initializes the enter phone screen's view model.
     */
    private fun initViewModel() {
        viewModel.loginState.liveData.observe(viewLifecycleOwner) {
            when (it) {
                is LoginState.Confirmation -> openConfirmation(it.code)
                is LoginState.Loading -> phoneLoginActivity.openCallsignLogin(
                    isRefreshTokenRequired = false,
                    isRefreshProfileRequired = true
                )
                is LoginState.Url -> phoneLoginActivity.openUrl(it.extra)
                is LoginState.Error -> phoneLoginActivity.onError(it.exception)
            }
        }

        viewModel.phoneError.observe(viewLifecycleOwner) { error ->
            showPhoneErrorMessage(error)
        }

        viewModel.loginFormShown.observe(viewLifecycleOwner) { immediate ->
            Timber.tag("TAG").d("EnterPhoneFragment.loginFormShownData.observe: $immediate")
            // A null value is skipped, so the form stays hidden until a real true or false
            // arrives.
            showLoginForm(immediate ?: return@observe)
        }

        viewModel.progress.observe(viewLifecycleOwner, phoneLoginActivity::showProgress)

        viewModel.continueVisibility.observe(viewLifecycleOwner, this::showOrHideContinueButton)

        viewModel.error.observe(viewLifecycleOwner, phoneLoginActivity::onError)

        // Each emission re-runs setupCountry, which resets the icon, the label and both click
        // listeners.
        launchInLifecycle {
            launch {
                viewModel.country.collect(::setupCountry)
            }
        }
    }

    /**
     * Initialize views.
     */
    private fun initViews() {
        binding.ivSplash.isVisible = configurationApk.isSplashEnabled()

        hideLogoIfNeeded()

        binding.bContinue.setOnClickListener { onContinueClick() }
        binding.bNext.setOnClickListener { onNextClick() }
        // Margins go on the root view. The login form container gets the status bar's top inset
        // added to its top padding, but only if the form is already visible when insets are
        // dispatched.
        binding.root.doOnApplyWindowInsets { v, windowInsets, padding, margins ->
            v.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                leftMargin = margins.left
                topMargin = margins.top
                rightMargin = margins.right
                bottomMargin = margins.bottom
            }

            if (binding.groupLoginForm.isVisible) {
                binding.loginFormContainer.setPadding(
                    padding.left,
                    padding.top + windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                    padding.right,
                    padding.bottom
                )
            }
        }

        binding.bRegistration.setOnClickListener { onHelpClick() }
    }

    /**
     * "Next" button has been clicked.
     */
    private fun onContinueClick() {
        viewModel.onContinue(phoneText)
    }

    /**
     * Receiving SMS code button has been clicked.
     */
    private fun onNextClick() {
        viewModel.onNext()
    }

    /**
     * Registration button has been clicked.
     */
    private fun onHelpClick() {
        viewModel.onHelp()
    }

    /**
     * The server's seconds value is stored before navigating, e.g. timeoutSeconds 60 becomes
     * TimeoutDuration(60, SECONDS). The current input text, sid and resendLimit go to the
     * confirmation screen as arguments.
     */
    private fun openConfirmation(data: SendCodeResult) {
        val timeout = TimeoutDuration(data.timeoutSeconds, TimeUnit.SECONDS)
        setLoginServerTime(timeout)
        Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(
            EnterPhoneFragmentDirections.actionEnterPhoneToConfirm(
                phoneText,
                data.sid,
                data.resendLimit
            )
        )
    }

    /**
     * Sets the phone text to the phone input.
     */
    private fun setPhoneText(text: String) {
        with(binding.ietPhone) {
            rawText = text
            // Puts the cursor after the last character, e.g. at position 10 for a 10-character
            // number.
            setSelection(text.length)
        }
    }

    /**
     * A null country shows the default label string, and the null is passed on to getCountryIcon.
     */
    private fun setupCountry(country: Country?) {
        binding.ilCountry.apply {
            startIconDrawable = getCountryIcon(requireContext(), country)
            setEndIconOnClickListener {
                onCountryIconClick()
            }
        }

        binding.tvCountry.apply {
            text = country?.name ?: getString(R.string.login_country_default)

            setOnClickListener {
                openCountryPicker()
            }
        }
    }

    private fun onCountryIconClick() {
        // Reuses the label's click so that the end icon and the label both open the picker.
        binding.tvCountry.performClick()
    }

    private fun openCountryPicker() {
        PickCountryActivity.start(requireActivity())
    }

    /**
     * Shows the error.
     */
    private fun showPhoneError(error: String): Unit = binding.tvPhoneError.run {
        // A blank message such as "" or "  " falls back to the generic phone error string.
        text = error.takeIf { it.isNotBlank() } ?: getString(R.string.login_phone_error)

        isVisible = true

        binding.ilPhone.markAsWrong()
    }

    /**
     * Show login form immediately.
     */
    private fun showLoginFormVisible(): Unit = binding.run {
        groupLoginForm.isVisible = true

        // The registration button is shown only when a registration URL is configured
        if (!BuildConfigValues.registrationUrl.isNullOrBlank()) {
            bRegistration.isVisible = true
        }
    }

    /**
     * Show login form.
     *
     * @param immediate `true` to request the phone number hint when no phone number is known
     */
    private fun showLoginForm(immediate: Boolean) {
        // Runs on every show, so each call starts a new coroutine that resets the policy text.
        initPolicyLink()

        // When the form was already shown, the shadow appears at full alpha with no animation, and
        // the number is not filled again.
        if (viewModel.isLoginFormShown()) {
            binding.ivShadow.apply {
                if (configurationApk.isSplashEnabled()) {
                    visibility = View.VISIBLE
                    alpha = 1f
                }
            }

            showLoginFormVisible()
        } else {
            showLoginFormWithAnimation(immediate)
        }
    }

    /**
     * Shows the login form with an animation.
     */
    private fun showLoginFormWithAnimation(immediate: Boolean) {
        // Sequential ordering runs the bounds change first and then the fade, each lasting 200 ms.
        val transition = TransitionSet()
            .setDuration(200)
            .setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
            .addTransition(ChangeBounds())
            .addTransition(Fade(Fade.IN))

        // The shadow fades in only when splash is enabled and the shadow is not already visible,
        // so it is not animated twice.
        if (configurationApk.isSplashEnabled() && binding.ivShadow.visibility != View.VISIBLE) {
            binding.ivShadow.apply {
                visibility = View.VISIBLE
                animate().alpha(1f).setDuration(200).start()
            }
        }

        // Must run before the visibility change so the transition can capture the starting layout.
        TransitionManager.beginDelayedTransition(binding.loginFormContainer, transition)
        showLoginFormVisible()

        // We must wait the view to measure sizes before we can
        // fill the phone number
        binding.loginFormContainer.post {
            runShowLoginForm(immediate)
        }
    }

    private fun runShowLoginForm(immediate: Boolean) {
        // The posted runnable may run after the view is gone, and viewLifecycleOwner would throw
        // then, so it returns early.
        view ?: return

        viewLifecycleOwner.lifecycleScope.launch {
            fillPhoneNumber(immediate)

            // The view model is told the form is visible only after the number has been filled or
            // a hint requested.
            viewModel.setLoginFormVisible(true)
        }
    }

    /**
     * Sets the "next" button enabled or not.
     */
    private fun showOrHideContinueButton(isEnabled: Boolean) {
        binding.bContinue.isEnabled = isEnabled
    }

    /**
     * Updated phone error.
     */
    private fun showPhoneErrorMessage(error: String?) {
        if (error != null) {
            showPhoneError(error)
        } else {
            hidePhoneError()
        }
    }

    /**
     * Fills the phone number input, or requests a phone number hint if none is known.
     */
    private suspend fun fillPhoneNumber(immediate: Boolean) {
        // A known number is filled in; a hint is requested only when none is known and immediate
        // is true.
        viewModel.getPhoneNumber()?.let { setPhoneText(it) } ?: run {
            phoneNumberHelper.takeIf { immediate }?.requestPhoneHint()
        }
    }

    /**
     * The formatted link is inserted into the policy string and parsed as HTML, which turns the
     * anchor into the URLSpan that initPolicyLink replaces.
     */
    private suspend fun getPolicyText(): Spanned {
        return HtmlCompat.fromHtml(
            getString(
                R.string.login_policy_text, policyLinkFormatter.format(requireContext(), R.string.login_policy_link)
            ),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }

    /**
     * Attaching the listeners after restoration keeps the restored text from counting as user
     * input.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        initPhoneInput()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and click listeners are set up before the observers that update them are
        // registered.
        initViews()
        initViewModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The helper returns a number only for a result it recognises; a null leaves the input
        // unchanged.
        phoneNumberHelper.handleActivityResult(requestCode, resultCode, data)?.let {
            setPhoneText(it)
        }
    }

    companion object {
    }

    /**
     * Forwards taps to the view model's onPolicyLinkClick with the original span's URL instead of
     * opening it directly.
     */
    private class PolicyLinkSpan(
        private val fragment: EnterPhoneFragment,
        private val span: URLSpan,
    ) : ClickableSpan() {
        override fun onClick(view: View) {
            fragment.viewModel.onPolicyLinkClick(span.url)
        }
    }
}
