/*
 * Robolectric tests that open the settings screen from the main menu and drive its preferences by
 * calling their change and click listeners, not by touch. Each test logs in against the test
 * server and builds PreferencesActivity1 from the intent the menu started. It then fires a
 * listener as the platform would and checks the Preferences statics, the shared preferences and
 * the result the screen hands back. Result code 102 is the restart signal that the main screen
 * takes in several tests. Two tests reset the statics they changed at their end.
 */
package com.priravik.driver.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.view.WindowManager;
import android.widget.ListView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.activities.PreferencesActivity1;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.app.Preferences1;
import com.priravik.driver.responses.LoginResponse;
import com.priravik.driver.service.DriverService1;
import com.priravik.driver.widgets.SeekBarPreference;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Settings, the organization name, the hidden section, sounds and the city. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTestBase {

	/** No map on the info tab: lacking an SD card for its tiles, the app would warn first, ahead of the dialogs waited for. */
	@Before
	public void withoutTheMap() {
		// Runs before each test, ahead of the login that builds the main screen.
		Preferences.visibileMapView = false;
	}

	/** Opens the settings from the main menu. */
	static ShadowActivity.IntentForResult openSettings(MainActivity main) {
		// Fails here if the menu did not handle the item.
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_preferences));
		// The settings are started for a result, and the intent is kept so that result can be fed
		// back to the main screen.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	@Test
	public void aNewLanguageIsAskedOfTheServerAndTheMainScreenRestarts() throws Exception {
		// The default locale is saved because the language change may replace it, and it is
		// restored at the end.
		final Locale locale = Locale.getDefault();
		final MainActivity main = login("201", "sea");
		// the zones tab has cached its list (a reply coming later would cache it again after the drop)
		waitFor(() -> prefs().contains("zones"));
		final ShadowActivity.IntentForResult open = openSettings(main);
		final PreferencesActivity1 settings = Robolectric.buildActivity(PreferencesActivity1.class, open.intent).setup().get();

		final CheckBoxPreference keepScreenOn = (CheckBoxPreference) settings.findPreference("keepscreenon");
		// Calls the listener as a tick would; it applies the keep-screen-on window flag at once
		// and stores the value.
		keepScreenOn.getOnPreferenceChangeListener().onPreferenceChange(keepScreenOn, true);
		assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(prefs().getBoolean("keepscreenon", false));

		final ListPreference language = (ListPreference) settings.findPreference("language");
		// "ru,RU" gives the language and the country separated by a comma, and the server records
		// only "ru".
		language.getOnPreferenceChangeListener().onPreferenceChange(language, "ru,RU");
		// The change is confirmed in a dialog first, and the language goes to the server only
		// after that.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(settings::isFinishing);
		assertEquals("ru", server.drivers.get("201").language);
		assertEquals("ru", Preferences.language);
		// The language change has dropped the cached zones list, which the earlier wait had made
		// sure existed.
		assertFalse(prefs().contains("zones"));
		assertEquals(102, shadowOf(settings).getResultCode());
		final Intent result = shadowOf(settings).getResultIntent();
		assertTrue(result.getBooleanExtra("force_update", false));

		// the main screen hands the new login to the service and starts again
		final int polls = polls();
		shadowOf(main).receiveResult(open.intent, 102, result);
		waitFor(() -> polls() > polls);
		// Restores the language and the locale so that later tests start from the old ones.
		Preferences.language = null;
		Locale.setDefault(locale);
	}

	@Test
	public void theOrganizationNameCheckboxPutsTheNameInTheTitle() throws Exception {
		// the main screen restarts: the controller holds the one made again
		final ActivityController<MainActivity> main = openMain("101", "secret", DriverService1.class);
		final ShadowActivity.IntentForResult open = openSettings(main.get());
		final PreferencesActivity1 settings = Robolectric.buildActivity(PreferencesActivity1.class, open.intent).setup().get();
		final CheckBoxPreference orgName = (CheckBoxPreference) settings.findPreference("display_organization_name");
		assertFalse(orgName.isChecked());
		// The organization name is not in the title before the change.
		assertFalse(title(main.get()).contains("Rustavi Taxi Service"));

		orgName.getOnPreferenceChangeListener().onPreferenceChange(orgName, true);
		assertTrue(Preferences1.displayOrganizationName);
		assertTrue(prefs().getBoolean("display_organization_name", false));
		assertEquals(102, shadowOf(settings).getResultCode());
		// A null result intent is enough here, since code 102 alone makes the main screen restart
		// and rebuild its title.
		shadowOf(main.get()).receiveResult(open.intent, 102, null);
		waitFor(() -> title(main.get()).contains("Rustavi Taxi Service"));
		// Reset so that later tests see the title without the name.
		Preferences1.displayOrganizationName = false;
	}

	@Test
	public void sevenTapsOnTheTitleShowTheHiddenSettings() throws Exception {
		final MainActivity main = login("201", "sea");
		final PreferencesActivity1 settings = Robolectric.buildActivity(PreferencesActivity1.class, openSettings(main).intent).setup().get();
		// The zeros preference is not in the list until the title has been tapped seven times.
		assertNull(settings.findPreference("zeros"));
		for (int i = 0; i < 7; i++)
			settings.findViewById(R.id.actionbar_title).performClick();
		final CheckBoxPreference zeros = (CheckBoxPreference) settings.findPreference("zeros");
		assertNotNull(zeros);
		zeros.getOnPreferenceChangeListener().onPreferenceChange(zeros, true);
		assertTrue(Preferences.zeros);
	}

	@Test
	public void aSoundIsPickedAndTheVolumeChangePlaysTheTestSound() throws Exception {
		final MainActivity main = login("201", "sea");
		final PreferencesActivity1 settings = Robolectric.buildActivity(PreferencesActivity1.class, openSettings(main).intent).setup().get();
		// Waits for the message about the office, so the ringtone warning looked for below is the
		// later dialog.
		waitFor(() -> dialogText().contains("Please call the office"));
		// Forces the sound warning on so the events click shows it; the ringtone pick below turns
		// it off again.
		Preferences.showSoundEventsWarning = true;
		// Clears the intents started earlier, so the next one read is the sound screen.
		shadowOf(settings).clearNextStartedActivities();
		final Preference events = settings.findPreference("events");
		events.getOnPreferenceClickListener().onPreferenceClick(events);
		waitFor(() -> dialogText().contains(settings.getString(R.string.RingtonesWarning)));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The sound screen is started only after the dialog's positive button, and idling runs
		// that posted start.
		shadowOf(Looper.getMainLooper()).idle();
		final Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(SoundPreferencesActivity.class.getName(), open.getComponent().getClassName());
		final SoundPreferencesActivity sounds = Robolectric.buildActivity(SoundPreferencesActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		final RingtonePreference message = (RingtonePreference) sounds.findPreference("sound_message");
		// The picked ringtone's content URI string is stored both in Preferences and in the shared
		// preferences.
		message.getOnPreferenceChangeListener().onPreferenceChange(message, "content://media/internal/audio/media/7");
		assertEquals("content://media/internal/audio/media/7", Preferences.soundMessage);
		assertEquals("content://media/internal/audio/media/7", prefs().getString("sound_message", null));
		assertFalse(Preferences.showSoundEventsWarning);

		final SeekBarPreference volume = (SeekBarPreference) sounds.findPreference("audio_volume");
		// The seek bar's 7 is kept in tenths, so 7 / 10 = 0.7 volume.
		volume.getOnPreferenceChangeListener().onPreferenceChange(volume, 7);
		assertEquals(0.7f, Preferences.audioVolume, 0.001f);
		assertEquals(0.7f, prefs().getFloat("audio_volume", 1), 0.001f);
		// the service's SoundManager plays the status sound as a test, vibrating with it
		final Vibrator vibrator = (Vibrator) sounds.getSystemService(Context.VIBRATOR_SERVICE);
		// The wait ends once the vibrator shadow has recorded the 500 ms vibration that goes with
		// the test sound.
		waitFor(() -> shadowOf(vibrator).getMilliseconds() == 500);
	}

	@Test
	public void anotherCityLogsInThereAndDropsTheCachedZones() throws Exception {
		final MainActivity main = login("101", "secret");
		// the zones and orders tabs have cached their lists (replies coming later would cache them again after the drop)
		waitFor(() -> prefs().contains("zones") && prefs().contains("orders"));
		final ShadowActivity.IntentForResult openSettings = openSettings(main);
		final PreferencesActivity1 settings = Robolectric.buildActivity(PreferencesActivity1.class, openSettings.intent).setup().get();
		final Preference city = settings.findPreference("city");
		city.getOnPreferenceClickListener().onPreferenceClick(city);
		// The city item starts CitySelectActivity for a result from the settings.
		final ShadowActivity.IntentForResult openCities = shadowOf(settings).getNextStartedActivityForResult();
		final CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class, openCities.intent).setup().get();
		final ListView list = cities.findViewById(R.id.listview);
		// Two cities are listed, and item 1 is the second one: Batumi, with id 2.
		waitFor(() -> list.getAdapter().getCount() == 2);

		shadowOf(list).performItemClick(1);
		waitFor(cities::isFinishing);
		// Picking the city changes it on the server and in the stored cityid and cityname.
		assertEquals(2, server.drivers.get("101").city);
		assertEquals("2", prefs().getString("cityid", null));
		assertEquals("Batumi", prefs().getString("cityname", null));
		assertFalse(prefs().contains("zones") || prefs().contains("orders"));
		final Intent result = shadowOf(cities).getResultIntent();
		// The result carries the new login, whose placeId is the city's id 2.
		assertEquals(2, ((LoginResponse) result.getParcelableExtra("login")).placeId);

		// the settings hand the new login on to the main screen as a restart
		shadowOf(settings).receiveResult(openCities.intent, android.app.Activity.RESULT_OK, result);
		assertTrue(settings.isFinishing());
		assertEquals(102, shadowOf(settings).getResultCode());
	}

	private int polls() {
		// Holds the list's monitor while iterating, so writers that lock it cannot change it in
		// the middle of the loop; only Upd commands are counted.
		synchronized (server.requests) {
			int n = 0;
			for (dispatch.DispatchServer.Request r : server.requests)
				if (r.command.equals("Upd"))
					n++;
			return n;
		}
	}
}
