package login

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quararo.login.country.CountryStore
import com.quararo.login.phone.enterphone.LoginState
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import model.Country
import phone.PhoneUseCase
import settings.BuildConfigValues

/**
 * The phone screen: the phone number (in the country picked, unless typed with its "+" code) is
 * sent for a code; a phone the server does not know, or asked again too soon, is the phone's error.
 */
class EnterPhoneViewModel(
    context: Context,
    private val repository: PhoneLoginRepository,
    private val phoneUseCase: PhoneUseCase,
) : ViewModel() {

    val loginState = LiveEvent<LoginState>()
    val phoneError = MutableLiveData<String?>()
    /** the form is shown at once (this build has no splash to wait for); true: offer the SIM's number */
    val loginFormShown = MutableLiveData<Boolean?>(true)
    val progress = MutableLiveData<Boolean>()
    val continueVisibility = MutableLiveData(false)
    val error = MutableLiveData<Exception>()
    private val countries = CountryStore(context)

    /** the country picked (PickCountryActivity), now and each time it changes */
    val country: Flow<Country?> = callbackFlow {
        trySend(countries.selected)
        val listening = countries.listen { trySend(it) }
        awaitClose { listening.close() }
    }

    private var formShown = false

    fun setContinueEnabled(enabled: Boolean) {
        continueVisibility.value = enabled
    }

    fun onContinue(phone: String) {
        val number = if (phone.startsWith("+")) phone else (countries.selected?.dialCode ?: "+") + phone.trimStart('0')
        phoneError.value = null
        progress.value = true
        viewModelScope.launch {
            try {
                val result = repository.sendCode(number)
                phoneUseCase(number)
                loginState.post(LoginState.Confirmation(result))
            } catch (e: PhoneLoginRepository.RefusedException) {
                phoneError.value = e.text
            } catch (e: Exception) {
                error.value = e
            } finally {
                progress.value = false
            }
        }
    }

    /** log in with a callsign instead */
    fun onNext() {
        loginState.post(LoginState.Loading)
    }

    /** the registration page */
    fun onHelp() {
        BuildConfigValues.registrationUrl?.let { loginState.post(LoginState.Url(it)) }
    }

    fun onPolicyLinkClick(url: String) {
        loginState.post(LoginState.Url(url))
    }

    fun isLoginFormShown() = formShown

    fun setLoginFormVisible(visible: Boolean) {
        formShown = visible
    }

    /** the number the driver logged in with last time */
    suspend fun getPhoneNumber(): String? = phoneUseCase.get()
}
