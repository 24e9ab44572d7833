/*
 * The service runs a poll loop: scheduleUpdate posts mUpdateRunnable on XHandler, update sends one
 * Upd request at a time, and onUpdate writes the reply into ApplicationContext before it notifies
 * the message handlers, then the update handlers, and last shows the new dialogs. Dialogs go to
 * the most recently registered message handler, or wait in mPendingDialogs until a handler that is
 * not paused registers. onCreate starts sound, location and, for a logged-in driver, the poll.
 * onLogin starts the poll and binds the push service, whose Messenger replies arrive on the main
 * thread. Map downloads run one MapDownloader at a time, and the list cached in mMapsFiles is
 * saved to SQLite after each change.
 */
package com.priravik.driver.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.text.TextUtils;

import com.priravik.driver.R;
import com.priravik.driver.app.AbsLocationListener;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverMapsFilesHandler;
import com.priravik.driver.app.IDriverMessageHandler;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IDriverUpdateHandler;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.push.GCMIntentService;
import com.priravik.driver.push.PushMessage;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.responses.LoginResponse;
import com.priravik.driver.responses.MapsFilesResponse;
import com.priravik.driver.responses.UpdResponse;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.GoogleAnalyticsWrapper;
import com.priravik.driver.util.SQLiteDataBaseHelper;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XString;

import org.osmdroid.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The driver's bound service. While the driver is logged in it polls the server ("Upd") every
 * ApplicationContext.getUpdPeriodMS(), fills ApplicationContext from the reply and tells the
 * registered handlers; offers, assignments and dispatcher messages become dialogs for the screen
 * in front. It also plays the sound events, tracks the location and downloads offline maps.
 * <p>
 * The Upd reply is an array of UpdResponse; c names the entry and a holds its fields by position:
 * <ul>
 * <li>STATUS: status, balance, subzone id, subzone, unread announcements, server time (s),
 * panic (0/1), poll period (s, 0 = keep)</li>
 * <li>ORDER (absent when there is no current order): id, text, price, date, version, type,
 * accepted (0/1), cancel requested (0/1), client phone, client info, drive start, drive end,
 * wait start, wait end (server seconds), no waiting (0/1), no money transfer (0/1), change zone
 * behaviour; r is the route and rt the route to the client, as [lat, lon] pairs</li>
 * <li>OFFER: offer id, text; ASSIGNED: order id, text, seconds to answer before the app cancels it
 * (0: none), the reason it cancels it with, 1 when the driver may not refuse it; MESSAGE: id,
 * title, text</li>
 * </ul>
 */
public class DriverService extends Service implements IDriverService, StaticValues {

	/**
	 * A mutable static, so it can be pointed at a subclass of DriverService.
	 */
	public static Class<? extends DriverService> clazz = DriverService.class;
	public static Class<? extends Activity> citiesMapsActivityClass;

	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "driver";

	public class LocalBinder extends Binder implements IDriverService.LocalBinder {
		@Override
		public IDriverService getService() {
			return DriverService.this;
		}
	}

	/**
	 * One binder serves every client; getService hands out this instance, so bound screens call
	 * the service directly.
	 */
	private final IBinder mBinder = new LocalBinder();
	private final List<IDriverUpdateHandler> mUpdateHandlers = new ArrayList<IDriverUpdateHandler>(1);
	/**
	 * Order matters: the last handler in this list is the screen in front (getMessageHandler), and
	 * registerMessageHandler moves a handler to the end.
	 */
	private final List<IDriverMessageHandler> mMessageHandlers = new ArrayList<IDriverMessageHandler>(1);
	// dialogs that came while no screen was there to show them
	private final List<DialogInfo> mPendingDialogs = new ArrayList<DialogInfo>(0);
	/**
	 * Only one maps handler is held at a time; a new registration replaces the old one.
	 */
	private IDriverMapsFilesHandler mMapsFilesHandler;
	private SoundManager mSoundManager;
	private LocationManager mLocationManager;
	private AbsLocationListener mLocationListener;
	private boolean manualMove;
	/**
	 * updating is true while an Upd request is out, updateAgain records a poll asked for during
	 * that request, and destroyed stops any further scheduling once onDestroy has run.
	 */
	private boolean updating, updateAgain, destroyed;
	private MapDownloader mDownloader;
	/**
	 * Null until the first getMapsFiles call loads the list from the database; after that the list
	 * is cached here.
	 */
	private List<MapsFilesResponse> mMapsFiles;

