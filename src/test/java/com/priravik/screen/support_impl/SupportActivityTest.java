/*
 * Opens SupportActivity as driver 101 and checks the three items from the server and what each
 * starts: FeedbackActivity, an ACTION_VIEW with a tel: URI, and WebViewActivity for the help page.
 * The second test turns on Robolectric's activity check so the call has no handler, and expects a
 * toast instead.
 */
package com.priravik.screen.support_impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.ui.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import feedback.FeedbackActivity;

/** The support screen: its items from the server, and where each leads. */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest extends ServerTestBase {

	private static SupportActivity open() throws Exception {
		loginIntent("101", "secret");
		final SupportActivity screen = Robolectric.buildActivity(SupportActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SupportActivity.class)).setup().get();
		final RecyclerView list = screen.findViewById(R.id.recyclerView);
		// open returns only after three rows are laid out, so the tests can index children 0 to 2
		// directly.
		waitFor(() -> list.getChildCount() == 3);
		return screen;
	}

	@Test
	public void itemsOpenFeedbackCallAndPage() throws Exception {
		final SupportActivity screen = open();
		final RecyclerView list = screen.findViewById(R.id.recyclerView);
		assertEquals("Call the office", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());

		list.getChildAt(0).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		list.getChildAt(1).performClick();
		final Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:+995555000111", call.getDataString());

		list.getChildAt(2).performClick();
		final Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.url() + "Page?name=help", page.getStringExtra("web_url"));
	}

	/** A call no app on the phone can make is said as such (an app's link, not a web page's). */
	@Test
	public void aLinkNoAppTakesIsSaid() throws Exception {
		final RecyclerView list = open().findViewById(R.id.recyclerView);
		// With checkActivities on, Robolectric throws when an intent resolves to no activity, as a
		// device would. The screen must handle that and show the toast below.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		list.getChildAt(1).performClick();
		assertEquals("No app on the phone can open this", ShadowToast.getTextOfLatestToast());
	}
}
