/*
 * Checks the event sounds screen from start to finish. A stored preference seeds one row, and the
 * ringtone picker is answered through the activity shadow. Nothing reaches the preferences until
 * save is confirmed in a dialog. After saving, the test reads the values back from shared
 * preferences, from Preferences and from SoundManager, and expects the screen to finish. row()
 * searches only the laid-out children, so each lookup is repeated after the list rebinds.
 */
package com.quararo.preferences.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.service.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The sounds of the events, as Android starts the screen: one picked is kept when saved, and played for its event. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesActivityTest extends ServerTestBase {

	@Test
	public void aSoundPickedIsKeptWhenSavedAndPlayedForItsEvent() throws Exception {
		// A URI is stored for the new-order event before the screen is built, so that row starts
		// with it and the later removal can be checked.
		prefs().edit().putString("sound_order_new", "content://media/internal/audio/media/3").commit();
		final RingtonesActivity screen = Robolectric.buildActivity(RingtonesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RingtonesActivity.class)).setup().get();
		final RecyclerView list = screen.findViewById(R.id.list);
		final View[] row = new View[1];
		// The one-element array lets the lambda pass the found row out, since a lambda cannot
		// assign a local variable.
		waitFor(() -> (row[0] = row(list, screen.getString(R.string.pref_sound_message))) != null);
		// The adapter holds ten events, while row() only sees the children that are laid out.
		assertEquals(10, list.getAdapter().getItemCount());
		assertEquals("ericsson", ((TextView) row[0].findViewById(R.id.sound)).getText().toString());

		row[0].performClick();
		final Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		final Uri sound = Uri.parse("content://media/internal/audio/media/7");
		// The picker's answer carries the chosen URI in EXTRA_RINGTONE_PICKED_URI. The row is
		// looked up again on each poll because the list may rebind it.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
		waitFor(() -> !"ericsson".contentEquals(((TextView) row(list, screen.getString(R.string.pref_sound_message)).findViewById(R.id.sound)).getText()));
		// not kept before it is saved
		assertNull(prefs().getString("sound_message", null));
		// none picked for a new order: the app's own sound again
		row(list, screen.getString(R.string.pref_sound_order_new)).performClick();
		// An OK result whose intent has no EXTRA_RINGTONE_PICKED_URI counts as no pick at all.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> "tadaa".contentEquals(((TextView) row(list, screen.getString(R.string.pref_sound_order_new)).findViewById(R.id.sound)).getText()));

		((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
		final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The preferences are checked only after the confirmation's positive button is clicked and
		// the main looper is idled.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sound.toString(), prefs().getString("sound_message", null));
		assertEquals(sound.toString(), Preferences.soundMessage);
		// the driver service's SoundManager plays it for a message (event 3)
		assertEquals(sound.toString(), SoundManager.getUriForEvent(3));
		// The picked URI must apply to its own event only.
		assertNotEquals(sound.toString(), SoundManager.getUriForEvent(1));
		// Leaving new-order with no pick removes its stored value rather than writing a URI for
		// it.
		assertNull(prefs().getString("sound_order_new", null));
		assertNull(SoundManager.getUriForEvent(6));
		assertTrue(screen.isFinishing());
	}

	/** The row of the event's title. */
	private static View row(RecyclerView list, String title) {
		// An off-screen row gives null, so callers poll through waitFor instead of asserting at
		// once.
		for (int i = 0; i < list.getChildCount(); i++)
			if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()))
				return list.getChildAt(i);
		return null;
	}
}