	private final Runnable mUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			update();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The service keeps running without sound if SoundManager cannot be created; every sound
		// method checks it for null.
		try {
			mSoundManager = new SoundManager(this);
		} catch (Throwable t) {
			GoogleAnalyticsWrapper.trackException(t);
		}
		ApplicationContext.updateDriverStatusMap(this);
		startLocationUpdates();
		// Without a login the poll does not start here; onLogin starts it through forceUpdate.
		if (DriverApplication.isLoggedIn)
			scheduleUpdate(0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Set first so that an Upd reply arriving later returns early and scheduleUpdate posts
		// nothing more.
		destroyed = true;
		// The push service is told to disconnect (2) while the binding still exists, and only then
		// unbound.
		if (mPushService != null)
			sendToPush(2);
		if (mPushBound)
			unbindService(mPushConnection);
		XHandler.removeCallbacks(mUpdateRunnable);
		stopLocationUpdates();
		if (mSoundManager != null)
			mSoundManager.extinguishAll();
		if (mDownloader != null)
			mDownloader.pause();
		// true also removes the foreground notification.
		stopForeground(true);
		super.onDestroy();
	}

	protected String getToastTitle() {
		return ApplicationContext.priravikDriver;
	}

	// The poll

	private void scheduleUpdate(long delayMS) {
		// Removing first keeps at most one poll queued: a forceUpdate during the wait replaces the
		// pending periodic poll with an immediate one.
		XHandler.removeCallbacks(mUpdateRunnable);
		if (!destroyed)
			XHandler.postDelayed(mUpdateRunnable, delayMS);
	}

	private void update() {
		// Example: forceUpdate while a request is out only sets updateAgain; when TaskCompleted
		// runs, the next poll is scheduled with delay 0 instead of the period, and the flag is
		// cleared.
		if (updating) {
			updateAgain = true;
			return;
		}
		updating = true;
		new DriverHelper<UpdResponse[]>(this, UpdResponse[].class) {
			@Override
			protected void TaskCompleted(UpdResponse[] result, EventArgs args) {
				updating = false;
				if (destroyed)
					return;
				onUpdate(result, args);
				// The period is read after onUpdate, so a new period from this reply's STATUS
				// already applies to the next wait.
				scheduleUpdate(updateAgain ? 0 : ApplicationContext.getUpdPeriodMS());
				updateAgain = false;
			}
		}.Upd();
	}

	@Override
	public boolean forceUpdate() {
		if (updating)
			updateAgain = true;
		else
			scheduleUpdate(0);
		return true;
	}

