/*
 * Exercises the info tab's osmdroid map in Robolectric without network access. Before each test a
 * small MBTiles SQLite file is written to the emulated external storage and chosen as the offline
 * map source. Each test logs in through ServerTestBase and waits for the MapView to appear in
 * map_container. It then inspects the map's overlays for route paths, own position, near orders
 * and panic markers, drives the map with built MotionEvents, or advances the main looper so timers
 * and animations run. Location, alarm and panic state live in statics, so they are cleared after
 * each test.
 */
package com.priravik.driver.ui.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.IAction;
import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.service.DriverService1;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.MainActivity;
import com.priravik.driver.ui.activities.OrderActivity;
import com.priravik.driver.util.maps.LocationMarker;
import com.priravik.driver.util.maps.OrderMarker;
import com.priravik.driver.util.maps.OrdersOverlay;
import com.priravik.driver.util.maps.PanicMarker;
import com.priravik.driver.util.maps.PathOverlay;
import com.priravik.driver.util.maps.tilesources.MBTileProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import dispatch.Alarms;
import dispatch.DispatchServer;

/**
 * The map of the info tab, shown from a small offline .mbtiles file that the test makes: no tile
 * is fetched from the internet.
 */
@RunWith(RobolectricTestRunner.class)
public class TabInfoMapTest extends ServerTestBase {

