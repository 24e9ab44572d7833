/*
 * Each command method builds its arguments as "&name=value" pairs with p(), and execute sends them
 * on a new thread through makeRequest. makeRequest picks a Processor that fills a DownloadedData.
 * The reply is parsed by the class's type, and TaskCompleted is posted to the handler thread
 * unless cancelRequest came first. For a LoginResponse, parse also takes the session token into
 * mToken, which writeLoginData then saves into the "Preferences" file. commonParams reads that
 * token again on every later request. showError turns a failure into a toast, or into a fresh
 * login when the server asks for reauthentication.
 */
package com.priravik.driver.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DownloadedData;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.responses.LoginResponse;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.GoogleAnalyticsWrapper;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XLocale;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Runs one server command on a worker thread: GET (or POST with a body) of
 * {server}{Command}?{arguments}{common parameters}, parses the reply by the result type
 * (String = text, Void = ignored, anything else = Gson JSON) and calls TaskCompleted on the UI thread.
 * The server is the "server_url" preference, else the "server_url" string resource.
 */
public class DriverHelper<T> implements StaticValues
{
	/**
	 * Gson instances are thread-safe, so this one instance is shared by every helper and every
	 * worker thread.
	 */
	private static final Gson gson = new Gson();

	/**
	 * This is null in the helpers made by saveSessionSettings and storeLoginReply, which only call
	 * parse and writeLoginData; neither of those reads it.
	 */
	final Application mContext;
	/**
	 * This is only handed on to the login helper that reauth creates.
	 */
	final WeakReference<IDriverService> mServiceRef;
	private final Class<T> mType;
	/**
	 * This is set and cleared on the worker thread inside makeRequest, but cancelRequest may read
	 * it from any thread, hence volatile.
	 */
	private volatile Processor mProcessor;
	/**
	 * Once set, this is never cleared: later requests are still sent, but their results are
	 * dropped before TaskCompleted.
	 */
	private volatile boolean mCanceled;
	/**
	 * This holds the value of the HTTP Range header, or null to ask for the whole resource.
	 */
	private String mRange;
	private boolean mTrackProgress;
	// what the last request brought back: a status at all, and the session token of a login reply
	private int mLastStatusCode;
	/**
	 * This is written only by parse on a LoginResponse; null when the reply has no token or a JSON
	 * null one, in which case writeLoginData keeps the stored token.
	 */
	private String mToken;

	public DriverHelper(IHelperContext context, Class<T> type)
	{
		this(context.getApplication(), context.getDriverService(), type);
	}

	public DriverHelper(IDriverService service, Class<T> type)
	{
		this(service.getApplication(), service, type);
	}

	private DriverHelper(Application context, IDriverService service, Class<T> type)
	{
		mContext = context;
		mServiceRef = new WeakReference<IDriverService>(service);
		mType = type;
	}

	protected void TaskCompleted(T result, EventArgs args)
	{
	}

	protected void onProgress(int progress, int max, int nextStepMaxTime)
	{
	}

	public void setTrackProgress(boolean trackProgress)
	{
		mTrackProgress = trackProgress;
	}

	/**
	 * Offsets are inclusive, so offset 100 and length 50 give "bytes=100-149"; a length of zero or
	 * less removes the range.
	 */
	public void setRange(long offset, long length)
	{
		mRange = length <= 0 ? null : "bytes=" + offset + "-" + (offset + length - 1);
	}

	public void cancelRequest()
	{
		mCanceled = true;
		// Copying the field into a local keeps makeRequest from nulling it between the check and
		// the write.
		final Processor processor = mProcessor;
		if (processor != null)
			processor.cancelRequest = true;
	}

	/**
	 * True when the last request got an HTTP answer, so a failed login is the server's refusal.
	 */
	public boolean helloIsOk()
	{
		return mLastStatusCode > 0;
	}

	public void AuthFailed(String callsign, EventArgs args, LoginResponse result)
	{
		// The event label is the callsign, followed by ": message" when the reply carries one; the
		// event value is the status code.
		GoogleAnalyticsWrapper.trackEvent("Login", "AuthFailed",
				callsign + (result == null || result.message == null ? "" : ": " + result.message),
				(long) args.StatusCode);
	}

