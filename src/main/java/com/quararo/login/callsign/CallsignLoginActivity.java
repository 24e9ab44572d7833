/*
 * Drives a login screen where the user picks a country and enters a phone number and a
 * six-character code. All input goes to a CallsignViewModel, and its LiveData state and one-shot
 * events are drawn back into the views. onCreate gets the lazy view model, binds the views and
 * listeners and registers an SMS receiver, then observes state, errors and events. renderState
 * reapplies the whole state on each emission. The phone-entry and login-options dialogs share the
 * single dialog field. Login success and granted permissions both lead on to MainActivity.
 */
package com.quararo.login.callsign;

import kotlin.Lazy;
import kotlin.Unit;

import nfc.NfcState;

import auth.LoginAction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.quararo.login.country.PickCountryActivity;
import com.quararo.login.phone.PhoneLoginActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.priravik.driver.ui.activities.MainActivity;
import com.priravik.driver.widget.edittext.FormatEditText;
import com.priravik.view.progressbar.PriravikProgressBar;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dialogs.AlertDialogBuilder;

import input.TextInputHelper;

import icons.CountryIconFactory;

import model.Country;
import model.TermsLinks;

import app.FontHelper;

/**
 * Uses viewModelFactory, loginSettings, analytics, loginSuccessHandler and linkFormatter, which
 * are inherited from BaseLoginActivity.
 */
public class CallsignLoginActivity extends BaseLoginActivity {
    /**
     * Set only in openMainActivity, right before finish, and only after MainActivity has been
     * started.
     */
    protected AtomicBoolean finishRequested = new AtomicBoolean();

    /**
     * Lets showErrorDialog keep just one error dialog open at a time. It is cleared by that
     * dialog's positive button and in onPause.
     */
    private final AtomicBoolean errorShown = new AtomicBoolean();

    /**
     * Starts false and is set by the first animateLayoutChange. Until then, onInsetsApplied leaves
     * the scroll view padding alone.
     */
    private final AtomicBoolean paddingEnabled = new AtomicBoolean();

    /**
     * Every use goes through getValue(), so the view model is created on first access.
     */
    private Lazy<CallsignViewModel> viewModel;

    private ConstraintLayout rootLayout;
    private ViewGroup transitionContainer;
    private ScrollView scrollView;
    private PriravikProgressBar progressBar;
    /**
     * Stays null when SMS support is unavailable, and is reset to null after unregistering.
     */
    private BroadcastReceiver smsReceiver;
    /**
     * Holds the phone-input or options dialog now on screen, or null. Error dialogs are not kept
     * here.
     */
    private AlertDialogBuilder dialog;

    private TextInputLayout countryInputLayout;
    private TextInputEditText countryInput;
    private TextInputLayout phoneInputLayout;
    private FormatEditText phoneInput;
    private TextView phoneErrorView;
    private TextInputLayout passwordInputLayout;
    private FormatEditText passwordInput;
    private TextView passwordErrorView;
    private Button submitButton;
    private Button helpButton;
    private Button secondaryButton;

    /**
     * The wrapped loginIntent is read back in openMainActivity and handed to MainActivity.
     */
    public static void start2(Context context, Intent loginIntent, boolean firstScreen, boolean supportPhoneLogin) {
        Intent starter = new Intent(context, CallsignLoginActivity.class);
        starter.putExtra("login_intent", loginIntent);
        starter.putExtra("first_screen", firstScreen);
        starter.putExtra("phone_login_enabled", supportPhoneLogin);
        context.startActivity(starter);
    }

