/*
 * Keeps the driver app's process-wide state in static fields: the current order and driver status,
 * settings sent by the server, caches for zones, orders, chat and operator messages, alarm data
 * and a GPS track. Setters limit periods and radii, and a negative value selects the built-in
 * default. reset(...) restores most of this state and notifies any list adapters that are still
 * reachable through their weak references. Track points build up in three comma-separated
 * StringBuilders. They are saved to the "track" preferences file at most once per 50 seconds,
 * restored by trackRead and rendered as JSON by getRoute.
 */
package com.priravik.driver.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.priravik.driver.R;
import com.priravik.driver.responses.ChatMessageResponse;
import com.priravik.driver.responses.CityResponse;
import com.priravik.driver.responses.IItem;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.responses.ZonesResponse;
import com.priravik.driver.util.XArray;
import com.priravik.driver.util.XHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.osmdroid.util.GeoPoint;

public abstract class ApplicationContext
    implements StaticValues {

	/**
	 * Both arrays hold three entries, and entry i of one goes with entry i of the other.
	 */
	public static final int[] mainMenuIds = {R.id.menu_transfer, R.id.menu_profile, R.id.menu_preferences};
	public static final int[] mainMenuIconsResources = {R.drawable.ic_menu_send, R.drawable.ic_menu_info_details,
			R.drawable.ic_menu_preferences};
	
	/**
	 * Has the same length as mainMenuIconsResources, and every slot starts as null.
	 */
	public static final Drawable[] mainMenuIcons;
	static {
		mainMenuIcons = new Drawable[mainMenuIconsResources.length];
	}
	
	/**
	 * Sets each slot back to null so the array no longer refers to any loaded Drawable; the array
	 * length does not change.
	 */
	public static void clearMainMenuIcons() {
		for (int i = 0; i < mainMenuIcons.length; i++) {
			mainMenuIcons[i] = null;
		}
	}
	
	public static Drawable PHONE;
	
	/**
	 * As a ConcurrentHashMap it rejects null keys and null values. reset clears it.
	 */
	public static final Map<String, Pair<DownloadedData, Object>> driverHelperCache = 
			new ConcurrentHashMap<String, Pair<DownloadedData, Object>>(0);
	
	/**
	 * This is a plain HashMap, unlike the concurrent caches around it, and reset clears it.
	 */
	public static final Map<String, Integer> ordersRequestsCounts =
			new HashMap<String, Integer>(0);
	
	public static KeyValueResponse[] reviewData;
	public static String defaultReviewDataLanguage;
	public static KeyValueResponse[] defaultReviewData;
	public static KeyValueResponse[] cancelData;
	
	// список зон
	public static final ZonesResponse zonesResponse = new ZonesResponse();
	
	/**
	 * Weak references, so these adapters can still be collected; reset calls notifyDataSetChanged
	 * on those still alive after it clears zonesResponse.content.
	 */
	public static WeakReference<BaseAdapter> lastZonesListAdapter, lastZonesGridAdapter;
	
	// список заказов
	public static final ZonesResponse ordersResponse = new ZonesResponse();
	
	public static WeakReference<BaseAdapter> lastOrdersListAdapter, lastOrdersGridAdapter;
	
	// статусы водителя
	public static final Map<String, String> driverStatusMap = new HashMap<String, String>(0);
	
	// список объявлений
	public static final Set<String> shownAnnouncements = new TreeSet<String>();
	
	// список каналов чатов
	public static final List<KeyValueResponse> chatChannels = new ArrayList<KeyValueResponse>(1);
	/**
	 * Starts as true, and reset sets it back to true while it empties chatChannels.
	 */
	public static boolean chatChannelsError = true;
	
	public static WeakReference<BaseAdapter> lastChatChannelsAdapter;
	
	public static String feedTimes;
	
	/**
	 * Created with initial capacity 10, load factor 0.5 and concurrency level 5; each id maps to a
	 * Long paired with an array of responses.
	 */
	public static final Map<String, Pair<Long, KeyValueResponse[]>> ordersCaches = 
			new ConcurrentHashMap<String, Pair<Long,KeyValueResponse[]>>(10, (float) 0.5, 5);
	
	/**
	 * Keyed by grid column count and filled by readZonesOrders; while it is null, sort leaves
	 * arrays in their original order.
	 */
	public static SparseArray<String[]> zonesOrders;
	public static SparseArray<String[]> ordersOrders;
	
	public static boolean needReloadMapView = false;
	// выполняется водителем заказ
	public static String currentOrderId = "",
						 currentOrderText = "",
						 currentOrderPrice = "",
						 currentOrderDate;
	public static String currentOrderVersion;
	public static boolean disableMisDoWaiting = false,
						  disableMoneyTransferCli = false;
	public static long currentOrderDriveStart = 0,
						currentOrderDriveEnd = 0,
						currentOrderWaitStart = 0,
						currentOrderWaitEnd = 0;
	public static int changeZoneBehaviour = 0;
	public static String currentOrderType = null;
	public static boolean currentOrderAccepted = false,
						  currentOrderRequestedCancel = false;
	public static String currentClientInfo = "",
						 currentClientPhone = "";
	public static String currentDriverStatus = "",
						 currentDriverStatusText = "",
						 currentDriverBalance = "",
						 currentDriverSubzoneId = "0",
					     currentDriverSubzone = "";
	public static int currentCountAdmMessages = 0;
	public static boolean wasNearPointOfDeparture = false,
						  wasNearDestination = false,
						  proposeToStartDriving = true;
	/**
	 * Long.MIN_VALUE is earlier than any real time value, so a comparison against the current time
	 * treats these as already due; reset restores this value.
	 */
	public static long driverLateNextTime = Long.MIN_VALUE,
				  	   orderNotAcceptedNextTime = Long.MIN_VALUE,
				  	   movingInWrongStatusNextTime = Long.MIN_VALUE;
	public static boolean firedClientLate = false;
	public static boolean checkGPS;
	public static long citiesCacheTimeMS = 0;
	public static CityResponse[] citiesCache = null;
    public static String currentAlarmText = "";
	public static String currentAlarmID;
	public static String currentAlarmCallsign;
	public static double currentAlarmLat, currentAlarmLon;
	/**
	 * lastCurrentTimeUpdateMS starts at Long.MAX_VALUE, which is larger than any elapsedRealtime
	 * value, so getTimestamp returns 0 until it is set.
	 */
	public static long currentTimestamp, lastCurrentTimeUpdateMS = Long.MAX_VALUE,
			  		   locationTimeOffset;
	public static GeoPoint currentOrderRoute[], currentOrderRouteTo[];
	
	public static int minPrice = 0;
	public static int warningsRadiusMeters;
	
	/**
	 * These defaults match what the setters choose for a negative argument: 30 s updates, 10 s and
	 * 10 m GPS, a 2 min window and a 1000 m radius.
	 */
	private static int updPeriodMS = 30 * 1000;
	
	private static long gpsPeriodMS = 10 * 1000;
	private static int gpsDistanceMeters = 10;
	
	private static long locationTimeWindowMS = 2 * 60 * 1000;
	private static int locationMaxRadiusMeters = 1000;
	
	/**
	 * Assigned in the static block below; no expiry applies, and only reset empties it.
	 */
	private static final Map<String, List<ChatMessageResponse>> chatMessages;
	
	/**
	 * Assigned in the static block below; entries not touched for over an hour are removed by
	 * cleanupOperMessages.
	 */
	private static final Map<String, OperMessages> operMessages;
	
	/**
	 * Creates an empty list and stores it on the first request for a channel, so later calls
	 * return that same list and anything added to it stays cached.
	 */
	public static List<ChatMessageResponse> getChatMessagesCache(String channel) {
		List<ChatMessageResponse> result;
		
		result = chatMessages.get(channel);
		
		if (result == null) {
			result = new ArrayList<ChatMessageResponse>(1);

			chatMessages.put(channel, result);
		}
		
		return result;
	}
	
	/**
	 * A balance that is null, empty or only whitespace shows as "0.00"; otherwise the value is
	 * returned untrimmed. The currency symbol is appended after a space only when it is non-null,
	 * so an empty balance with symbol "$" gives "0.00 $".
	 */
	public static String getCurrentDriverBalance() {
		String result;
		
		result = currentDriverBalance;
		
		return
				new StringBuilder()
						.append((TextUtils.isEmpty(result) || result.trim().length() <= 0) ? "0.00" : result)
						.append((currencySymbol == null ? "" : " " + currencySymbol))
						.toString();
	}
	
	/**
	 * Returns "" for a null, empty or whitespace-only subzone, and the untrimmed value otherwise.
	 */
	public static String getCurrentDriverSubzone() {
		String result;
		
		result = currentDriverSubzone;
		
		return (TextUtils.isEmpty(result) || result.trim().length() <= 0) ? "" : result;
	}
	
	/**
	 * split with limit 0 drops trailing empty parts. "5;10;15" gives three entries and is
	 * returned, while "5;10;" gives two and falls back to DEFAULT_FEED_TIMES.
	 */
	public static String[] getFeedTimes() {
		String result;
		String[] results;
		
		result = feedTimes;
		
		if (!TextUtils.isEmpty(result) &&
				(results = result.split(";", 0)).length >= 3)
			return results;
		
		return DEFAULT_FEED_TIMES;
	}
	
	public static int getGpsDistanceMeters() {
		return gpsDistanceMeters;
	}
	
	/**
	 * A negative value becomes 10 m; zero is accepted as it is.
	 */
	public static void setGpsDistanceMeters(int gpsDistanceMeters) {
		ApplicationContext.gpsDistanceMeters = gpsDistanceMeters < 0
				? 10
						: gpsDistanceMeters;
	}
	
	public static long getGpsPeriodMS() {
		return gpsPeriodMS;
	}
	
	public static int getLocationMaxRadiusMeters() {
		return locationMaxRadiusMeters;
	}
	
	/**
	 * A negative value becomes 1000 m; zero is accepted as it is.
	 */
	public static void setLocationMaxRadiusMeters(int locationMaxRadiusMeters) {
		ApplicationContext.locationMaxRadiusMeters = locationMaxRadiusMeters < 0
				? 1000
						: locationMaxRadiusMeters;
	}
	
	public static long getLocationTimeWindowMS() {
		return locationTimeWindowMS;
	}
	
	/**
	 * Returns the message list for an order, creating the entry if it is absent or refreshing its
	 * access time if it exists. It then posts a sweep through XHandler that removes entries idle
	 * for over an hour. The entry just fetched was touched a moment earlier, so that sweep keeps
	 * it.
	 */
	public static List<ChatMessageResponse> getOperMessagesCache(String ordersId) {
		OperMessages result;
		
		result = operMessages.get(ordersId);
		
		if (result == null) {
			result = new OperMessages();
			
			operMessages.put(ordersId, result);
		} else
			result.touch();
		
		XHandler.post(new Runnable() {
			
				@Override
				public void run() {
					cleanupOperMessages();
				}
			
		});
		
		return result.messages;
	}
	
	/**
	 * Only a null reviewData falls back to the defaults; an empty array that was stored is
	 * returned as it is.
	 */
	public static KeyValueResponse[] getReviewData() {
		return reviewData == null ? defaultReviewData : reviewData;
	}
	
	/**
	 * Keeps only non-null items whose k and v are both non-empty. If none pass, it stores null, so
	 * getReviewData falls back to the defaults. A null or empty argument is stored unchanged.
	 */
	public static void setReviewData(KeyValueResponse[] reviewData) {
		if (!XArray.isNullOrEmpty(reviewData)) {
			List<KeyValueResponse> src;
			int i, count;
			KeyValueResponse response;
			
			src = new ArrayList<KeyValueResponse>(reviewData.length);
			
			for (i = 0; i < reviewData.length; i++)
				if ((response = reviewData[i]) != null
						&& !TextUtils.isEmpty(response.k)
						&& !TextUtils.isEmpty(response.v))
					src.add(response);
			
			if ((count = src.size()) > 0)
				src.toArray(ApplicationContext.reviewData = new KeyValueResponse[count]);
			else
				ApplicationContext.reviewData = null;
		} else
			ApplicationContext.reviewData = reviewData;
	}
	
	/**
	 * Applies the same filter as setReviewData, but cancelData has no default set to fall back to.
	 */
	public static void setCancelData(KeyValueResponse[] cancelData) {
		if (!XArray.isNullOrEmpty(cancelData)) {
			List<KeyValueResponse> src;
			int i, count;
			KeyValueResponse response;
			
			src = new ArrayList<KeyValueResponse>(cancelData.length);
			
			for (i = 0; i < cancelData.length; i++)
				if ((response = cancelData[i]) != null
						&& !TextUtils.isEmpty(response.k)
						&& !TextUtils.isEmpty(response.v))
					src.add(response);
			
			if ((count = src.size()) > 0)
				src.toArray(ApplicationContext.cancelData = new KeyValueResponse[count]);
			else
				ApplicationContext.cancelData = null;
		} else
			ApplicationContext.cancelData = cancelData;
	}
	
	/**
	 * Both arguments must be non-null because equals is called on them. The JSON is built only
	 * when they match the tracked pair and all three buffers hold data. For example, latitudes
	 * "55.1,55.2" become {"lat":[55.1,55.2],...}.
	 */
	public static String getRoute(String callsign, String orderId) {
		return callsign.equals(trackCallsign)
				&& orderId.equals(trackOrderId)
				&& trackLat.length() > 0
				&& trackLon.length()> 0
				&& trackTimes.length() > 0
				? "{\"lat\":[" + trackLat + "],\"lon\":[" + trackLon + "],\"time\":[" + trackTimes + "]}"
						: null;
	}
	
	/**
	 * Converts the server time in seconds to milliseconds and adds the time elapsed since it was
	 * stored, measured on the elapsedRealtime clock. With currentTimestamp 1000 stored at elapsed
	 * 5000 and now 7000, it returns 1000000 + 2000 = 1002000. It returns 0 when no time is set or
	 * the stored mark is later than now. The local variable lastCurrentTimeUpdateMS hides the
	 * static field of the same name.
	 */
	public static long getTimestamp() {
		long timestamp, lastCurrentTimeUpdateMS, elapsedRealtime;
		
		return
			(timestamp = currentTimestamp) == 0
			|| (lastCurrentTimeUpdateMS = ApplicationContext.lastCurrentTimeUpdateMS) > (elapsedRealtime = SystemClock.elapsedRealtime())
					? 0
					: 1000L * timestamp + elapsedRealtime - lastCurrentTimeUpdateMS;
	}
	
	public static long getTimestampSeconds() {
		return getTimestamp() / 1000;
	}
	
	public static int getUpdPeriodMS() {
		return updPeriodMS;
	}
	
	/**
	 * Tests the FLAG_DEBUGGABLE bit in the application's flags.
	 */
	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	/**
	 * The callsign comes from the static field, or from the stored "callsign" preference when that
	 * field is null. An empty alarmId removes both stored alarm keys; otherwise both are written.
	 * commit saves them synchronously.
	 */
	public static void newAlarm(SharedPreferences settings, String alarmId) {
		currentAlarmID = alarmId;
		currentAlarmCallsign = callsign == null ? settings.getString("callsign", null) : callsign;
		currentAlarmText = "";
		currentAlarmLat = currentAlarmLon = 0;
		
		Editor editor;
		
		editor = settings.edit();
		
		if (TextUtils.isEmpty(alarmId)) {
			editor.remove("alarm_id");
			editor.remove("alarm_callsign");
		} else {
			editor.putString("alarm_id", alarmId);
			editor.putString("alarm_callsign", currentAlarmCallsign);
		}
		
		editor.commit();
	}
	
	/**
	 * Only panicEnabled 0 counts as not on alarm, and only 1 counts as on alarm, so any other
	 * value makes both methods return false.
	 */
	public static boolean notOnAlarm() {
		return panicEnabled == 0;
	}
	
	/**
	 * True while panic is on, or while an alarm id from newAlarm or readAlarm is still set.
	 */
	public static boolean isSilentWork() {
		return onAlarm() || !TextUtils.isEmpty(currentAlarmID);
	}
	
	public static boolean onAlarm() {
		return panicEnabled == 1;
	}
	
	/**
	 * Restores only the id and callsign that newAlarm saved; the alarm text and coordinates keep
	 * their current values.
	 */
	public static void readAlarm(SharedPreferences settings) {
		currentAlarmID = settings.getString("alarm_id", null);
		currentAlarmCallsign = settings.getString("alarm_callsign", null);
	}
	
	/**
	 * Replaces both maps on each call, reading the "zones_order" and "orders_order" preference
	 * keys.
	 */
	public static void readZonesOrders(Context context, SharedPreferences settings) {
		zonesOrders = new SparseArray<String[]>(2);
		readOrders(context, zonesOrders, settings, "zones_order");
		ordersOrders = new SparseArray<String[]>(2);
		readOrders(context, ordersOrders, settings, "orders_order");
	}
	
	/**
	 * Each content field is set to null before the matching adapters are notified, so they redraw
	 * with no data. Alarm state, callsign, panic flags and the GPS track are not changed here;
	 * trackReset clears the track.
	 */
	public static void reset(SharedPreferences cfg) {
		zonesResponse.content = null;
		
		WeakReference<BaseAdapter> current;
		BaseAdapter adapter;
		
		if ((current = lastZonesListAdapter) != null && (adapter = current.get()) != null)
			adapter.notifyDataSetChanged();
		
		if ((current = lastZonesGridAdapter) != null && (adapter = current.get()) != null)
			adapter.notifyDataSetChanged();
		
		ordersResponse.content = null;
		
		if ((current = lastOrdersListAdapter) != null && (adapter = current.get()) != null)
			adapter.notifyDataSetChanged();
		
		if ((current = lastOrdersGridAdapter) != null && (adapter = current.get()) != null)
			adapter.notifyDataSetChanged();
		
		chatChannels.clear();
		chatChannelsError = true;
		
		if ((current = lastChatChannelsAdapter) != null && (adapter = current.get()) != null)
			adapter.notifyDataSetChanged();
		
		ordersRequestsCounts.clear();
		
		driverHelperCache.clear();
		
		ordersCaches.clear();
		
		shownAnnouncements.clear();
		
		chatMessages.clear();
		
		operMessages.clear();
		
		ZonesResponse.hadAnyUrgent = false;
		
		currentOrderId = "";
		currentOrderText = "";
		currentOrderPrice = "";
		currentOrderDate = "";
		disableMisDoWaiting = false;
		disableMoneyTransferCli = false;
		currentOrderDriveStart = currentOrderDriveEnd = currentOrderWaitStart = currentOrderWaitEnd = 0;
		changeZoneBehaviour = 0;
		currentOrderType = null;
		currentOrderAccepted = currentOrderRequestedCancel = false;
		currentClientInfo = "";
		currentClientPhone = "";
		currentDriverStatus = "";
		currentDriverStatusText = "";
		currentDriverBalance = "";
		currentDriverSubzoneId = "0";
		currentDriverSubzone = "";
		currentCountAdmMessages = 0;
		wasNearPointOfDeparture = wasNearDestination = false;
		proposeToStartDriving = true;
		driverLateNextTime = orderNotAcceptedNextTime = movingInWrongStatusNextTime = Long.MIN_VALUE;
		firedClientLate = false;
		checkGPS = true;
		citiesCacheTimeMS = 0;
		citiesCache = null;
		feedTimes = null;
		minPrice = 0;
		// Each of these setters treats -1 as a request for its default value.
		setUpdPeriod(-1);
		disablePaused = false;
		buySmenaAllowed = false;
		restrictDriverCount = restrictOrderCount = false;
		enableLocation = true;
		setGpsPeriod(-1);
		setGpsDistanceMeters(-1);
		setLocationTimeWindow(-1);
		setLocationMaxRadiusMeters(-1);
		agreementUrl = "";
		unlockRoutePoint0 = false;
		chatBan = false;
		administrator = false;
		currencySymbol = organizationName = null;
		enforcePush = true;
		requireGPS = 0;
		cityId = placeId = -1;
		cityLat = cityLon = 0;
		enableAutoCalcPaidWait = true;
	}
	
	/**
	 * A negative value gives 10000 ms, and 5 gives 5000 ms. If seconds * 1000 overflows int to a
	 * negative value, Math.max clamps it to 0.
	 */
	public static void setGpsPeriod(int seconds) {
		gpsPeriodMS = Math.max(0, seconds < 0 ? 10000 : seconds * 1000);
	}
	
	/**
	 * A negative value gives 120000 ms; other values are not limited.
	 */
	public static void setLocationTimeWindow(int seconds) {
		locationTimeWindowMS = seconds < 0 ? 120000 : seconds * 1000;
	}
	
	/**
	 * Never below 1000 ms, so 0 seconds gives 1000 ms and a negative value gives 30000 ms.
	 */
	public static void setUpdPeriod(int seconds) {
		updPeriodMS = Math.max(1000, seconds < 0 ? 30000 : seconds * 1000);
	}
	
	/**
	 * Any distance of zero or less becomes 500 m.
	 */
	public static void setWarningsRadiusMeters(int distance) {
		warningsRadiusMeters = distance <= 0 ? 500 : distance;
	}
	
	/**
	 * Chooses ordersOrders for type "orders" and zonesOrders for any other type, then the saved
	 * order for this column count. Items whose ids are in the order come first, in that order, and
	 * the rest follow in their original order. With order ["B","A"] and items [A,C,B], withOrders
	 * becomes {0:B,1:A} and noneOrdered becomes [C]. Inserting at 0 and then at 1 gives [B,A,C],
	 * and toArray writes that back into array.
	 */
	public static <T extends IItem> void sort(String type, T[] array, String cityId, int columns) {
		SparseArray<String[]> orders;
		
		if (array != null && array.length > 0)
			if ((orders =
					"orders".equals(type)
					? ordersOrders
							: zonesOrders) != null) {
				String[] order;
				
				if ((order = orders.get(columns)) != null && order.length > 0) {
					List<T> noneOrdered;
					SparseArray<T> withOrders;
					int i, count;
					
					noneOrdered = new ArrayList<T>(0);
					withOrders = new SparseArray<T>(0);
					
					sort(array, cityId, order, withOrders, noneOrdered);
					
					for (i = 0, count = withOrders.size(); i < count; i++)
						noneOrdered.add(i, withOrders.valueAt(i));
					
					noneOrdered.toArray(array);
				}
			}
	}
	
	/**
	 * Uses the "cityid" preference, or "" when it is absent.
	 */
	public static <T extends IItem> void sort(String type, List<T> src, SharedPreferences settings, int columns) {
		sort(type, src, settings.getString("cityid", ""), columns);
	}
	
	/**
	 * Copies the list into an IItem[] array, sorts it with the array version, then replaces the
	 * list's contents with the result. A null or empty list is left unchanged.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IItem> void sort(String type, List<T> src, String cityId, int columns) {
		if (src != null && !src.isEmpty()) {
			T[] ref;
			
			ref = (T[]) src.toArray(new IItem[src.size()]);
			
			sort(type, ref, cityId, columns);
			
			src.clear();
			
			Collections.addAll(src, ref);
		}
	}
	
	/**
	 * Uses the "cityid" preference, or "" when it is absent.
	 */
	public static <T extends IItem> void sort(String type, T[] array, SharedPreferences settings, int columns) {
		sort(type, array, settings.getString("cityid", ""), columns);
	}
	
	/**
	 * Refreshes the access time only when an entry already exists; unlike getOperMessagesCache, it
	 * never creates one.
	 */
	public static void touchOperMessages(String ordersId) {
		OperMessages current;
		
		if ((current = operMessages.get(ordersId)) != null)
			current.touch();
	}
	
	/**
	 * Appends a point to the track. For the same callsign and order, a comma goes in before each
	 * new value; a different pair discards the buffers and starts a new track. Both strings must
	 * be non-null.
	 */
	public static void track(Context context, String callsign, String ordersId, Location location,
			long availPosTime, long currentTime) {
		if (callsign.equals(trackCallsign)
				&& ordersId.equals(trackOrderId)) {
			if (trackLat.length() > 0)
				trackLat.append(',');
			
			if (trackLon.length() > 0)
				trackLon.append(',');
			
			if (trackTimes.length() > 0)
				trackTimes.append(',');
		} else {
			trackCallsign = callsign;
			trackOrderId = ordersId;
			
			trackLat.setLength(0);
			trackLon.setLength(0);
			trackTimes.setLength(0);
		}
		
		trackTimestamp = availPosTime;
		
		trackLat.append(location.getLatitude());
		trackLon.append(location.getLongitude());
		trackTimes.append(availPosTime);
		
		// nextTrackSaveMS starts at Long.MIN_VALUE, so the first point is saved at once; after
		// that, saves happen at least 50 s apart. Points added between saves exist only in memory.
		if (currentTime >= nextTrackSaveMS) {
			nextTrackSaveMS = currentTime + 1000 * 50;
			
			SharedPreferences cfg;
			Editor editor;
			
			cfg = getTrackPrefs(context);
			editor = cfg.edit();
			editor.putString("callsign", callsign);
			editor.putString("order_id", ordersId);
			editor.putString("latitudes", trackLat.toString());
			editor.putString("longitudes", trackLon.toString());
			editor.putString("times", trackTimes.toString());
			editor.putLong("timestamp", availPosTime);
			editor.commit();
		}
	}
	
	/**
	 * Restores a saved track only when all fields are present and all three lists have the same
	 * number of commas, which means the same number of points. Latitudes "55.1,55.2" with
	 * longitudes "37.1" (one comma against none) are ignored.
	 */
	public static void trackRead(Context context) {
		SharedPreferences cfg;
		
		cfg = getTrackPrefs(context);
		
		String callsign, ordersId, latitudes, longitudes, times;
		long timestamp;
		
		callsign = cfg.getString("callsign", null);
		ordersId = cfg.getString("order_id", null);
		latitudes = cfg.getString("latitudes", null);
		longitudes = cfg.getString("longitudes", null);
		times = cfg.getString("times", null);
		timestamp = cfg.getLong("timestamp", 0);
		
		if (timestamp == 0
				|| TextUtils.isEmpty(callsign)
				|| TextUtils.isEmpty(ordersId)
				|| TextUtils.isEmpty(latitudes)
				|| TextUtils.isEmpty(longitudes)
				|| TextUtils.isEmpty(times))
			return;
		
		int totalCommas;
		
		totalCommas = countCommas(latitudes);
		
		if (totalCommas != countCommas(longitudes)
				|| countCommas(times) != totalCommas)
			return;
		
		trackCallsign = callsign;
		trackOrderId = ordersId;
		trackTimestamp = timestamp;
		trackLat.setLength(0);
		trackLat.append(latitudes);
		trackLon.setLength(0);
		trackLon.append(longitudes);
		trackTimes.setLength(0);
		trackTimes.append(times);
	}
	
	/**
	 * Clears the entire "track" preferences file with a synchronous commit, then empties the
	 * in-memory track.
	 */
	public static void trackReset(Context context) {
		getTrackPrefs(context).edit().clear().commit();
		
		trackCallsign = trackOrderId = null;
		trackTimestamp = 0;
		
		trackLat.setLength(0);
		trackLon.setLength(0);
		trackTimes.setLength(0);
	}
	
	/**
	 * A known status key maps to its localized text, an empty key gives "", and any other key is
	 * formatted into the StatusUnknown string.
	 */
	public static void updateCurrentDriverStatusText(Context context) {
		String key;
		
		key = currentDriverStatus;
		
		if (driverStatusMap != null && driverStatusMap.containsKey(key)) {
			currentDriverStatusText = driverStatusMap.get(key);
		} else if (TextUtils.isEmpty(key)) {
			currentDriverStatusText = "";
		} else {
			currentDriverStatusText = context.getString(R.string.StatusUnknown, key);
		}
	}
	
	/**
	 * The reload is skipped only when cached defaults exist for the current language. Otherwise
	 * keys and values are paired by index up to the shorter array, and pairs with an empty part
	 * are skipped. If either array is empty, the current defaults stay as they are. Any Throwable
	 * clears both the defaults and their language.
	 */
	public static void updateDefaultReviewData(Context context) {
		Locale locale = null;
		
		if (defaultReviewDataLanguage != null && defaultReviewData != null) {
			locale = context.getResources().getConfiguration().locale;
			
			if (locale != null && defaultReviewDataLanguage.equals(locale.getLanguage()))
				return;
		}
		
		try {
			String[] names, values;
			int i, max, count;
			KeyValueResponse item;
			
			Resources r = context.getResources();
			names = r.getStringArray(R.array.DefaultReviewKeys);
			values = r.getStringArray(R.array.DefaultReviewValues);
			
			if (!XArray.isNullOrEmpty(names) && !XArray.isNullOrEmpty(values)) {
				max = Math.min(names.length, values.length);
				
				List<KeyValueResponse> data = new ArrayList<KeyValueResponse>(max);
				
				for (i = 0; i < max; i++) {
					if (!TextUtils.isEmpty(names[i]) && !TextUtils.isEmpty(values[i])) {
						item = new KeyValueResponse();
						item.k = names[i];
						item.v = values[i];
						
						data.add(item);
					}
				}
				
				if ((count = data.size()) > 0) {
					if (locale != null)
						defaultReviewDataLanguage = locale.getLanguage();
					data.toArray(defaultReviewData = new KeyValueResponse[count]);
				} else {
					defaultReviewDataLanguage = null;
					defaultReviewData = null;
				}
			}
		} catch (Throwable e) {
			defaultReviewDataLanguage = null;
			defaultReviewData = null;
		}
	}
	
	/**
	 * Reloads the status texts only when the language differs from the one stored under the
	 * "locale" key. A null language is stored as null, so the next call reloads again. Exceptions
	 * are ignored, which can leave only some entries updated.
	 */
	public static void updateDriverStatusMap(Context context) {
		Resources r;
		
		r = context.getResources();
		
		String language, lastLanguage;
		
		lastLanguage = driverStatusMap.get("locale");
		
		try {
			language = r.getConfiguration().locale.getLanguage();
		} catch (Throwable t) {
			language = null;
		}
		
		if (lastLanguage == null || !lastLanguage.equals(language))
			try {
				driverStatusMap.put("locale", language);
				driverStatusMap.put("EMPTY", r.getString(R.string.StatusEmpty));
				driverStatusMap.put("IN_HOME", r.getString(R.string.StatusInHome));
				driverStatusMap.put("MISSION_DO", r.getString(R.string.StatusMissionDo));
				driverStatusMap.put("MISSION_PAUSE", r.getString(R.string.StatusMissionPause));
				driverStatusMap.put("MISSION_PAUSE_1", r.getString(R.string.StatusMissionPause1));
				driverStatusMap.put("MISSION_START", r.getString(R.string.StatusMissionStart));
				driverStatusMap.put("MISSION_START_A", r.getString(R.string.StatusMissionStartA));
				driverStatusMap.put("PAUSED", r.getString(R.string.StatusPaused));
				driverStatusMap.put("CHANGE_ZONE", r.getString(R.string.StatusChangeZone));
				driverStatusMap.put("PASSWORD_GET", r.getString(R.string.StatusPasswordGet));
				driverStatusMap.put("MIS_DO_WAITING", r.getString(R.string.MisDoWaiting));
			} catch (Throwable e) { }
	}
	
	/**
	 * Loads each message from resources and uses built-in Russian text for any that comes back
	 * empty; if any step throws, resetMessages restores all the defaults.
	 */
	public static void updateMessages(Context context) {
		try {
			Resources r;
			
			r = context.getResources();
			
			outOfMemory = r.getString(R.string.OutOfMemory);
			notEnoughMemory = r.getString(R.string.NotEnoughMemory);
			notEnoughMemoryForRequest = r.getString(R.string.NotEnoughMemoryForRequest);
			notEnoughMemoryForMessage = r.getString(R.string.NotEnoughMemoryForMessage);
			notEnoughMemoryForOffer = r.getString(R.string.NotEnoughMemoryForOffer);
			notEnoughMemoryForMap = r.getString(R.string.NotEnoughMemoryForMap);
			canNotStartApplication = r.getString(R.string.CanNotStartApplication);
			restart = r.getString(R.string.Restart);
			close = r.getString(R.string.Close);
			priravikDriver = r.getString(R.string.PriravikDriver);
			notificationText = r.getString(R.string.NotificationText);
			
			if (TextUtils.isEmpty(outOfMemory))
				outOfMemory = "Нет свободной памяти";
			
			if (TextUtils.isEmpty(notEnoughMemory))
				notEnoughMemory = "Недостаточно памяти";
			
			if (TextUtils.isEmpty(notEnoughMemoryForRequest))
				notEnoughMemoryForRequest = "Недостаточно памяти для выполнения запроса";
			
			if (TextUtils.isEmpty(notEnoughMemoryForMessage))
				notEnoughMemoryForMessage = "Недостаточно памяти для отображения сообщения";
			
			if (TextUtils.isEmpty(notEnoughMemoryForOffer))
				notEnoughMemoryForOffer = "Недостаточно памяти для отображения предложенной заявки";
			
			if (TextUtils.isEmpty(notEnoughMemoryForMap))
				notEnoughMemoryForMap = "Недостаточно памяти для отображения карты";
			
			if (TextUtils.isEmpty(canNotStartApplication))
				canNotStartApplication = "Не удалось запустить приложение";
			
			if (TextUtils.isEmpty(restart))
				restart = "Перезапустить";
			
			if (TextUtils.isEmpty(close))
				close = "Закрыть";
			
			if (TextUtils.isEmpty(priravikDriver))
				priravikDriver = "Priravik Driver";
			
			if (TextUtils.isEmpty(notificationText))
				notificationText = "Запущен";
		} catch (Throwable e) {
			resetMessages();
		}
	}
	
	public static String callsign, organizationName, currencySymbol, 
						  urlAddressInMainMenu, nameMenuItemWebActivity,
						  agreementUrl;
	public static String outOfMemory, notEnoughMemory, notEnoughMemoryForRequest,
						  notEnoughMemoryForMessage, notEnoughMemoryForOffer, notEnoughMemoryForMap,
						  canNotStartApplication, restart, close, priravikDriver, notificationText;
	public static boolean disablePaused = false,
						  buySmenaAllowed = false,
						  restrictDriverCount = false,
						  restrictOrderCount = false,
						  enableLocation = true,
						  unlockRoutePoint0 = false,
						  chatBan = false,
						  administrator = false,
						  enforcePush = true,
						  enableAutoCalcPaidWait;
	public static int requireGPS = 0,
					  cityId,
					  placeId;
	public static double cityLat = 0,
						 cityLon = 0;
	/**
	 * onAlarm and notOnAlarm read panicEnabled; reset does not change either field.
	 */
	public static int availablePanic = 0,
					  panicEnabled = 0;

	/**
	 * The current track belongs to this callsign and order pair; track, trackRead and trackReset
	 * change it.
	 */
	private static String trackCallsign, trackOrderId;
	public static long trackTimestamp;
	/**
	 * Comma-separated lists kept in step, one entry per point in each; they are created in the
	 * static block below.
	 */
	private static final StringBuilder trackLat, trackLon, trackTimes;
	private static long nextTrackSaveMS = Long.MIN_VALUE;
	
	public static String[] cachedZones = DEFAULT_CACHED_ZONES;
	
	static {
		// Sets the message strings so they are non-null before updateMessages runs.
		resetMessages();
		
		chatMessages = new HashMap<String, List<ChatMessageResponse>>(1);
		operMessages = new HashMap<String, ApplicationContext.OperMessages>(1);
		
		trackLat = new StringBuilder(0);
		trackLon = new StringBuilder(0);
		trackTimes = new StringBuilder(0);
	}
	
	/**
	 * Copies the entries into a list before removing any, because removing from a HashMap while
	 * iterating over its entry set would throw ConcurrentModificationException.
	 */
	private static void cleanupOperMessages() {
		long elapsedRealtime;
		
		elapsedRealtime = SystemClock.elapsedRealtime();
		
		List<Entry<String, OperMessages>> entries;
		Entry<String, OperMessages> entry;
		String key;
		OperMessages value;
		int i;
		
		entries = new ArrayList<Entry<String, OperMessages>>(operMessages.entrySet());
		
		for (i = entries.size() - 1; i >= 0; i--) {
			key = (entry = entries.get(i)).getKey();
			
			if ((value = entry.getValue()) == null
					|| value.expired(elapsedRealtime))
				operMessages.remove(key);
		}
	}
	
	private static int countCommas(String s) {
		int result, i;
		
		for (result = 0, i = s.length() - 1; i >= 0; i--)
			if (s.charAt(i) == ',')
				result++;
		
		return result;
	}
	
	private static SharedPreferences getTrackPrefs(Context context) {
		return context.getSharedPreferences("track", Context.MODE_PRIVATE);
	}
	
	/**
	 * Splits newline-separated ids on runs of one or more newlines. The plain key is stored under
	 * column count 1, and key plus the resource column count (for example "zones_order2") under
	 * that count. If the resource lookup fails, 2 columns are assumed. When the count is 1, the
	 * second entry replaces the first.
	 */
	private static void readOrders(Context context, SparseArray<String[]> array, SharedPreferences settings,
			String key) {
		String s;
		String[] order;
		int columns;
		
		if (!TextUtils.isEmpty(s = settings.getString(key, "")) &&
				(order = s.split("\n\n*", 0)).length > 0)
			array.put(1, order);
		
		try {
			columns = context.getResources().getInteger(R.integer.lists_grid_view_columns);
		} catch (Throwable t) {
			columns = 2;
		}
		
		s = settings.getString(key + columns, "");
		
		if (!TextUtils.isEmpty(s) && (order = s.split("\n\n*", 0)).length > 0)
			array.put(columns, order);
	}
	
	/**
	 * The memory messages reuse notEnoughMemory as their prefix.
	 */
	private static void resetMessages() {
		outOfMemory = "Нет свободной памяти";
		notEnoughMemory = "Недостаточно памяти";
		notEnoughMemoryForRequest = notEnoughMemory + " для выполнения запроса";
		notEnoughMemoryForMessage = notEnoughMemory + " для отображения сообщения";
		notEnoughMemoryForOffer = notEnoughMemory + " для отображения предложенной заявки";
		notEnoughMemoryForMap = notEnoughMemory + " для отображения карты";
		canNotStartApplication = "Не удалось запустить приложение";
		restart = "Перезапустить";
		close = "Закрыть";
		priravikDriver = "Priravik Driver";
		notificationText = "Запущен";
	}
	
	/**
	 * With a non-empty cityId, the order applies only if its first element equals cityId, and that
	 * element is then skipped. With an empty cityId, the whole array is the order. If the city
	 * does not match, every item goes to noneOrdered. Items with a null or empty id are dropped,
	 * and a later item with the same id replaces an earlier one in withOrders.
	 */
	private static <T extends IItem> void sort(T[] array, String cityId,
			String[] order, SparseArray<T> withOrders, List<T> noneOrdered) {
		List<String> ordersRef;
		
		// при заданном городе первый элемент порядка — идентификатор города
		if (order == null || order.length <= 0)
			ordersRef = null;
		else {
			boolean empty;
			
			if ((empty = TextUtils.isEmpty(cityId))
					|| cityId.equals(order[0]))
				if (empty) {
					ordersRef = Arrays.asList(order);
				} else {
					ordersRef = Arrays.asList(order).subList(1, order.length);
				}
			else
				ordersRef = null;
		}
		
		String id;
		int index;
		
		for (T item : array)
			if (item != null
					&& !TextUtils.isEmpty(id = item.getId()))
				if (ordersRef != null && (index = ordersRef.indexOf(id)) >= 0) {
						withOrders.put(index, item);
				} else
					noneOrdered.add(item);
	}
	
	/**
	 * A message list for one order together with its last access time on the elapsedRealtime
	 * clock; the constructor marks it as accessed now.
	 */
	private static class OperMessages {
		
		public OperMessages() {
			this.touch();
		}
		
		private long timestampMS;
		
		private final List<ChatMessageResponse> messages =
			new ArrayList<ChatMessageResponse>(1);
		
		public boolean expired(long timestampMS) {
			// An entry expires once more than an hour has passed since its last access. Touched at
			// 10000 and checked at 3610001, the difference is 3600001, which is more than 3600000,
			// so it expires.
			return timestampMS - this.timestampMS > 1000 * 60 * 60;
		}
		
		public void touch() {
			this.timestampMS = SystemClock.elapsedRealtime();
		}
			
	}

	public static boolean mRequestedOrderAccept = false;

}
