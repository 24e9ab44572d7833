/*
 * Builds two pieces of request data from static state: a UTC time-of-day stamp in text and numeric
 * forms, and a query-string fragment describing a location fix. The location path runs through
 * three overloads. The no-argument one reads DriverApplication.lastLocation, the Location overload
 * derives ages and validity, and the primitive overload formats the fragment.
 */
package com.priravik.driver.data;

import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.priravik.driver.app.AbsLocationListener;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.app.StaticValues;

import java.util.Calendar;

public abstract class StaticHelper implements StaticValues {

	/**
	 * Reads the current UTC clock once, so the text and numeric forms always describe the same
	 * instant.
	 */
	public static RequestTime getRequestTime()
	{
		Calendar c = Calendar.getInstance(UTC_TIMEZONE);
		// Packs the time as the decimal HHMMSS, for example 13:05:09 gives 13*10000 + 5*100 + 9 =
		// 130509.
		final int t1 = c.get(Calendar.HOUR_OF_DAY) * 100 * 100 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
		final int t2 = c.get(Calendar.MILLISECOND);
		// For 13:05:09.042 this gives the string "130509.042" and the number 130509*1000 + 42 =
		// 130509042. The largest value, 235959999, still fits in an int.
		return new RequestTime(String.format("%06d.%03d", t1, t2), t1 * 1000 + t2);
	}
	
	/**
	 * Pairs the formatted stamp with its numeric twin. The private constructor means only
	 * getRequestTime creates one.
	 */
	public static class RequestTime
	{
		public final String str;
		public final long time;
		
		private RequestTime(String ft, long t)
		{
			str = ft;
			time = t;
		}
	}
	
	public static String locationParams()
	{
		// Validity checking is on here. A missing last location yields an empty string rather than
		// null.
		String params = locationParams(DriverApplication.lastLocation, true);
		if (TextUtils.isEmpty(params))
			params = "";
		return params;
	}
	
	public static String locationParams(Location l, boolean check)
	{
		if (l == null)
			return "";
		
		final String provider = l.getProvider();
		final long timestamp = ApplicationContext.getTimestamp();
		final long offset = ApplicationContext.locationTimeOffset;
		// location time corrected by the known offset, in milliseconds
		final long time = l.getTime() + offset * 1000L;
		
		// The parameter names get an '_' prefix only when check is true and AbsLocationListener
		// rejects the fix. diff_s is 0 when the application timestamp is 0. Otherwise both ages
		// divide a millisecond difference by 1000, truncating, so 5500 ms becomes 5.
		return locationParams(check && !AbsLocationListener.isValid(l),
				l.getLatitude(),
				l.getLongitude(),
				(int) l.getAccuracy(),
				l.getSpeed(),
				l.getBearing(),
				timestamp == 0 ? 0 : (timestamp - time) / 1000L,
				(System.currentTimeMillis() - time) / 1000L,
				offset,
				provider);
	}
	
	// invalid locations get their parameter names prefixed with '_'
	public static String locationParams(boolean isInvalid, double lat, double lon, int radius, float speed, float bearing, long diff, long diffLocal, long offset, String provider)
	{
		// Starts with '&' so the result can be appended to an existing query. Latitude and
		// longitude use plain double text. A zero speed becomes "0" and a zero bearing becomes
		// "-1". A null provider leaves an empty value, and any other provider is URI-encoded.
		return "&" 
				+ (isInvalid ? "_" : "") 
				+ "latitude=" + lat
				+ "&" 
				+ (isInvalid ? "_" : "")
				+ "longitude=" + lon
				+ "&"
				+ (isInvalid ? "_" : "")
				+ "speed=" + (speed == 0 ? "0" : Preferences.getDecimalFormatter().format(speed))
				+ "&"
				+ (isInvalid ? "_" : "")
				+ "bearing=" + (bearing == 0 ? "-1" : Preferences.getDecimalFormatter().format(bearing))
				+ "&"
				+ (isInvalid ? "_" : "")
				+ "radius=" + radius
				+ "&"
				+ (isInvalid ? "_" : "")
				+ "diff_s=" + diff
				+ "&"
				+ (isInvalid ? "_" : "")
				+ "diff_l=" + diffLocal
				+ "&"
				+ (isInvalid ? "_" : "")
				+ "offset=" + offset
				+ "&"
				+ (isInvalid ? "_" : "")
				+ "provider=" + (provider == null ? "" : Uri.encode(provider));
	}
}
