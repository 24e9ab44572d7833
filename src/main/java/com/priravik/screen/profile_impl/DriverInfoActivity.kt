/*
 * Shows the driver's profile as a list of photo, detail and text rows supplied by
 * DriverInfoViewModel, and turns taps on those rows and on the dialogs back into view-model calls.
 * onCreate binds the layout, wires LiveData observers for loading, messages, navigation, dialogs,
 * sharing and the list, and hands the launching intent to the view model only on a fresh start.
 * onResume then asks the view model to refresh. The view model chooses which dialog or screen
 * appears by emitting events, and the activity builds them and reports the user's answer through
 * confirm, changePhone, changeEmail, confirmPhoneChange or onDialogCancel.
 */
package com.priravik.screen.profile_impl

import adapters.AdapterBuilder
import adapters.DelegateAdapter
import adapters.DiffConfigBuilder
import adapters.ViewTypeBuilder
import analytics.ProfileAnalytics
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseActivity
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.priravik.driver.domain.model.Email
import com.priravik.driver.widget.edittext.FormatEditText
import com.priravik.remote.dto.ChangePhoneResponse
import com.priravik.remote.dto.SimpleListItem
import com.priravik.screen.profile_impl.changecar.ChangeCarActivity
import com.priravik.screen.profile_impl.changeinn.ChangeInnActivity
import com.priravik.screen.profile_impl.databinding.ActivityDriverInfoBinding
import com.priravik.screen.profile_impl.databinding.DialogEditPhoneBinding
import com.priravik.screen.profile_impl.databinding.ItemDriverInfoDetailBinding
import com.priravik.screen.profile_impl.databinding.ItemDriverInfoPhotoBinding
import com.priravik.screen.profile_impl.databinding.ItemDriverInfoTextBinding
import decoration.dividerDecoration
import dialogs.AppDialog
import extensions.bindContentView
import extensions.getErrorMessage
import extensions.initNavigation
import extensions.launchSafely
import extensions.loadImage
import extensions.showSnack
import extensions.showToast
import intents.intentOf
import items.isEditable
import java.util.Locale
import javax.inject.Inject
import javax.inject.Provider
import localization.Locales
import navigation.ProfileScreen
import profile.ProfileNavigator
import profile.R
import state.DriverState
import theme.ItemStyler
import translation.Translator
import watchers.SimpleTextWatcher
import common.R as CommonR
import icons.R as IconsR
import strings.R as StringsR

class DriverInfoActivity : BaseActivity() {
    @Inject
    lateinit var viewModelProvider: Provider<DriverInfoViewModel>

    @Inject
    lateinit var analytics: ProfileAnalytics

    @Inject
    lateinit var navigator: ProfileNavigator

    private lateinit var binding: ActivityDriverInfoBinding