    /**
     * Runs once the base class reports granted permissions, and goes straight on to MainActivity.
     */
    @Override
    public void onSuccessPermissionsResult() {
        super.onSuccessPermissionsResult();
        logging.Logger.tag("TAG").debug("CallsignLoginActivity.onSuccessPermissionsResult");
        openMainActivity();
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called, so the screen closes only when the view model
        // sends its finish event.
        viewModel.getValue().onBackPressed();
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        viewModel = CallsignViewModel.provide(this, viewModelFactory);
        // If setup fails, no view is bound and nothing is observed. initViews must run before the
        // observers, because renderState writes into the fields it assigns.
        if (setupContentView(R.layout.activity_login2, false, false)) {
            initViews();

            // Registered here, before the phone dialog can start the SMS retriever, so a retrieved
            // message reaches this screen.
            registerSmsReceiver();

            countryInputLayout = findViewById(R.id.countryInputLayout);
            countryInputLayout.setEndIconOnClickListener(this::onCountryIconClick);
            countryInput = findViewById(R.id.countryInput);
            countryInput.setOnClickListener(this::onCountryClick);

            viewModel.getValue().getErrors().observe(this, this::handleError);
            AppCompatImageView logo = findViewById(R.id.statusImage);
            // statusImage is a different view from loginImage in initViews and headerImage in
            // animateLayoutChange.
            viewModel.getValue().getState().observe(this, state -> renderState(logo, state));
            viewModel.getValue().getNfcState().observe(this, this::onNfcStatusChanged);
            viewModel.getValue().getHideKeyboardEvent().observe(this, this::hideKeyboardOnEvent);
            viewModel.getValue().getOpenUrlEvent().observe(this, this::openUrl);
            viewModel.getValue().getClearPhoneErrorEvent().observe(this, this::clearPhoneError);
            viewModel.getValue().getClearPasswordErrorEvent().observe(this, this::clearPasswordError);
            viewModel.getValue().getRestartEvent().observe(this, this::onRestartRequested);
            viewModel.getValue().getFinishEvent().observe(this, this::onFinishRequested);
            viewModel.getValue().getOpenPhoneLoginEvent().observe(this, this::onOpenPhoneLogin);
            viewModel.getValue().getLoginSuccessEvent().observe(this, this::onLoginSuccess);

            observeDialogState();
            observeOptions();
            observeToasts();
        } else {
            onSetupFailed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSmsReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here lets a later error show a new dialog even if the last one was
        // never confirmed.
        errorShown.set(false);
    }

    private void registerSmsReceiver() {
        if (!app.SmsSupport.isAvailable()) {
            return;
        }
        smsReceiver = new CallsignLoginActivity.SmsReceiver();
        // The receiver is exported but takes the sender permission, so Android delivers broadcasts
        // only from senders that hold that permission.
        ContextCompat.registerReceiver(this, smsReceiver, new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"), "com.google.android.gms.auth.api.phone.permission.SEND", null, ContextCompat.RECEIVER_EXPORTED);
    }

    private void unregisterSmsReceiver() {
        // Uses the same availability check as registration. Nulling the field makes a second call
        // do nothing.
        if (!app.SmsSupport.isAvailable()) {
            return;
        }
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rootLayout);
        transitionContainer = findViewById(R.id.transitionContainer);
        scrollView = findViewById(R.id.scrollView);
        insets.InsetsUtils.doOnApplyInsets(transitionContainer, this::onInsetsApplied);

        progressBar = findViewById(R.id.progressBar);
        AppCompatImageView logo = findViewById(R.id.loginImage);
        // The login logo is styled only when the logo options are not the defaults.
        if (!loginSettings.getLogoOptions().isDefault()) {
            branding.LogoStyle.apply(logo);
        }
        initPhoneInput();
        initPasswordInput();
        bindButtons();
    }

    private void initPhoneInput() {
        phoneInputLayout = findViewById(R.id.phoneInputLayout);

        phoneInput = findViewById(R.id.phoneInput);
        FontHelper.applyFont(phoneInput);
        // Pressing Next on the phone field moves focus to the code field.
        phoneInput.setOnEditorActionListener(this::onPhoneEditorAction);
        phoneInput.setTextChangedListener(this::onPhoneTextChanged);
        phoneErrorView = findViewById(R.id.phoneTextError);
    }

    private void initPasswordInput() {
        passwordInputLayout = findViewById(R.id.passwordInputLayout);

        passwordInput = findViewById(R.id.passwordInput);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInputLayout.setEndIconOnClickListener(this::togglePasswordVisibility);
        FontHelper.applyFont(passwordInput);
        // Limits the code to six characters, the same length extractCode pulls from an SMS.
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        passwordInput.setOnEditorActionListener(this::onPasswordEditorAction);
        passwordInput.setTextChangedListener(this::onPasswordTextChanged);
        passwordErrorView = findViewById(R.id.passwordTextError);
    }

    private boolean onPhoneEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            focusAndMoveCursorToEnd(passwordInput);
            return true;
        }
        return false;
    }

    private void focusAndMoveCursorToEnd(EditText editText) {
        editText.requestFocus();
        Editable text = editText.getText();
        if (text != null) {
            // Places the cursor at the length of the trimmed text, which is never beyond the real
            // length. For "12 " the cursor lands at 2, before the trailing space.
            editText.setSelection(text.toString().trim().length());
        }
    }

    private Unit onPhoneTextChanged(String s) {
        // Sends the raw text of phoneInput rather than the formatted string s.
        viewModel.getValue().onPhoneChanged(phoneInput.getRawText());
        return null;
    }

    private void onCountryClick(View view) {
        PickCountryActivity.Companion.start(this);
    }

    private void onCountryIconClick(View view) {
        // Routes the end-icon tap through the field's own click handler, so both open the country
        // picker.
        countryInput.performClick();
    }

    private void bindButtons() {
        TextView legal = findViewById(R.id.legal);
        legal.setOnClickListener(this::onLinkClick);
        submitButton = findViewById(R.id.enter);
        submitButton.setOnClickListener(this::onRequestCodeClick);
        helpButton = findViewById(R.id.qrLoginButton);
        helpButton.setOnClickListener(this::onHelpClick);
        secondaryButton = findViewById(R.id.help_btn);
        secondaryButton.setOnClickListener(this::onSecondaryClick);

        // helpButton runs the help link, and animateLayoutChange shows it only when helpUrl is
        // set; secondaryButton is shown only in password mode.
        FontHelper.applyFonts(legal, submitButton, helpButton, secondaryButton);
    }

    private void onLinkClick(View view) {
        viewModel.getValue().onLegalClick();
    }

    private void onRequestCodeClick(View view) {
        viewModel.getValue().onSubmitClick();
    }

    private void onHelpClick(View view) {
        // The click is reported even when no help URL is configured. The link is opened only when
        // the URL is non-empty.
        analytics.reportHelpClick();
        if (!TextUtils.isEmpty(app.AppConfig.helpUrl)) {
            openUrl(app.AppConfig.helpUrl);
        }
    }

    private void onSecondaryClick(View view) {
        viewModel.getValue().onSecondaryClick();
    }

    /**
     * Returns Unit so it can serve as the dialog's dismiss callback.
     */
    private Unit hideKeyboard() {
        keyboard.KeyboardUtils.hide(phoneInput);
        return null;
    }

    final void openUrl(String url) {
        // If the URL cannot be opened, onOpenUrlFailed shows a toast instead.
        util.ContextUtils.openUrl(this, url, this::onOpenUrlFailed);
    }

    private Unit onOpenUrlFailed(Throwable e) {
        util.Toasts.show(this, getString(R.string.open_url_error));
        return null;
    }

    private void togglePasswordVisibility(View view) {
        // The cursor position is saved before the transformation method is swapped and restored
        // afterwards, so the toggle leaves the cursor where it was.
        int cursorPosition = passwordInput.getSelectionEnd();
        if (passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
            passwordInput.setTransformationMethod(null);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordInput.setSelection(cursorPosition);
    }

    private boolean onPasswordEditorAction(TextView view, int actionId, KeyEvent event) {
        // Send on the code field acts like a tap on the submit button and goes through
        // onRequestCodeClick.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            submitButton.performClick();
            return true;
        }
        return false;
    }

    private Unit onPasswordTextChanged(String s) {
        viewModel.getValue().onPasswordChanged(passwordInput.getRawText());
        return null;
    }

    private Unit onInsetsApplied(View view, WindowInsetsCompat windowInsets, insets.Spacing padding, insets.Spacing element) {
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The container margins always follow the element spacing.
        marginParams.setMargins(element.getLeft(), element.getTop(), element.getRight(), element.getBottom());
        view.setLayoutParams(marginParams);
        if (paddingEnabled.get()) {
            // The top system-bar inset is added to the top padding. For example, padding 16 plus a
            // 24 px bar gives 40.
            scrollView.setPadding(padding.getLeft(), padding.getTop() + windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top, padding.getRight(), padding.getBottom());
        }
        return null;
    }

    /**
     * Rebuilds the whole screen from the state on every emission, so each branch sets both the
     * shown and the hidden case.
     */
    private void renderState(AppCompatImageView logo, CallsignViewModel.State state) {
        Country selected = state.getCountry();
        if (selected != null) {
            countryInput.setText(selected.getName());
            countryInputLayout.setStartIconDrawable(CountryIconFactory.create(this, selected));
        } else {
            countryInput.setText(getString(R.string.select_country));
            countryInputLayout.setStartIconDrawable(null);
        }
        logo.setVisibility(state.isImageVisible() ? View.VISIBLE : View.GONE);
        // Text is written back only when it differs from the field. This avoids sending the same
        // value back through the change listener.
        if (!phoneInput.getRawText().contentEquals(state.getPhone())) {
            phoneInput.setRawText(state.getPhone());
        }
        // The error views use INVISIBLE rather than GONE, so they keep their space and the form
        // does not jump.
        visibility.VisibilityHelper.set(phoneErrorView, state.isPhoneErrorVisible() ? View.VISIBLE : View.INVISIBLE);
        if (!passwordInput.getRawText().contentEquals(state.getPassword())) {
            passwordInput.setRawText(state.getPassword());
        }
        visibility.VisibilityHelper.set(passwordErrorView, state.isPasswordErrorVisible() ? View.VISIBLE : View.INVISIBLE);
        // Runs on every emission while the form is shown, not only the first time.
        if (state.isFormShown()) {
            animateLayoutChange(state.isNewUser(), state.isPasswordMode());
        }
        visibility.VisibilityHelper.set(progressBar, state.isLoading() ? View.VISIBLE : View.GONE);
        CharSequence termsText = buildTermsText(state.getTermsLinks());
        SpannableStringBuilder builder = new SpannableStringBuilder(termsText);
        URLSpan[] spans = builder.getSpans(0, termsText.length(), URLSpan.class);
        // Only the first URLSpan is swapped for a LinkClickSpan with the same range and flags.
        // Removing the URLSpan leaves the tap to LinkClickSpan alone.
        if (!arrays.ArrayUtils.isEmpty(spans)) {
            int begin = builder.getSpanStart(spans[0]);
            int end = builder.getSpanEnd(spans[0]);
            int flags = builder.getSpanFlags(spans[0]);
            ClickableSpan termsLinkSpan = new LinkClickSpan(this, spans);
            builder.setSpan(termsLinkSpan, begin, end, flags);
            builder.removeSpan(spans[0]);
        }
        TextView termsTextView = findViewById(R.id.termsText);
        termsTextView.setText(builder);
        // Clickable spans only receive taps when a LinkMovementMethod is set.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Clones the current constraints, marks the form views visible and applies them again. The
     * secondary button is shown only in password mode.
     */
    private void animateLayoutChange(boolean isNewUser, boolean passwordMode) {
        hideHint();
        // From now on, inset callbacks also pad the scroll view.
        paddingEnabled.set(true);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.setVisibility(R.id.countryInputLayout, View.VISIBLE);
        constraintSet.setVisibility(R.id.phoneInputLayout, View.VISIBLE);
        constraintSet.setVisibility(R.id.passwordInputLayout, View.VISIBLE);
        constraintSet.setVisibility(R.id.enter, View.VISIBLE);
        constraintSet.setVisibility(R.id.legal, View.VISIBLE);
        constraintSet.setVisibility(R.id.termsText, View.VISIBLE);

        constraintSet.setVisibility(helpButton.getId(), TextUtils.isEmpty(app.AppConfig.helpUrl) ? View.GONE : View.VISIBLE);
        constraintSet.setVisibility(secondaryButton.getId(), passwordMode ? View.VISIBLE : View.GONE);

        AppCompatImageView logo = findViewById(R.id.headerImage);
        // Computed before the image is made visible, so it is true only when the header image had
        // been hidden until now.
        boolean shouldAnimateLogo = loginSettings.isHeaderImageEnabled() && logo.getVisibility() != View.VISIBLE;
        if (loginSettings.isHeaderImageEnabled()) {
            logo.setVisibility(View.VISIBLE);
        }

        if (isNewUser) {
            // Runs for 200 ms with sequential ordering: bounds change first, then new views fade
            // in.
            TransitionSet transition = new TransitionSet()
                    .setDuration(200L)
                    .setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
                    .addTransition(new ChangeBounds())
                    .addTransition(new Fade(Fade.IN));
            if (shouldAnimateLogo) {
                // fade the newly shown image in alongside the layout transition
                logo.setAlpha(0f);
                logo.animate().alpha(1f).setDuration(200L).start();
            }
            // Must come before applyTo so the constraint change is captured as a transition.
            TransitionManager.beginDelayedTransition(transitionContainer, transition);
        }
        constraintSet.applyTo(rootLayout);
        if (isLayoutRequestNeeded()) {
            rootLayout.requestLayout();
        }
    }

    private void hideHint() {
        // Applies the app font to the terms text view.
        TextView hint = findViewById(R.id.termsText);
        FontHelper.applyFont(hint);
    }

    /**
     * Handles Send from the dialog's phone field. The method always returns false.
     */
    private boolean onSubmitEditorAction(FormatEditText editText, TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEND) {
            return false;
        }
        CallsignLoginActivity activity = (CallsignLoginActivity) util.ContextUtils.getActivity(view);
        final String phone = editText.getRawText();
        // An empty number shows a toast and leaves the dialog open. If no activity is found from
        // the view, the toast is skipped.
        if (phone.isEmpty()) {
            if (activity != null) {
                util.Toasts.show(activity, getString(R.string.wrong_phone_fine));
            }
            return false;
        }
        // The retriever starts before the number is handed to the view model, so an SMS sent in
        // reply can be caught.
        startSmsRetriever();

        viewModel.getValue().onDialogPhoneSubmitted(phone);
        dismissDialog();
        return false;
    }

    private void startSmsRetriever() {
        if (!app.SmsSupport.isAvailable()) {
            return;
        }

        // A start failure is only logged. The login flow goes on without SMS retrieval.
        sms.SmsRetrieverHelper.getClient(this)
                .start()
                .addOnFailureListener(CallsignLoginActivity::logSmsStartFailure);
    }

    private static void logSmsStartFailure(Exception e) {
        logging.Logger.tag(CallsignLoginActivity.class.getSimpleName()).error(e, "Start SMS retreiver failed");
    }

    /**
     * The branch order matters. A ServerException uses its server message, falling back to a
     * generic text. An IOException shows a network message. An InternalException, or an empty or
     * null message, shows the generic text. Anything else shows its own message. For example,
     * RuntimeException("Timeout") gives a dialog saying "Timeout".
     */
    private void handleError(Exception e) {
        if (e instanceof errors.ServerException) {
            final String message = ((errors.ServerException) e).getServerMessage();
            showErrorDialog(TextUtils.isEmpty(message) ? getString(R.string.process_login_error) : message);
        } else if (e instanceof IOException) {
            showErrorMessage(R.string.network_error_message);
        } else if (e instanceof api.InternalException || TextUtils.isEmpty(e.getMessage())) {
            showErrorMessage(R.string.process_login_error);
        } else {
            showErrorDialog(e.getMessage());
        }
    }

    private void observeDialogState() {
        viewModel.getValue().getPhoneDialogEvent().observe(this, this::showPhoneInputDialog);
    }

    private void observeOptions() {
        viewModel.getValue().getOptionsEvent().observe(this, this::onOptionsRequested);
    }

    private void observeToasts() {
        viewModel.getValue().getToastEvent().observe(this, this::showToast);
    }

    /**
     * Checks the action, the extras, the Status type and a status code of zero before reading the
     * message text.
     */
    private class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Object statusExtra = extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
                    if (statusExtra instanceof Status) {
                        Status status = (Status) statusExtra;
                        if (status.getStatusCode() == 0) {
                            String codeFromSMS = extractCode((String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"));
                            if (!TextUtils.isEmpty(codeFromSMS)) {
                                // The code goes to the view model as the password, and renderState
                                // then writes it into the code field.
                                viewModel.getValue().onPasswordChanged(codeFromSMS);
                            }
                        }
                    }
                }
            }
        }

        // first six-digit number in the message, or an empty string
        private String extractCode(String smsMessage) {
            String code = "";
            // Matches any six consecutive digits, so the first run wins. "Code 123456" gives
            // "123456", and "ref 1234567" gives "123456".
            Pattern pattern = Pattern.compile("\\d{6}");
            Matcher matcher = pattern.matcher(smsMessage);
            if (matcher.find()) {
                code = matcher.group(0);
            }
            return code;
        }

    }

    private void onLoginSuccess(Unit result) {
        loginSuccessHandler.get().handle(this, false, false);
    }

    private void onOpenPhoneLogin(Unit result) {
        // Opens the phone login screen without finishing this one.
        startActivity(new Intent(this, PhoneLoginActivity.class));
    }

    private void onFinishRequested(Unit result) {
        finish();
    }

    private void onRestartRequested(Unit result) {
        // restart is inherited from the base activity.
        restart();
    }

    private void clearPasswordError(Unit result) {
        TextInputHelper.clearError(passwordInputLayout);
    }

    private void clearPhoneError(Unit result) {
        TextInputHelper.clearError(phoneInputLayout);
    }

    private CharSequence buildTermsText(TermsLinks links) {
        // The formatted link text is inserted into the terms string and parsed as legacy HTML. Its
        // anchors become the URLSpans that renderState looks for.
        Object termsSuffix = linkFormatter.format(this, R.string.terms_of_use2, links);
        return HtmlCompat.fromHtml(getString(R.string.new_login_terms_text, termsSuffix), HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    private void showErrorDialog(String text) {
        // compareAndSet lets only the first of several quick errors open a dialog. The rest are
        // dropped until the flag is reset.
        if (errorShown.compareAndSet(false, true)) {
            new AlertDialogBuilder.Builder(this)
                    .setTitle(R.string.error_title)
                    .setMessage(text)
                    .setOnPositiveClick(this::resetErrorShown)
                    .addTracking("wError", params.Params.of("name", getClass().getSimpleName()))
                    .show();
        }
    }

    private Unit resetErrorShown() {
        errorShown.set(false);
        return null;
    }

    private void showErrorMessage(int messageId) {
        showErrorDialog(getString(messageId));
    }

    /**
     * Replaces any open dialog. The title shows the current raw phone number. Because the dialog
     * is not cancelable, it closes only through its buttons.
     */
    private void showOptionsDialog() {
        dismissDialog();

        View view = LayoutInflater.from(this).inflate(R.layout.layout_country_login_dialog, null);
        view.findViewById(R.id.loginRetry).setOnClickListener(this::onFirstOptionClick);
        view.findViewById(R.id.loginAnotherNumber).setOnClickListener(this::onSecondOptionClick);
        view.findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
        dialog = new AlertDialogBuilder.Builder(this)
                .setTitleText(getString(R.string.login_options_title, phoneInput.getRawText()))
                .setView(view)
                .setCancelable(false)
                .show();
    }

    private void onFirstOptionClick(View view) {
        // The option buttons only notify the view model and do not dismiss the dialog here.
        viewModel.getValue().onLoginActionSelected(LoginAction.Retry.INSTANCE);
    }

    private void onSecondOptionClick(View view) {
        viewModel.getValue().onLoginActionSelected(LoginAction.AnotherNumber.INSTANCE);
    }

    private void onCancelClick(View view) {
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The Done button fires IME_ACTION_SEND on the field, so the button and the keyboard both go
     * through onSubmitEditorAction.
     */
    private void showPhoneInputDialog(Unit result) {
        dismissDialog();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_login_phone_dialog, null);
        FontHelper.applyFontsDeep(true, new View[]{dialogView});
        FormatEditText input = dialogView.findViewById(R.id.dialogPhoneInput);
        // NO_EXTRACT_UI keeps the keyboard from opening a full-screen editor over the dialog.
        input.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        input.setOnEditorActionListener((view, actionId, keyEvent) -> onSubmitEditorAction(input, view, actionId, keyEvent));
        keyboard.KeyboardUtils.show(input);

        dialog = new AlertDialogBuilder.Builder(this)
                .setTitle(R.string.phone_submit)
                .setView(dialogView)
                .setPositiveText(R.string.done)
                .setOnPositiveClick(() -> sendEditorAction(input))
                .setNegativeText(R.string.cancel)
                .setOnNegativeClick(this::showOptionsAndRetry)
                .setOnDismiss(this::hideKeyboard)
                .show();
    }

    private void showToast(String text) {
        // An empty or null text falls back to the default error message.
        util.Toasts.show(this, TextUtils.isEmpty(text) ? getString(R.string.default_error_message) : text);
    }

    private static Unit sendEditorAction(FormatEditText editText) {
        editText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        return null;
    }

    private Unit showOptionsAndRetry() {
        showOptionsDialog();
        return null;
    }

    private void onOptionsRequested(Unit result) {
        showOptionsDialog();
    }

    private void hideKeyboardOnEvent(Unit value) {
        hideKeyboard();
    }

    private void onNfcStatusChanged(NfcState state) {
        // NFC hardware presence is reported on every state emission, whatever that state is.
        // Reading then follows isEnabled.
        NfcManager manager = (NfcManager) getSystemService(NFC_SERVICE);
        boolean deviceHasNfc = manager != null && manager.getDefaultAdapter() != null;
        analytics.reportNfcAvailable(deviceHasNfc);

        if (state.isEnabled()) {
            startNfcReading();
        } else {
            stopNfcReading();
        }
    }

    private void openMainActivity() {
        logging.Logger.tag("TAG").debug("CallsignLoginActivity.openMainActivity");
        Intent intent = getIntent();
        Intent loginIntent = intent.getParcelableExtra("login_intent");
        Intent startIntent = MainActivity.createIntent(this, loginIntent);
        // If MainActivity cannot be started, this screen stays open and finishRequested stays
        // false.
        if (!startActivitySafely(startIntent)) {
            return;
        }
        finishRequested.set(true);
        finish();
    }
}
