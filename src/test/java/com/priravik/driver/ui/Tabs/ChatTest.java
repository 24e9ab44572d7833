/*
 * Drives the chat tab and the announcement screens in Robolectric against a local dispatch server
 * started by ServerTestBase, and checks both the views and the requests the server records. The
 * helpers find channels in the static ApplicationContext.chatChannels list, click them in the
 * channel ListView, and read messages back from the message list's adapter. Other drivers act by
 * calling the server's HTTP endpoints directly, with a token from their own Auth call. The app
 * keeps channel and message state in statics, so each test resets it first. openChannel must wait
 * for the first driver status before it switches tabs.
 */
package com.priravik.driver.ui.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.responses.ChatMessageResponse;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.AdmMessageActivity;
import com.priravik.driver.ui.activities.AdmMessagesActivity;
import com.priravik.driver.ui.activities.MainActivity;
import com.priravik.driver.ui.activities.NotificationsActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The chat tab and the announcements, against the stand-in's chat (data/chat.txt). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTestBase {

	/**
	 * Set by login or openChannel; every view helper looks up through it, so it must be assigned
	 * before they run.
	 */
	private MainActivity main;

	/**
	 * Runs before each test so channels and messages loaded by one test cannot leak into the next
	 * through static fields.
	 */
	@Before
	public void forgetTheLastChat() {
		// the app keeps the channels and messages of a session in statics, as one process would
		ApplicationContext.reset(prefs());
	}

	/**
	 * The search is scoped to the chat tab because other tabs may use the same ids; the cast
	 * assumes the id names a ListView.
	 */
	private ListView view(int id) {
		return (ListView) main.findViewById(R.id.tab_chat).findViewById(id);
	}

	/**
	 * Linear search on the key k. It returns -1 while the channel list has not loaded or lacks the
	 * id, which is the condition clickChannel waits on.
	 */
	private static int channel(String id) {
		for (int i = 0; i < ApplicationContext.chatChannels.size(); i++)
			if (id.equals(ApplicationContext.chatChannels.get(i).k))
				return i;
		return -1;
	}

	private void clickChannel(String id) throws Exception {
		// Waiting first keeps the index valid; the same index is passed as both position and row
		// id.
		waitFor(() -> channel(id) >= 0);
		view(R.id.channels).performItemClick(null, channel(id), channel(id));
	}

	/** Logs in, opens the chat tab and the channel, and waits for its messages. */
	private void openChannel(String callsign, String password, String id) throws Exception {
		main = login(callsign, password);
		// the first status can bring the driver's order, which shows the info tab: the chat is opened after it
		waitFor(() -> !ApplicationContext.currentDriverStatus.isEmpty());
		main.findViewById(R.id.tab_button_chat).performClick();
		clickChannel(id);
		// An empty list means the adapter is missing or not yet filled, so this returns once the
		// first fetch has shown at least one message.
		waitFor(() -> messages().size() > 0);
	}

	private List<ChatMessageResponse> messages() {
		final List<ChatMessageResponse> result = new ArrayList<>();
		final ListAdapter adapter = view(R.id.list).getAdapter();
		// The loop stops one short of getCount, so the adapter's last row is left out and only the
		// earlier rows are cast to messages; a null adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount() - 1; i++)
			result.add((ChatMessageResponse) adapter.getItem(i));
		return result;
	}

	private List<String> texts() {
		final List<String> result = new ArrayList<>();
		for (ChatMessageResponse m : messages())
			result.add(m.message);
		return result;
	}

	/** Another driver writes to the channel, from their own app. */
	private void post(String callsign, String password, String channel, String text) throws Exception {
		get("PostMessage?channel=" + channel + "&text=" + URLEncoder.encode(text, StandardCharsets.UTF_8) + "&token=" + token(callsign, password));
	}

	/** The session of another driver's app. */
	private String token(String callsign, String password) throws Exception {
		// Opens a separate session for that driver with cityid 0, independent of the session of
		// the app under test.
		final String login = get("Auth?callsign=" + callsign + "&password=" + password + "&cityid=0");
		// Pulls the token out of the JSON text, so {"token":"abc",...} gives abc. If there is no
		// match, replaceAll returns the response unchanged.
		return login.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
	}

	private String get(String path) throws Exception {
		// try-with-resources closes the stream. An HTTP error makes openStream throw, which fails
		// the test, and the whole body is read as UTF-8.
		try (InputStream in = new URL(server.url() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The input (the list rows have texts of the same id). */
	private EditText input() {
		// Reaching the input through the send button's parent avoids the rows' views with the same
		// id, which a plain lookup from the tab could return first.
		return ((View) main.findViewById(R.id.tab_chat).findViewById(R.id.send).getParent()).findViewById(R.id.text);
	}

	private void send(String text) {
		input().setText(text);
		main.findViewById(R.id.tab_chat).findViewById(R.id.send).performClick();
	}

	@Test
	public void theChannelListHasTheMessagesAndAnnouncementsBeforeTheCityChannels() throws Exception {
		main = login("101", "secret");
		// Waiting for the unread announcement count makes sure the announcements entry exists
		// before the channels are checked.
		waitFor(() -> ApplicationContext.currentCountAdmMessages == 1);
		main.findViewById(R.id.tab_button_chat).performClick();
		waitFor(() -> channel("office") >= 0);

		final List<String> ids = new ArrayList<>();
		for (KeyValueResponse c : ApplicationContext.chatChannels)
			ids.add(c.k);
		// The fixed order puts the two special entries before the city channel 1 and office.
		assertEquals(List.of("messages", "admmessages", "1", "office"), ids);
		// The announcements entry's u is "1", the same unread count waited for above.
		assertEquals("1", ApplicationContext.chatChannels.get(1).u);
		assertEquals(4, view(R.id.channels).getAdapter().getCount());

		clickChannel("messages");
		// Clicking the first two entries starts another activity instead of showing a message
		// list; getNextStartedActivity returns the started intents one at a time, in order.
		final Intent messages = shadowOf(main).getNextStartedActivity();
		assertEquals(NotificationsActivity.class.getName(), messages.getComponent().getClassName());
		assertTrue(messages.getBooleanExtra("no_start_intent", false));
		clickChannel("admmessages");
		assertEquals(AdmMessagesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aChannelShowsItsMessagesAndThenAsksOnlyForNewerOnes() throws Exception {
		openChannel("101", "secret", "1");
		// Three messages come from the first fetch, so the request carries last=0, meaning nothing
		// has been seen yet.
		assertEquals(List.of("Good morning, the bridge is closed", "101, thanks, going round", "PANIC! Levan needs help"), texts());
		// The second message is flagged as addressed to the logged-in driver 101.
		assertTrue(messages().get(1).forMe);
		assertEquals("0", lastRequest("ChatMessagesEx").args.get("last"));

		post("102", "qwerty", "1", "The bridge is open again");
		// The home button goes back to the channel list, and clicking the channel again makes the
		// app refetch.
		main.findViewById(R.id.actionbar_home_btn).performClick();
		clickChannel("1");
		waitFor(() -> texts().size() == 4);
		assertEquals("The bridge is open again", texts().get(3));
		// After three messages were shown, the refetch sends last=3, so only the newly posted
		// fourth message comes back and is appended.
		assertEquals("3", lastRequest("ChatMessagesEx").args.get("last"));
	}

	@Test
	public void aMessageIsSentToTheChannel() throws Exception {
		openChannel("101", "secret", "1");
		send("Who is near the station?");
		waitFor(() -> texts().contains("Who is near the station?"));
		// The sent message is read from the end of the list, so its callsign and nickname are the
		// ones the server filled in.
		final ChatMessageResponse sent = messages().get(messages().size() - 1);
		assertEquals("101", sent.callsign);
		assertEquals("Gio", sent.nickname);
		assertEquals("1", lastRequest("PostMessage").args.get("channel"));
	}

	@Test
	public void aReplyIsAddressedToTheDriverPicked() throws Exception {
		openChannel("101", "secret", "1");
		// Clicking row 1, the message from driver 102, opens a dialog that lists the drivers one
		// can reply to.
		view(R.id.list).performItemClick(null, 1, 1);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		final ViewGroup group = dialog.findViewById(R.id.group);
		assertEquals("Levan", ((TextView) group.getChildAt(0)).getText().toString());
		group.getChildAt(0).performClick();
		// Picking a driver prefills the input with the name and a comma; the text typed next is
		// appended to it.
		assertEquals("Levan, ", input().getText().toString());

		send(input().getText() + "see you there");
		waitFor(() -> texts().contains("Levan, see you there"));
		// The posted reply carries to=102, the callsign of the driver picked rather than the name
		// in the text.
		assertEquals("102", messages().get(messages().size() - 1).to);
	}

	@Test
	public void aLongPressShowsTheMessageToCopy() throws Exception {
		// The preference is committed and then reloaded into the Preferences statics before login,
		// so the chat list sees it when it is built.
		prefs().edit().putBoolean("copy_chat_text", true).commit();
		Preferences.read(RuntimeEnvironment.getApplication());
		openChannel("101", "secret", "1");
		// The long-click listener is called directly for row 1; the dialog shows the sender line,
		// then a newline and the text.
		view(R.id.list).getOnItemLongClickListener().onItemLongClick(view(R.id.list), null, 1, 1);
		assertEquals("[102] Levan (Rustavi): \n101, thanks, going round", field(dialog().getWindow().getDecorView(), 0).getText().toString());
	}

	@Test
	public void aBannedDriverSeesTheBanNoticeInsteadOfTheInput() throws Exception {
		// Driver 150 is banned in the server data, so the chat shows the ban notice and hides the
		// input.
		openChannel("150", "quiet", "1");
		final View tab = main.findViewById(R.id.tab_chat);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.chat_ban).getVisibility());
		assertEquals(View.GONE, input().getVisibility());

		tab.findViewById(R.id.chat_ban_confirm).performClick();
		assertEquals(View.GONE, tab.findViewById(R.id.chat_ban).getVisibility());
		// Confirming stores the banned callsign in Preferences.chatBanConfirmed.
		assertEquals("150", Preferences.chatBanConfirmed);
	}

	@Test
	public void aPanicMessageOpensItsAlarmOnTheInfoTab() throws Exception {
		// The server status is set before login so that the driver is free when the app gets its
		// first status.
		server.drivers.get("102").status = "EMPTY";
		openChannel("102", "qwerty", "1");
		waitFor(() -> "EMPTY".equals(ApplicationContext.currentDriverStatus));
		// Row 2 is the panic message; tapping it sets the current alarm and brings the info tab
		// forward.
		view(R.id.list).performItemClick(null, 2, 2);
		assertEquals("7001", ApplicationContext.currentAlarmID);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_info).getVisibility());
	}

	@Test
	public void anotherDriversNewAlarmComesAsAPanicMessageToFollow() throws Exception {
		server.drivers.get("101").status = "EMPTY";
		openChannel("101", "secret", "1");
		waitFor(() -> "EMPTY".equals(ApplicationContext.currentDriverStatus));
		get("Panic?on=1&latitude=41.55&longitude=44.99&token=" + token("150", "quiet"));
		main.findViewById(R.id.actionbar_home_btn).performClick();
		clickChannel("1");
		waitFor(() -> texts().size() == 4);
		view(R.id.list).performItemClick(null, 3, 3);
		// The alarm the app now follows is the one the server holds for callsign 150.
		assertEquals("150", server.alarms.get(ApplicationContext.currentAlarmID).callsign);
	}

	@Test
	public void theAnnouncementsListTheUnreadOneThatOpensAndIsRead() throws Exception {
		login("101", "secret");
		// The list activity is built directly after login; its adapter fills asynchronously, hence
		// the wait for two rows.
		final AdmMessagesActivity list = Robolectric.buildActivity(AdmMessagesActivity.class).setup().get();
		final ListView view = list.findViewById(R.id.listview);
		waitFor(() -> view.getAdapter().getCount() == 2);
		final KeyValueResponse first = (KeyValueResponse) view.getAdapter().getItem(0);
		assertEquals("Inspection", first.v);
		assertEquals("0", first.d);

		view.performItemClick(null, 0, 0);
		final Intent intent = shadowOf(list).getNextStartedActivity();
		// The intent captured from the list click is used to build the single-announcement
		// activity, as the system would.
		final AdmMessageActivity one = Robolectric.buildActivity(AdmMessageActivity.class, intent).setup().get();
		final TextView text = one.findViewById(R.id.text);
		waitFor(() -> text.getText().toString().contains("Technical inspection on Saturday"));
		assertEquals("30.05.2024 12:00", ((TextView) one.findViewById(R.id.date)).getText().toString());
		// Opening the announcement marks it read on the server, which drops the driver's unread
		// count to 0.
		assertEquals(0, server.drivers.get("101").unreadAnnouncements);
	}
}
