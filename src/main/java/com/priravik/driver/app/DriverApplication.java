package com.priravik.driver.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.service.DriverService;
import com.priravik.driver.util.DeviceInfo;
import com.priravik.driver.util.GoogleAnalyticsWrapper;
import com.priravik.driver.util.XLocale;
import com.priravik.driver.util.maps.tilesources.NokiaTileSource;
import com.priravik.driver.util.maps.tilesources.OSMTileSource;
import com.priravik.driver.util.maps.tilesources.TileSource;

import org.osmdroid.tileprovider.tilesource.ITileSource;

import di.AppComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Application-wide state of the driver's app: the login/launch/stop flags, the last location,
 * the app's typefaces, the chosen locale, GPS use and the online map sources.
 */
public class DriverApplication extends Application implements StaticValues {

	public static Location lastLocation;
	/**
	 * Set by stop(): every screen that comes up finishes itself. Cleared when the last screen is
	 * gone.
	 */
	public static boolean isStopping;
	public static boolean isLaunched;
	public static boolean isLoggedIn;
	public static TileSource[] TILE_SOURCES;

	private static DriverApplication instance;
	/** the newer classes' dependencies (locator.ComponentLocator) */
	public final AppComponent component = new di.ApplicationComponent(this);
	private static Locale systemLocale;
	private static Typeface normalTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
	private static Typeface boldTypeface = Typeface.create("sans-serif", Typeface.BOLD);
	private static boolean gpsPreference;
	private static int signalStrengthDbm = Integer.MIN_VALUE;
	private static Boolean kartuliGlyphs;
	private static int startedActivities;
	private static final List<Class<?>> serviceClasses = new ArrayList<Class<?>>(2);

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		systemLocale = Locale.getDefault();
		Preferences.read(this);
		if (TextUtils.isEmpty(Preferences.language))
			chooseLanguage();
		updateThemePreference();
		resetLocale(this, true);
		final SharedPreferences prefs = Preferences.getPrefs(this);
		ApplicationContext.readAlarm(prefs);
		ApplicationContext.readZonesOrders(this, prefs);
		ApplicationContext.trackRead(this);
		GoogleAnalyticsWrapper.create(this);
		updateGPSPreference(this);
		registerActivityLifecycleCallbacks(new StopTracker());
		listenSignalStrength();
	}

	/**
	 * Applies the day or night theme (Preferences.theme) to views inflated with this context.
	 */
	public void updateThemePreference() {
		setTheme(Preferences.theme == com.priravik.driver3.R.style.ActionBarIcon
				? R.style.TaximaximThemeNightTransparent : R.style.TaximaximThemeDayTransparent);
	}

	public static void registerServiceClass(Class<?> clazz) {
		synchronized (serviceClasses) {
			if (!serviceClasses.contains(clazz))
				serviceClasses.add(clazz);
		}
	}

	/**
	 * Closes the app: the screens finish, and with stopServices the driver service and the
	 * registered services stop too (while an alarm is on the service keeps running).
	 */
	public static void stop(Activity activity, boolean stopServices) {
		isStopping = true;
		isLoggedIn = false;
		activity.finish();
		if (stopServices) {
			final Context context = activity.getApplicationContext();
			final List<Class<?>> classes = new ArrayList<Class<?>>();
			if (DriverService.clazz != null)
				classes.add(DriverService.clazz);
			synchronized (serviceClasses) {
				classes.addAll(serviceClasses);
			}
			for (Class<?> clazz : classes) {
				try {
					context.stopService(new Intent(context, clazz));
				} catch (Throwable t) {
				}
			}
			isLaunched = false;
		}
		if (startedActivities == 0)
			isStopping = false;
	}

	// ---------------------------------------------------------------- locale

	/**
	 * On the first start the language of the app is the system one when the app has it, else its
	 * first language.
	 */
	private void chooseLanguage() {
		final String[] codes = getResources().getStringArray(R.array.language_codes);
		Locale chosen = null;
		for (String code : codes) {
			final Locale locale = XLocale.getLocale(code);
			if (locale != null && locale.getLanguage().equals(systemLocale.getLanguage())) {
				chosen = locale;
				break;
			}
		}
		if (chosen == null && codes.length > 0)
			chosen = XLocale.getLocale(codes[0]);
		if (chosen != null)
			Preferences.setLocale(this, chosen);
	}

	/**
	 * The locale chosen in the preferences, or the system one.
	 */
	private static Locale getLocale() {
		if (TextUtils.isEmpty(Preferences.language))
			return systemLocale != null ? systemLocale : Locale.getDefault();
		return TextUtils.isEmpty(Preferences.country) ? new Locale(Preferences.language)
				: new Locale(Preferences.language, Preferences.country);
	}

	@SuppressWarnings("deprecation")
	public static void setLocale(Context context) {
		final Locale locale = getLocale();
		Locale.setDefault(locale);
		final Resources r = context.getResources();
		final Configuration config = r.getConfiguration();
		if (!locale.equals(config.locale)) {
			final Configuration c = new Configuration(config);
			c.setLocale(locale);
			r.updateConfiguration(c, r.getDisplayMetrics());
		}
	}

	/**
	 * Applies the chosen locale to the context and the application; with reloadTexts the texts
	 * kept in memory are read again in the new language.
	 */
	public static void resetLocale(Context context, boolean reloadTexts) {
		setLocale(context);
		final Context app = context.getApplicationContext();
		if (app != null && app != context)
			setLocale(app);
		if (reloadTexts) {
			ApplicationContext.updateMessages(context);
			ApplicationContext.updateDriverStatusMap(context);
			ApplicationContext.updateDefaultReviewData(context);
			ApplicationContext.updateCurrentDriverStatusText(context);
			ApplicationContext.clearMainMenuIcons();
			resetTileSources();
		}
	}

	/**
	 * Georgian letters are written in Latin where the system font has no glyphs for them
	 * (StaticValues.kartuliUnsafe / kartuliSafe).
	 */
	public static String safeText(String text) {
		if (text == null)
			return null;
		StringBuilder sb = null;
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			String replace = null;
			for (int row = 0; row < kartuliUnsafe.length; row++) {
				if (c >= kartuliUnsafe[row][0] && c <= kartuliUnsafe[row][1]
						&& c - kartuliUnsafe[row][0] < kartuliSafe[row].length) {
					if (kartuliGlyphs == null)
						kartuliGlyphs = new Paint().hasGlyph(String.valueOf(c));
					if (!kartuliGlyphs)
						replace = kartuliSafe[row][c - kartuliUnsafe[row][0]];
					break;
				}
			}
			if (replace != null) {
				if (sb == null)
					sb = new StringBuilder(text.length() + 8).append(text, 0, i);
				sb.append(replace);
			} else if (sb != null) {
				sb.append(c);
			}
		}
		return sb == null ? text : sb.toString();
	}

	// ---------------------------------------------------------------- typefaces

	private static void apply(Typeface typeface, float scale, TextView[] views) {
		if (views == null)
			return;
		for (TextView v : views) {
			if (v == null)
				continue;
			v.setTypeface(typeface);
			if (scale != 1f)
				v.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getTextSize() * scale);
		}
	}

	private static float scale(boolean fontScale) {
		return fontScale ? Preferences.fontScale3 : 1f;
	}

	public static void setNormalTypeface(TextView... views) {
		apply(normalTypeface, 1f, views);
	}

	/**
	 * With fontScale the text size is multiplied by the font scale of the preferences.
	 */
	public static void setNormalTypeface(boolean fontScale, TextView... views) {
		apply(normalTypeface, scale(fontScale), views);
	}

	public static void setNormalTypeface(boolean fontScale, boolean italic, TextView[] views) {
		apply(italic ? Typeface.create(normalTypeface, Typeface.ITALIC) : normalTypeface, scale(fontScale), views);
	}

	public static void setBoldTypeface(TextView... views) {
		apply(boldTypeface, 1f, views);
	}

	public static void setBoldTypeface(boolean fontScale, TextView... views) {
		apply(boldTypeface, scale(fontScale), views);
	}

	public static void setBoldTypeface(float scale, TextView[] views) {
		apply(boldTypeface, scale, views);
	}

	/**
	 * Marks a view tree as already set, so setTypeface leaves it alone.
	 */
	public static void setTypefacedTag(View view) {
		if (view != null)
			view.setTag(R.id.typefaced, Boolean.TRUE);
	}

	/**
	 * Sets the app typefaces (bold stays bold) on every text view of the tree that is not set yet.
	 */
	public static void setTypeface(boolean fontScale, View view) {
		if (view == null || view.getTag(R.id.typefaced) != null)
			return;
		setTypefacedTag(view);
		if (view instanceof TextView) {
			final TextView tv = (TextView) view;
			final Typeface current = tv.getTypeface();
			apply(current != null && current.isBold() ? boldTypeface : normalTypeface, scale(fontScale),
					new TextView[] { tv });
		} else if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setTypeface(fontScale, group.getChildAt(i));
		}
	}

	// ---------------------------------------------------------------- device, GPS

	public static boolean isOpenglAvailable() {
		try {
			final ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
			final ConfigurationInfo info = am.getDeviceConfigurationInfo();
			return info != null && info.reqGlEsVersion >= 0x20000;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * GPS is used when the city allows location, the device has a receiver and GPS is chosen,
	 * required by the city, or needed by the alarm.
	 */
	public static void updateGPSPreference(Context context) {
		gpsPreference = ApplicationContext.enableLocation && DeviceInfo.hasGpsReceiver(context)
				&& (Preferences.alwaysUseGps || Preferences.alarmButton || ApplicationContext.requireGPS > 1
						|| ApplicationContext.onAlarm());
	}

	public static boolean getGPSPreference() {
		return gpsPreference;
	}

	/**
	 * True when the current city turns location off.
	 */
	public static boolean getDisableLocation() {
		return !ApplicationContext.enableLocation;
	}

	/**
	 * A fix got by a screen's own listener: a valid one newer than the last location replaces it.
	 */
	public static void locationStat(Context context, Location location, long timestampMS) {
		if (location != null && AbsLocationListener.isValid(location, timestampMS)) {
			final Location last = lastLocation;
			if (last == null || last.getTime() <= location.getTime())
				lastLocation = location;
		}
	}

	private void listenSignalStrength() {
		try {
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(new PhoneStateListener() {
				@Override
				public void onSignalStrengthsChanged(SignalStrength signalStrength) {
					int dbm = Integer.MIN_VALUE;
					if (signalStrength != null) {
						if (signalStrength.isGsm()) {
							final int asu = signalStrength.getGsmSignalStrength();
							if (asu != 99)
								dbm = -113 + 2 * asu;
						} else {
							dbm = signalStrength.getCdmaDbm();
						}
					}
					signalStrengthDbm = dbm;
				}
			}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} catch (Throwable t) {
		}
	}

	/**
	 * Appends ",dBm" of the serving cell when it is known.
	 */
	public static void tryToAppendSignalStrength(StringBuilder appendTo) {
		final int dbm = signalStrengthDbm;
		if (dbm != Integer.MIN_VALUE)
			appendTo.append(',').append(dbm);
	}

	// ---------------------------------------------------------------- profile

	/**
	 * Forgets what belongs to the previous driver: the zone and order lists and their orders, the
	 * alarm, the chat ban confirmation; with clearState also the state kept in memory.
	 */
	public static void resetProfile(SharedPreferences prefs) {
		resetProfile(prefs, true);
	}

	public static void resetProfile(SharedPreferences prefs, boolean clearState) {
		final SharedPreferences.Editor e = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith("zones_order") || key.startsWith("orders_order"))
				e.remove(key);
		}
		e.remove("zones").remove("orders").remove("alarm_id").remove("alarm_callsign")
				.remove("chat_ban_confirmed").commit();
		Preferences.chatBanConfirmed = null;
		ApplicationContext.readAlarm(prefs);
		if (instance != null)
			ApplicationContext.readZonesOrders(instance, prefs);
		if (clearState)
			ApplicationContext.reset(prefs);
	}

	// ---------------------------------------------------------------- maps

	/**
	 * Rebuilds the list of online map sources (their names are texts of the current language).
	 */
	public static void resetTileSources() {
		TILE_SOURCES = new TileSource[] {
				new TileSource(TileSource.TYPE_NOKIA_DAY, "Nokia"),
				new TileSource(TileSource.TYPE_NOKIA_NIGHT, "Nokia"),
				new TileSource(TileSource.TYPE_OSM, "OpenStreetMap"),
		};
	}

	private static TileSource getCurrentTileSource() {
		if (TILE_SOURCES == null)
			resetTileSources();
		final int type = TileSource.fromString(Preferences.onlineMapsSource);
		for (TileSource s : TILE_SOURCES) {
			if (s.type == type)
				return s;
		}
		return TILE_SOURCES[0];
	}

	public static String getTileSourceName(Context context, boolean night) {
		TileSource s = getCurrentTileSource();
		if (night && s.type == TileSource.TYPE_NOKIA_DAY)
			s = new TileSource(TileSource.TYPE_NOKIA_NIGHT, s.name);
		return s.toString(context);
	}

	/**
	 * The online source chosen in the preferences; the night map of the same service at night.
	 * The tile service's app id and token are not part of the sources, so they are left empty.
	 */
	public static ITileSource getTileSource(boolean night, Resources resources) {
		final TileSource s = getCurrentTileSource();
		if (s.type == TileSource.TYPE_OSM)
			return new OSMTileSource();
		final boolean useNight = night || s.type == TileSource.TYPE_NOKIA_NIGHT;
		return new NokiaTileSource(useNight ? "night" : "day", XLocale.get3Language(getLocale()), "", "",
				resources.getDisplayMetrics().densityDpi);
	}

	// ---------------------------------------------------------------- screens

	private static class StopTracker implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			startedActivities++;
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (--startedActivities <= 0) {
				startedActivities = 0;
				isStopping = false;
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

}