	protected void showError(EventArgs args)
	{
		// A reauthentication request takes precedence over every other failure flag and shows no
		// error toast.
		if (args.NeedReauth)
		{
			reauth();
			return;
		}
		// The memory message is shown first; otherwise ServerFault picks between the server text
		// and the connection text.
		if (args.OutOfMemory)
			XToast.show(mContext, ApplicationContext.notEnoughMemoryForRequest, true);
		else
			XToast.show(mContext, args.ServerFault ? R.string.ServerFaultText : R.string.ConnectionErrorText, true);
	}

	/**
	 * The server forgot the session: logs in again with the saved callsign and password.
	 */
	private void reauth()
	{
		// prefs, callsign and password are captured by the anonymous helper, so a successful login
		// rewrites the same credentials together with the new token.
		final SharedPreferences prefs = getPrefs(mContext);
		final String callsign = prefs.getString("callsign", null);
		final String password = prefs.getString("password", null);
		if (callsign == null || password == null)
		{
			XToast.show(mContext, R.string.ConnectionErrorText, true);
			return;
		}
		new DriverHelper<LoginResponse>(mContext, mServiceRef.get(), LoginResponse.class)
		{
			@Override
			protected void TaskCompleted(LoginResponse result, EventArgs args)
			{
				if (args.Success && result != null && result.success > 0)
					writeLoginData(prefs, result, callsign, password);
				else
					XToast.show(mContext, result == null || TextUtils.isEmpty(result.message)
							? mContext.getString(args.ServerFault ? R.string.ServerFaultText : R.string.ConnectionErrorText)
							: result.message, true);
			}
		}.Auth(callsign, password, -1, null);
	}