	private void onUpdate(UpdResponse[] result, EventArgs args) {
		final List<DialogInfo> dialogs = new ArrayList<DialogInfo>(0);
		// On a failed or null reply ApplicationContext is left as it was and no dialogs are made,
		// but the update handlers still receive args, so they learn of the failure.
		if (args.Success && result != null) {
			// The old values are kept so that changes of status, order and period can be detected
			// once the loop is done.
			final String oldStatus = ApplicationContext.currentDriverStatus;
			final String oldOrderId = ApplicationContext.currentOrderId;
			final int oldPeriod = ApplicationContext.getUpdPeriodMS();
			boolean hasOrder = false;
			for (UpdResponse item : result) {
				if (item == null || item.command == null)
					continue;
				final String[] a = item.arguments;
				if ("STATUS".equals(item.command)) {
					ApplicationContext.currentDriverStatus = XString.GetItemAtPosition(a, 0);
					ApplicationContext.currentDriverBalance = XString.GetItemAtPosition(a, 1);
					ApplicationContext.currentDriverSubzoneId = XString.GetItemAtPosition(a, 2);
					ApplicationContext.currentDriverSubzone = XString.GetItemAtPosition(a, 3);
					ApplicationContext.currentCountAdmMessages = XString.GetIntAtPosition(a, 4);
					final long time = XString.GetLongAtPosition(a, 5);
					// Server time is only kept when it is given; it is stored together with the
					// elapsed-realtime clock of its arrival.
					if (time > 0) {
						ApplicationContext.currentTimestamp = time;
						ApplicationContext.lastCurrentTimeUpdateMS = SystemClock.elapsedRealtime();
					}
					ApplicationContext.panicEnabled = XString.GetIntAtPosition(a, 6);
					final int period = XString.GetIntAtPosition(a, 7);
					if (period > 0)
						ApplicationContext.setUpdPeriod(period);
				} else if ("ORDER".equals(item.command)) {
					// When the reply has no ORDER entry, the current order is cleared after the
					// loop through setOrder(null).
					hasOrder = true;
					setOrder(item);
				} else if ("OFFER".equals(item.command)) {
					final DialogInfo info = new DialogInfo();
					info.type = 0;
					info.offerId = XString.GetItemAtPosition(a, 0);
					info.message = XString.GetItemAtPosition(a, 1);
					dialogs.add(info);
					// Each offer fires sound 5 once; onDialogClosed silences it for type 0
					// dialogs.
					fireSoundEvent(5, false);
				} else if ("ASSIGNED".equals(item.command)) {
					final DialogInfo info = new DialogInfo();
					info.type = 1;
					info.id = XString.GetItemAtPosition(a, 0);
					info.message = XString.GetItemAtPosition(a, 1);
					// how the newer assigned-order controller answers it by itself (session.AppSession)
					final int wait = XString.GetIntAtPosition(a, 2);
					// Each ASSIGNED entry overwrites the auto-cancel info: a wait of 30 with
					// reason R gives info (30, R), while a wait of 0 clears it to null.
					session.AppSession.setAutoCancelInfo(wait > 0 ? new com.priravik.remote.dto.AutoCancelInfoResponse(wait, XString.GetItemAtPosition(a, 3)) : null);
					session.AppSession.setCancelDisabled(XString.GetIntAtPosition(a, 4) == 1);
					// Cancel only silences the assignment; the order stays with the driver.
					info.cancelListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							extinguishSoundEvent(4);
						}
					};
					dialogs.add(info);
					// The assignment sound loops until the dialog closes or Cancel is pressed;
					// both silence sound 4.
					fireSoundEvent(4, true);
				} else if ("MESSAGE".equals(item.command)) {
					final DialogInfo info = new DialogInfo();
					info.id = XString.GetItemAtPosition(a, 0);
					info.title = XString.GetItemAtPosition(a, 1);
					info.message = XString.GetItemAtPosition(a, 2);
					// Only dispatcher messages are marked for linkify.
					info.linkify = true;
					dialogs.add(info);
					fireSoundEvent(3, false);
				}
			}
			if (!hasOrder)
				setOrder(null);
			ApplicationContext.updateCurrentDriverStatusText(this);
			final String status = ApplicationContext.currentDriverStatus;
			// A status change sounds only when the old status was not empty, so the first status
			// after start is silent; CHANGE_ZONE picks sound 2 and any other status picks 1, and
			// the notification is rebuilt with the new status text.
			if (!TextUtils.isEmpty(oldStatus) && !oldStatus.equals(status)) {
				fireSoundEvent("CHANGE_ZONE".equals(status) ? 2 : 1, false);
				displayForegroundNotification();
			}
			// The loop runs over a copy, so a handler may unregister inside its callback without
			// breaking the iteration.
			for (IDriverMessageHandler handler : new ArrayList<IDriverMessageHandler>(mMessageHandlers)) {
				handler.onDriverStatus();
				handler.onChangeCountNewAdmMessages(ApplicationContext.currentCountAdmMessages);
				// Both values are in milliseconds, so onUpdPeriodChange fires only when this reply
				// changed the period.
				if (oldPeriod != ApplicationContext.getUpdPeriodMS())
					handler.onUpdPeriodChange();
			}
			// Only a new, non-empty order id opens the info screen; clearing the order or getting
			// the same one again does not.
			if (!TextUtils.isEmpty(ApplicationContext.currentOrderId) && !ApplicationContext.currentOrderId.equals(oldOrderId))
				tryToShowInfoScreen();
		}
		for (IDriverUpdateHandler handler : new ArrayList<IDriverUpdateHandler>(mUpdateHandlers))
			handler.onUpdateDataReceived(args);
		// Dialogs are shown last, after every handler has seen the new state from this reply.
		for (DialogInfo info : dialogs)
			displayMessage(info);
	}

	private static void setOrder(UpdResponse item) {
		final String[] a = item == null ? null : item.arguments;
		final String id = XString.GetItemAtPosition(a, 0);
		// The per-order flags are reset, and the states processor tracks the id, only when the id
		// changes; the same order arriving again keeps its late-sound and proximity flags.
		if (!id.equals(ApplicationContext.currentOrderId)) {
			ApplicationContext.firedClientLate = false;
			ApplicationContext.wasNearPointOfDeparture = ApplicationContext.wasNearDestination = false;
			ApplicationContext.mRequestedOrderAccept = false;
			((com.priravik.driver.feature.nextaddress.AddressStatesService.AddressStatesDependencies) locator.ComponentLocator.get(app.AppContextProvider.getContext())).getStatesProcessor().track(id);
		}
		ApplicationContext.currentOrderId = id;
		ApplicationContext.currentOrderText = XString.GetItemAtPosition(a, 1);
		ApplicationContext.currentOrderPrice = XString.GetItemAtPosition(a, 2);
		ApplicationContext.currentOrderDate = XString.GetItemAtPosition(a, 3);
		ApplicationContext.currentOrderVersion = XString.GetItemAtPosition(a, 4);
		ApplicationContext.currentOrderType = XString.GetItemAtPosition(a, 5);
		ApplicationContext.currentOrderAccepted = XString.GetIntAtPosition(a, 6) != 0;
		ApplicationContext.currentOrderRequestedCancel = XString.GetIntAtPosition(a, 7) != 0;
		ApplicationContext.currentClientPhone = XString.GetItemAtPosition(a, 8);
		ApplicationContext.currentClientInfo = XString.GetItemAtPosition(a, 9);
		ApplicationContext.currentOrderDriveStart = XString.GetLongAtPosition(a, 10);
		ApplicationContext.currentOrderDriveEnd = XString.GetLongAtPosition(a, 11);
		ApplicationContext.currentOrderWaitStart = XString.GetLongAtPosition(a, 12);
		ApplicationContext.currentOrderWaitEnd = XString.GetLongAtPosition(a, 13);
		ApplicationContext.disableMisDoWaiting = XString.GetIntAtPosition(a, 14) != 0;
		ApplicationContext.disableMoneyTransferCli = XString.GetIntAtPosition(a, 15) != 0;
		ApplicationContext.changeZoneBehaviour = XString.GetIntAtPosition(a, 16);
		// A missing route stays null rather than becoming an empty array.
		ApplicationContext.currentOrderRoute = toGeoPoints(item == null ? null : item.route);
		ApplicationContext.currentOrderRouteTo = toGeoPoints(item == null ? null : item.routeTo);
	}

	/**
	 * Each inner array is read as [lat, lon]; null in gives null out.
	 */
	private static GeoPoint[] toGeoPoints(double[][] points) {
		if (points == null)
			return null;
		final GeoPoint[] result = new GeoPoint[points.length];
		for (int i = 0; i < points.length; i++)
			result[i] = new GeoPoint(points[i][0], points[i][1]);
		return result;
	}

	// Handlers

	@Override
	public void registerUpdateHandler(IDriverUpdateHandler updHandler) {
		// A handler that is already registered is not added twice; registration order is kept.
		if (!mUpdateHandlers.contains(updHandler))
			mUpdateHandlers.add(updHandler);
	}

	@Override
	public void unregisterUpdateHandler(IDriverUpdateHandler updHandler) {
		mUpdateHandlers.remove(updHandler);
	}

	@Override
	public void registerMessageHandler(IDriverMessageHandler msgHandler) {
		// Remove-then-add moves an already registered handler to the end, making it the front
		// screen; it gets the status at once.
		mMessageHandlers.remove(msgHandler);
		mMessageHandlers.add(msgHandler);
		msgHandler.onDriverStatus();
		// Pending dialogs are flushed only to a handler that is not paused. The list is copied and
		// cleared first because displayMessage may queue a dialog into it again.
		if (!mPendingDialogs.isEmpty() && !msgHandler.isPaused()) {
			final List<DialogInfo> dialogs = new ArrayList<DialogInfo>(mPendingDialogs);
			mPendingDialogs.clear();
			for (DialogInfo info : dialogs)
				displayMessage(info);
		}
	}

	@Override
	public void unregisterMessageHandler(IDriverMessageHandler msgHandler) {
		mMessageHandlers.remove(msgHandler);
	}

	public IDriverMessageHandler getMessageHandler() {
		final int size = mMessageHandlers.size();
		// The last registered handler is treated as the screen in front; with none registered the
		// result is null.
		return size == 0 ? null : mMessageHandlers.get(size - 1);
	}

	/**
	 * Hands the dialog to the screen in front; offers go nowhere while it ignores them.
	 */
	public void displayMessage(DialogInfo info) {
		final IDriverMessageHandler handler = getMessageHandler();
		// A paused or missing handler causes the dialog to be queued until the next registration.
		// A dialog whose id the handler ignores through ignoreMsgDisp is dropped, not queued, as
		// ignored offers are.
		if (handler == null || handler.isPaused()) {
			mPendingDialogs.add(info);
		} else if (!(info.type == 0 && handler.ignoreOffers()) && !(info.id != null && handler.ignoreMsgDisp(info.id))) {
			handler.onDriverMessage(info);
		}
	}

	public void displayMessage(String title, String message) {
		final DialogInfo info = new DialogInfo();
		info.title = title;
		info.message = message;
		displayMessage(info);
	}

	@Override
	public void onDialogClosed(DialogInfo dl) {
		// Type 0 (offer) silences sound 5 and type 1 (assignment) silences sound 4; any other type
		// silences nothing.
		if (dl.type == 0)
			extinguishSoundEvent(5);
		else if (dl.type == 1)
			extinguishSoundEvent(4);
	}

	@Override
	public void tryToShowInfoScreen() {
		for (IDriverUpdateHandler handler : new ArrayList<IDriverUpdateHandler>(mUpdateHandlers)) {
			handler.tryToStartTrackingAlarm();
			handler.tryToShowSelf();
		}
	}

	@Override
	public void onLogin(LoginResponse loginResponse) {
		ApplicationContext.updateDriverStatusMap(this);
		if (loginResponse != null) {
			// messageReq and the messageReqs list are merged into one list; entries with an empty
			// value are skipped, and each of the others becomes a dialog keyed by its k.
			final List<KeyValueResponse> messages = new ArrayList<KeyValueResponse>(1);
			if (loginResponse.messageReq != null)
				messages.add(loginResponse.messageReq);
			if (loginResponse.messageReqs != null)
				for (KeyValueResponse item : loginResponse.messageReqs)
					messages.add(item);
			for (KeyValueResponse item : messages) {
				if (item != null && !TextUtils.isEmpty(item.v)) {
					final DialogInfo info = new DialogInfo();
					info.id = item.k;
					info.message = item.v;
					displayMessage(info);
				}
			}
		}
		displayForegroundNotification();
		forceUpdate();
		// mPushBound keeps a single binding across repeated logins.
		if (!mPushBound)
			mPushBound = bindService(new Intent(this, GCMIntentService.clazz), mPushConnection, Context.BIND_AUTO_CREATE);
	}

	// Push messages: the service is the client of GCMService (its Messenger protocol, see
	// GCMIntentService): it sends the registration token to the server, asks for a registration
	// when there is none yet, and shows the messages that come while it is connected.

	private Messenger mPushService;
	private boolean mPushBound;

	private final Messenger mPushClient = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages 3 and 5 carry the token: an empty token asks the push service to register
			// again (3), and any other token is sent to the server.
			if (msg.what == 3 || msg.what == 5) {
				final String token = msg.getData().getString("token");
				if (TextUtils.isEmpty(token))
					sendToPush(3);
				else
					new DriverHelper<Void>(DriverService.this, Void.class).SetPushToken(token);
			} else if (msg.what == 9) {
				// The class loader has to be set before getParcelable, or the bundle cannot
				// rebuild PushMessage.
				msg.getData().setClassLoader(PushMessage.class.getClassLoader());
				final PushMessage push = msg.getData().getParcelable("push_message");
				displayMessage(getToastTitle(), push.getMessage());
				for (IDriverMessageHandler handler : new ArrayList<IDriverMessageHandler>(mMessageHandlers))
					handler.onReceivedMessage();
			}
		}
	});

	private final ServiceConnection mPushConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Sending 1 with replyTo set lets the push service answer through mPushClient on the
			// main thread.
			mPushService = new Messenger(binder);
			sendToPush(1);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mPushService = null;
		}
	};

	// 1 connect, 2 disconnect, 3 register again
	private void sendToPush(int what) {
		// Every message carries mPushClient as replyTo, so each reply comes back to handleMessage.
		// A failed send is ignored.
		final Message message = Message.obtain(null, what);
		message.replyTo = mPushClient;
		try {
			mPushService.send(message);
		} catch (Throwable t) {
		}
	}

	@Override
	public void setManualMove(boolean onIfManual) {
		manualMove = onIfManual;
	}

	@Override
	public void dropDataBase() {
		SQLiteDataBaseHelper.getInstance(this).dropDataBase();
	}

	// Sounds

	@Override
	public void loadSound(int soundId, boolean system) {
		if (mSoundManager != null)
			mSoundManager.loadSound(soundId, system);
	}

	@Override
	public void fireSoundEvent(int soundId, boolean loop) {
		// In silent work no event sound is fired, although callers still go through their own
		// bookkeeping.
		if (mSoundManager != null && !ApplicationContext.isSilentWork())
			mSoundManager.fireEvent(soundId, loop);
	}

	@Override
	public boolean tryToFireSoundEventDriverLate() {
		// At most one driver-late sound per minute: a sound at elapsed time 100000 sets the next
		// allowed time to 160000, so a call at 130000 returns false.
		final long now = SystemClock.elapsedRealtime();
		if (now < ApplicationContext.driverLateNextTime)
			return false;
		ApplicationContext.driverLateNextTime = now + 60 * 1000;
		fireSoundEvent(7, false);
		return true;
	}

	@Override
	public boolean tryToFireSoundEventClientLate() {
		// Once per order: setOrder resets firedClientLate only when the order id changes.
		if (ApplicationContext.firedClientLate)
			return false;
		ApplicationContext.firedClientLate = true;
		fireSoundEvent(8, false);
		return true;
	}

	@Override
	public void extinguishSoundEvent(int soundId) {
		if (mSoundManager != null)
			mSoundManager.extinguishEvent(soundId);
	}

	@Override
	public void extinguishAllEvents() {
		if (mSoundManager != null)
			mSoundManager.extinguishAll();
	}

	@Override
	public void updateAudioStreamType(int fireEventAfterLoad) {
		if (mSoundManager != null)
			mSoundManager.updateStreamType(fireEventAfterLoad);
	}

	// Location

	private void startLocationUpdates() {
		// Location stays off when either setting disables it; the listener is kept in a field so
		// stopLocationUpdates can remove it.
		if (!ApplicationContext.enableLocation || DriverApplication.getDisableLocation())
			return;
		try {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mLocationListener = new AbsLocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (location == null)
						return;
					DriverApplication.lastLocation = location;
					final String orderId = ApplicationContext.currentOrderId;
					final String callsign = ApplicationContext.callsign;
					// lastLocation is updated for every fix, but a track point is sent only during
					// MISSION_DO with an order and a callsign.
					if ("MISSION_DO".equals(ApplicationContext.currentDriverStatus) && !TextUtils.isEmpty(orderId) && callsign != null)
						ApplicationContext.track(DriverService.this, callsign, orderId, location, location.getTime(), SystemClock.elapsedRealtime());
				}
			};
			for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				// GPS and network are each registered only if the device has them, with the same
				// period and distance.
				if (mLocationManager.getAllProviders().contains(provider))
					mLocationManager.requestLocationUpdates(provider, ApplicationContext.getGpsPeriodMS(), ApplicationContext.getGpsDistanceMeters(), mLocationListener);
			}
		} catch (Throwable t) {
			// no permission or no provider: the app works without a location
			GoogleAnalyticsWrapper.trackException(t);
		}
	}

	private void stopLocationUpdates() {
		try {
			if (mLocationManager != null && mLocationListener != null)
				mLocationManager.removeUpdates(mLocationListener);
		} catch (Throwable t) {
		}
		// The listener is dropped even if removeUpdates threw.
		mLocationListener = null;
	}

	// Notifications

	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public Intent getMainLauncherIntent() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// Falls back to a bare ACTION_MAIN intent for this package; NEW_TASK is needed because the
		// intent is started from a service, not an activity.
		if (intent == null)
			intent = new Intent(Intent.ACTION_MAIN).setPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public Notification constructNotification(int icon, int oldIcon, String title, String text, String ticker,
			String subText, String info, boolean autoCancel, boolean ongoing, long progress, long max, PendingIntent contentIntent) {
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationManager manager = getNotificationManager();
			// The channel is created only once, at low importance, on Android O and later, where a
			// notification needs a channel.
			if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null)
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getToastTitle(), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? icon : oldIcon)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(ticker)
				.setSubText(subText)
				.setContentInfo(info)
				.setAutoCancel(autoCancel)
				.setOngoing(ongoing)
				.setContentIntent(contentIntent);
		// Progress is shown in KiB: a max of 5242880 bytes with 1048576 done gives a bar of 5120
		// with 1024 filled; a max of 0 shows no bar.
		if (max > 0)
			builder.setProgress((int) (max / 1024), (int) (progress / 1024), false);
		return builder.build();
	}

	@Override
	public void displayForegroundNotification() {
		final String status = ApplicationContext.currentDriverStatusText;
		// Newer Android versions require a PendingIntent to state whether it is mutable;
		// UPDATE_CURRENT refreshes the extras of an existing one.
		final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getMainLauncherIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		final Notification notification = constructNotification(R.drawable.statusbar, R.drawable.statusbar_old, getToastTitle(),
				TextUtils.isEmpty(status) ? ApplicationContext.notificationText : status, null, null, null, false, true, 0, 0, contentIntent);
		try {
			// If the service cannot go foreground, the same notification is posted under the same
			// id as a plain notification.
			startForeground(NOTIFICATION_ID, notification);
		} catch (Throwable t) {
			final NotificationManager manager = getNotificationManager();
			if (manager != null)
				manager.notify(NOTIFICATION_ID, notification);
		}
	}

	public void showToastIfPossible(String message, boolean longDuration) {
		XToast.show(this, message, longDuration);
	}

	// Offline maps

	@Override
	public void registerMapsFilesHandler(IDriverMapsFilesHandler mapsFilesHandler) {
		mMapsFilesHandler = mapsFilesHandler;
		// A new handler is sent the current list at once.
		sendMapsFilesStatus();
	}

	@Override
	public void unregisterMapsFilesHandler(IDriverMapsFilesHandler mapsFilesHandler) {
		// An unregister from an older handler does not clear a newer one that replaced it.
		if (mMapsFilesHandler == mapsFilesHandler)
			mMapsFilesHandler = null;
	}

	public IDriverMapsFilesHandler getMapsFilesHandler() {
		return mMapsFilesHandler;
	}

	@Override
	public List<MapsFilesResponse> getMapsFiles() {
		if (mMapsFiles == null) {
			List<MapsFilesResponse> files = null;
			try {
				files = SQLiteDataBaseHelper.getInstance(this).getAllMapsFiles();
			} catch (Throwable t) {
				GoogleAnalyticsWrapper.trackException(t);
			}
			// A failed load is cached as an empty list, so later calls do not query the database
			// again.
			mMapsFiles = files == null ? new ArrayList<MapsFilesResponse>(0) : files;
		}
		return mMapsFiles;
	}

	private MapsFilesResponse findMapsFile(String id) {
		for (MapsFilesResponse item : getMapsFiles())
			if (item != null && item.ID != null && item.ID.equals(id))
				return item;
		return null;
	}

	public MapDownloader getDownloader() {
		return mDownloader;
	}

	public void setDownloader(MapDownloader downloader) {
		mDownloader = downloader;
	}

	public String getFileLockPackageNameStr() {
		return "." + getPackageName();
	}

	public void sendMapsFilesStatus() {
		final IDriverMapsFilesHandler handler = mMapsFilesHandler;
		if (handler != null)
			handler.onStatus(getMapsFiles());
	}

	public void saveMapsFiles() {
		SQLiteDataBaseHelper.getInstance(this).addOrChangeMapsFiles(getMapsFiles());
	}

	private void startNextDownload(MapsFilesResponse item) {
		// One download at a time: a new MapDownloader starts on its own thread only when none is
		// running and the item is neither paused nor complete (progress below Size).
		if (mDownloader == null && item != null && !item.paused && item.progress < item.Size) {
			mDownloader = new MapDownloader(this, new File(item.Directory), item);
			new Thread(mDownloader).start();
		}
	}

	@Override
	public void download(MapsFilesResponse mapsFilesResponse) {
		// A file already in the list is reused and only takes the new Directory; an unknown file
		// is added. Either way it is unpaused, saved, reported and started.
		MapsFilesResponse item = findMapsFile(mapsFilesResponse.ID);
		if (item == null) {
			item = mapsFilesResponse;
			getMapsFiles().add(item);
		}
		item.Directory = mapsFilesResponse.Directory;
		item.paused = false;
		saveMapsFiles();
		sendMapsFilesStatus();
		startNextDownload(item);
	}

	@Override
	public void pauseDownload(String name) {
		final MapsFilesResponse item = findMapsFile(name);
		if (item != null) {
			item.paused = true;
			final MapDownloader downloader = mDownloader;
			// Only the running downloader of this same item is stopped and released; for any other
			// item the paused flag is all that changes.
			if (downloader != null && downloader.getItem() == item) {
				downloader.pause();
				mDownloader = null;
			}
			saveMapsFiles();
			sendMapsFilesStatus();
		}
	}

	@Override
	public void resumeDownload(String name) {
		final MapsFilesResponse item = findMapsFile(name);
		if (item != null) {
			item.paused = false;
			saveMapsFiles();
			sendMapsFilesStatus();
			startNextDownload(item);
		}
	}

	@Override
	public void deleteDownload(String name) {
		final MapsFilesResponse item = findMapsFile(name);
		if (item != null) {
			// The download is paused first so the running downloader stops before its file is
			// deleted from Directory under getRealFileName.
			pauseDownload(name);
			getMapsFiles().remove(item);
			if (item.Directory != null)
				new File(item.Directory, item.getRealFileName()).delete();
			SQLiteDataBaseHelper.getInstance(this).deleteMapsFile(item);
			sendMapsFilesStatus();
		}
	}

	@Override
	public void updateDownload(String name, String newName, long newSize) {
		final MapsFilesResponse item = findMapsFile(name);
		if (item != null) {
			// Only the record is renamed and resized; no file on disk is touched.
			item.Name = newName;
			item.Size = newSize;
			saveMapsFiles();
			sendMapsFilesStatus();
		}
	}

	public void pauseAllDownloads() {
		for (MapsFilesResponse item : getMapsFiles())
			item.paused = true;
		// The running download is stopped as well, so nothing starts again until resumeDownload or
		// download is called for a file.
		if (mDownloader != null) {
			mDownloader.pause();
			mDownloader = null;
		}
		saveMapsFiles();
		sendMapsFilesStatus();
	}
}
