/*
 * Checks PathOverlay.cut on a four-point route. A position partway along drops the passed points,
 * the same position again changes nothing and returns false, and null brings the whole route back.
 */
package com.priravik.driver.util.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PathOverlayTest {

	@Test
	public void cutDropsThePassedPartAndNullShowsTheWholeRouteAgain() {
		PathOverlay route = new PathOverlay(0, 4, 15, new DefaultResourceProxyImpl(RuntimeEnvironment.getApplication()));
		route.addPoints(new GeoPoint(55.0, 37.0), new GeoPoint(55.1, 37.0), new GeoPoint(55.2, 37.0), new GeoPoint(55.3, 37.0));
		Location here = new Location("gps");
		here.setLatitude(55.19);
		here.setLongitude(37.0);

		// 55.19 lies past the points at 55.0 and 55.1, and two of the four points remain.
		assertTrue(route.cut(here));
		assertEquals(2, route.getNumberOfPoints());
		assertFalse(route.cut(here));
		assertTrue(route.cut(null));
		assertEquals(4, route.getNumberOfPoints());
	}
}
