package com.priravik.screen.profile_impl

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.driver.domain.model.Email
import com.priravik.remote.dto.ChangePhoneResponse
import com.priravik.remote.dto.SimpleListItem
import errors.ServerException
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import navigation.ProfileScreen
import state.DriverState

/**
 * The driver's profile (DriverInfoActivity): its rows from the server, and what a tap on one does:
 * a phone is changed with the code sent to it, the e-mail changed, the car, taxpayer number and
 * rating open their screens, the text rows confirm or share the profile; a long press shares a row's
 * hint. After each change the profile is read again.
 */
class DriverInfoViewModel(private val repository: DriverInfoRepository) : ViewModel() {

    sealed class Dialog {
        object Confirm : Dialog()
        data class EditPhone(val item: SimpleListItem) : Dialog()
        data class ConfirmPhone(val response: ChangePhoneResponse) : Dialog()
        data class EditEmail(val email: Email) : Dialog()
    }

    /** An activity to start (the photo in a viewer). */
    data class LaunchEvent(val target: Intent)

    val errors: LiveData<Throwable> = SingleLiveEvent()
    val snackbarMessage: LiveData<String> = SingleLiveEvent()
    val alertMessage: LiveData<String> = SingleLiveEvent()
    val toastMessage: LiveData<String> = SingleLiveEvent()
    val resultCode: LiveData<Int> = MutableLiveData()
    val isLoading: LiveData<Boolean> = MutableLiveData(false)
    val closeEvent: LiveData<Unit> = SingleLiveEvent()
    val navigationEvent: LiveData<ProfileScreen> = SingleLiveEvent()
    val dialogEvent: LiveData<Dialog> = SingleLiveEvent()
    val shareText: LiveData<String> = SingleLiveEvent()
    val launchEvent: LiveData<LaunchEvent> = SingleLiveEvent()
    val items: LiveData<List<DriverInfoItem>> = MutableLiveData()

    /** the row type the intent asked to open, once the profile is there */
    private var pendingType: String? = null

    private fun <T> LiveData<T>.post(value: T) {
        (this as MutableLiveData<T>).value = value
    }

    private fun request(block: suspend () -> Unit) {
        viewModelScope.launch {
            isLoading.post(true)
            try {
                block()
            } catch (e: Exception) {
                errors.post(e)
            } finally {
                isLoading.post(false)
            }
        }
    }

    private suspend fun load() {
        val profile = repository.profile()
        DriverState.photo = profile.photo?.let { DriverState.Photo(it.source, it.preview, it.isValid) }
        val rows = profile.items.map {
            when (it.kind) {
                "photo" -> DriverInfoItem.Photo(it.toListItem())
                "text" -> DriverInfoItem.Text(it.toListItem())
                else -> DriverInfoItem.Detail(it.toListItem())
            }
        }
        items.post(rows)
        pendingType?.let { type ->
            pendingType = null
            rows.firstOrNull { it.listItem.type == type }?.let { onItemClick(it.listItem) }
        }
    }

    /** A fresh screen: the intent may name a row (extra "type") to open once the profile is read. */
    fun handleIntent(intent: Intent) {
        pendingType = intent.getStringExtra("type")
    }

    fun refresh() = request { load() }

    fun onItemClick(item: SimpleListItem) {
        when {
            item.type == "Driver_PhoneNumber" || item.type == "Driver_BankPhone" -> dialogEvent.post(Dialog.EditPhone(item))
            item.type == "Driver_Email" -> dialogEvent.post(Dialog.EditEmail(Email(item.subTitle.orEmpty())))
            item.type == "Driver_Car" -> navigationEvent.post(ProfileScreen.ChangeCar)
            item.type == "Driver_Inn" -> navigationEvent.post(ProfileScreen.ChangeInn)
            item.type == "Rating" -> navigationEvent.post(ProfileScreen.Rating)
            item.type == "Confirm" -> dialogEvent.post(Dialog.Confirm)
            item.type == "Share" -> shareText.post(items.value.orEmpty().filterIsInstance<DriverInfoItem.Detail>()
                .filter { !it.listItem.subTitle.isNullOrBlank() }
                .joinToString("\n") { it.listItem.title.orEmpty() + ": " + it.listItem.subTitle })
            item.type == "photo_review" -> DriverState.photo?.sourceUrl?.let {
                launchEvent.post(LaunchEvent(Intent(Intent.ACTION_VIEW, Uri.parse(it))))
            }
            item.isLogin -> snackbarMessage.post(item.title.orEmpty() + ": " + item.subTitle.orEmpty())
        }
    }

    /** A row with a hint: the hint is shared (a promo code's invitation). */
    fun onItemLongClick(item: SimpleListItem) {
        if (item.hint.isNotEmpty())
            shareText.post(item.hint)
    }

    /** A dialog was closed without a change: a row the intent named is not opened again. */
    fun onDialogCancel() {
        pendingType = null
    }

    fun changePhone(type: String?, phone: String) = request {
        val response = repository.changePhone(type, phone)
        if (response.longCode == null)
            throw ServerException(response.message)
        snackbarMessage.post(response.message)
        dialogEvent.post(Dialog.ConfirmPhone(response))
    }

    fun confirmPhoneChange(code: String, response: ChangePhoneResponse) = request {
        snackbarMessage.post(repository.confirmPhone(code, response.longCode))
        load()
    }

    fun changeEmail(email: Email) = request {
        snackbarMessage.post(repository.changeEmail(email.value))
        load()
    }

    /** The driver says the profile is right: the screen's result is OK. */
    fun confirm() = request {
        toastMessage.post(repository.confirmProfile())
        resultCode.post(Activity.RESULT_OK)
        load()
    }
}
