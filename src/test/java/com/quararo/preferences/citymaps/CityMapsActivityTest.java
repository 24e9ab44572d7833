/*
 * Covers both modes of CityMapsActivity, chosen by the boolean passed to createIntent. In the
 * online list, a tap picks a source and sets the activity result. In the offline list, a row's
 * action button downloads a map into external storage and, after a confirmation, deletes it. The
 * storage state is forced through ShadowEnvironment. With storage removed, a tap shows the
 * no-storage message, the map stays Idle and lastRequest finds nothing for its path. row() matches
 * a laid-out row by the text of one of its views.
 */
package com.quararo.preferences.citymaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.Preferences;
import com.priravik.remote.dto.citymaps.OfflineMap;

import java.io.File;

import offlinemaps.OfflineMapState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import widgets.ItemsAdapter;

/** The city maps, opened by CityMapsActivity.createIntent: the online sources, or the offline maps of the server. */
@RunWith(RobolectricTestRunner.class)
public class CityMapsActivityTest extends ServerTestBase {

	/**
	 * setup() takes the activity through create, start and resume, but the rows may arrive later,
	 * so each test waits for them.
	 */
	private static CityMapsActivity open(boolean offline) {
		return Robolectric.buildActivity(CityMapsActivity.class,
				CityMapsActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), offline)).setup().get();
	}

	/** The list's row showing the text in the view of the id. */
	private static View row(RecyclerView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			final TextView view = list.getChildAt(i).findViewById(id);
			// The null check lets the helper scan rows that lack the id, such as the note at the
			// head of the offline list.
			if (view != null && text.contentEquals(view.getText()))
				return list.getChildAt(i);
		}
		return null;
	}

	@Test
	public void anOnlineSourceIsPicked() throws Exception {
		final CityMapsActivity screen = open(false);
		final RecyclerView list = screen.findViewById(R.id.recycler_view);
		waitFor(() -> list.getChildCount() == 3);
		final View osm = row(list, R.id.check_box, "OpenStreetMap");
		assertFalse(((CheckBox) osm.findViewById(R.id.check_box)).isChecked());

		// A tap on the row itself, not on its box, picks the source. Preferences and the stored
		// keys are asserted with no wait, while the box is polled because its row is redrawn
		// later.
		osm.performClick();
		assertEquals("osm", Preferences.onlineMapsSource);
		assertEquals("osm", prefs().getString("online_maps_source", null));
		assertTrue(prefs().getBoolean("use_online_maps_source", false));
		waitFor(() -> ((CheckBox) row(list, R.id.check_box, "OpenStreetMap").findViewById(R.id.check_box)).isChecked());
		// The test expects result code 102 to be set for the caller.
		assertEquals(102, shadowOf(screen).getResultCode());
	}

	@Test
	public void anOfflineMapIsDownloadedAndDeleted() throws Exception {
		loginIntent("101", "secret");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The path is built before the screen opens. The file's length is checked after the
		// download, and its absence after the delete.
		final File file = new File(Environment.getExternalStorageDirectory(), "PriravikDriver/maps/1.mbtiles");
		final CityMapsActivity screen = open(true);
		final RecyclerView list = screen.findViewById(R.id.rv_offline_maps);
		// the note, then the maps by region: Batumi (Adjara), Rustavi (Kvemo Kartli)
		waitFor(() -> list.getChildCount() == 3 && row(list, R.id.name, "Rustavi") != null);
		final View rustavi = row(list, R.id.name, "Rustavi");
		assertEquals("Kvemo Kartli", ((TextView) rustavi.findViewById(R.id.region)).getText().toString());

		rustavi.findViewById(R.id.action).performClick();
		// The map is taken from the adapter at the row's position, so its state can be polled
		// directly, whatever row view is bound later.
		final OfflineMap map = ((ItemsAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(rustavi));
		assertTrue(map.getState() instanceof OfflineMapState.Downloading);
		// its row shows the progress
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		// Measuring and laying out the list by hand at its current size lets the row show the
		// Downloading state before its progress visibility is read.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		assertEquals(View.VISIBLE, row(list, R.id.name, "Rustavi").findViewById(R.id.download_progress).getVisibility());
		waitFor(() -> map.getState() == OfflineMapState.Ready.INSTANCE);
		// The download must leave a 3072-byte file at the expected path.
		assertEquals(3072, file.length());
		waitFor(() -> ((TextView) row(list, R.id.name, "Rustavi").findViewById(R.id.info)).getText().toString().contains("on the device"));

		// Once the map is Ready, the same action button asks to delete it. Confirming removes the
		// file and returns the state to Idle.
		row(list, R.id.name, "Rustavi").findViewById(R.id.action).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> map.getState() == OfflineMapState.Idle.INSTANCE);
		assertFalse(file.exists());
	}

	@Test
	public void withNoStorageNothingIsDownloaded() throws Exception {
		loginIntent("101", "secret");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		final CityMapsActivity screen = open(true);
		final RecyclerView list = screen.findViewById(R.id.rv_offline_maps);
		waitFor(() -> row(list, R.id.name, "Batumi") != null);

		row(list, R.id.name, "Batumi").findViewById(R.id.action).performClick();
		assertTrue(dialogText().contains(screen.getString(R.string.maps_no_storage)));
		final OfflineMap map = ((ItemsAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(row(list, R.id.name, "Batumi")));
		assertEquals(OfflineMapState.Idle.INSTANCE, map.getState());
		// Nothing is fetched for Batumi's map path when storage is missing.
		assertNull(lastRequest("maps/2.mbtiles"));
	}
}
