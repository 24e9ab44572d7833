/*
 * Shows a list of chat channels and, once one is picked, that channel's messages with an input box
 * and a send button. The constructor restores the selected channel and the draft from saved state
 * and binds the channel list to the shared ApplicationContext.chatChannels. A repeating
 * ChatTimerTask is started on resume or selection and cancelled on pause or destroy. Each tick
 * either reloads the channel list, when no valid channel is selected, or fetches messages newer
 * than the adapter's last id. The flags loadingChannels, loadingMessages and postingMessage
 * together decide the shared progress indicator. Each request helper registers itself and
 * unregisters when it completes.
 */
package com.priravik.driver.ui.Tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.IAction;
import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IContext;
import com.priravik.driver.app.IDriverMessageHandler;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.ChatMessageResponse;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.AdmMessagesActivity;
import com.priravik.driver.ui.activities.NotificationsActivity;
import com.priravik.driver.ui.adapters.TabChatAdapter;
import com.priravik.driver.ui.adapters.TabChatChannelsAdapter;
import com.priravik.driver.ui.interfaces.IMainActivity;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.NormalTimerTask;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XPatterns;
import com.priravik.driver.util.XTimer;
import com.priravik.driver.util.XView;
import com.priravik.driver.widgets.PriravikActionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

/**
 * T must be both an Activity and an IMainActivity, because the action bar calls cast mContext to
 * IMainActivity.
 */
public class TabChat<T extends Activity & IMainActivity> extends Tab<T, ViewGroup> {
	/**
	 * The city id from the "cityid" preference when last checked; the timer compares it with the
	 * current value and deselects the channel when the city changes.
	 */
	private String lastCityId;
	/**
	 * Snapshot of ApplicationContext.lastCurrentTimeUpdateMS; the timer re-reads the city only
	 * after this value has changed.
	 */
	private long lastAuthTime;
	/**
	 * Each loading flag is true while its request is in flight; every completion recomputes the
	 * progress indicator from the other two flags.
	 */
	private boolean loadingChannels;
	private boolean loadingMessages;
	private boolean postingMessage;
	/**
	 * The one live timer task; a ChatTimerTask that finds it is no longer this reference cancels
	 * itself.
	 */
	private TimerTask mWorkerTask;
	/**
	 * Decides what tapping a message puts in the input box; DEFAULT asks the user with a dialog
	 * each time.
	 */
	private AddressInChatType addressPreference;
	/**
	 * Set together by newMessage; sendMessage addresses the post to this callsign only if the text
	 * still starts with lastAddressText.
	 */
	private String lastAddressCallsign;
	private String lastAddressText;
	/**
	 * Set after a channel refresh restarts the timer once, so later refreshes don't restart it
	 * again; the message-polling branch clears it.
	 */
	private boolean doNotRestartTaskAfterChannels;

	// extracted from savedInstanceState
	private String channelId;
	/**
	 * Shown raw as the action bar title while a channel is open; null means the generic Chat
	 * title.
	 */
	private String channelName;

	/**
	 * Back arrow in the action bar that returns from a channel to the channel list.
	 */
	private final IAction mHomeAction = new IAction() {
		@Override
		public int getDrawable() {
			return R.drawable.ic_action_back;
		}

		@Override
		public void performAction(View view) {
			deselectChannel();
		}
	};
	private ListView mChannels;
	private ListView mList;
	private View mNotification;
	private EditText mText;
	private ImageButton mSend;
	private TextView vChatBan;
	private ImageView vChatBanConfirm;
	private TabChatAdapter<T> mAdapter;

