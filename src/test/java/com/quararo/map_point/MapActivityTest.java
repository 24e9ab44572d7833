/*
 * Checks MapActivity under Robolectric by starting it through its companion's startLocation and
 * startPanic from a bare caller activity, then building the map screen from the intent the caller
 * started. The marker helper takes the first marker on the map and turns its EPSG:3857 position
 * into WGS84, so it can be compared with latitudes and longitudes in degrees. The panic tests log
 * in and register the alarm in ApplicationContext. They then change the server's alarm under the
 * server's lock and watch the screen's GetPanic polling, counted from the server's request list.
 */
package com.quararo.map_point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.carto.core.MapPos;
import com.carto.layers.Layer;
import com.carto.layers.VectorLayer;
import com.carto.projections.EPSG3857;
import com.carto.ui.MapView;
import com.carto.vectorelements.Marker;
import com.carto.vectorelements.VectorElement;
import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.ApplicationContext;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dispatch.Alarms;

/** The map of a callsign's position and the panic map, started as their callers start MapActivity. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest extends ServerTestBase {

	/**
	 * Builds and resumes the map screen from the intent a start method produced.
	 */
	private static MapActivity open(Intent intent) {
		return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
	}

	/** The position of the map's marker (the one marker on it), as WGS84 longitude (x) and latitude (y). */
	private static MapPos marker(MapView map) {
		// Layers are searched in order, and the first Marker in any vector layer is returned; null
		// means no marker yet, which the panic test waits on.
		for (int i = 0; i < map.getLayers().count(); i++) {
			final Layer layer = map.getLayers().get(i);
			if (layer instanceof VectorLayer)
				for (VectorElement e : ((VectorLayer) layer).getDataSource().getAll())
					if (e instanceof Marker)
						return new EPSG3857().toWgs84(((Marker) e).getPos());
		}
		return null;
	}

	private long asked() {
		// Counts GetPanic requests while holding the list's lock, so the count is taken at one
		// moment.
		synchronized (server.requests) {
			return server.requests.stream().filter(r -> r.command.equals("GetPanic")).count();
		}
	}

	/**
	 * Both coordinates must match within 1e-6 degrees, which absorbs rounding in the projection
	 * round trip.
	 */
	private static void assertAt(double lat, double lon, MapPos wgs84) {
		assertEquals(lat, wgs84.getY(), 1e-6);
		assertEquals(lon, wgs84.getX(), 1e-6);
	}

	@Test
	public void showsTheCallsignsPositionCentredWithItsMarker() throws Exception {
		// The first recorded position of alarm 7001 serves as the callsign's location.
		final double[] at = server.alarms.get("7001").positions.get(0);
		final Location position = new Location("");
		position.setLatitude(at[0]);
		position.setLongitude(at[1]);
		final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

		MapActivity.Companion.startLocation(caller, "102", position);

		// The caller's next started intent is the one startLocation built, and the map is opened
		// from it.
		final MapActivity screen = open(shadowOf(caller).getNextStartedActivity());
		assertEquals("Where 102 is", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
		final MapView map = screen.findViewById(R.id.map_view);
		// The map is centred on the position, and the marker stands on it.
		assertAt(at[0], at[1], new EPSG3857().toWgs84(map.getFocusPos()));
		assertAt(at[0], at[1], marker(map));
	}

	@Test
	public void followsTheAlarmUntilItEnds() throws Exception {
		loginIntent("101", "secret");
		final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// Registers alarm 7001 as the current alarm before the map starts following it.
		ApplicationContext.newAlarm(prefs(), "7001");

		MapActivity.Companion.startPanic(caller, "7001");

		final Intent intent = shadowOf(caller).getNextStartedActivity();
		// startPanic asks for a new task.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		final ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
		final MapActivity screen = controller.get();
		assertEquals("Alarm", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
		final MapView map = screen.findViewById(R.id.map_view);
		final TextView text = screen.findViewById(R.id.tv_content);
		// The marker appears only after the server's first answer for the alarm.
		waitFor(() -> marker(map) != null);
		assertAt(41.5475, 44.9968, marker(map));
		assertEquals("ALARM! Driver 102 Levan needs help", text.getText().toString());
		assertAt(41.5475, 44.9968, new EPSG3857().toWgs84(map.getFocusPos()));

		// the driver moves on: the marker follows at the next ask
		final Alarms.Alarm alarm = server.alarms.get("7001");
		// The position is added under the server's lock, the same lock the alarm's end is set
		// under below.
		synchronized (server) {
			alarm.positions.add(new double[]{41.5490, 44.9990});
		}
		// Waits up to a second for a later poll to move the marker to the new latitude.
		waitFor(Duration.ofSeconds(1), () -> Math.abs(marker(map).getY() - 41.5490) < 1e-6);
		assertAt(41.5490, 44.9990, marker(map));

		// the alarm ends: said once, and no longer asked for
		synchronized (server) {
			alarm.over = true;
		}
		waitFor(Duration.ofSeconds(1), () -> "Alarm is canceled".contentEquals(text.getText()));
		// Records the GetPanic count, then runs thirty seconds of main-looper time and a short
		// real pause; an unchanged count shows that polling stopped.
		final long asked = asked();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(asked, asked());

		// closing the map stops following the alarm, as the old app's stop does
		assertEquals("7001", ApplicationContext.currentAlarmID);
		// Finishing the screen and running its lifecycle down to destroy clears the current alarm
		// id.
		screen.finish();
		controller.pause().stop().destroy();
		assertNull(ApplicationContext.currentAlarmID);
	}

	@Test
	public void anAlarmTheServerDoesNotKnowIsNoLongerFollowed() throws Exception {
		loginIntent("101", "secret");
		ApplicationContext.newAlarm(prefs(), "9999");
		final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		MapActivity.Companion.startPanic(caller, "9999");
		final MapActivity screen = open(shadowOf(caller).getNextStartedActivity());

		// For an alarm the server does not know, the current alarm id is cleared and the screen
		// opens the support screen.
		waitFor(() -> ApplicationContext.currentAlarmID == null);
		assertEquals("com.priravik.screen.support_impl.SupportActivity",
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
