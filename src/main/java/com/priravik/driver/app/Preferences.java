/*
 * Keeps the app's settings as public static fields that mirror the private SharedPreferences file
 * named "Preferences". read loads the fields from that file, supplying defaults and migrating two
 * legacy values. Most setters assign the field and then commit the new value, so memory and
 * storage agree without a re-read. Until read runs, the fields hold their initialisers, and for
 * useOnlineMapsSource and visibileMapView these differ from read's defaults. to_string flattens
 * the settings into one comma-separated line, formatting numbers with a formatter fixed to the US
 * locale.
 */
package com.priravik.driver.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.priravik.driver3.R;

import java.text.NumberFormat;
import java.util.Locale;

public abstract class Preferences {

	/**
	 * These initial values apply only until read runs; read then overwrites every field it loads
	 * with the stored value or its own default.
	 */
	public static boolean keepScreenOn;
	public static boolean manageBrightness  = true;
	public static boolean vibrate = true;
	public static boolean alwaysUseGps = true;
	public static boolean confirmOrderDriving = true;
	public static boolean alarmButton;
	/**
	 * Holds a style resource id; switchTheme and to_string treat R.style.ActionBarIcon as night
	 * and any other id as day.
	 */
	public static int theme = R.style.ActionBarItem;
	public static int dayNightButton = -1;
	public static boolean menuEverywhere;
	public static boolean tabsAlbumRight;
	public static boolean zoomControls;
	/**
	 * Stored under change_status_buttons2; -1 means neither that key nor the legacy boolean
	 * exists, while 1 and 0 come from a migrated legacy true or false.
	 */
	public static int moreTabInfoButtons;
	/**
	 * Loaded from the key do_not_detect_launchers with default true; setShowToastWhenMinimized
	 * sets both the field and that key to false.
	 */
	public static boolean detectLaunchers = true;
	public static boolean detectInternalExternalStorage = true;
	public static boolean showToastWhenMinimized = true;
	/**
	 * True only when show_toast_when_minimized exists in storage, which lets callers tell a stored
	 * true from the default.
	 */
	public static boolean showToastWhenMinimizedIsSet;
	public static int listsTwoColumnsOrder;
	public static boolean zeros;
	public static int zoneHeight = 3;
	public static float fontScale3 = 1f;
	public static boolean fontScaleDialogs3;
	/**
	 * getAudioStreamType maps this name to an AudioManager stream; null, empty or unrecognised
	 * names give STREAM_RING.
	 */
	public static String audioStreamType;
	public static float audioVolume = 1f;
	/**
	 * Sound fields hold stored strings and are null when unset; to_string reports only whether
	 * each one is empty.
	 */
	public static String soundStatusChanged;
	public static String soundStatusChangeZone;
	public static boolean showSoundEventsWarning = true;
	public static String soundMessage;
	public static String soundOrderAssigned;
	public static String soundOrderOffered;
	public static String soundOrderNew;
	public static String soundOrderNotAccepted;
	public static String soundDriverLate;
	public static String soundClientLate;
	public static String soundAlarm;
	public static boolean soundAutoMove = true;
	public static boolean soundNewOrdersInZones;
	public static boolean copyChatText;
	public static String addressInChat;
	public static boolean hardwareAcceleration;
	public static boolean compatAnimation = true;
	public static boolean compatDialogsButtons;
	public static String chatBanConfirmed;
	/**
	 * Defaults to true on API level 14 (ICE_CREAM_SANDWICH) and above; read uses the same rule as
	 * its default.
	 */
	public static boolean compatDragNDrop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	public static String language, country;
	/**
	 * Starts false here, but read defaults it to true when the key is missing.
	 */
	public static boolean useOnlineMapsSource;
	public static String onlineMapsSource;
	public static String offlineMapsSource;
	public static String offlineMapsSourceName;
	public static String offlineMapsSourceNight;
	public static String offlineMapsSourceNameNight;
	/**
	 * Starts false here, but read defaults it to true when map_view_visible is missing.
	 */
	public static boolean visibileMapView;
	
	/**
	 * Created lazily in the US locale, so the decimal separator is always '.' whatever the device
	 * locale. With at most 2 and at least 0 fraction digits, 1f formats as "1", 1.25f as "1.25"
	 * and 0.333f as "0.33".
	 */
	private static NumberFormat decimalFormatter = null;
	public static NumberFormat getDecimalFormatter() {
		if (decimalFormatter == null) {
			// The field and the local are assigned together so the next two calls configure the
			// cached instance.
			NumberFormat nf = decimalFormatter = NumberFormat.getInstance(Locale.US);
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(0);
		}
		return decimalFormatter;
	}
	
