/*
 * Hosts the phone login flow as a navigation host whose fragments call back into this activity,
 * driven by a LoginViewModel. The view model's error, event and progress streams control the
 * screen. Each event picks one branch: return to the callsign fragment, open a URL, show
 * organizations, finish login with a code, or move to the next screen. The login-code branch
 * stores credentials and session data through injected use cases, then either succeeds or is
 * rejected according to the session settings. viewModelFactory must be set before viewModel is
 * first read, because the lazy factory calls it.
 */
package com.quararo.login.phone

import analytics.EventParams
import analytics.LoginAction
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.findNavController
import app.AppState
import base.BaseActivity
import base.ErrorMapper
import callsign.CallsignUseCase
import com.quararo.login.callsign.CallsignLoginActivity
import com.quararo.login.phone.selectorganization.SelectOrganizationFragment
import com.priravik.driver.data.DriverHelper
import com.priravik.driver.ui.activities.MainActivity
import com.priravik.screen.login_impl.LoginGraphDirections
import com.priravik.screen.login_impl.R
import com.priravik.screen.login_impl.databinding.ActivityPhoneLoginBinding
import dialog.AlertDialogBuilder
import kotlinx.coroutines.launch
import logincode.LoginCodeUseCase
import model.LoginResponse
import password.PasswordUseCase
import phone.PhoneUseCase
import session.SessionDataUseCase
import sessionfactory.SessionDataFactory
import timber.log.Timber
import ui.bindContentView
import ui.openInBrowser
import ui.showToast
import utils.createClientInfo
import utils.hideKeyboard
import javax.inject.Inject

class PhoneLoginActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: LoginViewModel.LoginViewModelFactory

    // The view model is built from the injected factory; creation extras are not used.
    private val viewModel: LoginViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                viewModelFactory.create(this@PhoneLoginActivity.createClientInfo()) as T
        }
    }

    @Inject
    lateinit var setCallsign: CallsignUseCase

    @Inject
    lateinit var setPassword: PasswordUseCase

    @Inject
    lateinit var setPhone: PhoneUseCase

    @Inject
    lateinit var setLoginCode: LoginCodeUseCase

    @Inject
    lateinit var setSessionData: SessionDataUseCase

    @Inject
    lateinit var sessionDataFactory: SessionDataFactory

    @Inject
    lateinit var userInfoAnalytics: LoginAction

    private lateinit var binding: ActivityPhoneLoginBinding

    private val errorMapper by lazy { ErrorMapper(this) }

    /**
     * When a session starts, the activity leaves for the main screen, regardless of which fragment
     * is showing.
     */
    override fun onSessionStart() {
        super.onSessionStart()

        openMainScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If inflation fails, onInflateFailed handles it and the method returns before any
        // observers are attached.
        binding = bindContentView(ActivityPhoneLoginBinding::inflate, false, false)
            ?: return onInflateFailed()

        observeViewModel()
    }

    /**
     * Back first pops the navigation stack inside the graph; the default behaviour runs only when
     * there was nothing left to pop.
     */
    override fun onBackPressed() {
        val isPopped = findNavController(R.id.nav_host_fragment).popBackStack()

        if (!isPopped) {
            defaultOnBackPressed()
        }
    }

    private fun observeViewModel() {
        viewModel.errors.observe(this, ::onError)
        viewModel.events.liveData.observe(this) { state ->
            when (state) {
                is LoginState.ShowCallsign -> showCallsignScreen()
                is LoginState.OpenUrl -> openUrl(state.url)
                is LoginState.ShowOrganizations -> showOrganizations(state.phone, state.data)
                is LoginState.LoginWithCode -> loginWithLoginCode(state.phone, state.data, state.loginCode)
                is LoginState.OpenNext -> openNextScreen()
            }
        }
        viewModel.progress.observe(this, ::showProgress)
        // This is called only after the error, event and progress observers are registered.
        viewModel.onScreenOpened()
    }

    /**
     * Progress is hidden on every error; when the mapper returns null, no dialog is shown and only
     * the spinner is cleared.
     */
    fun onError(e: Exception) {
        viewModel.setProgressVisible(false)

        val message = errorMapper.mapToMessage(e)

        if (message != null) {
            showError(message)
        }
    }

    /**
     * This runs in lifecycleScope, so the work stops if the activity is destroyed. The password is
     * cleared with null, while the phone and login code are stored. Login is marked completed
     * before isLoginAllowed is checked, so AppState.isLoginCompleted is true even when the result
     * is rejected.
     */
    private fun loginWithLoginCode(phone: String, data: LoginResponse, loginCode: String) {
        lifecycleScope.launch {
            val sessionSettings = data.sessionSettings
            setCallsign(data.callsign)
            setPassword(null)
            setPhone(phone)
            setLoginCode(loginCode)

            setSessionData(sessionDataFactory.create(sessionSettings))
            // The same sessionSettings are kept both as session data and in appSettings.
            DriverHelper.saveSessionSettings(appSettings, sessionSettings)

            userInfoAnalytics.track()
            AppState.isLoginCompleted = true
            showProgress(false)

            if (sessionSettings.isLoginAllowed) {
                onLoginSuccess()
            } else {
                onLoginRejected()
            }
        }
    }

    private fun showCallsignScreen() {
        // Passing inclusive false pops back to callsign_fragment and leaves it on top of the
        // stack.
        findNavController(R.id.nav_host_fragment).popBackStack(R.id.callsign_fragment, false)
    }

    private fun openMainScreen() {
        Timber.tag("TAG").d("PhoneLoginActivity.openMainScreen")
        // intent!! throws if there is no intent. finish runs only when the start succeeded, so a
        // failed start leaves this screen open.
        if (startActivitySafely(MainActivity.createIntent(this, intent!!))) {
            finish()
        }
    }

    fun openCallsignLogin(
        isRefreshTokenRequired: Boolean,
        isRefreshProfileRequired: Boolean
    ) {
        CallsignLoginActivity.start2(
            this,
            intent,
            isRefreshTokenRequired,
            isRefreshProfileRequired
        )
    }

    fun openUrl(url: String) {
        // A blank URL such as "  " returns without doing anything; the parsed Uri is used only to
        // decide whether to continue.
        url.takeIf { !it.isBlank() }?.let { Uri.parse(it) } ?: return

        // The lambda runs only when the browser cannot be opened, and it shows an error toast.
        openInBrowser(url) {
            showToast(getString(common.R.string.error_open_url))
        }
    }

    private fun openNextScreen() {
        nextScreenNavigator.get().open(this, false)
        finish()
    }

    private fun showError(error: String) {
        AlertDialogBuilder
            .Builder(this)
            .setTitle(common.R.string.error_title)
            .setMessage(error)
            .setEvent("wError", EventParams.of("name", PhoneLoginActivity::class.java.simpleName))
            .show(dialogController)
    }

    fun showProgress(isProgress: Boolean) {
        if (isProgress) {
            binding.progress.show()

            // The keyboard is hidden only while showing progress, and only if some view has focus.
            currentFocus?.let {
                it.hideKeyboard(true)
            }
        } else {
            binding.progress.hide()
        }
    }

    private fun showOrganizations(phone: String, data: LoginResponse) {
        // ShowOrganizations needs a non-null organizations list; a null list throws here. The list
        // is handed to the fragment's companion before navigating, so it is in place when the
        // fragment opens.
        val organizations = data.organizations!!
        SelectOrganizationFragment.Companion(null).setOrganizations(organizations)
        findNavController(R.id.nav_host_fragment).navigate(LoginGraphDirections.actionSelectOrganization(phone))
    }

    /**
     * Fragments call this entry point; code and password default to null when only a phone is
     * given.
     */
    fun loginWithPhone(
        phone: String,
        code: String? = null,
        password: String? = null
    ) {
        viewModel.login(phone, code, password)
    }
}