	/**
	 * Stores the login: callsign, password and session token in the prefs, the settings of the
	 * reply in ApplicationContext. A null callsign or password keeps the stored one.
	 */
	public void writeLoginData(SharedPreferences prefs, LoginResponse result, String callsign, String password)
	{
		final SharedPreferences.Editor editor = prefs.edit();
		if (callsign != null)
			editor.putString("callsign", callsign);
		if (password != null)
			editor.putString("password", password);
		if (mToken != null)
			editor.putString("token", mToken);
		// commit writes synchronously, so the read below already sees the callsign just stored, or
		// the old one when the callsign argument was null.
		editor.commit();

		ApplicationContext.callsign = prefs.getString("callsign", null);
		ApplicationContext.feedTimes = result.feedTimes;
		ApplicationContext.minPrice = result.minPrice;
		// An interval of zero or less is passed on as -1.
		ApplicationContext.setUpdPeriod(result.updateInterval <= 0 ? -1 : result.updateInterval);
		ApplicationContext.restrictOrderCount = result.restrictOrders > 0;
		ApplicationContext.restrictDriverCount = result.restrictDrivers > 0;
		ApplicationContext.disablePaused = result.disablePaused > 0;
		ApplicationContext.buySmenaAllowed = result.buySmenaAllowed > 0;
		ApplicationContext.placeId = result.placeId;
		// Unlike the flags around it, any nonzero value turns location on, negative ones included.
		ApplicationContext.enableLocation = result.enableLocation != 0;
		ApplicationContext.unlockRoutePoint0 = result.unlockRoutePoint0 > 0;
		ApplicationContext.chatBan = result.chatBan > 0;
		ApplicationContext.administrator = result.administrator > 0;
		ApplicationContext.setCancelData(result.cancelData);
		ApplicationContext.setReviewData(result.reviewData);
		ApplicationContext.setGpsPeriod(result.gpsPeriod);
		ApplicationContext.setGpsDistanceMeters(result.gpsDistance);
		ApplicationContext.setLocationTimeWindow(result.locationTimeWindow);
		ApplicationContext.setLocationMaxRadiusMeters(result.locationMaxRadius);
		ApplicationContext.cityLat = result.cityLat;
		ApplicationContext.cityLon = result.cityLon;
		// A missing or empty list falls back to DEFAULT_CACHED_ZONES from StaticValues.
		ApplicationContext.cachedZones = result.cachedZones == null || result.cachedZones.length == 0
				? DEFAULT_CACHED_ZONES : result.cachedZones;
		ApplicationContext.currencySymbol = result.currency;
		ApplicationContext.organizationName = result.organization;
		ApplicationContext.availablePanic = result.availablePanic;
		ApplicationContext.setWarningsRadiusMeters(result.validCloseDistance);
		ApplicationContext.requireGPS = result.gpsReq;
		ApplicationContext.nameMenuItemWebActivity = result.nameMenuItemWebActivity;
		ApplicationContext.urlAddressInMainMenu = result.urlAddressInMainMenu;
		ApplicationContext.agreementUrl = result.agreementUrl;
		// The server time is stored only when positive, together with the elapsedRealtime reading
		// taken at the same moment.
		if (result.timestamp > 0)
		{
			ApplicationContext.currentTimestamp = result.timestamp;
			ApplicationContext.lastCurrentTimeUpdateMS = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * Stores a login made another way (the phone login, PhoneLoginActivity): its session settings
	 * carry the reply in the Auth reply's form, stored as writeLoginData does (token and settings);
	 * the callsign and password are stored by the caller.
	 */
	public static void saveSessionSettings(SharedPreferences prefs, model.SessionSettings settings)
	{
		// No context or service is needed here. parse sets mToken from the login JSON before
		// writeLoginData runs, so the token is stored; settings.getLogin() must print as that
		// JSON.
		final DriverHelper<LoginResponse> helper = new DriverHelper<LoginResponse>((Application) null, null, LoginResponse.class) {
		};
		helper.writeLoginData(prefs, helper.parse(settings.getLogin().toString()), null, null);
	}

	/**
	 * The reply to an Auth sent another way (the newer callsign login, CallsignLoginActivity),
	 * parsed as this class parses it. A successful one (success > 0) is stored as the old login
	 * (LoginActivityBase) stores it: a callsign other than the saved one, or success 2, starts from
	 * a fresh profile, then writeLoginData with the callsign, the password and the session token.
	 * A reply that is not the login's JSON throws.
	 */
	public static LoginResponse storeLoginReply(SharedPreferences prefs, String reply, String callsign, String password)
	{
		final DriverHelper<LoginResponse> helper = new DriverHelper<LoginResponse>((Application) null, null, LoginResponse.class) {
		};
		final LoginResponse result = helper.parse(reply);
		// A null parse result is turned into a JsonParseException, so callers get one failure
		// type.
		if (result == null)
			throw new com.google.gson.JsonParseException("empty login reply");
		if (result.success > 0)
		{
			// callsign must not be null, since equals is called on it.
			if (!callsign.equals(prefs.getString("callsign", null)) || result.success == 2)
				com.priravik.driver.app.DriverApplication.resetProfile(prefs);
			helper.writeLoginData(prefs, result, callsign, password);
		}
		return result;
	}

	public static String getCallsign(Context context)
	{
		final String callsign = ApplicationContext.callsign;
		// The in-memory value set by writeLoginData wins; the preference is read only while that
		// value is still null.
		return callsign == null ? getPrefs(context).getString("callsign", null) : callsign;
	}

	private static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	}

	private static String getServerUrl(Context context)
	{
		final String url = getPrefs(context).getString("server_url", null);
		// An empty stored URL also falls back to the resource.
		return TextUtils.isEmpty(url) ? context.getString(R.string.server_url) : url;
	}

	/**
	 * Runs one exchange on the calling thread. The Range set by setRange is sent with it.
	 */
	public DownloadedData makeRequest(String url, String params, byte[] data, String userAgent, boolean json)
	{
		final DownloadedData result = new DownloadedData();
		final String urlStr = url + (params == null ? "" : params);
		// HttpURLConnection is the reliable one from Gingerbread on; older systems use HttpClient
		final Processor processor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
				? new URLConnectionProcessor(result, urlStr, userAgent, mRange, data, json)
				: new HttpClientProcessor(result, urlStr, userAgent, mRange, data, json);
		// The processor is published so that a cancelRequest from another thread can reach it
		// while run is in progress.
		mProcessor = processor;
		// A cancel that arrived before this processor existed is carried over to it.
		if (mCanceled)
			processor.cancelRequest = true;
		processor.run();
		mProcessor = null;
		return result;
	}

	private String commonParams()
	{
		final Context context = mContext;
		final StringBuilder sb = new StringBuilder();
		// The token is read from the preferences on every call, so a token stored by a login
		// applies to the very next request.
		final String token = getPrefs(context).getString("token", null);
		if (token != null)
			sb.append("&token=").append(Uri.encode(token));
		sb.append("&lang=").append(Uri.encode(String.valueOf(XLocale.get3Language(Locale.getDefault()))));
		// If the package info can't be read, the vcode pair is simply left out.
		try {
			sb.append("&vcode=").append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Throwable t) {
		}
		sb.append("&time=").append(StaticHelper.getRequestTime().str);
		sb.append(StaticHelper.locationParams());
		sb.append(MobileNetworkHelper.getMobileCells(context));
		return sb.toString();
	}

	private void execute(final String command, final String args, final byte[] body)
	{
		final boolean trackProgress = mTrackProgress;
		// The start is reported as step 0 of 1, with 16000 as the next step's maximum time.
		if (trackProgress)
			onProgress(0, 1, 16000);
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadedData data;
				T result = null;
				try {
					// Only the first leading "&" is removed, so args "&id=5" joined with
					// "&token=x..." give "id=5&token=x...". With empty args, the first common pair
					// loses its "&".
					final String params = (args + commonParams()).replaceFirst("^&", "");
					// A body means a JSON request; commands without one pass null.
					data = makeRequest(getServerUrl(mContext) + command, "?" + params, body, null, body != null);
				} catch (Throwable t) {
					// Any failure while building or sending the request is reported through the
					// EventArgs of an empty DownloadedData.
					data = new DownloadedData();
				}
				final EventArgs e = data.EventArgs;
				// This is written on the worker thread and read later by helloIsOk.
				mLastStatusCode = e.StatusCode;
				if (e.Success)
				{
					try {
						// A reply without data is parsed as the empty string.
						final String text = data.Data == null ? "" : new String(data.Data, "UTF-8");
						e.RawData = text;
						result = parse(text);
					} catch (OutOfMemoryError oome) {
						e.Success = false;
						e.OutOfMemory = true;
					} catch (Throwable t) {
						// Text that doesn't parse as the expected type counts as a server fault.
						e.Success = false;
						e.ServerFault = true;
					}
				}
				final T finalResult = result;
				XHandler.post(new Runnable() {
					@Override
					public void run() {
						// This is checked on the handler thread just before delivery, so a cancel
						// made after the reply arrived still suppresses both the progress callback
						// and TaskCompleted.
						if (mCanceled)
							return;
						if (trackProgress)
							onProgress(1, 1, 0);
						TaskCompleted(finalResult, e);
					}
				});
			}
		}, "DriverHelper " + command).start();
	}

	@SuppressWarnings("unchecked")
	private T parse(String text)
	{
		// The type decides the parsing: Void yields null without reading the text, String returns
		// the raw text, and any other type goes through Gson.
		if (mType == Void.class)
			return null;
		if (mType == String.class)
			return (T) text;
		if (mType == LoginResponse.class)
		{
			// A login reply is parsed twice: once as a plain JsonObject to take its "token", then
			// into LoginResponse.
			final JsonElement token = gson.fromJson(text, JsonObject.class).get("token");
			mToken = token == null || token.isJsonNull() ? null : token.getAsString();
		}
		return gson.fromJson(text, mType);
	}

	/**
	 * A null value adds nothing; any other value is URI-encoded, so p("id", "a b") gives
	 * "&id=a%20b". Boxed primitives are never null and are always sent.
	 */
	private static String p(String name, Object value)
	{
		return value == null ? "" : "&" + name + "=" + Uri.encode(String.valueOf(value));
	}

	private static String p(Location l)
	{
		// The coordinates are appended as raw doubles without encoding; a null location adds
		// nothing.
		return l == null ? "" : "&lat=" + l.getLatitude() + "&lon=" + l.getLongitude();
	}

	private void get(String command, String args)
	{
		// Commands sent this way have no body, so the JSON flag is off.
		execute(command, args, null);
	}

	// Login and session

	public void Auth(String callsign, String password, int cityId, String language)
	{
		get("Auth", p("callsign", callsign) + p("password", password) + p("cityid", cityId) + p("language", language));
	}

	public void Reauth(int cityId, String language)
	{
		get("Reauth", p("cityid", cityId) + p("language", language));
	}

	public void LogOut()
	{
		get("LogOut", "");
	}

	public void SendPass(String callsign, String mode)
	{
		get("SendPass", p("callsign", callsign) + p("mode", mode));
	}

	public void Cities()
	{
		get("Cities", "");
	}

	// The status poll of DriverService (reply: UpdResponse[])

	public void Upd()
	{
		get("Upd", "");
	}

	// Shift and current order

	public void StartHere(Location location)
	{
		get("StartHere", p(location));
	}

	public void Pause()
	{
		get("Pause", "");
	}

	public void Empty()
	{
		get("Empty", "");
	}

	public void Inplace(String orderId, boolean inPlace)
	{
		get("Inplace", p("id", orderId) + p("inplace", inPlace ? 1 : 0));
	}

	public void Drive(String orderId)
	{
		get("Drive", p("id", orderId));
	}

	public void Drive(String orderId, int includePaidWait)
	{
		get("Drive", p("id", orderId) + p("paidwait", includePaidWait));
	}

	public void DriveWait(String orderId)
	{
		get("DriveWait", p("id", orderId));
	}

	public void Completed(String orderId, String price, boolean ignoredWarning)
	{
		get("Completed", p("id", orderId) + p("price", price) + p("ignored_warning", ignoredWarning ? 1 : 0));
	}

	public void OrderRoute(String track)
	{
		byte[] body;
		try {
			// The track travels as the request body rather than as a query pair. If UTF-8 encoding
			// fails, the platform default charset is used instead.
			body = track.getBytes("UTF-8");
		} catch (Throwable t) {
			body = track.getBytes();
		}
		execute("OrderRoute", "", body);
	}

	public void AddDelay(String orderId, String minutes)
	{
		get("AddDelay", p("id", orderId) + p("minutes", minutes));
	}

	public void GetAddPrices(String orderId)
	{
		get("GetAddPrices", p("id", orderId));
	}

	public void SetAddPrices(String orderId, int wait, int length, int luggage)
	{
		get("SetAddPrices", p("id", orderId) + p("wait", wait) + p("length", length) + p("luggage", luggage));
	}

	public void OrderAccept(String orderId, String minutes)
	{
		get("OrderAccept", p("id", orderId) + p("minutes", minutes));
	}

	public void Request(String offerId)
	{
		get("Request", p("id", offerId));
	}

	public void Callback(String orderId)
	{
		get("Callback", p("id", orderId));
	}

	public void DriverToClient(String orderId)
	{
		get("DriverToClient", p("id", orderId));
	}

	public void MoneyTransferCli(String orderId, String sum)
	{
		get("MoneyTransferCli", p("id", orderId) + p("sum", sum));
	}

	public void OrderReview(String orderId, int like, String keys, String comment)
	{
		get("OrderReview", p("id", orderId) + p("like", like) + p("keys", keys) + p("comment", comment));
	}

	public void OrderCancel(String orderId, String reasonKey, String comment)
	{
		get("OrderCancel", p("id", orderId) + p("reason", reasonKey) + p("comment", comment));
	}

	// Orders and routes

	public void ViewOrder(String orderId)
	{
		get("ViewOrder", p("id", orderId));
	}

	public void Orders(String zoneId)
	{
		get("Orders", p("zone", zoneId));
	}

	public void Orders(String zoneId, Location location, boolean near)
	{
		get("Orders", p("zone", zoneId) + p(location) + p("near", near ? 1 : 0));
	}

	public void GetHardwayEx(String orderId)
	{
		get("GetHardwayEx", p("id", orderId));
	}

	public void ReplaceHardwayEx(String orderId, String hardway)
	{
		get("ReplaceHardwayEx", p("id", orderId) + p("hardway", hardway));
	}

	public void GetAddresses(String text)
	{
		get("GetAddresses", p("text", text));
	}

	public void GetHardwayPoint(String key, String house, String id)
	{
		get("GetHardwayPoint", p("key", key) + p("house", house) + p("id", id));
	}

	public void GetNearAddresses(Location location)
	{
		get("GetNearAddresses", p(location));
	}

	// Zones

	public void Zones()
	{
		get("Zones", "");
	}

	public void Zones(String type)
	{
		get("Zones", p("type", type));
	}

	public void OrderCount(String type)
	{
		get("OrderCount", p("type", type));
	}

	public void ChangeZone(String subzoneId)
	{
		get("ChangeZone", p("id", subzoneId));
	}

	public void Subzones(String zoneId)
	{
		get("Subzones", p("zone", zoneId));
	}

	public void NearestSubzones(Location location)
	{
		get("NearestSubzones", p(location));
	}

	public void GetDestinationWhitelist()
	{
		get("GetDestinationWhitelist", "");
	}

	public void SetDestinationWhitelist(String[] zoneIds)
	{
		get("SetDestinationWhitelist", zoneIds == null ? "" : p("zones", TextUtils.join(",", zoneIds)));
	}

	// Chat and messages

	public void GetChatChannels()
	{
		get("GetChatChannels", "");
	}

	public void ChatMessagesEx(String channelId, int lastId)
	{
		get("ChatMessagesEx", p("channel", channelId) + p("last", lastId));
	}

	public void PostMessage(String text, String to, String channelId)
	{
		get("PostMessage", p("text", text) + p("to", to) + p("channel", channelId));
	}

	public void OperMessages(String orderId, int lastId)
	{
		get("OperMessages", p("id", orderId) + p("last", lastId));
	}

	public void Msg(String orderId, String text)
	{
		get("Msg", p("id", orderId) + p("text", text));
	}

	public void GetAdmMessageList()
	{
		get("GetAdmMessageList", "");
	}

	public void GetAdmMessageEx(String id)
	{
		get("GetAdmMessageEx", p("id", id));
	}

	public void ConfirmPushMessage(String id, String type, String orderId)
	{
		get("ConfirmPushMessage", p("id", id) + p("type", type) + p("orderid", orderId));
	}

	public void SetPushToken(String pushToken)
	{
		get("SetPushToken", p("push", pushToken));
	}

	// Alarm

	public void PrePanic()
	{
		get("PrePanic", "");
	}

	public void Panic(int on)
	{
		get("Panic", p("on", on));
	}

	public void GetPanic(String alarmId)
	{
		get("GetPanic", p("id", alarmId));
	}

	// Account, profile, maps

	public void DriverInfo()
	{
		get("DriverInfo", "");
	}

	public void GetAccountPayments()
	{
		get("GetAccountPayments", "");
	}

	public void AddFunds(String sum, String paymentKey, String guid)
	{
		get("AddFunds", p("sum", sum) + p("payment", paymentKey) + p("guid", guid));
	}

	public void DeleteBinding(String cardKey)
	{
		get("DeleteBinding", p("key", cardKey));
	}

	public void GetSmenaTariffs()
	{
		get("GetSmenaTariffs", "");
	}

	public void BuySmena(String tariffKey)
	{
		get("BuySmena", p("key", tariffKey));
	}

	public void MoneyTransfer(String callsign, String sum)
	{
		get("MoneyTransfer", p("callsign", callsign) + p("sum", sum));
	}

	public void GetMapsFiles()
	{
		get("GetMapsFiles", "");
	}

	public void SendAction(String data)
	{
		get("SendAction", p("data", data));
	}
}
