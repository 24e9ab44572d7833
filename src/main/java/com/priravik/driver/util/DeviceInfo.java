package com.priravik.driver.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

/*
 * Class that provides device information
 * 
 */

public class DeviceInfo
{

	/**
	 * Three-state cache: 0 means not yet checked, 1 means yes, -1 means no. It is filled once per
	 * process.
	 */
	private static int hasGpsReceiver = 0;
	/**
	 * A weak reference lets the cached manager be collected. getMemoryInfo fetches it again when
	 * the reference is cleared.
	 */
	private static WeakReference<ActivityManager> activityManagerRef;
	/**
	 * Same three-state cache as hasGpsReceiver: 0 not checked, 1 show, -1 hide.
	 */
	private static int shouldDisplayMenuButton = 0;

	/**
	 * @param context
	 * @return - common method to get device id
	 */
	public static String getDeviceId(Context context)
	{
		// Sources are tried in order: phone device id, SERIAL, ANDROID_ID, Bluetooth address,
		// Wi-Fi MAC. Any exception or rejected value falls through to the next source. The result
		// is an empty string when all of them fail.
		String txt;
		// best way - get IMEI of phone
		try {
			txt = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if( testString(txt) )
				return txt;
		} catch (Throwable ex) { }
		// Android >= 2.3 -> SERIAL (serial_number)
		try {
			// SERIAL exists only from GINGERBREAD on. The literal "unknown" is rejected,
			// case-insensitively.
			if( (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) && testString(Build.SERIAL, "unknown") )
				return Build.SERIAL.toLowerCase();
		} catch (Throwable ex) { }
		
		// android_id
		try {
			txt = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The listed constant is rejected as a known bad value.
			if( testString(txt, "9774d56d682e549c") )
				return txt.toLowerCase();
		} catch (Throwable ex) { }
		// bluetooth address
		try {
			txt = BluetoothAdapter.getDefaultAdapter().getAddress();
			// Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". The all-zero
			// address is rejected.
			if( testString(txt, "00:00:00:00:00:00") )
				return txt.replace(":", "");
		} catch (Throwable ex) { }
		// hardware address
		try {
			txt = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			if( testString(txt, "00:00:00:00:00:00") )
				return txt.replace(":", "");
		} catch (Throwable ex) { }

		return "";
	}

	/**
	 * @param context
	 * @return - MCC of GSM network
	 */
	public static String getMCC(Context context)
	{
		// Returns the first three characters of an operator numeric code, e.g. "25001" gives
		// "250". Returns null when no source yields at least three characters, or when there is no
		// telephony service.
		final TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String mcc;
		if( manager != null )
		{
			// first - try determine MCC by CDMA network id
			if( manager.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA )
			{
				// On CDMA the home operator property is tried first. A null result falls through
				// to the network operator.
				mcc = getMCCCDMA();
				if( mcc != null )
					return mcc;
			}
			// second - try determine MCC by network operator 
			mcc = manager.getNetworkOperator();
			if( (mcc == null) || (mcc.length() < 3) )
			{
				// third - try by SIM operator
				mcc = manager.getSimOperator();
				if( (mcc == null) || (mcc.length() < 3) )
					mcc = null;
				else
					mcc = mcc.substring(0,3);
			}
			else
				mcc = mcc.substring(0,3);
		}
		else
			mcc = null;
		return mcc;
	}

	/**
	 * @return - MCC by CDMA network id
	 */
	public static String getMCCCDMA()
	{
		try {
			// SystemProperties is hidden API, so it is reached by reflection. Any failure returns
			// null.
			final Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
			final Method method = systemPropertiesClass.getMethod("get", String.class);
			// get is static, so the receiver argument passed to invoke is ignored.
			final String operatorNumeric = (String)method.invoke(systemPropertiesClass, "ro.cdma.home.operator.numeric");
			if( (operatorNumeric != null) && (operatorNumeric.length() >= 3) )
				return operatorNumeric.substring(0,3);
		} catch (Throwable ex) { }
		return null;
	}

	/**
	 * @param context
	 * @return - actual info about memory
	 */
	public static ActivityManager.MemoryInfo getMemoryInfo(Context context)
	{
		ActivityManager.MemoryInfo res = null;
		ActivityManager am = null;
		// получаем запрошенный экземпляр ActivityManager
		if( (activityManagerRef == null) || ((am = activityManagerRef.get()) == null) )
		{
			final Object obj = context.getSystemService(Context.ACTIVITY_SERVICE);
			if( obj instanceof ActivityManager )
			{
				am = (ActivityManager)obj;
				activityManagerRef = new WeakReference<ActivityManager>(am);
			}
		}
		// получаем информацию о памяти
		if( am != null )
		{
			res = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(res);
		}
		return res;
	}

