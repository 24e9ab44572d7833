/*
 * Exercises the offline maps screen reached from the settings: the server's map files are listed,
 * downloaded in byte ranges, paused and resumed through a row's dialog, verified by MD5, set as
 * the map source and deleted. openOfflineMaps does the shared setup; status reads a row's state,
 * and requested searches the server's request log for a given Range header. One test writes to the
 * maps database directly to check that a new file under a stored name replaces that name's row.
 */
package com.priravik.driver.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.activities.PreferencesActivity1;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.responses.MapsFilesResponse;
import com.priravik.driver.util.SQLiteDataBaseHelper;
import com.priravik.driver.util.maps.tilesources.MBTileSource;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The offline maps: the server's files downloaded in ranges, paused, resumed, checked, used and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CitiesMapsTest extends ServerTestBase {

	private static String status(ListView list, int position) {
		final View row = list.getAdapter().getView(position, null, list);
		final TextView status = row.findViewById(R.id.status);
		// A hidden status view counts as empty, so a row with no state compares equal to "".
		return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
	}

	private static void click(ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.content).performClick();
		// Running the main looper lets the click's queued work, such as showing its dialog, finish
		// before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean requested(String path, String range) {
		// The log is read under its own lock, as requests can be added while the test loops over
		// it.
		synchronized (server.requests) {
			for (dispatch.DispatchServer.Request r : server.requests)
				if (r.command.equals(path) && range.equals(r.args.get("Range")))
					return true;
		}
		return false;
	}

	/** Opens the cities' maps from the settings and shows the server's files. */
	private CitiesMapsActivity openOfflineMaps() throws Exception {
		// The maps are stored under the external storage directory, so it is reported as mounted
		// first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final MainActivity main = login("101", "secret");
		// Set before opening the settings; the cities_maps preference is then checked to be
		// enabled.
		Preferences.visibileMapView = true;
		final PreferencesActivity1 settings = Robolectric.buildActivity(PreferencesActivity1.class, SettingsTest.openSettings(main).intent).setup().get();
		final Preference citiesMaps = settings.findPreference("cities_maps");
		assertTrue(citiesMaps.isEnabled());
		citiesMaps.getOnPreferenceClickListener().onPreferenceClick(citiesMaps);
		final ShadowActivity.IntentForResult open = shadowOf(settings).getNextStartedActivityForResult();
		// 206 is the request code the settings use for the maps screen.
		assertEquals(206, open.requestCode);
		final CitiesMapsActivity maps = Robolectric.buildActivity(CitiesMapsActivity.class, open.intent).setup().get();
		final ListView list = maps.findViewById(R.id.listview);
		// online: the tile sources; offline: the server's files
		assertEquals(DriverApplication.TILE_SOURCES.length, list.getAdapter().getCount());
		((RadioButton) maps.findViewById(R.id.offline)).setChecked(true);
		// Offline lists the server's two files and shows a not-found dialog, dismissed next.
		waitFor(() -> list.getAdapter().getCount() == 2 && dialogText().contains(maps.getString(R.string.OfflineMapsNotFound)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Rustavi", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
		return maps;
	}

	@Test
	public void aCityMapIsDownloadedPausedResumedCheckedUsedAndDeleted() throws Exception {
		final CitiesMapsActivity maps = openOfflineMaps();
		final ListView list = maps.findViewById(R.id.listview);

		// the download is paused while its first range is on the way
		synchronized (server) {
			// With the server object locked by the test, the first range, bytes 0 to 3071 (3072
			// bytes), is requested but still on the way when item 0 of the second click's dialog
			// pauses it.
			click(list, 0);
			waitFor(() -> requested("maps/1.mbtiles", "bytes=0-3071"));
			click(list, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		}
		waitFor(() -> status(list, 0).equals(maps.getString(R.string.DownloadingIsPaused)));

		click(list, 0);
		// Item 0 of the same dialog now resumes; the download completes and the file becomes the
		// map in use.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final String used = maps.getString(R.string.Downloaded) + ", " + maps.getString(R.string.Used);
		waitFor(() -> status(list, 0).equals(used));

		// checked against the server's MD5, it is the city's map now
		final byte[] served = Files.readAllBytes(new File("stubs/server/dispatch/data/maps/1.mbtiles").toPath());
		// The MD5 of the served file, in lowercase hex, names the stored file as md5 followed by
		// .1.mbtiles.
		final String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(served));
		final File file = new File(Environment.getExternalStorageDirectory(), "PriravikDriver/maps/" + md5 + ".1.mbtiles");
		assertEquals(md5 + ".1.mbtiles", Preferences.offlineMapsSource);
		assertFalse(Preferences.useOnlineMapsSource);
		// Opening the stored file as an MBTiles source checks that it reads as tiles.
		final MBTileSource source = MBTileSource.createFromFile(file);
		assertNotNull(source);
		source.close();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(maps).getResultCode());

		click(list, 0);
		final AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogText().contains(maps.getString(R.string.DeleteMapFileQst)));
		delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> status(list, 0).isEmpty());
		assertFalse(file.exists());
	}

	/** With the server gone, each range is tried three times; then the download stops, paused. */
	@Test
	public void aDownloadWhoseRangesAllFailStops() throws Exception {
		final CitiesMapsActivity maps = openOfflineMaps();
		// With the server stopped, every range request fails.
		server.stop();
		final ListView list = maps.findViewById(R.id.listview);
		click(list, 0);
		waitFor(() -> status(list, 0).equals(maps.getString(R.string.DownloadingIsPaused)));
		// the process's one database keeps the stored maps: the next test starts with none
		service.deleteDownload(service.getMapsFiles().get(0).ID);
	}

	/** The stored row of a map's name takes the server's new file of that name. */
	@Test
	public void aNewFileOfAStoredMapsNameIsStored() {
		final SQLiteDataBaseHelper db = new SQLiteDataBaseHelper(RuntimeEnvironment.getApplication());
		db.addOrChangeMapsFile(new MapsFilesResponse("aaa", "Rustavi", "/maps", "1.mbtiles", "u", 10, 10, false, false));
		db.addOrChangeMapsFile(new MapsFilesResponse("bbb", "Rustavi", "/maps", "1.mbtiles", "u", 20, 0, false, false));
		final MapsFilesResponse stored = db.getMapsFileByName("Rustavi");
		// The second add under Rustavi leaves the row read back by name with ID bbb and size 20.
		assertEquals("bbb", stored.ID);
		assertEquals(20, stored.Size);
	}
}