	/**
	 * Used by the non-animated path: it hides the new-messages banner 2000 ms after showing it.
	 */
	private final Runnable mHideNotificationRunnable = new Runnable() {
		@Override
		public void run() {
			if (mNotification != null)
				mNotification.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * newMessage posts this 100 ms after requesting focus, so the keyboard opens for the prefilled
	 * field.
	 */
	private final Runnable mShowSoftInputRunnable = new Runnable() {
		public void run() {
			if (mText != null) {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				if (imm != null) {
					imm.showSoftInput(mText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}
	};

	/**
	 * showChannel disables the input field and posts this to enable it again; it checks
	 * isDestroyed because the tab may be gone by the time it runs.
	 */
	private final Runnable mEnableTextRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isDestroyed && mText != null) {
				mText.setEnabled(true);
				mText.setFocusable(true);
				mText.setFocusableInTouchMode(true);
			}
		}
	};

	private TabChatChannelsAdapter<T> mChannelsAdapter;

	/**
	 * If the base class produced no view, the constructor returns early and leaves every view
	 * field null; the other methods null-check the views for this reason.
	 */
	public TabChat(T context, ViewGroup view, Bundle savedInstanceState) {
		super(context, view);

		if (mView == null)
			return;

		lastAuthTime = ApplicationContext.lastCurrentTimeUpdateMS;
		lastCityId = getPrefs().getString("cityid", null);

		// Maps the preference: empty gives DEFAULT, "disable" gives DISABLE, any value starting
		// with "nickname" gives NICKNAME, and anything else, for example "callsign", gives
		// CALLSIGN.
		String addressInChat = Preferences.addressInChat;
		if (TextUtils.isEmpty(addressInChat))
			addressPreference = AddressInChatType.DEFAULT;
		else if (addressInChat.equals("disable"))
			addressPreference = AddressInChatType.DISABLE;
		else
			addressPreference = addressInChat.startsWith("nickname") ? AddressInChatType.NICKNAME : AddressInChatType.CALLSIGN;

		mNotification = mView.findViewById(R.id.notification);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mNotification.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		// The keys "id", "item" and "text" must match the ones written in onSaveInstanceState.
		if (savedInstanceState == null) {
			channelId = null;
			channelName = null;
		} else {
			channelId = savedInstanceState.getString("id");
			channelName = savedInstanceState.getString("item");
		}

		mChannels = (ListView) mView.findViewById(R.id.channels);
		mList = (ListView) mView.findViewById(R.id.list);
		mChannels.setOnItemClickListener(new ChannelClick());
		// Long-press copying is wired only when the copyChatText preference is on.
		if (Preferences.copyChatText)
			mList.setOnItemLongClickListener(new ListLongItemClick());
		// Under a chat ban, tapping a message is not wired at all. The ban notice views are looked
		// up only if this driver's callsign has not confirmed the ban yet; otherwise they stay
		// null and showChannel's ban branch shows nothing.
		if(ApplicationContext.chatBan) {
			String confirmed = DriverHelper.getCallsign(mContext);

			// A null callsign never matches a stored confirmation, so the notice is set up.
			if (confirmed == null || !confirmed.equals(Preferences.chatBanConfirmed)) {
				vChatBan = (TextView) mView.findViewById(R.id.chat_ban);
				vChatBanConfirm = (ImageView) mView.findViewById(R.id.chat_ban_confirm);
				vChatBanConfirm.setOnClickListener(new ChatBanCofirmClick(vChatBan, vChatBanConfirm, confirmed));

				DriverApplication.setNormalTypeface(true, vChatBan);
			}
		} else {
			mList.setOnItemClickListener(new ListItemClick());
		}
		mText = (EditText) mView.findViewById(R.id.text);
		if (savedInstanceState != null) {
			CharSequence t = savedInstanceState.getCharSequence("text");
			if (!TextUtils.isEmpty(t)) {
				mText.setText(t);
				mText.setSelection(mText.length());
			}
		}
		mSend = (ImageButton) mView.findViewById(R.id.send);
		mSend.setOnClickListener(new SendClick());
		DriverApplication.setNormalTypeface(true, mText);
		ListView lv = mChannels;
		// The adapter wraps the shared channel list itself. Only a weak reference to it is stored
		// in ApplicationContext, so that field does not keep the adapter from being collected.
		mChannelsAdapter = new TabChatChannelsAdapter<>(mContext, ApplicationContext.chatChannels);
		lv.setAdapter(mChannelsAdapter);
		ApplicationContext.lastChatChannelsAdapter = new WeakReference<>(mChannelsAdapter);
		// channel?
		if (channelId == null) {
			mChannels.setVisibility(View.VISIBLE);
		} else {
			// The saved channel may no longer be in the list, for example after a city change; in
			// that case the tab falls back to the channel list.
			if (channelDoesNotExist(channelId)) {
				deselectChannel();
			} else {
				showChannel(channelId);
			}
		}
	}

	/**
	 * Scans the shared list from the end, comparing each non-null entry's key k with id. It
	 * returns true for an empty list. id must be non-null.
	 */
	private static boolean channelDoesNotExist(String id) {
		for (int i = ApplicationContext.chatChannels.size() - 1; i >= 0; --i) {
			KeyValueResponse ch = ApplicationContext.chatChannels.get(i);
			if (ch != null && id.equals(ch.k)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true if any non-null message was sent by the current callsign. Polling uses this to
	 * force a scroll to the bottom after the user's own post. An empty callsign or an empty array
	 * gives false.
	 */
	private static boolean containsMyMessages(ChatMessageResponse[] response) {
		if (response == null || response.length <= 0)
			return false;

		String callsign = ApplicationContext.callsign;
		if (TextUtils.isEmpty(callsign))
			return false;

		for (int i = 0; i < response.length; ++i) {
			if (response[i] != null) {
				if (callsign.equals(response[i].callsign)) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * With exactly one channel, deselecting just reselects it, so a single-channel chat never
	 * shows the channel list. Otherwise it clears the selection, shows the list, hides the message
	 * views and discards the draft. The timer keeps running, and its next tick sees channelId null
	 * and reloads channels.
	 */
	public void deselectChannel() {
		if (ApplicationContext.chatChannels.size() == 1) {
			KeyValueResponse ch = ApplicationContext.chatChannels.get(0);
			if (ch != null) {
				selectChannel(ch);
				return;
			}
		}

		channelId = null;
		channelName = null;
		// The action bar belongs to the whole activity, so it is changed only while this tab is
		// visible.
		if (mView != null && mView.getVisibility() == View.VISIBLE) {
			PriravikActionBar bar = ((IMainActivity) mContext).getRealActionBar();
			if (bar != null) {
				bar.setShowStatus(false);
				bar.updateTitle(R.string.Chat);
				bar.clearHomeAction();
			}
		}
		if (mChannels != null) {
			mChannels.setVisibility(View.VISIBLE);
		}
		if (mList != null) {
			mList.setVisibility(View.GONE);
		}
		if (mText != null) {
			mText.setVisibility(View.GONE);
			mText.setText("");
		}
		if (mSend != null) {
			mSend.setVisibility(View.GONE);
		}
		if (vChatBan != null) {
			vChatBan.setVisibility(View.GONE);
		}
		if (vChatBanConfirm != null) {
			vChatBanConfirm.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.chat;
	}

	/**
	 * True for administrators or for callsigns of one to three characters. For example "12" gives
	 * true, "1234" gives false, and an empty callsign gives false unless administrator is set.
	 */
	private static boolean isAdm(String callsign) {
		return ApplicationContext.administrator || (!TextUtils.isEmpty(callsign) && callsign.length() <= 3);
	}

	/**
	 * Prefills the reply with msg, puts the cursor at the end and records the address pair that
	 * sendMessage checks later.
	 */
	private void newMessage(String msg, String c) {
		if (mText != null) {
			lastAddressCallsign = c;
			lastAddressText = msg;
			mText.setText(msg);
			mText.setSelection(mText.length());
			mText.requestFocus();

			XHandler.postDelayed(mShowSoftInputRunnable, 100L);
		}
	}

	/**
	 * TextView.getMaxLines exists only from API 16 (Jelly Bean). Below that the short-circuit
	 * skips the call and sets the value unconditionally. Any error is swallowed, leaving the old
	 * line count.
	 */
	@Override
	public void onConfigurationChaged(Configuration newConfig) {
		if (mText != null) {
			try {
				int lines = getResources().getInteger(R.integer.message_edit_lines);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || mText.getMaxLines() != lines)
					mText.setMaxLines(lines);
			} catch (Throwable err) {
			}
		}
	}

	@Override
	public void onDestroy() {
		// The timer is stopped before the views are nulled. Pending helpers check isDestroyed and
		// do nothing after this.
		super.onDestroy();

		stopTask();

		mList = null;
		mChannels = null;
		mText = null;
		mSend = null;
		mAdapter = null;
		mNotification = null;
	}

	@Override
	public void onDriverStatus() {
		if (mView != null && mView.getVisibility() == View.VISIBLE) {
			PriravikActionBar bar = ((IMainActivity) mContext).getRealActionBar();
			if (bar != null) {
				bar.setShowStatus(false);
				if (channelName == null) {
					bar.updateTitle(R.string.Chat);
				} else {
					bar.updateTitleRaw(channelName);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		stopTask();
	}

	/**
	 * When restored with a channel open, the tab goes back to the list; deselectChannel may
	 * reselect the channel if it is the only one.
	 */
	@Override
	public void onResume(boolean restored) {
		super.onResume(restored);

		if (restored && channelId != null)
			deselectChannel();

		PriravikActionBar bar = ((IMainActivity) mContext).getRealActionBar();
		if (bar != null) {
			bar.setShowStatus(false);
			if (channelName == null) {
				bar.updateTitle(R.string.Chat);
			} else {
				bar.updateTitleRaw(channelName);
			}

			// Actions and the home button are reset only when the bar's tag is not this "chat"
			// literal; the tag is compared by reference.
			if (bar.getTag() != "chat") {
				bar.setTag("chat");

				bar.setProgressVisibility(loadingMessages || loadingChannels || postingMessage);
				bar.removeAllActions();
				if (channelId == null)
					bar.clearHomeAction();
				else
					bar.setHomeAction(mHomeAction);
				((IMainActivity) mContext).tryToAddMenuButton(Preferences.menuEverywhere);
			}
		}

		// Restarts polling 100 ms after resume; this happens only once the views exist.
		stopTask();
		if (mList != null)
			startTask(100L);
	}

	/**
	 * The draft is stored only when non-empty, and the constructor restores it only when
	 * non-empty.
	 */
	public void onSaveInstanceState(Bundle state) {
		state.putString("id", channelId);
		state.putString("item", channelName);
		if (mText != null) {
			if (mText.length() > 0)
				state.putCharSequence("text", mText.getText());
		}
	}

	/**
	 * Restarts the timer so the new ApplicationContext update period takes effect, with a 1000 ms
	 * first delay.
	 */
	public void onUpdPeriodChange() {
		stopTask();
		if (mView != null)
			startTask(1000L);
	}

	public boolean isSelectedChannel() {
		return channelId != null || channelName != null;
	}

	/**
	 * The ids "messages" and "admmessages" are entries the channel refresh adds itself; they open
	 * activities instead of a channel. Any other id becomes the selected channel. The home action
	 * is shown only when more than one channel exists, matching deselectChannel's single-channel
	 * rule. Polling is restarted at once, but only while the tab is visible and has an action bar.
	 */
	public void selectChannel(final KeyValueResponse item) {
		final String id = item.k;
		if(id != null && id.equals("messages")) {
			Intent intent = new Intent(mContext, NotificationsActivity.class);
			intent.putExtra("no_start_intent", true);
			tryToStartActivity(intent);
		} else if(id != null && id.equals("admmessages")) {
			tryToStartActivity(AdmMessagesActivity.class);
		} else {
			channelId = item.k;
			channelName = item.v;
			if (mChannels != null)
				mChannels.setVisibility(View.GONE);
			showChannel(channelId);
			if (mView != null && mView.getVisibility() == View.VISIBLE) {
				PriravikActionBar bar = ((IMainActivity) mContext).getRealActionBar();
				if (bar != null) {
					bar.setShowStatus(false);
					if (channelName == null) {
						bar.updateTitle(R.string.Chat);
					} else {
						bar.updateTitleRaw(channelName);
					}
					if (ApplicationContext.chatChannels.size() > 1) {
						bar.setHomeAction(mHomeAction);
					} else {
						bar.clearHomeAction();
					}
					stopTask();
					startTask(1L);
				}
			}
		}
	}

	/**
	 * Sends the trimmed text to the open channel. Example: after a tap set lastAddressText "123,
	 * ", the text "123, hi" has the prefix "123, ", so to = "123". If the prefix was edited or
	 * deleted, to stays null. Trimming can break the match too: "123," alone gives a 4-character
	 * prefix "123,", which is not "123, ".
	 */
	private void sendMessage() {
		if (mText != null && mSend != null && channelId != null) {
			String t = mText.getText().toString().trim();
			if (t.length() <= 0) {
				XToast.show(mContext, R.string.InputMessageText, false);
				return;
			}

			String to = null;
			if (lastAddressCallsign != null && lastAddressText != null) {
				int len = t.length();
				if (len > lastAddressText.length())
					len = lastAddressText.length();
				String common = t.substring(0, len);
				if (common.equals(lastAddressText)) {
					to = lastAddressCallsign;
				}
			}

			// Input and button stay disabled until PostMessageHelper completes. mutate() keeps the
			// 50% alpha from changing other users of the same drawable.
			mText.setEnabled(false);
			mSend.setEnabled(false);
			Drawable d = mSend.getDrawable();
			if (d != null)
				d.mutate().setAlpha(127);
			postingMessage = true;
			setProgressVisibility(true, "chat");

			new PostMessageHelper().PostMessage(t, to, channelId);
		}
	}

	/**
	 * Under a chat ban, channels whose id has at most one character show the ban notice, if it was
	 * set up, and the input stays hidden. Otherwise the input is made visible but unfocusable, and
	 * the posted runnable enables it afterwards. The list always gets a new adapter built from the
	 * cached messages for id and is scrolled to the last item. With an empty cache that position
	 * is -1.
	 */
	private void showChannel(String id) {
		if (ApplicationContext.chatBan && id.length() <= 1) {
			if(vChatBan != null)
				vChatBan.setVisibility(View.VISIBLE);
			if(vChatBanConfirm != null)
				vChatBanConfirm.setVisibility(View.VISIBLE);
		} else {
			if(mText != null) {
				mText.setEnabled(false);
				mText.setFocusable(false);
				mText.setFocusableInTouchMode(false);
				mText.setVisibility(View.VISIBLE);
			}
			if (mSend != null)
				mSend.setVisibility(View.VISIBLE);
			XHandler.post(mEnableTextRunnable);
		}
		if (mList != null) {
			String callsign = ApplicationContext.callsign;
			mAdapter = new TabChatAdapter<>(mContext, ApplicationContext.getChatMessagesCache(id), callsign, isAdm(callsign), false);
			mList.setAdapter(mAdapter);
			mList.setVisibility(View.VISIBLE);
			mList.setSelection(mAdapter.getCount() - 1);
		}
	}

	/**
	 * The task reference is stored before scheduling so the task's staleness check sees itself as
	 * current. The same period is passed to the task and to the schedule.
	 */
	private void startTask(long initialDelay) {
		long period = ApplicationContext.getUpdPeriodMS();
		XTimer.schedule(mWorkerTask = new ChatTimerTask(period), initialDelay, period);
	}

	/**
	 * Cancelling alone would leave the task queued, so purge removes cancelled tasks from XTimer's
	 * queue.
	 */
	private void stopTask() {
		if (mWorkerTask != null) {
			mWorkerTask.cancel();
			mWorkerTask = null;
			XTimer.purge();
		}
	}

	private static enum AddressInChatType {
		DEFAULT, DISABLE, NICKNAME, CALLSIGN
	}

	private static class AddressInChatDialogItem {
		private final String callsign;
		private final String text;
		private final AddressInChatType rememberType;

		private AddressInChatDialogItem(String callsign, String text, AddressInChatType rememberType) {
			this.callsign = callsign;
			this.text = text;
			this.rememberType = rememberType;
		}
	}

	/**
	 * Fades the banner from 0 to 1 over 1000 ms and plays it once more in reverse, 2000 ms in all,
	 * then hides the banner when it ends.
	 */
	private class NotificationAnimation extends AlphaAnimation implements Animation.AnimationListener {
		public NotificationAnimation() {
			super(0, 1);
			setInterpolator(new LinearInterpolator());
			setDuration(1000L);
			setRepeatCount(1);
			setRepeatMode(Animation.REVERSE);
			setAnimationListener(this);
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (mNotification != null) {
				if (mNotification.getVisibility() != View.INVISIBLE) {
					mNotification.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Stores the confirmation for this callsign, so the constructor skips the ban notice from then
	 * on, and hides the notice now.
	 */
	private class ChatBanCofirmClick implements View.OnClickListener {
		private final TextView vChatBan;
		private final View vChatBanConfirm;
		private final String callsign;

		public ChatBanCofirmClick(TextView vChatBan, View vChatBanConfirm, String callsign) {
			this.vChatBan = vChatBan;
			this.vChatBanConfirm = vChatBanConfirm;
			this.callsign = callsign;
		}

		@Override
		public void onClick(View v) {
			Preferences.setChatBanConfirmed(mContext, callsign);
			vChatBan.setVisibility(View.GONE);
			vChatBanConfirm.setVisibility(View.GONE);
		}
	}

	private class ChannelClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions are checked against the same shared list the channel adapter wraps.
			if (position >= 0 && position < ApplicationContext.chatChannels.size()) {
				KeyValueResponse item = ApplicationContext.chatChannels.get(position);
				if (item != null) {
					selectChannel(item);
				}
			}
		}
	}

	/**
	 * Acts only in channels whose id is null or has at most one character. Alarm messages, those
	 * with a panicID, go to alarm tracking. Other messages start a reply addressed according to
	 * addressPreference.
	 */
	private class ListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final ChatMessageResponse item = mAdapter.getItem(position);
			if (channelId == null || channelId.length() <= 1) {
				if (item != null) {
					if (TextUtils.isEmpty(item.panicID)) {
						switch (addressPreference) {
							case NICKNAME:
								if (!TextUtils.isEmpty(item.nickname)) {
									newMessage(item.nickname + ", ", item.callsign);
								}
								break;
							case DISABLE:
								break;
							case CALLSIGN:
								if (!TextUtils.isEmpty(item.callsign)) {
									newMessage(item.callsign + ", ", item.callsign);
								}
								break;
							default:
								// The DEFAULT case asks how to address the reply. The dialog
								// context uses the theme's alertDialogTheme when it resolves to a
								// resource, and TaximaximDialog otherwise.
								try {
									Context context;
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										Resources.Theme theme = getTheme();
										TypedValue value = new TypedValue();
										context = theme.resolveAttribute(android.R.attr.alertDialogTheme, value, true) && value.resourceId != 0 ?
												new ContextThemeWrapper(mContext, value.resourceId) :
												new ContextThemeWrapper(mContext, R.style.TaximaximDialog);
									} else {
										context = new ContextThemeWrapper(mContext, R.style.TaximaximDialog);
									}
									LayoutInflater inflater = (LayoutInflater) context.getSystemService
											(Context.LAYOUT_INFLATER_SERVICE);
									View view0 = inflater
											.inflate(R.layout.address_in_chat_dialog, null);
									ViewGroup group = (ViewGroup) view0.findViewById(R.id.group);
									CheckBox remember = (CheckBox) view0.findViewById(R.id.remember);
									DriverApplication.setNormalTypeface(Preferences.fontScaleDialogs3, remember);
									DriverApplication.setTypefacedTag(view0);
									List<AddressInChatDialogItem> items = new ArrayList<AddressInChatDialogItem>(5);
									if (!TextUtils.isEmpty(item.nickname))
										items.add(new AddressInChatDialogItem(item.callsign, item.nickname, AddressInChatType.NICKNAME));
									if (!TextUtils.isEmpty(item.callsign))
										items.add(new AddressInChatDialogItem(item.callsign, item.callsign, AddressInChatType.CALLSIGN));
									// The loop runs backwards and inserts each row at index 0,
									// which keeps the list order. For k = 2, the callsign row goes
									// in first, then the nickname row is put above it. With
									// neither field set, no dialog is shown.
									final int k = items.size();
									if (k > 0) {
										for (int i = k - 1; i >= 0; --i) {
											final AddressInChatDialogItem menuItem = items.get(i);
											TextView text = (TextView) inflater.inflate(R.layout.address_in_chat_item, group, false);
											text.setText(menuItem.text);
											text.setGravity(Gravity.CENTER);
											text.setOnClickListener(new AddressInChatDialogClick(menuItem, remember));
											group.addView(text, 0);
											DriverApplication.setNormalTypeface(Preferences.fontScaleDialogs3, text);
										}
										AlertDialog.Builder b = new AlertDialog.Builder(mContext);
										b.setView(view0);
										b.setOnCancelListener(new ContinueShowingDialogsCancel());
										b.setNeutralButton(R.string.CancelCaps, new ContinueShowingDialogsClick());
										b.setTitle(R.string.AddressInChatTitle);
										b.setCancelable(true);
										AlertDialog dlg = b.show();
										setDialog(dlg);
										XDialog.setTypeface(dlg);
										XDialog.setHWAccel(dlg);
									}
								} catch (WindowManager.BadTokenException ignored) {
								} catch (Throwable error) {
									continueShowingDialogs();
									XToast.show(mContext, R.string.ErrorTryAgain, false);
								}
								break;
						}
					} else {
						// An alarm can be tracked only in the EMPTY or PAUSED states; a new alarm
						// is started only if its id differs from the current one. IN_HOME and any
						// other status only show a refusal toast.
						final String status = ApplicationContext.currentDriverStatus;
						if ("IN_HOME".equals(status)) {
							XToast.show(mContext, R.string.CanNotTrackAlarmInHomeMsg, false);
						} else if ("EMPTY".equals(status) || "PAUSED".equals(status)) {
							if (!item.panicID.equals(ApplicationContext.currentAlarmID)) {
								ApplicationContext.newAlarm(((IContext) mContext).getPrefs(), item.panicID);
							}
							((IDriverMessageHandler) mContext).tryToShowInfoScreen();
						} else {
							XToast.show(mContext, R.string.CanNotTrackAlarmOnOrderMsg, false);
						}
					}
				}
			}
		}
	}

	/**
	 * With "remember" checked, the choice becomes the in-memory preference and is saved as
	 * "nickname" or "callsign". These are values the constructor parses back with
	 * startsWith("nickname").
	 */
	private class AddressInChatDialogClick implements View.OnClickListener {
		private final AddressInChatDialogItem item;
		private final CheckBox remember;

		public AddressInChatDialogClick(AddressInChatDialogItem item, CheckBox remember) {
			this.item = item;
			this.remember = remember;
		}

		@Override
		public void onClick(View v) {
			// An item with empty text only resumes the dialog queue.
			if (item != null && !TextUtils.isEmpty(item.text)) {
				if (remember.isChecked()) {
					addressPreference = item.rememberType;
					String preference = "callsign";
					switch (item.rememberType) {
						case NICKNAME:
							preference = "nickname";
							break;
						case CALLSIGN:
							break;
					}
					Preferences.setAddressInChat(mContext, preference);
				}

				hideCurrentDialog();
				newMessage(item.text + ", ", item.callsign);
				continueShowingDialogs();
			} else {
				continueShowingDialogs();
			}
		}
	}

	/**
	 * Shows the message in an editable text dialog so it can be copied. Alarm messages and taps
	 * before a channel is open are ignored.
	 */
	private class ListLongItemClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (channelId != null && mAdapter != null) {
				final ChatMessageResponse item = mAdapter.getItem(position);
				if (item != null && TextUtils.isEmpty(item.panicID)) {
					hideCurrentDialog();
					try {
						final EditText text = (EditText) mContext.getLayoutInflater().inflate(R.layout.copy_chat_text, null);
						final StringBuilder sb = new StringBuilder();

						// The header looks like "[123] Nick (City): \n". The city is added only
						// with a nickname, and the ": \n" suffix is added only if the header is
						// non-empty.
						if (!TextUtils.isEmpty(item.callsign)) {
							sb.append('[').append(item.callsign).append(']');
						}

						if (!TextUtils.isEmpty(item.nickname)) {
							if(sb.length() > 0)
								sb.append(' ');

							sb.append(item.nickname);

							if (!TextUtils.isEmpty(item.city))
								sb.append(" (").append(item.city).append(')');
						}

						if(sb.length() > 0)
							sb.append(": \n");

						final String head = sb.toString();

						final String msg = TextUtils.isEmpty(item.message) ? "" : item.message.trim();
						final String msg2;
						// Email addresses and web URLs are stripped from the copied text unless
						// the reader counts as admin by isAdm or the message has its adm flag set.
						if (msg.length() == 0 || isAdm(ApplicationContext.callsign) || item.adm) {
							msg2 = msg;
						} else {
							msg2 = XPatterns.webUrl().matcher(
									XPatterns.emailAddress().matcher(msg).replaceAll("")).replaceAll("").trim();
						}
						text.setText(head + msg2);

						final AlertDialog.Builder b = new AlertDialog.Builder(mContext);
						b.setView(text);
						b.setNeutralButton(R.string.CloseCaps, new ContinueShowingDialogsClick());
						b.setTitle(R.string.MessageText);
						b.setCancelable(true);
						b.setOnCancelListener(new ContinueShowingDialogsCancel());
						final AlertDialog dlg = b.show();
						setDialog(dlg);
						XDialog.setTypeface(dlg);
						XDialog.setHWAccel(dlg);
						// From Gingerbread on, two quick down/up pairs are dispatched near the
						// left edge of the text, y = top padding + 1.5 × text size (padding 8 and
						// size 20 give 38). A further post then selects everything after the
						// header, provided the dialog is still showing. Earlier versions set the
						// selection directly.
						if (msg.length() > 0) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
								XHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (dlg.isShowing()) {
											long time = SystemClock.uptimeMillis();
											float x = text.getPaddingLeft() + 1;
											float y = text.getPaddingTop() + text.getTextSize() * 1.5f;
											text.dispatchTouchEvent(MotionEvent
													.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
											text.dispatchTouchEvent(MotionEvent
													.obtain(time + 1L, time + 1L, MotionEvent.ACTION_UP, x, y, 0));
											text.dispatchTouchEvent(MotionEvent
													.obtain(time + 2L, time + 2L, MotionEvent.ACTION_DOWN, x, y, 0));
											text.dispatchTouchEvent(MotionEvent
													.obtain(time + 3L, time + 3L, MotionEvent.ACTION_UP, x, y, 0));
											XHandler.post(new Runnable() {
												@Override
												public void run() {
													if (dlg.isShowing()) {
														text.setSelection(head.length(), text.length());
													}
												}
											});
										}
									}
								}, 100L);
							} else {
								text.setSelection(head.length(), text.length());
							}
						}
					} catch (WindowManager.BadTokenException ignored) {
					} catch (Throwable error) {
						continueShowingDialogs();
					}
				}
			}
			return false; // YES, false.
			// true - если обрабтали жест и больше ничего не надо.
		}
	}

	private class SendClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			sendMessage();
		}
	}

	/**
	 * Registers itself on creation. On success the draft is cleared and polling restarts after 500
	 * ms, so the user's own post is fetched. On failure the error is shown and the text is kept
	 * for another try.
	 */
	private class PostMessageHelper extends DriverHelper<String> {
		public PostMessageHelper() {
			super((IHelperContext) mContext, String.class);
			registerHelper(this);
		}

		@Override
		protected void TaskCompleted(String result, EventArgs args) {
			// After destroy the flags and views are left untouched.
			if (isDestroyed)
				return;
			postingMessage = false;
			unregisterHelper(this);
			setProgressVisibility(loadingChannels || loadingMessages, "chat");
			if (args.Success) {
				if (mText != null)
					mText.setText("");
				stopTask();
				startTask(500L);
			} else {
				showError(args);
			}
			// In either outcome the input is re-enabled, and the send icon goes back
			// to full opacity.
			if (mText != null) {
				mText.setEnabled(true);
			}
			if (mSend != null) {
				mSend.setEnabled(true);
				Drawable d = mSend.getDrawable();
				if (d != null)
					d.mutate().setAlpha(255);
			}
		}
	}

	/**
	 * firstRun forces a scroll to the bottom for the first batch of messages this task receives.
	 */
	private class ChatTimerTask extends NormalTimerTask {
		private boolean firstRun = true;

		public ChatTimerTask(long period) {
			super(period);
		}

		@Override
		public void normalRun() {
			// A task replaced by a later startTask cancels itself instead of polling alongside the
			// new one.
			if (mWorkerTask != this) {
				cancel();
				XTimer.purge();
			} else {
				XHandler.post(new Runnable() {
					@Override
					public void run() {
						if (lastAuthTime != ApplicationContext.lastCurrentTimeUpdateMS) {
							lastAuthTime = ApplicationContext.lastCurrentTimeUpdateMS;

							String cityid = getPrefs().getString("cityid", null);
							// A null-safe comparison; a city appearing, disappearing or changing
							// all deselect the channel.
							if ((cityid == null && lastCityId != null) || (cityid != null && !cityid.equals(lastCityId))) {
								lastCityId = cityid;
								deselectChannel();
							}
						}

						// Channels are reloaded while none is selected or the selected one has
						// vanished; otherwise messages are polled.
						boolean uploadChannels = channelId == null || channelDoesNotExist(channelId);

						if (uploadChannels) {
							// If a channel request is already in flight, no second one is started;
							// the flag and the progress indicator stay on until the first one
							// completes.
							final boolean useProgress = !loadingChannels;
							loadingChannels = true;
							setProgressVisibility(true, "chat");
							if (useProgress)
								new DriverHelper<KeyValueResponse[]>(TabChat.this, KeyValueResponse[].class) {
									{
										registerHelper(this);
									}

									@Override
									protected void TaskCompleted(KeyValueResponse[] result, EventArgs args) {
										if (isDestroyed)
											return;
										unregisterHelper(this);
										loadingChannels = false;
										setProgressVisibility(loadingMessages || postingMessage, "chat");
										if (args.Success) {
											ApplicationContext.chatChannelsError = false;
											// The list is rebuilt only when the server returns
											// channels. It always starts with the two entries
											// "messages" and "admmessages", followed by the
											// server's channels. A failure sets chatChannelsError
											// and keeps the old list.
											ApplicationContext.chatChannels.clear();
											if (result != null && result.length > 0) {
												KeyValueResponse internal = new KeyValueResponse("messages", getString(R.string.Messages), "");
												ApplicationContext.chatChannels.add(internal);

												// The announcements badge shows counts up to 9 as
												// is; larger counts show "9+", so 12 becomes "9+".
												int count = ApplicationContext.currentCountAdmMessages;
												KeyValueResponse internal2 = new KeyValueResponse("admmessages", getString(R.string.Announcements), "",
														count <= 9 ?
																String.valueOf(ApplicationContext.currentCountAdmMessages)
																: "9+");
												ApplicationContext.chatChannels.add(internal2);

												Collections.addAll(ApplicationContext.chatChannels, result);

												// A single server channel is renamed to the generic
												// Chat title and opened at once.
												if (result.length == 1 && result[0] != null) {
													result[0].v = getString(R.string.Chat);
													selectChannel(result[0]);
												} else if (channelId != null) {
													if (channelDoesNotExist(channelId)) {
														deselectChannel();
													} else if (!doNotRestartTaskAfterChannels) {
														doNotRestartTaskAfterChannels = true;
														stopTask();
														startTask(1L);
													}
												}
											}
										} else {
											ApplicationContext.chatChannelsError = true;
										}
										if (mChannelsAdapter != null)
											mChannelsAdapter.notifyDataSetChanged();
										// Errors are indicated from the channel request only while
										// the channel list is on screen.
										if (channelId == null)
											indicate(args.Success ? false : true, args.ServerFault);
									}
								}.GetChatChannels();
						} else {
							if (mAdapter != null) {
								doNotRestartTaskAfterChannels = false;

								if (mList != null) {
									final boolean useProgress = !loadingMessages;
									loadingMessages = true;
									setProgressVisibility(true, "chat");
									if (useProgress) {
										// The channel id and the adapter's last message id are
										// captured for the request, which asks only for messages
										// after currentLastId.
										final String currentChannelId = channelId;
										final int currentLastId = mAdapter.getLastItemId();
										new DriverHelper<ChatMessageResponse[]>(TabChat.this, ChatMessageResponse[].class) {
											{
												registerHelper(this);
											}

											@Override
											protected void TaskCompleted(ChatMessageResponse[] result, EventArgs args) {
												if (isDestroyed)
													return;
												// The reply is used only if the same channel is
												// still open. After a channel switch or deselect,
												// the result is dropped, the helper is unregistered
												// and the loading flag and progress are reset.
												if (channelId != null && channelId.equals(currentChannelId)) {
													unregisterHelper(this);
													loadingMessages = false;
													setProgressVisibility(loadingChannels || postingMessage, "chat");
													if (channelId != null) {
														indicate(!args.Success || (result == null), args.ServerFault);
													}
													// The batch is appended only if the adapter's last
													// id has not moved since the request was made.
													// Otherwise the results are dropped.
													if (result != null && result.length > 0 && mAdapter != null && mList != null
															&& mAdapter.getLastItemId() == currentLastId) {
														// Scrolls when this is the first batch, when it
														// holds the user's own message, or when the last row
														// was visible before the update. That last check
														// must run before updateData changes the count.
														boolean scroll = firstRun || containsMyMessages(result);
														if (!scroll) {
															int end = mAdapter.getCount() - 1;
															scroll = mList.getLastVisiblePosition() == end;
														}

														mAdapter.updateData(result, true);

														if (scroll) {
															int end = mAdapter.getCount() - 1;
															mList.setSelectionFromTop(end, 0);
														} else {
															if (mNotification != null) {
																if (mNotification.getVisibility() != View.VISIBLE) {
																	XView.stopAnimation(mNotification);
																	mNotification.setVisibility(View.VISIBLE);
																	// compatAnimation uses the alpha animation;
																	// otherwise the banner is shown at full alpha and
																	// hidden 2000 ms later.
																	if (Preferences.compatAnimation) {
																		mNotification.startAnimation(new NotificationAnimation());
																	} else {
																		XView.resetAlpha(mNotification);
																		XHandler.postDelayed(mHideNotificationRunnable, 2000L);
																	}
																}
															}
														}
													}
													if (firstRun)
														firstRun = false;
												} else {
													unregisterHelper(this);
													loadingMessages = false;
													setProgressVisibility(loadingChannels || postingMessage, "chat");
												}
											}
										}.ChatMessagesEx(channelId, currentLastId);
									}
								} // mList != null
							} // mAdapter != null
						}
					}
				});
			}
		}
	}
}
