package com.quararo.login.phone

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import login.LiveEvent
import login.PhoneLoginRepository
import model.LoginResponse
import model.Organizations
import utils.ClientInfo

/**
 * The phone login's host: logs in with the phone and its confirmed code; where the phone belongs
 * to drivers of several organizations, the organizations are shown and the login is repeated with
 * the one picked.
 */
class LoginViewModel(private val repository: PhoneLoginRepository, private val clientInfo: ClientInfo) : ViewModel() {

    class LoginViewModelFactory(private val repository: PhoneLoginRepository) {
        fun create(clientInfo: ClientInfo) = LoginViewModel(repository, clientInfo)
    }

    val errors = MutableLiveData<Exception>()
    val events = LiveEvent<LoginState>()
    val progress = MutableLiveData(false)

    /** the code and password the phone was last confirmed with (the organization's login repeats them) */
    private var code: String? = null
    private var password: String? = null

    fun onScreenOpened() {
        progress.value = false
    }

    fun setProgressVisible(visible: Boolean) {
        progress.value = visible
    }

    fun login(phone: String, code: String?, password: String?) {
        this.code = code
        this.password = password
        login(phone, null)
    }

    /** The driver picked an organization; sessionId is the login's phone. */
    fun onOrganizationSelected(sessionId: String, item: Organizations.Item) {
        login(sessionId, item.id)
    }

    private fun login(phone: String, organization: String?) {
        progress.value = true
        viewModelScope.launch {
            try {
                val reply = repository.login(phone, code, password, organization, clientInfo)
                onLoggedIn(phone, reply)
            } catch (e: Exception) {
                errors.value = e
            }
        }
    }

    private fun onLoggedIn(phone: String, reply: LoginResponse) {
        if (reply.callsign.isEmpty() && !reply.organizations.isNullOrEmpty()) {
            progress.value = false
            events.post(LoginState.ShowOrganizations(phone, reply))
        } else {
            events.post(LoginState.LoginWithCode(phone, reply, code ?: ""))
        }
    }
}
