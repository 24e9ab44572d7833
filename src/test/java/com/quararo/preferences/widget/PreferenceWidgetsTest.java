/*
 * Tests two preference widgets inside PreferencesHostActivity. The cache row shows the total size
 * of the map cache directory and changes after startCacheSizeUpdate. The styled seek bar stores
 * the value it is dragged to and shows it again after a rebind and after a recreate. row() idles
 * the main looper, then returns the bound child holding a view id, or fails. runUntil polls in
 * short steps against a wall-clock deadline.
 */
package com.quararo.preferences.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import di.AppComponent;
import locator.ComponentLocator;
import mapcache.MapCache;

/** The newer preference widgets hosted in a PreferenceFragmentCompat. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceWidgetsTest {

    @Test
    public void theMapCacheRowShowsTheSizeOfTheCachedTilesAndNoneOnceCleared() throws Exception {
        // The controller is built but not set up, so the cache is filled before the screen first
        // asks for its size.
        final ActivityController<PreferencesHostActivity> controller = Robolectric.buildActivity(PreferencesHostActivity.class);
        final Context app = controller.get().getApplicationContext();
        // the old app's osmdroid tile folder, as osmdroid's TileWriter fills it
        final MapCache cache = ((AppComponent) ComponentLocator.get(app)).mapCache();
        // Clearing first means only the two files written below count.
        cache.clear();
        write(new File(cache.getDirectory(), "Mapnik/12/2476/1280.png.tile"), 1500);
        write(new File(cache.getDirectory(), "Mapnik/13/4952/2560.png.tile"), 2600);
        // 1500 plus 2600 gives 4100: the size adds up the files in nested folders under the
        // directory.
        assertEquals(4100, cache.getSize());

        final PreferencesHostActivity activity = controller.setup().get();
        final ClearMapCachePreference preference = activity.screen().findPreference("clear_map_cache");
        // The expected text comes from Formatter for the same byte count, so the check follows
        // whatever formatting the device uses.
        runUntil(activity, () -> Formatter.formatFileSize(activity, 4100).equals(shownSize(activity)));

        cache.clear();
        assertEquals(0, cache.getSize());
        // clear() empties the directory but keeps the directory itself.
        assertTrue(cache.getDirectory().isDirectory());
        // The row recomputes on request, and runUntil then waits for the new text.
        preference.startCacheSizeUpdate();
        runUntil(activity, () -> Formatter.formatFileSize(activity, 0).equals(shownSize(activity)));
    }

    @Test
    public void theStyledSeekBarKeepsItsValueAcrossARebind() throws Exception {
        final ActivityController<PreferencesHostActivity> controller = Robolectric.buildActivity(PreferencesHostActivity.class).setup();
        PreferencesHostActivity activity = controller.get();
        final SeekBarPreferenceStyled preference = activity.screen().findPreference("zones_item_size");
        // 20 is the default value set in Screen.
        assertEquals(20, preference.getValue());

        // the driver drags the bar to 60
        SeekBar seekBar = (SeekBar) row(activity, androidx.preference.R.id.seekbar).findViewById(androidx.preference.R.id.seekbar);
        assertEquals(20, seekBar.getProgress());
        seekBar.setProgress(60);
        // setProgress is followed by a direct call to the listener with fromUser true, as a drag
        // would make. The value and the default shared preferences are asserted at once.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60, true);
        assertEquals(60, preference.getValue());
        assertEquals(60, PreferenceManager.getDefaultSharedPreferences(activity).getInt("zones_item_size", -1));

        // bound again, and the screen made anew: both show 60
        activity.screen().getListView().getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        seekBar = (SeekBar) row(activity, androidx.preference.R.id.seekbar).findViewById(androidx.preference.R.id.seekbar);
        assertEquals(60, seekBar.getProgress());

        // recreate() passes saved state, so the host does not add a second fragment. The value
        // must come back into the rebuilt preference.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, ((SeekBarPreferenceStyled) activity.screen().findPreference("zones_item_size")).getValue());
        seekBar = (SeekBar) row(activity, androidx.preference.R.id.seekbar).findViewById(androidx.preference.R.id.seekbar);
        assertEquals(60, seekBar.getProgress());
        assertNotNull(seekBar.getThumb());
    }

    /** The size the map-cache row shows. */
    private static String shownSize(PreferencesHostActivity activity) {
        return String.valueOf(((TextView) row(activity, widgets.ViewIds.cacheSize).findViewById(widgets.ViewIds.cacheSize)).getText());
    }

    /** The bound row of the preference list holding a view of that id. */
    private static View row(PreferencesHostActivity activity, int id) {
        // Idling first lets pending binds finish, so the children match the preferences.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = activity.screen().getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + activity.getResources().getResourceEntryName(id));
    }

    /**
     * Runs the main looper, laying out and drawing the window frame by frame, until the condition
     * holds: the size is worked out on a thread of its own and shown before the next frame is drawn.
     */
    private static void runUntil(PreferencesHostActivity activity, BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall-clock time, not looper time.
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; shown: " + shownSize(activity));
            }
            // Requesting layout each turn makes the next idle lay out the window again, so the row
            // can show a size delivered in the meantime.
            activity.getWindow().getDecorView().requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep gives the other thread time to run, since idleFor only moves the
            // looper's clock.
            Thread.sleep(10);
        }
    }

    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are all zero, since only the file length counts toward the size.
            out.write(new byte[bytes]);
        }
    }
}
