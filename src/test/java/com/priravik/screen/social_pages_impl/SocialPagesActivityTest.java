/*
 * Opens SocialPagesActivity as driver 101 and checks the list built from the server and where a
 * tapped page leads. A page outside the app starts ACTION_VIEW with its own URL. The app's own
 * page starts WebViewActivity with a web_url built from the server's base URL.
 */
package com.priravik.screen.social_pages_impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** The social pages: the groups and pages from the server; a page opens its link. */
@RunWith(RobolectricTestRunner.class)
public class SocialPagesActivityTest extends ServerTestBase {

	@Test
	public void pagesOpenTheirLinks() throws Exception {
		loginIntent("101", "secret");
		final SocialPagesActivity screen = Robolectric.buildActivity(SocialPagesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SocialPagesActivity.class)).setup().get();
		final RecyclerView list = screen.findViewById(R.id.recyclerView);
		// Five children are expected: a heading at 0, Facebook at 1, the News heading at 3 and the
		// app's own page at 4. Headings are bare TextViews, while page rows hold a tvTitle.
		waitFor(() -> list.getChildCount() == 5);
		assertEquals("Our pages", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Facebook", ((TextView) list.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("News", ((TextView) list.getChildAt(3)).getText().toString());

		// an outside page is started as it is
		list.getChildAt(1).performClick();
		final Intent facebook = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("https://www.facebook.com/", facebook.getDataString());

		// the app's own page opens inside the app
		list.getChildAt(4).performClick();
		final Intent news = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(server.url() + "Page?name=help", news.getStringExtra("web_url"));
	}
}
