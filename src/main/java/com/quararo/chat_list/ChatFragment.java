/*
 * Runs one chat screen. Inflated views feed user actions into ChatViewModel, and its LiveData
 * streams drive the list, the progress bar, notices, input prefill and closing. Sending is split
 * in two: the send click locks the input and sets sendPending, then finishSend, reached through
 * the send-result or send-error stream, unlocks it. The next message load sees sendPending and
 * replaces the list instead of appending. The pair lastCallsign/lastPrefix holds the addressing
 * set by prefillInput until a send succeeds or the user edits the prefix away. A per-view
 * requestId tags panic lookups so onDestroyView can cancel them.
 */
package com.quararo.chat_list;

import analytics.ScreenTracker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ChatNamePreferences;
import app.DriverState;
import app.LocationHolder;
import views.ViewStyler;

import attrs.Attrs;

import chat.BadgeAnimation;
import chat.MessageDecoration;
import chat.MessagesAdapter;

import chatlist.ChatIds;
import chatlist.ChatLayouts;
import chatlist.ChatMenus;

import clipboard.ClipboardHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.priravik.driver.data.DriverHelper;

import core.CoreIds;

import dialogs.AlertDialogBuilder;

import drawables.Drawables;

import graphics.Tinting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import keyboard.KeyboardVisibilityWatcher;

import kotlin.Unit;

import menus.AutoIconBinder;
import toolbaricons.AutoIconViewModel;
import menus.MenuBinder;
import menus.MenuViewModel;

import model.ChatMessage;

import api.ApiRequest;
import api.ApiResult;

import panic.PanicResponse;

import screens.Screen;

import strings.Strings;

import toolbar.TabToolbarController;

import ui.ErrorMessages;
import ui.Notices;

import util.LoginAction;
import util.MainThread;

/**
 * Chat screen for one chat: shows its messages, sends text with an optional location fix, prefills
 * "name, " addressing and opens panic details. Views are set up in onViewCreated and released in
 * onDestroyView, so view fields can be null outside that span.
 */
public class ChatFragment extends ChatBaseFragment {
    private ImageView headerImage;
    private AutoIconViewModel autoIconViewModel;
    private MenuViewModel menuViewModel;
    private ChatViewModel viewModel;
    private NameChoiceDialog nameDialog;
    private String chatId;
    /**
     * Read from the "skip_actions" argument; when true, setupToolbar adds no menu and binds no
     * menu or auto-icon actions.
     */
    private boolean skipActions;
    private String chatName = "";
    private View inputContainer;
    /**
     * True until the first non-empty message list arrives, which always replaces the adapter
     * content and scrolls to the latest message.
     */
    private boolean firstLoad = true;
    /**
     * Set by a send click and cleared by the next non-empty message load, which then replaces the
     * list rather than counting the user's own message as unread.
     */
    private boolean sendPending = false;
    /**
     * Callsign to address the next send with, stored by prefillInput and passed to sendMessage;
     * cleared on successful send or when the typed text no longer starts with lastPrefix.
     */
    private String lastCallsign;
    /**
     * Exact text prefilled into the input, such as "Anna, ", kept only to detect whether the user
     * has edited it away.
     */
    private String lastPrefix;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private final MessagesAdapter messageAdapter = new MessagesAdapter();
    private TextView unreadBadge;
    private FloatingActionButton scrollButton;
    /**
     * Mirrors whether the scroll-down button is shown, so the scroll listener calls show or hide
     * only when the list crosses the bottom and not on every scroll event.
     */
    private boolean scrollButtonShown = false;
    /**
     * Running count of messages appended while the user was scrolled up; reset to zero by
     * hideScrollButton.
     */
    private int unreadCount;
    /**
     * Regenerated in each onViewCreated and used as the tag for queued requests, so each view
     * instance cancels only its own requests.
     */
    private UUID requestId;

    /**
     * Chat-level permission from the "allow_send_location" argument; it decides whether the input
     * shows the location toggle at all.
     */
    private boolean allowLocation = false;
    /**
     * User toggle, flipped by tapping the input's end drawable; it is turned off again after each
     * successful send, so a location goes with one message only.
     */
    private boolean locationEnabled = false;
    private EditText messageInput;
    private FloatingActionButton sendButton;
    private View unreadContainer;
    private View contentView;