	/**
	 * Subclasses share this file through this method.
	 */
	protected static SharedPreferences getPrefs(Context context) {
		// Each Context-taking method here, and Preferences1.read1, reaches this one file through
		// this call; the methods that take a SharedPreferences use whatever instance they are
		// given.
		return context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	}
	
	public static void read(Context context) {
		read(getPrefs(context));
	}
	
	/**
	 * A missing key yields the default passed to each getter. Two stored values are rewritten on
	 * the way: the legacy boolean change_status_buttons and the address setting nickname-city.
	 */
	public static void read(SharedPreferences prefs) {
		keepScreenOn = prefs.getBoolean("keepscreenon", false);
		manageBrightness = prefs.getBoolean("managebrightness", true);
		vibrate = prefs.getBoolean("vibrate", true);
		alwaysUseGps = prefs.getBoolean("always_use_gps", true);
		confirmOrderDriving = prefs.getBoolean("confirm_order_driving", true);
		alarmButton = prefs.getBoolean("alarm_button", false);
		theme = prefs.getInt("Theme", R.style.ActionBarItem);
		dayNightButton = prefs.getInt("day_night_button", -1);
		menuEverywhere = prefs.getBoolean("menu_everywhere", false);
		tabsAlbumRight = prefs.getBoolean("tabs_album_right", false);
		zoomControls = prefs.getBoolean("zoom_controls", false);
		moreTabInfoButtons = prefs.getInt("change_status_buttons2", -1);
		// Migration runs only when the int key is absent and the old boolean key exists, e.g.
		// stored true becomes 1. The old key is removed and the int is committed synchronously, so
		// later reads skip this branch.
		if (moreTabInfoButtons == -1 && prefs.contains("change_status_buttons")) {
			moreTabInfoButtons = prefs.getBoolean("change_status_buttons", false)? 1 : 0;
			SharedPreferences.Editor e = prefs.edit();
			e.remove("change_status_buttons");
			e.putInt("change_status_buttons2", moreTabInfoButtons);
			e.commit();
		}
		detectLaunchers = prefs.getBoolean("do_not_detect_launchers", true);
		detectInternalExternalStorage = prefs.getBoolean("detect_internal_external_storage", true);
		showToastWhenMinimizedIsSet = prefs.contains("show_toast_when_minimized");
		// An absent key gives true; a present key gives its stored value.
		showToastWhenMinimized = !showToastWhenMinimizedIsSet || prefs.getBoolean("show_toast_when_minimized", true);
		listsTwoColumnsOrder = prefs.getInt("zones_two_columns_order", 0);		
		zeros = prefs.getBoolean("zeros", false);
		zoneHeight = prefs.getInt("zone_height", 3);
		fontScale3 = prefs.getFloat("font_scale_3", 1f);
		fontScaleDialogs3 = prefs.getBoolean("font_scale_dialogs_3", false);
		audioStreamType = prefs.getString("audio_stream_type", null);
		audioVolume = prefs.getFloat("audio_volume", 1f);
		soundStatusChanged = prefs.getString("sound_status_changed", null);
		soundStatusChangeZone = prefs.getString("sound_status_change_zone", null);
		showSoundEventsWarning = prefs.getBoolean("show_sound_events_warning", true);
		soundMessage = prefs.getString("sound_message", null);
		soundOrderAssigned = prefs.getString("sound_order_assigned", null);
		soundOrderOffered = prefs.getString("sound_order_offered", null);
		soundOrderNew = prefs.getString("sound_order_new", null);
		soundDriverLate = prefs.getString("sound_driver_late", null);
		soundClientLate = prefs.getString("sound_client_late", null);
		soundAlarm = prefs.getString("sound_alarm", null);
		soundOrderNotAccepted = prefs.getString("sound_order_not_accepted", null);
		soundAutoMove = prefs.getBoolean("sound_auto_move", true);
		soundNewOrdersInZones = prefs.getBoolean("sound_new_orders_in_zones", false);
		copyChatText = prefs.getBoolean("copy_chat_text", false);
		addressInChat = prefs.getString("address_in_chat", null);
		// The rewrite happens in memory only; storage keeps nickname-city until setAddressInChat
		// writes a new value.
		if ("nickname-city".equals(addressInChat))
			addressInChat = "nickname";
		hardwareAcceleration = prefs.getBoolean("hardware_accelerated", false);
		compatAnimation = prefs.getBoolean("compat_animation", true);
		compatDialogsButtons = prefs.getBoolean("compat_dialogs_buttons", false);
		compatDragNDrop = prefs.getBoolean("drag_n_drop", Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
		language = prefs.getString("language", null);
		country = prefs.getString("country", null);
		useOnlineMapsSource = prefs.getBoolean("use_online_maps_source", true);
		onlineMapsSource = prefs.getString("online_maps_source", null);
		offlineMapsSource = prefs.getString("offline_maps_source", null);
		offlineMapsSourceName = prefs.getString("offline_maps_source_name", offlineMapsSource);
		offlineMapsSourceNight = prefs.getString("offline_maps_source_night", null);
		offlineMapsSourceNameNight = prefs.getString("offline_maps_source_name_night", offlineMapsSourceNight);
		visibileMapView = prefs.getBoolean("map_view_visible", true);
	}
	
	/**
	 * Updates both fields and commits both keys in one edit. SharedPreferences treats putString
	 * with null like remove, so a null source or name deletes that key; setOnlineMapsSource passes
	 * null for both.
	 */
	public static void updateOfflineMapsSource(SharedPreferences prefs, String source, String name) {
		offlineMapsSource = source;
		offlineMapsSourceName = name;
		prefs.edit()
			.putString("offline_maps_source", source)
			.putString("offline_maps_source_name", name)
			.commit();
	}

	public static void updateOfflineMapsSourceNight(SharedPreferences prefs, String source, String name) {
		offlineMapsSourceNight = source;
		offlineMapsSourceNameNight = name;
		prefs.edit()
			.putString("offline_maps_source_night", source)
			.putString("offline_maps_source_name_night", name)
			.commit();
	}

	public static void setAlwaysUseGPS(Context context, boolean alwaysUseGPS) {
		alwaysUseGps = alwaysUseGPS;
		getPrefs(context).edit()
			.putBoolean("always_use_gps", alwaysUseGPS)
			.commit();
	}
	
	public static void setAlarmButton(Context context, boolean alarmButton) {
		Preferences.alarmButton = alarmButton;
		getPrefs(context).edit()
			.putBoolean("alarm_button", alarmButton)
			.commit();
	}

	/**
	 * The value is committed before the application is notified. The cast and the call sit in a
	 * try that ignores any Throwable, so if the application is not a DriverApplication only the
	 * stored value changes.
	 */
	public static void setTheme(Activity context, int theme) {
		Preferences.theme = theme;
		getPrefs(context).edit()
			.putInt("Theme", theme)
			.commit();
		try {
			((DriverApplication)context.getApplication()).updateThemePreference();
		} catch (Throwable tt) {}
	}

	public static void switchTheme(Activity context) {
		// Any id other than ActionBarItem, including an unexpected stored one, switches to
		// ActionBarItem; only ActionBarItem switches to ActionBarIcon.
		setTheme(context, theme == R.style.ActionBarItem? R.style.ActionBarIcon : R.style.ActionBarItem);
	}
	
	/**
	 * Writes the choice to storage but leaves showToastWhenMinimized and
	 * showToastWhenMinimizedIsSet unchanged until the next read; it also sets detectLaunchers to
	 * false in memory and under do_not_detect_launchers.
	 */
	public static void setShowToastWhenMinimized(SharedPreferences prefs, boolean showToastWhenMinimized) {
		Preferences.detectLaunchers = false;
		prefs.edit()
			.putBoolean("show_toast_when_minimized", showToastWhenMinimized)
			.putBoolean("do_not_detect_launchers", false)
			.commit();
	}

	public static void setDetectInternalExternalStorage(Context context, boolean detectInternalExternalStorage) {
		Preferences.detectInternalExternalStorage = detectInternalExternalStorage;
		getPrefs(context).edit()
			.putBoolean("detect_internal_external_storage", detectInternalExternalStorage)
			.commit();
	}

	public static void setAddressInChat(Context context, String setting) {
		// The field is assigned inside the condition; null removes the key, so read returns its
		// null default, and any other value is stored as given.
		if ((Preferences.addressInChat = setting) == null)
			getPrefs(context).edit().remove("address_in_chat").commit();
		else
			getPrefs(context).edit().putString("address_in_chat", setting).commit();
	}
	
	public static void setHardwareAcceleration(Context context, boolean hardwareAcceleration) {
		// True is stored; false removes the key, and read's default of false restores the same
		// value.
		if ((Preferences.hardwareAcceleration = hardwareAcceleration))
			getPrefs(context).edit().putBoolean("hardware_accelerated", hardwareAcceleration).commit();
		else
			getPrefs(context).edit().remove("hardware_accelerated").commit();
	}
	
	public static void setEnableDragNDrop(Context context, boolean compatDragNDrop) {
		Preferences.compatDragNDrop = compatDragNDrop;
		getPrefs(context).edit().putBoolean("drag_n_drop", compatDragNDrop).commit();
	}
	
	/**
	 * Locale.getLanguage returns an empty string rather than null, so language is always written.
	 * An empty country removes the key, so a locale with no country reads back with country null.
	 */
	public static void setLocale(Context context, Locale locale) {
		Preferences.language = locale.getLanguage();
		Preferences.country = locale.getCountry();
		SharedPreferences.Editor e = getPrefs(context).edit();
		e.putString("language", Preferences.language);
		if (TextUtils.isEmpty(Preferences.country))
			e.remove("country");
		else
			e.putString("country", Preferences.country);
		e.commit();
	}
	
	/**
	 * Clearing both offline sources commits use_online_maps_source as false twice; the final
	 * commit sets it back to true. A null source falls back to a fixed default name.
	 */
	public static void setOnlineMapsSource(Context context, String source) {
		setOfflineMapsSource(context, null, null);
		setOfflineMapsSourceNight(context, null, null);
		useOnlineMapsSource = true;
		onlineMapsSource = source != null? source : "nokia";
		getPrefs(context).edit()
			.putBoolean("use_online_maps_source", true)
			.putString("online_maps_source", onlineMapsSource)
			.commit();
	}
	
	/**
	 * Choosing an offline source turns online mode off. That commit happens before
	 * updateOfflineMapsSource commits the source and name.
	 */
	public static void setOfflineMapsSource(Context context, String source, String name) {
		useOnlineMapsSource = false;
		SharedPreferences prefs = getPrefs(context);
		prefs.edit()
			.putBoolean("use_online_maps_source", false)
			.commit();
		updateOfflineMapsSource(prefs, source, name);
	}

	public static void setOfflineMapsSourceNight(Context context, String source, String name) {
		useOnlineMapsSource = false;
		SharedPreferences prefs = getPrefs(context);
		prefs.edit()
			.putBoolean("use_online_maps_source", false)
			.commit();
		updateOfflineMapsSourceNight(prefs, source, name);
	}

	public static void setShowSoundEventsWarning(Context context, boolean showSoundEventsWarning) {
		// Writes only when the value changes. True removes the key so read's default of true
		// applies; false is stored explicitly. The field is updated after the commit.
		if (Preferences.showSoundEventsWarning != showSoundEventsWarning) {
			SharedPreferences.Editor editor = getPrefs(context).edit();
			if (showSoundEventsWarning)
				editor.remove("show_sound_events_warning");
			else
				editor.putBoolean("show_sound_events_warning", false);
			editor.commit();
			Preferences.showSoundEventsWarning = showSoundEventsWarning;
		}
	}

	/**
	 * Only this method sets chatBanConfirmed; read does not load chat_ban_confirmed. A null value
	 * removes the key.
	 */
	public static void setChatBanConfirmed(Context context, String chatBanConfirmed) {
		Preferences.chatBanConfirmed = chatBanConfirmed;
		SharedPreferences.Editor editor = getPrefs(context).edit();
		if (chatBanConfirmed == null)
			editor.remove("chat_ban_confirmed");
		else
			editor.putString("chat_ban_confirmed", chatBanConfirmed);
		editor.commit();
	}

	public static void setMapViewVisibile(Context context, boolean visible) {
		visibileMapView = visible;
		getPrefs(context).edit()
			.putBoolean("map_view_visible", visible)
			.commit();
	}
	
	/**
	 * Matches exact lower-case names, e.g. "alarm" gives STREAM_ALARM, while "ring", null or ""
	 * fall through to STREAM_RING.
	 */
	public static int getAudioStreamType() {
		String type = audioStreamType;
		if (!TextUtils.isEmpty(type)) {
			if ("multimedia".equals(type))
				return AudioManager.STREAM_MUSIC;
			else if ("alarm".equals(type))
				return AudioManager.STREAM_ALARM;
			else if ("notification".equals(type))
				return AudioManager.STREAM_NOTIFICATION;
			else if ("system".equals(type))
				return AudioManager.STREAM_SYSTEM;
			else if ("voice-call".equals(type))
				return AudioManager.STREAM_VOICE_CALL;
		}
		return AudioManager.STREAM_RING;
	}
	
	/**
	 * Emits 44 positional values separated by 43 commas, so a consumer depends on this order.
	 * Booleans become 1 or 0, and sound settings only say whether they are set.
	 */
	public static String to_string(boolean dataPart) {		
		NumberFormat nf = getDecimalFormatter();
		StringBuilder sb = new StringBuilder();
		sb.append(keepScreenOn? '1' : '0');
		sb.append(',');
		sb.append(manageBrightness? '1' : '0');
		sb.append(',');
		sb.append(vibrate? '1' : '0');
		sb.append(',');
		// The fourth value is 1 when either GPS is always used or the alarm button is on; the
		// sixth reports alarmButton on its own.
		sb.append(alwaysUseGps || alarmButton? '1' : '0');
		sb.append(',');
		sb.append(confirmOrderDriving? '1' : '0');
		sb.append(',');
		sb.append(alarmButton? '1' : '0');
		sb.append(',');
		sb.append(theme == R.style.ActionBarIcon? "night" : "day");
		sb.append(',');
		sb.append(dayNightButton);
		sb.append(',');
		sb.append(menuEverywhere? '1' : '0');
		sb.append(',');
		sb.append(tabsAlbumRight? '1' : '0');
		sb.append(',');
		sb.append(zoomControls? '1' : '0');
		sb.append(',');
		sb.append(moreTabInfoButtons);
		sb.append(',');
		sb.append(showToastWhenMinimized? '1' : '0');
		sb.append(',');
		sb.append(listsTwoColumnsOrder);
		sb.append(',');
		sb.append(zeros? '1' : '0');
		sb.append(',');
		sb.append(zoneHeight);
		sb.append(',');
		// Goes through the US formatter, so a scale of 1.5f appears as "1.5" and never with a
		// locale comma that would split the field.
		sb.append(nf.format(fontScale3));
		sb.append(',');
		sb.append(fontScaleDialogs3? '1' : '0');
		sb.append(',');
		sb.append(TextUtils.isEmpty(soundStatusChanged)? '0' : '1');
		sb.append(',');
		sb.append(TextUtils.isEmpty(soundStatusChangeZone)? '0' : '1');
		sb.append(',');
		sb.append(TextUtils.isEmpty(soundMessage)? '0' : '1');
		sb.append(',');
		sb.append(TextUtils.isEmpty(soundOrderNew)? '0' : '1');
		sb.append(',');
		sb.append(TextUtils.isEmpty(soundOrderOffered)? '0' : '1');
		sb.append(',');
		sb.append(TextUtils.isEmpty(soundOrderAssigned)? '0' : '1');
		sb.append(',');
		sb.append(TextUtils.isEmpty(soundOrderNotAccepted)? '0' : '1');
		sb.append(',');
		sb.append(TextUtils.isEmpty(soundDriverLate)? '0' : '1');
		sb.append(',');
		sb.append(TextUtils.isEmpty(soundClientLate)? '0' : '1');
		sb.append(',');
		sb.append(TextUtils.isEmpty(soundAlarm)? '0' : '1');
		sb.append(',');
		// Appended raw, so a null value appears as the text "null"; addressInChat below behaves
		// the same.
		sb.append(audioStreamType);
		sb.append(',');
		sb.append(nf.format(audioVolume));
		sb.append(',');
		sb.append(soundAutoMove? '1' : '0');
		sb.append(',');
		sb.append(soundNewOrdersInZones? '1' : '0');
		sb.append(',');
		sb.append(copyChatText? '1' : '0');
		sb.append(',');
		sb.append(addressInChat);
		sb.append(',');
		sb.append(hardwareAcceleration? '1' : '0');
		sb.append(',');
		sb.append(compatAnimation? '1' : '0');
		sb.append(',');
		sb.append(compatDialogsButtons? '1' : '0');
		sb.append(',');
		sb.append(compatDragNDrop? '1' : '0');
		sb.append(',');
		// When dataPart is true, Uri.encode turns a comma into %2C, so the value stays one field;
		// when language is null the field is empty. onlineMapsSource below follows the same rule.
		sb.append(language == null? "" : (dataPart? Uri.encode(language) : language));
		sb.append(',');
		sb.append(visibileMapView? '1' : '0');
		sb.append(',');
		sb.append(useOnlineMapsSource? '1' : '0');
		sb.append(',');
		sb.append(onlineMapsSource == null? "" : (dataPart? Uri.encode(onlineMapsSource) : onlineMapsSource));
		sb.append(',');
		sb.append(TextUtils.isEmpty(offlineMapsSource)? '0' : '1');
		sb.append(',');
		sb.append(!TextUtils.isEmpty(offlineMapsSourceNight)? '1' : '0');
		return sb.toString();
	}

}
