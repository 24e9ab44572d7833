package login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.driver.R
import com.priravik.driver.feature.login.CodeInput
import com.priravik.driver.feature.login.EnterCodeFormError
import com.quararo.login.phone.entercode.EnterCodeAction
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The code screen: a code of CODE_LENGTH digits is checked with the server (a wrong or expired one
 * is the form's error), and once accepted the login goes on with it; a new code may be asked for
 * when the resend timer is over.
 */
class EnterCodeViewModel(private val repository: PhoneLoginRepository) : ViewModel() {

    /** the time left until a new code may be asked for (ms); null: it may */
    val resendTimer = MutableLiveData<Long?>()
    val formError = MutableLiveData<EnterCodeFormError?>()
    val progress = MutableLiveData<Boolean>()
    val actions = LiveEvent<EnterCodeAction>()
    val errors = MutableLiveData<Exception>()

    private var source = CodeInput.Source.MANUAL
    private var endTime = 0L
    private var timer: Job? = null
    private var check: Job? = null

    fun setCodeSource(source: CodeInput.Source) {
        this.source = source
    }

    /** A full code is checked at once (the one filled from the SMS too); a shorter one clears the error. */
    fun onCodeChanged(phone: String, code: String) {
        formError.value = null
        if (code.length == CODE_LENGTH)
            onCodeSubmit(phone, code)
    }

    fun onCodeSubmit(phone: String, code: String) {
        if (code.length != CODE_LENGTH) {
            formError.value = EnterCodeFormError(null, R.string.login_code_incomplete, true)
            return
        }
        if (check?.isActive == true)
            return
        progress.value = true
        check = viewModelScope.launch {
            try {
                repository.checkCode(phone, code)
                actions.post(EnterCodeAction.Confirmed(phone, code))
            } catch (e: PhoneLoginRepository.RefusedException) {
                progress.value = false
                formError.value = EnterCodeFormError(e.text, R.string.login_code_wrong, source == CodeInput.Source.MANUAL)
            } catch (e: Exception) {
                progress.value = false
                errors.value = e
            }
        }
    }

    fun resendCode(phone: String) {
        progress.value = true
        viewModelScope.launch {
            try {
                val result = repository.sendCode(phone)
                progress.value = false
                actions.post(EnterCodeAction.CodeSent(phone, result.resendLimit))
            } catch (e: Exception) {
                progress.value = false
                errors.value = e
            }
        }
    }

    /** Counts down to endTime (ms since the epoch), once a second. */
    fun startResendTimer(endTime: Long) {
        this.endTime = endTime
        timer?.cancel()
        timer = viewModelScope.launch {
            while (true) {
                val left = this@EnterCodeViewModel.endTime - System.currentTimeMillis()
                if (left <= 0)
                    break
                resendTimer.value = left
                delay(minOf(left, 1000L))
            }
            resendTimer.value = null
        }
    }

    /** Shows the time left now (the screen comes back). */
    fun updateResendTimer() {
        val left = endTime - System.currentTimeMillis()
        resendTimer.value = if (left > 0) left else null
    }

    companion object {
        const val CODE_LENGTH = 6
    }
}