    /**
     * Posted with a delay by prefillInput; it rechecks the input and the activity because the view
     * or the fragment's attachment may be gone by the time it runs.
     */
    private final Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            if (messageInput != null) {
                Context context = getActivity();
                if (context == null) return;

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    };

    /**
     * Validates and starts a send. The input stays locked until finishSend runs from the view
     * model's result or error stream.
     */
    private class SendClickListener implements View.OnClickListener {

        /**
         * Drops the addressing when the user changed the prefilled prefix. Example: lastPrefix
         * "Anna, " and message "Hello" clears both fields, while "Anna, hi" keeps the callsign.
         */
        private void resetPrefixIfChanged(String message) {
            if (!TextUtils.isEmpty(lastPrefix) && !message.startsWith(lastPrefix)) {
                lastCallsign = null;
                lastPrefix = null;
            }
        }

        @Override
        public void onClick(View view) {
            // The views are null after onDestroyView, and chatId is null when no arguments were
            // given, so a late click does nothing.
            if (messageInput == null || sendButton == null || chatId == null) {
                return;
            }
            String message = messageInput.getText().toString().trim();

            // The text is trimmed first, so input made only of spaces counts as empty and is
            // rejected with a notice.
            if (TextUtils.isEmpty(message)) {
                Notices.show(ChatFragment.this, ChatFragment.this.getString(Strings.empty_message));
                return;
            }

            // Makes the next message load replace the list and scroll down, so the sender sees
            // their own message.
            sendPending = true;

            // Both the container and the button are locked to block a double send; finishSend
            // re-enables them whether the send succeeded or failed.
            LoginAction.setEnabled(inputContainer, false);
            LoginAction.setEnabled(sendButton, false);

            resetPrefixIfChanged(message);

            Location fix = LocationHolder.getLastKnown();
            Location loc = null;
            // A location is attached only when all three hold: the chat allows it, the user
            // switched it on and the validator accepts the last known fix; otherwise null is sent.
            if (ChatFragment.this.allowLocation && ChatFragment.this.locationEnabled && locationValidator.isUsable(fix)) {
                loc = fix;
            }

            viewModel.sendMessage(message, lastCallsign, loc);
        }
    }

    /**
     * Posted from setupViews after setupInput has disabled the container, so the container becomes
     * enabled and focusable one main-thread pass after the view is built.
     */
    private final Runnable enableInputTask = new Runnable() {
        @Override
        public void run() {
            if (inputContainer != null) {
                inputContainer.setEnabled(true);
                inputContainer.setFocusable(true);
                inputContainer.setFocusableInTouchMode(true);
            }
        }
    };

