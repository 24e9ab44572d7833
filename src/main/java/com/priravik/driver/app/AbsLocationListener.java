/*
 * Location listener base whose callbacks do nothing, plus static helpers. One gives the
 * great-circle distance in metres on a sphere of radius 6,371 km. The others accept a fix only if
 * it comes from GPS, is accurate enough and is recent enough, using limits from
 * ApplicationContext.
 */
package com.priravik.driver.app;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public abstract class AbsLocationListener implements LocationListener
{
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double latRad1 = Math.toRadians(lat1);
		double latRad2 = Math.toRadians(lat2);
		// Spherical law of cosines; the argument is clamped to [-1, 1] so rounding cannot make
		// acos return NaN.
		double ans = Math.acos(Math.min(1.0D, Math.max(-1.0D, Math.sin(latRad1) * Math.sin(latRad2) + Math.cos(latRad1) * Math.cos(latRad2) * Math.cos(Math.toRadians(lng2 - lng1))))) * 6.371E6;
		// For short distances also use the haversine formula, which is more precise there
		if (!(ans > 1000.0D)) {
			double dlat = Math.sin((latRad2 - latRad1) / 2.0D);
			double dlon = Math.sin((Math.toRadians(lng2) - Math.toRadians(lng1)) / 2.0D);
			double GCa = dlat * dlat + Math.cos(latRad1) * Math.cos(latRad2) * dlon * dlon;
			ans = Math.max(ans, 2.0D * Math.atan2(Math.sqrt(GCa), Math.sqrt(1.0D - GCa)) * 6.371E6);
		}
		return ans;
	}

	public static boolean isStillValid(Location loc, long ts) {
		if (loc == null)
			return false;
		long delta = ApplicationContext.getLocationTimeWindowMS();
		// A window of zero or less turns the age check off.
		if (delta <= 0)
			return true;
		// The offset is in seconds. The fix passes if it lies within the window of either the
		// given ts (when nonzero) or the current clock.
		long locTS = loc.getTime() + ApplicationContext.locationTimeOffset * 1000L;
		return (ts != 0 && Math.abs(ts - locTS) <= delta) || Math.abs(System.currentTimeMillis() - locTS) <= delta;
	}

	public static boolean isValid(Location loc) {
		final long time = ApplicationContext.getTimestamp();
		return isValid(loc, time);
	}

	public static boolean isValid(Location loc, long time) {
		int radius = ApplicationContext.getLocationMaxRadiusMeters();
		// A radius of zero or less, or a fix with no accuracy, skips the accuracy limit.
		return loc != null &&
				"gps".equalsIgnoreCase(loc.getProvider()) &&
				(radius <= 0 || !loc.hasAccuracy() || loc.getAccuracy() < radius) &&
				isStillValid(loc, time);
	}

	@Override
	public void onLocationChanged(Location loc) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