	/**
	 * @param context
	 * @return {@code True} if device has gps-receiver, {@code False} otherwise
	 */
	public static boolean hasGpsReceiver(Context context)
	{
		return DeviceInfo.hasGpsReceiver((LocationManager)context.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * @param manager
	 * @return {@code True} if device has gps-receiver, {@code False} otherwise
	 */
	public static boolean hasGpsReceiver(LocationManager manager)
	{
		// The result is cached for the life of the process. A call with a null manager caches "no"
		// for all later calls.
		if( hasGpsReceiver == 0 ) // undeterminated
		{
			int hasGps = -1;
			if( (manager != null) )
			{
				final List<String> providers = manager.getAllProviders();
				if( (providers != null) && (providers.indexOf(LocationManager.GPS_PROVIDER) >= 0) )
					hasGps = 1;
			}
			hasGpsReceiver = hasGps;
		}
		return (hasGpsReceiver > 0);
	}

	/**
	 * @param context - context to get resources from
	 * @return {@code True} if hight-screen device {@code False} otherwise
	 */
	public static boolean isHighScreen(Context context)
	{
		boolean res;
		try {
			// A missing resource or a lookup failure counts as false.
			res = context.getResources().getBoolean(com.priravik.driver.R.bool.high_screen);
		} catch (Throwable ex) { res = false; }
		return res;
	}
	
	/**
	 * @param configuration
	 * @return {@code True} if in landscape orientation
	 */
	public static boolean isInLandscapeMode(Configuration configuration) {
		return (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * @param context - Activity to get configuration from
	 * @return {@code True} if in landscape orientation
	 */
	public static boolean isInLandscapeMode(Context context) {
		return isInLandscapeMode(context.getResources().getConfiguration());
	}

	/**
	 * @return {@code TRUE} if SDCard is available
	 */
	public static boolean isSDCardAvailable()
	{
		final String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * @param context - context to get resources from
	 * @return {@code True} if wide-screen device {@code False} otherwise
	 */
	public static boolean isWideScreen(Context context)
	{
		boolean res;
		try {
			res = context.getResources().getBoolean(com.priravik.driver.R.bool.wide_screen);
		} catch (Throwable ex) { res = false; }
		return res;
	}

	/**
	 * @param ctx
	 * @return {@code TRUE} on Android 3.0+ if device has no permanent menu key or is a high/wide-screen device
	 */
	public static boolean shouldDisplayMenuButton(Context ctx)
	{
		boolean br;
		// Cached after the first call, so later calls ignore ctx and return the first answer.
		if( shouldDisplayMenuButton == 0 )
		{
			int res = -1;
			// Below HONEYCOMB the answer is always false. From HONEYCOMB up to ICS it is always
			// true. From ICS on it is true when there is no permanent menu key or when a
			// wide/high-screen resource is set.
			if( (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) )
			{
				if( (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) )
				{
					if( !ViewConfiguration.get(ctx).hasPermanentMenuKey() || isWideScreen(ctx) || isHighScreen(ctx) )
						res = 1;
				}
				else
				{
					res = 1;
				}
			}
			shouldDisplayMenuButton = res;
			br = (res > 0);
		}
		else
			br = (shouldDisplayMenuButton > 0);
		return br;
	}

	/**
	 * @param v - value to check
	 * @return {@code True} if value is not empty and not made of one repeated character
	 */
	private static boolean testString(String v)
	{
		return testString(v, null);
	}

	/**
	 * @param v - value to check
	 * @param bad - known invalid value (case-insensitive), may be null
	 * @return {@code True} if value is not empty, not made of one repeated character and not equal to {@code bad}
	 */
	private static boolean testString(String v, String bad)
	{
		// Rejects null or empty values, values made of one repeated character (e.g. "000000"), and
		// bad. The first character is quoted so that characters like '.' match literally in the
		// regex.
		return !TextUtils.isEmpty(v) && !v.matches("^" + Pattern.quote(v.substring(0, 1)) + "+$") && ((bad == null) || !bad.equalsIgnoreCase(v));
	}

}
