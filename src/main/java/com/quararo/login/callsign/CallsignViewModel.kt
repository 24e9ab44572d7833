package com.quararo.login.callsign

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import auth.LoginAction
import com.priravik.driver.R
import com.quararo.login.country.CountryStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import model.Country
import model.TermsLinks
import nfc.NfcState
import livedata.SingleLiveEvent

/**
 * The callsign login (CallsignLoginActivity): the callsign (the screen's "phone" field) and the
 * password, sent by onSubmitClick when both are given (an empty one shows its error line instead).
 * A login goes on as loginSuccessEvent; a refusal, the server's message, comes as errors
 * (errors.ServerException), as do a lost connection (IOException) and an unreadable reply.
 * The links: the terms of use (in the terms text) and the privacy policy (legal) open as
 * openUrlEvent; the switch to the phone login (the secondary button) opens it when the screen's
 * intent allows it ("phone_login_enabled", allowed when absent), else says it is not offered.
 *
 * The dialogs of the newer server's code login (optionsEvent, phoneDialogEvent) and the card
 * reading (nfcState) have no counterpart in the dispatch server: nothing here asks for them, and
 * NFC stays off. Retry and AnotherNumber, if chosen, log in again or ask for another callsign.
 */
class CallsignViewModel(
    private val application: Application,
    private val repository: CallsignRepository,
    private val countries: CountryStore,
    private val links: LoginLinks,
    handle: SavedStateHandle
) : ViewModel() {

    data class State(
        val country: Country?,
        val isImageVisible: Boolean,
        val phone: String,
        val isPhoneErrorVisible: Boolean,
        val password: String,
        val isPasswordErrorVisible: Boolean,
        val isFormShown: Boolean,
        val isNewUser: Boolean,
        val isPasswordMode: Boolean,
        val isLoading: Boolean,
        val termsLinks: TermsLinks
    )

    class Factory(
        private val application: Application,
        private val repository: CallsignRepository,
        private val countries: CountryStore,
        private val links: LoginLinks
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
            CallsignViewModel(application, repository, countries, links, extras.createSavedStateHandle()) as T
    }

    private val phoneLoginEnabled: Boolean = handle.get<Boolean>("phone_login_enabled") ?: true

    private val _state = MutableLiveData(
        State(
            country = countries.selected,
            isImageVisible = true,
            phone = repository.savedCallsign ?: "",
            isPhoneErrorVisible = false,
            password = "",
            isPasswordErrorVisible = false,
            isFormShown = true,
            isNewUser = repository.savedCallsign == null,
            isPasswordMode = true,
            isLoading = false,
            termsLinks = links.terms()
        )
    )
    private val _errors = SingleLiveEvent<Exception>()
    private val _nfcState = MutableLiveData(NfcState(false))
    private val _hideKeyboardEvent = SingleLiveEvent<Unit>()
    private val _openUrlEvent = SingleLiveEvent<String>()
    private val _clearPhoneErrorEvent = SingleLiveEvent<Unit>()
    private val _clearPasswordErrorEvent = SingleLiveEvent<Unit>()
    private val _restartEvent = SingleLiveEvent<Unit>()
    private val _finishEvent = SingleLiveEvent<Unit>()
    private val _openPhoneLoginEvent = SingleLiveEvent<Unit>()
    private val _loginSuccessEvent = SingleLiveEvent<Unit>()
    private val _phoneDialogEvent = SingleLiveEvent<Unit>()
    private val _optionsEvent = SingleLiveEvent<Unit>()
    private val _toastEvent = SingleLiveEvent<String>()

    val state: LiveData<State> = _state
    val errors: LiveData<Exception> = _errors
    val nfcState: LiveData<NfcState> = _nfcState
    val hideKeyboardEvent: LiveData<Unit> = _hideKeyboardEvent
    val openUrlEvent: LiveData<String> = _openUrlEvent
    val clearPhoneErrorEvent: LiveData<Unit> = _clearPhoneErrorEvent
    val clearPasswordErrorEvent: LiveData<Unit> = _clearPasswordErrorEvent
    val restartEvent: LiveData<Unit> = _restartEvent
    val finishEvent: LiveData<Unit> = _finishEvent
    val openPhoneLoginEvent: LiveData<Unit> = _openPhoneLoginEvent
    val loginSuccessEvent: LiveData<Unit> = _loginSuccessEvent
    val phoneDialogEvent: LiveData<Unit> = _phoneDialogEvent
    val optionsEvent: LiveData<Unit> = _optionsEvent
    val toastEvent: LiveData<String> = _toastEvent

    /** the country picked on PickCountryActivity shows when the driver comes back */
    private val countryListener = countries.listen { country -> update { it.copy(country = country) } }

    private val current: State
        get() = _state.value!!

    private fun update(change: (State) -> State) {
        _state.value = change(current)
    }

    fun onPhoneChanged(phone: String) {
        if (phone == current.phone)
            return
        if (current.isPhoneErrorVisible)
            _clearPhoneErrorEvent.setValue(Unit)
        update { it.copy(phone = phone, isPhoneErrorVisible = false) }
    }

    fun onPasswordChanged(password: String) {
        if (password == current.password)
            return
        if (current.isPasswordErrorVisible)
            _clearPasswordErrorEvent.setValue(Unit)
        update { it.copy(password = password, isPasswordErrorVisible = false) }
    }

    fun onSubmitClick() {
        val state = current
        if (state.isLoading)
            return
        val callsign = state.phone.trim()
        val password = state.password.trim()
        if (callsign.isEmpty() || password.isEmpty()) {
            update { it.copy(isPhoneErrorVisible = callsign.isEmpty(), isPasswordErrorVisible = password.isEmpty()) }
            return
        }
        _hideKeyboardEvent.setValue(Unit)
        update { it.copy(isLoading = true, isImageVisible = false) }
        viewModelScope.launch {
            try {
                repository.login(callsign, password)
                update { it.copy(isLoading = false, isImageVisible = true, isNewUser = false) }
                _loginSuccessEvent.setValue(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                update { it.copy(isLoading = false, isImageVisible = true) }
                _errors.setValue(e)
            }
        }
    }

    /** the legal line: the privacy policy */
    fun onLegalClick() {
        _openUrlEvent.setValue(current.termsLinks.privacyUrl)
    }

    /** the switch to the phone login */
    fun onSecondaryClick() {
        if (phoneLoginEnabled)
            _openPhoneLoginEvent.setValue(Unit)
        else
            _toastEvent.setValue(application.getString(R.string.phone_login_not_offered))
    }

    fun onBackPressed() {
        _finishEvent.setValue(Unit)
    }

    fun onLoginActionSelected(action: LoginAction) {
        when (action) {
            LoginAction.Retry -> onSubmitClick()
            LoginAction.AnotherNumber -> _phoneDialogEvent.setValue(Unit)
        }
    }

    /** another callsign typed in the phone dialog: logged in with */
    fun onDialogPhoneSubmitted(phone: String) {
        onPhoneChanged(phone)
        onSubmitClick()
    }

    override fun onCleared() {
        countryListener.close()
    }

    companion object {
        /** The screen's view model, made by the factory on first use and kept across recreation. */
        @JvmStatic
        fun provide(activity: ComponentActivity, factory: Factory): Lazy<CallsignViewModel> =
            ViewModelLazy(CallsignViewModel::class, { activity.viewModelStore }, { factory },
                { activity.defaultViewModelCreationExtras })
    }
}