    /**
     * The viewModels delegate keeps the instance in this activity's ViewModelStore, so the factory
     * only runs when no stored instance exists, and an injected view model survives recreation.
     */
    private val viewModel: DriverInfoViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelProvider.get() as T
            }
        }
    }

    /**
     * Lazy, so a Translator is only created the first time translateText finds that the server
     * locale needs translation.
     */
    private val translator by lazy { Translator() }

    /**
     * Looked up on every access through binding, so it may only be read after onCreate has
     * assigned binding.
     */
    private val toolbar: Toolbar get() = binding.root.findViewById(CommonR.id.toolbar)

    private val progress: LinearProgressIndicator get() = binding.root.findViewById(CommonR.id.progress)

    /**
     * The adapter is built when the activity is constructed, but the content lambdas only call the
     * bind methods when rows are bound. Rows match for diffing by id, and the row layout is chosen
     * by the item's subclass.
     */
    private val adapter: DelegateAdapter = AdapterBuilder<DriverInfoItem>(emptyList()).apply {
        diffConfig(DiffConfigBuilder<DriverInfoItem>().apply {
            areItemsTheSame { item1, item2 -> item1.id == item2.id }
        }.build())
        addViewType(ViewTypeBuilder<DriverInfoItem.Photo>().apply {
            itemClass(DriverInfoItem.Photo::class.java)
            layout(R.layout.item_driver_info_photo)
            content { item -> bindPhotoItem(itemView, item.listItem) }
        })
        addViewType(ViewTypeBuilder<DriverInfoItem.Detail>().apply {
            itemClass(DriverInfoItem.Detail::class.java)
            layout(R.layout.item_driver_info_detail)
            content { item -> bindDetailItem(itemView, item.listItem) }
        })
        addViewType(ViewTypeBuilder<DriverInfoItem.Text>().apply {
            itemClass(DriverInfoItem.Text::class.java)
            layout(R.layout.item_driver_info_text)
            content { item -> bindTextItem(itemView, item.listItem) }
        })
    }.build()

    private fun translateText(text: String): String {
        // The locale check runs on every call, so it follows the current device default locale
        // rather than a cached one.
        return if (Locales.getServerLocale(Locale.getDefault()).needsTranslation()) {
            translator.translate(text)
        } else {
            text
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If bindContentView yields null, onCreate returns before any observer is registered.
        binding = bindContentView(ActivityDriverInfoBinding::inflate, false) ?: return
        setupToolbar()
        observeViewModel()
        setupList()

        viewModel.errors.observe(this) { e ->
            getErrorMessage(e)?.let {
                showSnack(it)
            }
        }
        viewModel.snackbarMessage.observe(this, this::showSnack)
        viewModel.alertMessage.observe(this, this::showSnack)
        viewModel.toastMessage.observe(this) {
            showToast(it)
        }
        viewModel.resultCode.observe(this) {
            setResult(it)
        }

        // On recreation the stored view model already holds the state, so the intent is handled
        // only once.
        if (savedInstanceState == null) {
            viewModel.handleIntent(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume means edits made on screens launched from here show up when
        // the user returns.
        viewModel.refresh()
    }

    private fun setupToolbar() {
        toolbar.initNavigation(StringsR.string.profile, { finish() })
        viewModel.isLoading.observe(this) {
            progress.visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    private fun observeViewModel() {
        viewModel.closeEvent.observe(this) {
            finish()
        }
        viewModel.navigationEvent.observe(this) {
            // Any other ProfileScreen value is ignored.
            when (it) {
                is ProfileScreen.Rating -> {
                    val intent = intentOf()
                    intent.setClass(this, ProfileDetailsRatingActivity::class.java)
                    startActivity(intent)
                }
                is ProfileScreen.ChangeInn -> ChangeInnActivity.start(this)
                is ProfileScreen.ChangeCar -> {
                    val intent = intentOf()
                    intent.setClass(this, ChangeCarActivity::class.java)
                    startActivity(intent)
                }
                is ProfileScreen.Link -> navigator.openLink(this, it.url, it.title)
                is ProfileScreen.WebPage -> navigator.openWebPage(this, it.url.orEmpty(), it.title)
                else -> Unit
            }
        }
        viewModel.dialogEvent.observe(this) {
            when (it) {
                is DriverInfoViewModel.Dialog.Confirm -> openConfirmDialog()
                is DriverInfoViewModel.Dialog.EditPhone -> openPhoneDialog(it.item)
                is DriverInfoViewModel.Dialog.ConfirmPhone -> openChangePhoneDialog(it.response)
                is DriverInfoViewModel.Dialog.EditEmail -> openEmailDialog(it.email)
            }
        }
        viewModel.shareText.observe(this) {
            // The chosen text is shared through the system chooser as plain text.
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, it)
            }
            val shareIntent = Intent.createChooser(sendIntent, getString(StringsR.string.share))
            startActivity(shareIntent)
        }
        viewModel.launchEvent.observe(this) { event ->
            launchSafely(event.target) {
                showSnack(getString(StringsR.string.cannot_open))
            }
        }
    }

    private fun setupList() {
        // The photo item at the top of the list gets no divider below it
        var photoFirst = false
        // The predicate reads photoFirst when dividers are drawn, and the observer updates it
        // before submitList. For example, with [Photo, Detail, Detail], positions 0 and 1 get no
        // divider and position 2 does. With [Detail, Detail], only position 1 gets one.
        binding.rvItems.addItemDecoration(dividerDecoration(this) { _, position ->
            position != 0 && (position != 1 || !photoFirst)
        })
        binding.rvItems.itemAnimator = null
        binding.rvItems.adapter = adapter
        viewModel.items.observe(this) { items ->
            photoFirst = items.firstOrNull() is DriverInfoItem.Photo
            adapter.submitList(items)
        }
    }

    private fun openConfirmDialog() {
        AppDialog.Builder(this)
            .title(StringsR.string.profile)
            .message(StringsR.string.confirm_message)
            .positiveButton(StringsR.string.yes)
            .onPositive {
                analytics.confirmClicked()
                viewModel.confirm()
            }
            .negativeButton(StringsR.string.no)
            .onNegative {
                viewModel.onDialogCancel()
            }
            .showAlert()
    }

    private fun openPhoneDialog(item: SimpleListItem) {
        // A null or blank subtitle gives an empty phone. Otherwise the subtitle is translated when
        // the locale requires it.
        val phone = item.subTitle?.takeIf(String::isNotBlank)?.let { s -> translateText(s) }.orEmpty()
        val dialogView = layoutInflater.inflate(R.layout.dialog_edit_phone, null)
        val binding = DialogEditPhoneBinding.bind(dialogView)
        // A stored number such as 123 is shown as +123, while an empty phone leaves the field
        // empty.
        binding.etPhone.setRawText(if (phone.isNotBlank()) "+$phone" else "")
        binding.etPhone.requestFocus()

        // The plain phone row only logs that the dialog was shown. Other phone rows log whether a
        // number already exists and attach the first-input watcher.
        if (item.type == "Driver_PhoneNumber") {
            analytics.phoneDialogShown()
        } else {
            analytics.bankPhoneDialogShown(phone.isNotBlank())
            binding.etPhone.addTextChangedListener(PhoneTextWatcher())
        }

        // oldPhone is read back through getRawText after setRawText, so it has the same form as
        // the value read at save time.
        val saveAction = PhoneSaveAction(binding, binding.etPhone.getRawText(), item)
        AppDialog.Builder(this)
            .title(item.title)
            .view(dialogView)
            .positiveButton(StringsR.string.save)
            .onPositive {
                saveAction.savePhoneChange()
            }
            .negativeButton(StringsR.string.cancel)
            .onNegative {
                viewModel.onDialogCancel()
            }
            .show()
    }

    /**
     * The keyboard's send action is the only place the email is validated and submitted. The Save
     * button reaches it through EditorSubmitAction.
     */
    private fun openEmailDialog(email: Email) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_edit_email, null)
        val emailView = dialogView.findViewById<View>(R.id.etEmail) as EditText
        emailView.setText(email.toString())
        emailView.selectAll()
        var dialog: AppDialog? = null
        emailView.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // An empty address passes the check and goes to changeEmail. A non-empty invalid
                // one only shows invalid_email and leaves the email unchanged.
                val updated = Email(view.text.toString())
                if (!updated.isValid() && updated.value.length != 0) {
                    showSnack(getString(StringsR.string.invalid_email))
                } else {
                    viewModel.changeEmail(updated)
                }
                // dialog is assigned after the listener is created, but the listener can only fire
                // once the dialog is shown, so it is set by then. It is dismissed after both
                // outcomes.
                dialog?.dismiss()
            }
            false
        }
        val submitAction = EditorSubmitAction(emailView)
        dialog = AppDialog.Builder(this)
            .title(StringsR.string.email)
            .view(dialogView)
            .positiveButton(StringsR.string.save)
            .onPositive {
                submitAction.submitEditor()
            }
            .negativeButton(StringsR.string.close)
            .onNegative {
                viewModel.onDialogCancel()
            }
            .showAlert()
    }

    private fun openChangePhoneDialog(response: ChangePhoneResponse) {
        val dialogView = layoutInflater.inflate(CommonR.layout.dialog_confirm_phone, null)
        val et = dialogView.findViewById<View>(CommonR.id.etCode) as FormatEditText
        et.requestFocus()
        var dialog: AppDialog? = null
        // The positive button is only toggled after a text change, so before any typing its state
        // is whatever AppDialog starts with.
        et.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (s != null) {
                    // A blank code disables OK, and any non-blank text enables it.
                    dialog?.setPositiveDisabled(s.isBlank())
                }
            }
        })
        dialog = AppDialog.Builder(this)
            .title(StringsR.string.phone_confirmation)
            .view(dialogView)
            .positiveButton(StringsR.string.ok)
            .onPositive {
                // The raw code typed by the user is sent together with the response that opened
                // this dialog.
                viewModel.confirmPhoneChange(et.getRawText(), response)
            }
            .cancelable(true)
            .negativeButton(StringsR.string.cancel)
            .onNegative {
                viewModel.onDialogCancel()
            }
            .show()
    }

    // Reports the first typed character of an empty phone input once
    private inner class PhoneTextWatcher : TextWatcher {
        /**
         * Each dialog gets a new watcher, so the event is reported at most once per dialog.
         */
        private var inputStarted = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (!inputStarted) {
                // The check requires exactly one character inserted at the start, replacing
                // nothing. Typing the first digit into an empty field matches, but a
                // multi-character paste does not.
                if (start == 0 && before == 0 && count == 1) {
                    inputStarted = true
                    analytics.bankPhoneInputStarted()
                }
            }
        }

        override fun afterTextChanged(s: Editable?) = Unit
    }

    private inner class PhoneSaveAction(
        val dialogBinding: DialogEditPhoneBinding,
        val oldPhone: String,
        val item: SimpleListItem
    ) {
        fun savePhoneChange() {
            val phone = dialogBinding.etPhone.getRawText()
            // An unchanged number makes no view-model call, and the dialog closes without
            // onDialogCancel either.
            if (oldPhone != phone) {
                viewModel.changePhone(item.type, phone)
            }
        }
    }

    /**
     * Lets the dialog's Save button reuse the editor's send-action listener, so both paths share
     * one validation.
     */
    private inner class EditorSubmitAction(val text: EditText) {
        fun submitEditor() {
            text.onEditorAction(EditorInfo.IME_ACTION_SEND)
        }
    }

    private fun bindTextItem(view: View, item: SimpleListItem) {
        ItemStyler.style(view)
        val bind = ItemDriverInfoTextBinding.bind(view)
        bind.tvTitle.text = item.title.orEmpty()
        // Every text row is clickable, whatever its type.
        view.setOnClickListener {
            viewModel.onItemClick(item)
        }
    }

    private fun bindDetailItem(view: View, item: SimpleListItem) {
        ItemStyler.style(view)
        val bind = ItemDriverInfoDetailBinding.bind(view)
        bind.tvItemTitle.text = item.title
        // Each row type gets its icon here. Any type starting with the promo-code prefix shares
        // one icon, and unknown or null types fall back to ic_info.
        bind.ivItemIcon.setImageResource(
            when {
                item.type == "Driver_Callsign" -> IconsR.drawable.ic_callsign
                item.type == "Driver_PhoneNumber" -> IconsR.drawable.ic_phone
                item.type == "Driver_Car" -> IconsR.drawable.ic_car
                item.type == "Driver_Email" -> IconsR.drawable.ic_email
                item.type == "Driver_BankPhone" -> IconsR.drawable.ic_bank_phone
                item.type == "Driver_Inn" -> IconsR.drawable.ic_inn
                isPromoCodeItem(item) -> IconsR.drawable.ic_promo_code
                item.type == "photo_review" -> IconsR.drawable.ic_photo_review
                else -> IconsR.drawable.ic_info
            }
        )
        // Both phone rows always show a subtitle, with not_specified in place of a missing number.
        // Other rows hide a blank subtitle.
        if (item.type == "Driver_PhoneNumber" ||
            item.type == "Driver_BankPhone") {

            bind.tvItemSubtitle.text = item.subTitle
                ?.takeIf(String::isNotBlank)
                ?.let { s -> translateText(s) }
                ?: getString(StringsR.string.not_specified)
            bind.tvItemSubtitle.visibility = View.VISIBLE
        } else {
            bind.tvItemSubtitle.text = item.subTitle.orEmpty()
            bind.tvItemSubtitle.visibility = if (item.subTitle.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        // Rows are recycled, so a non-clickable row must clear the listener a previous item may
        // have left on the reused view.
        if (item.isLogin || isEditable(item, this)) {
            bind.ivItemAction.visibility = View.VISIBLE
            view.setOnClickListener {
                viewModel.onItemClick(item)
            }
        } else {
            bind.ivItemAction.visibility = View.GONE
            view.setOnClickListener(null)
        }

        // Long press is only enabled for rows with a hint, and the flag is reset so a recycled
        // view does not stay long-clickable.
        if (item.hint.isNotEmpty()) {
            view.setOnLongClickListener {
                viewModel.onItemLongClick(item)
                true
            }
        } else {
            view.setOnLongClickListener(null)
            view.isLongClickable = false
        }
    }

    private fun isPromoCodeItem(item: SimpleListItem): Boolean {
        // A null type is never a promo code, and the prefix match is case-sensitive.
        return item.type?.startsWith("DRIVER_PROMOCODE_") ?: false
    }

    private fun bindPhotoItem(view: View, item: SimpleListItem) {
        ItemStyler.style(view)
        val bind = ItemDriverInfoPhotoBinding.bind(view)
        // The source URL is passed before the preview URL, with the avatar placeholder also given.
        // Both URLs are null when DriverState has no photo.
        bind.ivPhoto.loadImage(
            arrayOf(DriverState.photo?.sourceUrl, DriverState.photo?.previewUrl),
            IconsR.drawable.ic_avatar_placeholder,
            true
        )
        bind.ivPhoto.setOnClickListener {
            // Reports false when there is no photo.
            analytics.photoClicked(DriverState.photo?.isValid ?: false)
            DriverPhotoDialog().show(supportFragmentManager, "photo_view")
        }

        // The change button is only visible for photo_review rows. Its listener is set on every
        // row, but a hidden button cannot be tapped.
        bind.ibChangePhoto.visibility = if (item.type == "photo_review") View.VISIBLE else View.GONE
        bind.ibChangePhoto.setOnClickListener {
            viewModel.onItemClick(item)
        }

        bind.tvPhotoDescription.visibility = if (item.subTitle.isNullOrBlank()) View.GONE else View.VISIBLE
        bind.tvPhotoDescription.text = item.subTitle.orEmpty()
    }
}