    /**
     * Uses INVISIBLE rather than GONE. Any state other than VISIBLE lets onMessagesLoaded resume
     * counting unread messages.
     */
    private final Runnable hideUnreadTask = new Runnable() {
        @Override
        public void run() {
            if (unreadContainer != null) {
                unreadContainer.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys read here are "id", "name", "allow_send_location" and "skip_actions"; with no
        // arguments, chatId stays null and chatName stays "".
        Bundle arguments = getArguments();
        if (arguments != null) {
            chatId = arguments.getString("id");
            chatName = arguments.getString("name", "");
            allowLocation = arguments.getBoolean("allow_send_location");
            skipActions = arguments.getBoolean("skip_actions");
        }
        if (savedInstanceState != null) {
            // Restores the pending addressing after recreation; the keys match those written in
            // onSaveInstanceState.
            lastCallsign = savedInstanceState.getString("last_address_callsign", null);
            lastPrefix = savedInstanceState.getString("last_message_prefix", null);
        }

        // The view models are obtained in onCreate, so they exist before onViewCreated attaches
        // observers and before onResume starts updates.
        viewModel = ChatViewModel.provide(this, viewModelFactory).getValue();
        menuViewModel = MenuViewModel.provide(this, menuViewModelFactory).getValue();
        autoIconViewModel = AutoIconViewModel.provide(this, autoIconViewModelFactory).getValue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The view references are dropped so the destroyed view hierarchy is not held while the
        // fragment instance lives on, for example on the back stack.
        recyclerView = null;
        layoutManager = null;
        headerImage = null;
        inputContainer = null;
        messageInput = null;
        sendButton = null;

        // An open dialog is dismissed so its window does not outlive the view it fills input for.
        if (nameDialog != null) {
            nameDialog.dismiss();
            nameDialog = null;
        }

        // Cancels every request queued with this view's tag, such as a pending panic lookup, so
        // its result cannot arrive for a destroyed view.
        requestManager.get().cancel(requestId.toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("last_address_callsign", lastCallsign);
        outState.putString("last_message_prefix", lastPrefix);
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, new Screen.Chat(chatId));

        // Paired with stopUpdates in onPause, so the view model fetches updates only while the
        // screen is in the foreground.
        viewModel.startUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();

        viewModel.stopUpdates();

        // Hides the soft keyboard when leaving; any failure, such as a null activity or input, is
        // swallowed so that pausing always completes.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageInput.getApplicationWindowToken(), 0);
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    public void onViewCreated(View rawView, Bundle savedInstanceState) {
        super.onViewCreated(rawView, savedInstanceState);

        // Created before anything can enqueue a request, because openPanic and onDestroyView both
        // read it.
        requestId = UUID.randomUUID();

        // Order matters: setupList creates the layout manager that isAtBottom needs, and
        // setupViews runs setupInput before setupSendButton attaches its text watcher to
        // messageInput.
        setupToolbar(rawView);
        setupList(rawView);
        setupScrollButton(rawView);
        setupHeader(rawView);
        setupViews(rawView);
        setupUnreadContainer(rawView);

        observeViewModel();

        // The watcher runs only while the view lifecycle is resumed; when the keyboard is hidden,
        // handleFocusChange removes focus from the input.
        KeyboardVisibilityWatcher watcher = new KeyboardVisibilityWatcher(requireActivity());
        watcher.setListener(this::handleFocusChange);
        getViewLifecycleOwner().getLifecycle().addObserver(new androidx.lifecycle.DefaultLifecycleObserver() {
            @Override
            public void onResume(LifecycleOwner owner) {
                watcher.start();
            }

            @Override
            public void onPause(LifecycleOwner owner) {
                watcher.stop();
            }
        });

        // All observers below use the view lifecycle owner, so they detach at onDestroyView and
        // are attached afresh for each new view.
        final View placeholder = rawView.findViewById(ChatIds.empty_placeholder);
        viewModel.getState().observe(getViewLifecycleOwner(), state -> bindState(placeholder, state));
        viewModel.getErrors().observe(getViewLifecycleOwner(), this::showError);
        viewModel.getPrefillEvents().observe(getViewLifecycleOwner(), this::showNoData);
        viewModel.getCloseEvents().observe(getViewLifecycleOwner(), this::navigateBackDelayed);
    }

    /**
     * Called with false when the keyboard is hidden. Clearing focus keeps the cursor out of the
     * input; any failure, such as a null input, is ignored.
     */
    private void handleFocusChange(boolean hasFocus) {
        if (!hasFocus) {
            try {
                messageInput.clearFocus();
            } catch (Throwable t) {
                // do nothing
            }
        }
    }

    /**
     * Applies one UI state snapshot: the progress bar, then the messages, then the empty
     * placeholder's visibility.
     */
    private void bindState(View placeholder, ChatViewModel.UiState state) {
        setLoading(state.isLoading());
        onMessagesLoaded(state.getMessages());
        LoginAction.setVisible(placeholder, state.isPlaceholderVisible());
    }

    private void showError(Exception error) {
        Notices.show(this, ErrorMessages.of(requireContext(), error));
    }

    private void showNoData(Unit result) {
        prefillInput(getString(Strings.chat_prefill_text), "");
    }

    /**
     * When hosted by OrderChatActivity, the fragment is that activity's only content, so the
     * activity finishes; elsewhere it pops the navigation back stack.
     */
    private void navigateBack() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (activity instanceof OrderChatActivity) {
            activity.finish();
        } else {
            NavHostFragment.findNavController(this).popBackStack();
        }
    }

    /**
     * Posting defers navigation until the current LiveData dispatch has returned, instead of
     * changing fragments from inside an observer callback.
     */
    private void navigateBackDelayed(Unit result) {
        MainThread.post(this::navigateBack);
    }

    /**
     * Only the driver statuses "EMPTY" and "PAUSED" lead to a server lookup. "IN_HOME" gets its
     * own notice, and any other status, null included, gets the general unavailable notice.
     */
    private void openPanic(String id) {
        Context context = getActivity();
        if (context == null) return;

        String status = DriverState.driverStatus;
        if ("IN_HOME".equals(status)) {
            Notices.show(this, getString(Strings.panic_unavailable_at_home));
        } else if ("EMPTY".equals(status) || "PAUSED".equals(status)) {
            ApiRequest<PanicResponse> request = new GetPanicRequest(id);
            // Tagged with requestId so onDestroyView cancels it together with other requests from
            // this view.
            requestManager.get().enqueue(request, requestId.toString());
        } else {
            Notices.show(this, getString(Strings.panic_unavailable));
        }
    }

    /**
     * Looks up one panic by id through the "GetPanic" call with a single "ID" parameter, then
     * opens it or reports why it cannot.
     */
    private class GetPanicRequest extends ApiRequest<PanicResponse> {

        private final String id;

        GetPanicRequest(String id) {
            super("GetPanic");
            this.id = id;
        }

        @Override
        public Map<String, String> getParams() {
            HashMap<String, String> params = new HashMap<>();
            params.put("ID", id);
            return params;
        }

        @Override
        public void onResult(PanicResponse responseModel, ApiResult result) {
            // The result can arrive after the fragment is detached; with no activity, it is
            // dropped.
            androidx.fragment.app.FragmentActivity context = getActivity();
            if (context == null) {
                return;
            }

            // A failed call or a missing body shows the error text from the result instead.
            if (result.success && responseModel != null) {
                // Even a successful response with an empty message is treated as a failed load.
                if (TextUtils.isEmpty(responseModel.message)) {
                    Notices.show(ChatFragment.this, ChatFragment.this.getString(Strings.panic_load_failed));
                    return;
                }

                // Status "0" means the server refused; its message is shown and the panic is not
                // opened.
                if ("0".equals(responseModel.status)) {
                    Notices.show(ChatFragment.this, responseModel.message);
                    return;
                }

                // The panic is stored as active only when it differs from the current one, so
                // opening the same panic twice writes the state once.
                if (!id.equals(DriverState.activePanicId)) {
                    DriverState.setActivePanic(context, id);
                }
                panicNavigator.openPanic(context, id);

            } else {
                Notices.show(ChatFragment.this, result.getErrorMessage(context));
            }
        }
    }

    /**
     * Both outcomes end in finishSend; a non-null note is shown as a notice, and an error keeps
     * the typed text for a retry.
     */
    private void onMessageSent(String note) {
        finishSend(note, null);
    }

    private void onMessageFailed(Exception error) {
        finishSend(null, error);
    }

    private Unit onBackPressedAction() {
        requireActivity().onBackPressed();
        return Unit.INSTANCE;
    }

    /**
     * Runs as the completion callback after the adapter replaces its messages, so the scroll to
     * the newest item happens once the new list is in place.
     */
    private void hideUnreadBadge() {
        LoginAction.setVisible(unreadBadge, false);
        scrollToLatest();
    }

    /**
     * Fills the input with "name, " addressing for the tapped author. Example: mode "nickname"
     * with nickname "Anna" and callsign "A12" prefills "Anna, " and keeps "A12" as the callsign.
     */
    private void showNameChoice(ChatMessage.Author author) {
        String callsign = author.getCallsign();
        String nickname = author.getNickname();
        // With neither name there is nothing to address, so the tap is ignored.
        if (TextUtils.isEmpty(nickname) && TextUtils.isEmpty(callsign)) {
            return;
        }

        // A saved mode wins only when its name exists. If mode is "nickname" but the nickname is
        // empty, control falls through to the dialog, which then offers only the callsign.
        String nameMode = ChatNamePreferences.nameMode;
        if ("disable".equals(nameMode)) {
            return;
        } else if ("nickname".equals(nameMode) && !TextUtils.isEmpty(nickname)) {
            prefillInput(nickname + ", ", callsign);
            return;
        } else if ("callsign".equals(nameMode) && !TextUtils.isEmpty(callsign)) {
            prefillInput(callsign + ", ", callsign);
            return;
        }

        androidx.fragment.app.FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }

        // A second tap while the dialog is open does not stack another dialog.
        if (!isNameDialogShowing()) {
            if (!TextUtils.isEmpty(nickname) || !TextUtils.isEmpty(callsign)) {
                nameDialog = new NameChoiceDialog(context, this, nickname, callsign);
                nameDialog.show();
            }
        }
    }

    /**
     * Opens the message's location on a map, labelled with the author's callsign or "" when there
     * is no author or callsign.
     */
    private void showLocation(ChatMessage.Author author, Location location) {
        if (location == null) {
            return;
        }

        String address = author == null || TextUtils.isEmpty(author.getCallsign()) ? "" : author.getCallsign();
        panicNavigator.showOnMap(requireActivity(), address, location);
    }

    /**
     * Two-option chooser between nickname and callsign. A choice prefills the input through the
     * fragment and, when "remember" is checked, saves the mode so later taps skip the dialog.
     */
    private static class NameChoiceDialog {

        private AlertDialogBuilder dialog;

        private final Context context;
        private final ChatFragment fragment;
        private final String nickname;
        private final String callsign;

        NameChoiceDialog(Context context, ChatFragment fragment, String nickname, String callsign) {
            this.context = context;
            this.fragment = fragment;
            this.nickname = nickname;
            this.callsign = callsign;
        }

        private void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        private View createView() {
            View root = LayoutInflater.from(context).inflate(ChatLayouts.dialog_name_choice, null);
            ViewStyler.styleTree(root);

            final CheckBox rememberChoice = root.findViewById(ChatIds.remember_choice);
            ViewStyler.styleView(rememberChoice);

            TextView nicknameButton = root.findViewById(ChatIds.nickname_option);
            TextView callsignButton = root.findViewById(ChatIds.callsign_option);

            bindOption(nicknameButton, rememberChoice, nickname, "nickname");
            bindOption(callsignButton, rememberChoice, callsign, "callsign");

            return root;
        }

        private void bindOption(final TextView button, final CheckBox checkBox, final String name, final String action) {
            // An option whose name is empty is hidden, so the dialog shows only the names the
            // author has.
            if (!TextUtils.isEmpty(name)) {
                button.setText(name);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        // The saved action string is the same value that showNameChoice compares
                        // against, "nickname" or "callsign".
                        if (checkBox.isChecked()) {
                            ChatNamePreferences.saveNameMode(context, action);
                        }
                        // The callsign is stored as the addressing even when the nickname option
                        // was chosen; only the visible prefix differs.
                        fragment.prefillInput(name + ", ", callsign);
                    }
                });
                ViewStyler.styleView(button);
            } else {
                ViewKt.setVisible(button, false);
            }
        }

        boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        /**
         * Not cancelable, so it closes only through the cancel button or by picking a name.
         */
        void show() {
            dialog = new AlertDialogBuilder.Builder(context)
                    .setTitle(Strings.choose_name_title)
                    .setView(createView())
                    .setNegativeButton(Strings.cancel)
                    .setCancelable(false)
                    .setOnNegative(() -> {
                        dismiss();
                        return null;
                    }).show();
        }
    }

    // Toggles location sending when the trailing drawable of the input is tapped
    private class LocationToggleTouchListener implements View.OnTouchListener {

        private LocationToggleTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Index 2 of getCompoundDrawables is the right-hand drawable, which updateLocationIcon
            // sets. Example: with the input's right edge at 1080 and an icon 64 wide, a touch down
            // at raw x 1016 or more toggles location.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int drawableWidth = messageInput.getCompoundDrawables()[2].getBounds().width();
                if (messageInput.getRight() - drawableWidth <= event.getRawX()) {
                    locationEnabled = !locationEnabled;
                    updateLocationIcon();
                    if (locationEnabled) {
                        Notices.show(ChatFragment.this, ChatFragment.this.getString(Strings.location_will_be_sent));
                    }
                    // The touch is consumed so tapping the icon does not also move the cursor;
                    // other touches return false and reach the text field.
                    return true;
                }
            }
            return false;
        }
    }

    private Unit onLocationClick(ChatMessage message) {
        showLocation(message.getAuthor(), message.getLocation());
        return null;
    }

    /**
     * Copies the message text to the clipboard under the label "CHAT_MESSAGE" and shows the
     * "message copied" text as confirmation.
     */
    private Unit copyMessage(ChatMessage message) {
        ClipboardHelper.copy(requireContext(), "CHAT_MESSAGE", message.getText(), getString(Strings.message_copied));
        return null;
    }

    /**
     * stopScroll ends any fling first, so it cannot carry the list away from the target; Math.max
     * keeps the position at 0 for an empty adapter instead of -1.
     */
    private void scrollToLatest() {
        if (getView() == null) {
            return;
        }
        recyclerView.stopScroll();

        int lastPosition = messageAdapter.getItemCount() - 1;
        recyclerView.scrollToPosition(Math.max(0, lastPosition));
    }

    /**
     * The progress indicator is looked up from the current root on each call; with no view, the
     * state change is skipped.
     */
    private void setLoading(boolean isLoading) {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        LinearProgressIndicator progress = rootView.findViewById(CoreIds.progress);
        if (isLoading) {
            progress.show();
        } else {
            progress.hide();
        }
    }

    /**
     * These two streams carry the outcome of sendMessage and lead to finishSend.
     */
    private void observeViewModel() {
        viewModel.getSendResults().observe(getViewLifecycleOwner(), this::onMessageSent);
        viewModel.getSendErrors().observe(getViewLifecycleOwner(), this::onMessageFailed);
    }

    /**
     * Panic messages open the panic; incoming and broadcast messages with an author open name
     * addressing; any other kind is ignored.
     */
    private Unit onMessageClick(ChatMessage message) {
        final ChatMessage.Kind kind = message.getKind();
        if (kind instanceof ChatMessage.Kind.Panic) {
            openPanic(((ChatMessage.Kind.Panic) kind).getPanicId());
        } else if (kind instanceof ChatMessage.Kind.Incoming || kind instanceof ChatMessage.Kind.Broadcast) {
            ChatMessage.Author author = message.getAuthor();
            if (author != null) {
                showNameChoice(author);
            }
        }
        return null;
    }

    /**
     * Runs on every text change and enables sending only for non-empty text; the getView check
     * skips changes that arrive once the view is gone.
     */
    private Unit updateSendButton(CharSequence s, Integer start, Integer before, Integer count) {
        if (getView() != null) {
            sendButton.setEnabled(!TextUtils.isEmpty(s));
        }
        return null;
    }

    /**
     * The icon reflects locationEnabled and is tinted with the theme's icon color, then placed as
     * the input's end drawable, which the touch listener measures.
     */
    private void updateLocationIcon() {
        final Context context = getActivity();
        if (messageInput != null && context != null) {
            final int iconRes = locationEnabled ? Drawables.ic_location_on : Drawables.ic_location_off;
            final Drawable image = Tinting.tint(androidx.core.content.ContextCompat.getDrawable(context, iconRes), requireContext(), Attrs.icon_color);
            messageInput.setCompoundDrawablesWithIntrinsicBounds(null, null, image, null);
        }
    }

    /**
     * Sets the text, puts the cursor at its end and focuses the input, then shows the keyboard 100
     * ms later. The addressing fields are updated even when the view is gone, so a later view can
     * use them.
     */
    private void prefillInput(String message, String callsign) {
        lastCallsign = callsign;
        lastPrefix = message;

        if (messageInput != null) {
            messageInput.setText(message);
            messageInput.setSelection(messageInput.length());
            messageInput.requestFocus();
        }

        MainThread.postDelayed(showKeyboardTask, 100L);
    }

    /**
     * Always unlocks the input. On error it shows the error and keeps text, addressing and the
     * location toggle for a retry; only success runs the clean-up below.
     */
    private void finishSend(String note, Exception exception) {
        LoginAction.setEnabled(inputContainer, true);
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }

        if (exception != null) {
            Notices.show(this, ErrorMessages.of(requireContext(), exception));
            return;
        }

        if (!TextUtils.isEmpty(note)) {
            Notices.show(this, note);
        }

        // The location toggle applies to one message, so success switches it off and refreshes the
        // icon.
        if (locationEnabled) {
            locationEnabled = false;
            updateLocationIcon();
        }

        // Clearing the text also disables the send button through updateSendButton, and dropping
        // the addressing stops it from applying to the next message.
        LoginAction.setText(messageInput, "");

        lastCallsign = null;
        lastPrefix = null;
    }

    private void showScrollButton() {
        ViewKt.setVisible(unreadBadge, false);
        if (!scrollButton.isOrWillBeShown()) {
            scrollButton.show();
        }
    }

    /**
     * Leaving the scrolled-up state also discards the unread count and hides the badge and its
     * container, so counting starts from zero next time.
     */
    private void hideScrollButton() {
        unreadCount = 0;
        ViewKt.setVisible(unreadBadge, false);
        hideUnreadTask.run();
        if (!scrollButton.isOrWillBeHidden()) {
            scrollButton.hide();
        }
    }

    /**
     * The back arrow delegates to the activity's back handling; the title is the chatName
     * argument.
     */
    private void setupToolbar(View root) {
        TabToolbarController controller = new TabToolbarController(this, toolbarDependencies);

        final Toolbar toolbar = root.findViewById(CoreIds.toolbar);

        controller.setBackAction(toolbar, this::onBackPressedAction);
        controller.setTitle(toolbar, chatName);
        if (!skipActions) {
            controller.setMenu(toolbar, ChatMenus.chat_menu);
            MenuBinder.bind(this, menuViewModel, toolbar, menuNavigator);
            AutoIconBinder.bind(this, autoIconViewModel, toolbar, autoIconNavigator);
        }
    }

    private void setupHeader(View root) {
        ViewStyler.style(true, (TextView) root.findViewById(ChatIds.header_title));

        headerImage = root.findViewById(ChatIds.header_image);
        headerImage.setOnClickListener(this::onHeaderClick);
    }

    /**
     * stackFromEnd keeps short lists against the bottom, next to the input, as chat lists usually
     * are.
     */
    private void setupList(View root) {
        recyclerView = root.findViewById(ChatIds.messages_list);
        recyclerView.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MessageDecoration());
        messageAdapter.setOnMessageClick(this::onMessageClick);
        messageAdapter.setOnLocationClick(this::onLocationClick);
        messageAdapter.setOnCopy(this::copyMessage);
        recyclerView.setAdapter(messageAdapter);

        // The button appears when the user scrolls away from the newest message and disappears on
        // reaching it again; the flag limits calls to those crossings.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (isAtBottom()) {
                    if (scrollButtonShown) {
                        scrollButtonShown = false;
                        hideScrollButton();
                    }
                } else if (!scrollButtonShown) {
                    scrollButtonShown = true;
                    showScrollButton();
                }
            }
        });
    }

    private void setupScrollButton(View root) {
        scrollButton = root.findViewById(ChatIds.scroll_button);
        scrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before hiding so the scroll listener does not call hide a
                // second time as the list reaches the bottom.
                scrollButtonShown = false;
                scrollToLatest();
                hideScrollButton();
            }
        });
        unreadBadge = root.findViewById(ChatIds.unread_badge);
    }

    /**
     * The container starts disabled and unfocusable; enableInputTask, posted from setupViews,
     * turns it back on.
     */
    private void setupInput(final View root) {
        inputContainer = root.findViewById(ChatIds.input_container);
        inputContainer.setEnabled(false);
        inputContainer.setFocusable(false);
        inputContainer.setFocusableInTouchMode(false);

        EditText messageInput = root.findViewById(ChatIds.message_input);
        this.messageInput = messageInput;
        // Without location permission, the end drawable and touch listener are removed, so there
        // is nothing to tap.
        if (allowLocation) {
            updateLocationIcon();
            messageInput.setOnTouchListener(new LocationToggleTouchListener());
        } else {
            messageInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            messageInput.setOnTouchListener(null);
        }
        ViewStyler.style(true, messageInput);
    }

    private void setupUnreadContainer(View root) {
        unreadContainer = root.findViewById(ChatIds.unread_container);
        // A hardware layer is used for the container that BadgeAnimation animates when unread
        // messages appear.
        unreadContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void setupViews(View root) {
        contentView = root.findViewById(ChatIds.content);
        setupInput(root);
        setupSendButton(root);

        // The input panel is hidden only when input is limited and the chat id has at most one
        // character. Example: limited with id "5" hides it, while id "12" shows it. chatId must
        // not be null here.
        boolean visible = !DriverState.chatInputLimited || chatId.length() > 1;
        LoginAction.setVisible(root.findViewById(ChatIds.input_panel), visible);

        MainThread.post(enableInputTask);
    }

    /**
     * Relies on setupInput having already set messageInput, since the text watcher is attached to
     * it.
     */
    private void setupSendButton(View root) {
        sendButton = root.findViewById(ChatIds.send_button);
        sendButton.setOnClickListener(new SendClickListener());
        androidx.core.widget.TextViewKt.doOnTextChanged(messageInput, this::updateSendButton);
    }

    private boolean isNameDialogShowing() {
        return nameDialog != null && nameDialog.isShowing();
    }

    /**
     * No visible item, which is -1 for an empty list, also counts as at the bottom. Example: with
     * 10 items, a last visible position of 9 is at the bottom and 8 is not.
     */
    private boolean isAtBottom() {
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        return lastVisiblePosition == -1 || lastVisiblePosition == messageAdapter.getItemCount() - 1;
    }

    private void onHeaderClick(View view) {
        viewModel.onHeaderClick();
    }

    /**
     * An empty list is ignored, so firstLoad and sendPending stay set until real messages arrive.
     */
    private void onMessagesLoaded(List<ChatMessage> messages) {
        if (messages.isEmpty()) {
            return;
        }

        // The list is replaced on first load, right after a send, or when the user is already at
        // the bottom; otherwise new messages are appended without moving the user's scroll
        // position.
        boolean replace = firstLoad || sendPending || isAtBottom();

        firstLoad = false;
        sendPending = false;

        if (replace) {
            messageAdapter.setMessages(messages, this::hideUnreadBadge);

            return;
        }

        // The previous last id is taken before appending; an empty adapter gives 0.
        List<ChatMessage> previous = messageAdapter.getMessages();
        long lastId = previous.isEmpty() ? 0 : previous.get(previous.size() - 1).getId();
        messageAdapter.appendMessages(messages);

        if (unreadContainer != null && unreadContainer.getVisibility() != View.VISIBLE) {
            // Counts the messages that arrived after the last one already shown
            for (int i = messages.size() - 1; i >= 0; i--) {
                ChatMessage message = messages.get(i);
                if (lastId == message.getId()) {
                    // Example: with a previous last id of 42 and incoming ids 40 to 44, the match
                    // is at index 2, adding 5 - 2 - 1 = 2 unread. If 42 is not in the list,
                    // nothing is added.
                    unreadCount += messages.size() - i - 1;
                    break;
                }
            }

            LoginAction.clearAnimation(unreadContainer);
            LoginAction.setVisible(unreadContainer, unreadCount > 0);

            if (unreadCount > 0) {
                BadgeAnimation animation = new BadgeAnimation(unreadContainer);
                unreadContainer.startAnimation(animation);
            }

            // Counts above nine are shown as "9+". Example: 12 unread displays "9+", 3 displays
            // "3".
            unreadBadge.setText(unreadCount > 9 ? "9+" : String.valueOf(unreadCount));
            LoginAction.setVisible(unreadBadge, unreadCount > 0);
        }
    }
}