	@Before
	public void offlineMap() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// Storage has to be reported as mounted before the external directory is resolved and
		// written to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File dir = new File(Environment.getExternalStorageDirectory(), "PriravikDriver/maps");
		dir.mkdirs();
		// The file name matches the one passed to setOfflineMapsSource below, so the app finds
		// this file in PriravikDriver/maps.
		final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "georgia.mbtiles"), null);
		// The two tables follow the MBTiles layout: name/value metadata, and tiles keyed by zoom,
		// column and row.
		db.execSQL("CREATE TABLE IF NOT EXISTS metadata (name TEXT, value TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
		// MBTiles bounds are min longitude, min latitude, max longitude, max latitude, so this box
		// spans longitude 41 to 46 and latitude 41 to 42 and contains every test position, such as
		// 41.545, 44.99.
		db.execSQL("INSERT INTO metadata VALUES ('bounds', '41.0,41.0,46.0,42.0')");
		final ContentValues tile = new ContentValues();
		tile.put("zoom_level", 12);
		tile.put("tile_column", 2559);
		tile.put("tile_row", 2584);
		tile.put("tile_data", new byte[] {1});
		db.insert("tiles", null, tile);
		// The ContentValues object is reused, so the same tile is inserted a second time with only
		// zoom_level changed to 18.
		tile.put("zoom_level", 18);
		db.insert("tiles", null, tile);
		db.close();
		Preferences.setOfflineMapsSource(app, "georgia.mbtiles", "Georgia");
		Preferences.setMapViewVisibile(app, true);
		// Each test that needs a fix sets its own; clearing it here keeps an earlier test's
		// position from being used.
		DriverApplication.lastLocation = null;
	}

	@After
	public void forgetTheLocationAndAlarms() {
		DriverApplication.lastLocation = null;
		ApplicationContext.currentAlarmID = null;
		ApplicationContext.panicEnabled = 0;
	}

	/** The map once the tab has made it (an offline map is made on a worker thread). */
	private static MapView shownMap(MainActivity activity) throws Exception {
		// The map is created off the main thread, so this polls until the view has been added.
		waitFor(() -> map(activity) != null);
		return map(activity);
	}

	/**
	 * Returns the first MapView child of the container, or null while none has been added.
	 */
	private static MapView map(MainActivity activity) {
		final ViewGroup container = activity.findViewById(R.id.map_container);
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i) instanceof MapView)
				return (MapView) container.getChildAt(i);
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <O extends Overlay> List<O> overlays(MapView map, Class<O> type) {
		final List<O> found = new ArrayList<>();
		for (Overlay o : map.getOverlays())
			if (type.isInstance(o))
				found.add((O) o);
		return found;
	}

	private static Location fix(double lat, double lon) {
		final Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(10);
		// Accuracy and the current time are set along with the position.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void theMapShowsTheRouteTheWayToTheClientAndOwnPosition() throws Exception {
		// The fix is set before login so the map has an own position when it is first built.
		DriverApplication.lastLocation = fix(41.5450, 44.9900);
		final MainActivity activity = login("102", "qwerty");
		final MapView map = shownMap(activity);
		assertTrue(map.getTileProvider() instanceof MBTileProvider);
		// the route (pickup -> market) and, on the way to the client, the line from here to the pickup
		waitFor(() -> overlays(map, PathOverlay.class).size() == 2 && overlays(map, PathOverlay.class).get(1).getNumberOfPoints() == 2);
		assertEquals(2, overlays(map, PathOverlay.class).get(0).getNumberOfPoints());
		// The position marker can exist before it has a position, so the assertion waits until one
		// is set.
		waitFor(() -> overlays(map, LocationMarker.class).get(0).getPosition() != null);
		assertEquals(41.5450, overlays(map, LocationMarker.class).get(0).getPosition().getLatitude(), 1e-6);
	}

	/**
	 * Takes x,y pairs, one per finger, with pointer ids from 0 up, so (100,100,200,100) gives two
	 * fingers. An odd trailing value is dropped by the integer division.
	 */
	private static MotionEvent touch(long time, int action, float... xy) {
		final int n = xy.length / 2;
		final MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time 0 and neutral values for meta state, buttons, precision, device and flags;
		// only the time, action, pointers and touchscreen source matter here.
		return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/**
	 * The pointer index is shifted into the action bits so the event is reported for the second
	 * finger, index 1.
	 */
	private static final int POINTER_1_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int POINTER_1_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	@Test
	public void trackingTheRotateGestureTheZoomButtonsAndTheTwoFingerDoubleTap() throws Exception {
		DriverApplication.lastLocation = fix(41.5450, 44.9900);
		// the map is moved without animation: a scroll animation runs only while the map is drawn
		Preferences.compatAnimation = false;
		final MainActivity activity = login("103", "zones");
		final MapView map = shownMap(activity);
		final View track = activity.findViewById(R.id.track_location);

		// Turning tracking on centres the map on the fix at zoom 18 and hides the button while
		// tracking.
		track.performClick();
		assertEquals(View.INVISIBLE, track.getVisibility());
		assertEquals(41.5450, map.getMapCenter().getLatitude(), 1e-4);
		assertEquals(18, map.getZoomLevel());

		// two fingers turn by 30 degrees: the map turns with them, and touching it stops tracking
		final long t0 = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(touch(t0, MotionEvent.ACTION_DOWN, 100, 100));
		map.dispatchTouchEvent(touch(t0 + 10, POINTER_1_DOWN, 100, 100, 200, 100));
		// The second finger moves from (200,100) to (186.6,150) around the first at (100,100): the
		// vector (100,0) becomes (86.6,50), and atan2(50, 86.6) is 30 degrees.
		map.dispatchTouchEvent(touch(t0 + 200, MotionEvent.ACTION_MOVE, 100, 100, 186.6f, 150));
		map.dispatchTouchEvent(touch(t0 + 400, POINTER_1_UP, 100, 100, 186.6f, 150));
		map.dispatchTouchEvent(touch(t0 + 410, MotionEvent.ACTION_UP, 100, 100));
		assertEquals(30, map.getMapOrientation(), 0.5);
		// The touch stops tracking, so the button comes back.
		assertEquals(View.VISIBLE, track.getVisibility());

		activity.findViewById(R.id.zoom_out).performClick();
		// Zooming is animated; idling the main looper for a second lets the animation finish,
		// taking the level from 18 to 17.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(17, map.getZoomLevel());

		// two short two-finger taps hide the action bar and the tabs
		for (long t : new long[] {t0 + 2000, t0 + 2300}) {
			map.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
			map.dispatchTouchEvent(touch(t + 10, POINTER_1_DOWN, 100, 100, 200, 100));
			map.dispatchTouchEvent(touch(t + 50, POINTER_1_UP, 100, 100, 200, 100));
			map.dispatchTouchEvent(touch(t + 60, MotionEvent.ACTION_UP, 100, 100));
		}
		assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
	}

	private static int size(OrdersOverlay overlay) {
		// The overlay's item list is private, so it is read by reflection to count the order
		// markers.
		return ((List<?>) ReflectionHelpers.getField(overlay, "mOverlayManager")).size();
	}

	@Test
	public void nearOrdersShowWhileFreeAndTappingOneOpensIt() throws Exception {
		// A free driver is shown the near orders, so the status is set on the server before login.
		server.drivers.get("103").status = "EMPTY";
		// 600 m south of the nearest order: the own-position marker does not cover its marker
		DriverApplication.lastLocation = fix(41.5440, 44.9935);
		final MainActivity activity = login("103", "zones");
		final MapView map = shownMap(activity);
		waitFor(() -> !overlays(map, OrdersOverlay.class).isEmpty() && size(overlays(map, OrdersOverlay.class).get(0)) == 3);
		final DispatchServer.Request near = lastRequest("Orders");
		assertEquals("0", near.args.get("zone"));
		assertEquals("1", near.args.get("near"));
		// The request's lat is the fix's latitude, 41.5440, written as 41.544.
		assertEquals("41.544", near.args.get("lat"));

		// the nearest order's marker is tapped where it is drawn, then its bubble
		final OrderMarker nearest = (OrderMarker) overlays(map, OrdersOverlay.class).get(0).getItem(0);
		// Drawing once brings the projection up to date, so toPixels gives the marker's drawn
		// position.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		final Point at = map.getProjection().toPixels(nearest.getPosition(), null);
		final Rect screen = map.getProjection().getIntrinsicScreenRect();
		final long t = SystemClock.uptimeMillis();
		// toPixels returns coordinates relative to the intrinsic screen rect, so its top-left is
		// subtracted to get view coordinates for the touch.
		map.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, at.x - screen.left, at.y - screen.top));
		map.dispatchTouchEvent(touch(t + 50, MotionEvent.ACTION_UP, at.x - screen.left, at.y - screen.top));
		// Idling lets the delayed tap handling run before the info window is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(nearest.isInfoWindowOpen());
		activity.findViewById(R.id.bubble_subdescription).performClick();
		final Intent order = started(OrderActivity.class, activity);
		assertEquals("6001", lastRequest("ViewOrder").args.get("id"));
		assertEquals("6001", ((KeyValueResponse) order.getParcelableExtra("order")).k);
	}

	@Test
	public void aMissingOfflineMapOffersTheOnlineSource() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// No file of this name exists, so opening the map shows the source error dialog with the
		// map's title.
		Preferences.setOfflineMapsSource(app, "tbilisi.mbtiles", "Tbilisi");
		final MainActivity activity = login("103", "zones");
		waitFor(() -> dialogText().contains(app.getString(R.string.OfflineMapsSourceError)));
		assertTrue(dialogText().contains("Tbilisi"));
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button takes the online source instead.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// the online source the driver has not chosen yet: tiles are not fetched unless the map is drawn
		final MapView map = shownMap(activity);
		assertTrue(Preferences.useOnlineMapsSource);
		assertTrue(map.getTileProvider().getTileSource().name().startsWith("Nokia-day"));
	}

	@Test
	public void theMapKeepsItsZoomCentreAndTrackingWhenTheScreenIsMadeAgain() throws Exception {
		// A controller is kept rather than an activity, so that the screen can be recreated below.
		final ActivityController<MainActivity> controller = openMain("103", "zones", DriverService1.class);
		final MapView map = shownMap(controller.get());
		// the first status adds the shift button under the map: the map keeps its top-left corner
		// when it shrinks, so the centre is set once the layout has settled
		waitFor(() -> controller.get().findViewById(R.id.info_action_button).isShown());
		map.getController().setZoom(15);
		map.getController().setCenter(new GeoPoint(41.5600, 44.9800));
		// No fix is set in this test, since the setup cleared lastLocation, and the tap only turns
		// tracking on.
		controller.get().findViewById(R.id.track_location).performClick();

		// Recreating destroys the activity and builds a new one with a new MapView, which has to
		// restore zoom, centre and tracking.
		controller.recreate();
		final MapView again = shownMap(controller.get());
		assertTrue(again != map);
		assertEquals(15, again.getZoomLevel());
		assertEquals(41.5600, again.getMapCenter().getLatitude(), 1e-4);
		assertEquals(44.9800, again.getMapCenter().getLongitude(), 1e-4);
		assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.track_location).getVisibility());
	}

	@Test
	public void thePanicButtonCountsDownThenRaisesTheAlarmWhereTheDriverIs() throws Exception {
		// Enabled before login so that the action bar gets the alarm action.
		Preferences.setAlarmButton(RuntimeEnvironment.getApplication(), true);
		DriverApplication.lastLocation = fix(41.5450, 44.9900);
		final MainActivity activity = login("103", "zones");
		final ActionBar bar = activity.findViewById(R.id.actionbar);
		// Walks the action bar until getActionAt returns null and clicks the action whose drawable
		// is the alarm icon.
		for (int i = 0; bar.getActionAt(i) != null; i++)
			if (((IAction) bar.getActionAt(i).getTag()).getDrawable() == R.drawable.ic_action_alarm)
				bar.getActionAt(i).performClick();
		waitFor(() -> lastRequest("PrePanic") != null);
		final TextView countdown = activity.findViewById(R.id.pre_alarm_timer_text);
		// The first press only sends PrePanic and starts a 10-second countdown; no Panic request
		// is sent yet.
		assertEquals(activity.getString(R.string.PreAlarmTimerFormat, 10), countdown.getText().toString());
		assertEquals(null, lastRequest("Panic"));

		// Advancing the looper by the full 10 seconds lets the countdown run out and the alarm be
		// raised.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> lastRequest("Panic") != null && ApplicationContext.onAlarm());
		assertEquals("1", lastRequest("Panic").args.get("on"));
		Alarms.Alarm alarm = null;
		for (Alarms.Alarm a : server.alarms.values())
			if (a.callsign.equals("103"))
				alarm = a;
		// The first recorded position holds the latitude first, here the fix's 41.5450.
		assertEquals(41.5450, alarm.positions.get(0)[0], 1e-6);
		assertTrue(alarm.countdown > 0);
	}

	@Test
	public void anotherDriversAlarmIsFollowedOnTheMapUntilItIsStopped() throws Exception {
		server.drivers.get("103").status = "EMPTY";
		final MainActivity activity = login("103", "zones");
		final MapView map = shownMap(activity);
		// what a tap on a panic message in the chat does
		activity.findViewById(R.id.tab_button_chat).performClick();
		// Sets the alarm the same way a tap on a panic message would, without going through the
		// chat list.
		ApplicationContext.newAlarm(activity.getPrefs(), "7001");
		activity.tryToShowInfoScreen();

		// The marker can be added before its position arrives from GetPanic, so the wait also
		// needs a non-zero latitude.
		waitFor(() -> !overlays(map, PanicMarker.class).isEmpty() && overlays(map, PanicMarker.class).get(0).getPosition().getLatitude() != 0);
		assertEquals("7001", lastRequest("GetPanic").args.get("id"));
		assertEquals(41.5475, overlays(map, PanicMarker.class).get(0).getPosition().getLatitude(), 1e-6);
		assertTrue(((TextView) activity.findViewById(R.id.info_order)).getText().toString().contains("Levan needs help"));

		// Cancelling clears the current alarm and removes the panic marker from the map.
		activity.findViewById(R.id.info_operation_cancel).performClick();
		assertEquals(null, ApplicationContext.currentAlarmID);
		assertTrue(overlays(map, PanicMarker.class).isEmpty());
	}
}
