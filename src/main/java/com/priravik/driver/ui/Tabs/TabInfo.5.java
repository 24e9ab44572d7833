package com.priravik.driver.ui.Tabs;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.AbsLocationListener;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverMessageHandler;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IDriverUpdateHandler;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.data.ToastDriverHelper;
import com.priravik.driver.ui.interfaces.IActivity;
import com.priravik.driver.ui.interfaces.IMainActivity;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.DeviceInfo;
import com.priravik.driver.util.GoogleAnalyticsWrapper;
import com.priravik.driver.util.NormalTimerTask;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XTimer;
import com.priravik.driver.util.maps.LocationMarker;
import com.priravik.driver.util.maps.LocationOverlay;
import com.priravik.driver.util.maps.PanicMarker;
import com.priravik.driver.util.maps.PathOverlay;
import com.priravik.driver.widgets.PriravikActionBar;
import java.lang.ref.WeakReference;
import java.util.TimerTask;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.util.OnTwoFingerDoubleTapListener;

public class TabInfo<T extends Activity & IMainActivity> extends Tab<T, ViewGroup> implements IDriverUpdateHandler {

	private ViewGroup mMapContainer;
	private View mActionContainer;
	private View mAction20Container;
	private View mOperationContainer;
	private TextView mOperationText;
	private Button mOperationOK;
	private Button mOperationCancel;
	private View mOperationContainer2;
	private boolean moreTabInfoButtons;
	private TextView mPreparingMap;
	private PathOverlay mRouteOverlay;
	private PathOverlay mRouteToOverlay;
	private LocationMarker mLocationMarker;
	private LocationOverlay mPointOverlay;
	private PanicMarker mPanicMarker;
	private MapView mMapView;
	private String lastRouteOrderId;
	private String lastRouteOrderVersion;
	private boolean queryingOperation;
	private TimerTask mPreAlarmTimerTask;
	private WeakReference<DriverHelper> panicHelper;
	private LocationListener mAddAddressLocationListener;
	private boolean mListeningForAddAddressLocation;
	private LocationListener mStartShiftLocationListener;
	private boolean mListeningForStartShiftLocation;
	private TimerTask mLocationTask;

	private TimerBarTask mTimerBarTask;

	private void scheduleTimerBarTask(long currentMS, long startMS, long endMS, int iconResource, int millsResource, boolean isInsider, TimerType type) {
		long now = SystemClock.elapsedRealtime();
		// Maps the server clock onto elapsedRealtime so later ticks can recompute server time
		// without a new server value. For example, with now=100000, currentMS=50000 and
		// startMS=20000 this gives startElapsedMS=70000. At now=105000 the task then reads
		// 105000-70000+20000=55000.
		long startElapsedMS = (now - (currentMS - startMS));
		scheduleTimerBarTask(now, new TimerBarTask(startElapsedMS, startMS, endMS, iconResource, millsResource, isInsider, type));
	}

	private void scheduleTimerBarTask(TimerBarTask timerBarTask) {
		scheduleTimerBarTask(SystemClock.elapsedRealtime(), timerBarTask);
	}

	private void scheduleTimerBarTask(long now, TimerBarTask timerBarTask) {
		// isInsider is true once the recomputed server time has passed endMS. It picks which side
		// of the 5-second grid the next tick falls on.
		long currentMS = (now - timerBarTask.startElapsedMS) + timerBarTask.startMS;
		boolean isInsider = currentMS>timerBarTask.endMS;
		// ticks run every 5 seconds, aligned to the end time
		long delay = Math.abs(timerBarTask.endMS-currentMS) % 5000;
		if (mTimerBarTask!=null) {
			// The running task is kept only if equals accepts the new one with the same first-tick
			// offset. Otherwise it is cancelled and purged from XTimer before being replaced, so
			// two bars never tick at once.
			if (!mTimerBarTask.equals(timerBarTask, isInsider?delay:(5000-delay))) {
				try {
					mTimerBarTask.cancel();
					XTimer.purge();
				} catch (Throwable t) {
					GoogleAnalyticsWrapper.trackException(t);
				}
				mTimerBarTask = null;
			}
		}
		if (mTimerBarTask==null) {
			mTimerBarTask = timerBarTask;
			// Draws the bar right away rather than waiting up to 5 seconds for the first scheduled
			// tick.
			timerBarTask.run(true);
			long delta = isInsider?(5000-delay):delay;
			XTimer.scheduleAtFixedRate(timerBarTask, delta, 5000);
		}
	}

	private void setInfoActionBar() {
		PriravikActionBar actionBar = ((IMainActivity) mContext).getRealActionBar();
		if (actionBar!=null && actionBar.getTag()!="info") {
			actionBar.setTag("info");
			actionBar.setProgressVisibility(false);
			renderActionBarStatus();

			actionBar.removeAllActions();
			actionBar.clearHomeAction();

			((IMainActivity) mContext).tryToAddSwitchThemeAction();
			((IMainActivity) mContext).tryToAddMenuButton(true);
		}
	}

	/**
	 * With no container, the old map is dropped and nothing is attached. Overlays are cleared
	 * before the view is removed in both paths.
	 */
	private void setNewMapView(MapView view, int zoomLevel, double centerLatitude, double centerLongitude) {
		if (mMapContainer==null) {
			if (mMapView!=null) {
				mMapView.getOverlays().clear();
				mMapView = null;	
			}
			return;
		}
		if (mMapView!=null) {
			mMapView.getOverlays().clear();
			try {
				mMapContainer.removeView(mMapView);
			} catch (Throwable t) {
				GoogleAnalyticsWrapper.trackException(t);
			}
		}
		mMapView = view;
		// Route state and all overlay references belong to the old view. Resetting them makes the
		// next render rebuild everything on the new map.
		lastRouteOrderId = null;
		lastRouteOrderVersion = null;
		mRouteOverlay = null;
		mRouteToOverlay = null;
		mLocationMarker = null;
		mPointOverlay = null;
		mPanicMarker = null;

		if (mMapView==null) {
			if (mPreparingMap!=null)
				mPreparingMap.setVisibility(View.VISIBLE);
		} else {

			if (mPreparingMap!=null)
				mPreparingMap.setVisibility(View.GONE);

			mMapView.setOnTouchListener(new MapViewTouch());

			view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// Index 0 places the map under every other child of the container.
			mMapContainer.addView(view, 0);

			view.setMultiTouchControls(true);
			view.setOnTwoFingerDoubleTapListener(new OnTwoFingerDoubleTapListener() {

				@Override
				public void onTwoFingerDoubleTap() {
					((IMainActivity) mContext).toggleInterface();
				}
			});

			view.setBuiltInZoomControls(false);

			IMapController controller = view.getController();
			controller.setZoom(zoomLevel);

			controller.setCenter(new GeoPoint(centerLatitude, centerLongitude));
		}
	}

	private void setOperationViews(int message, boolean isVisible, boolean isProgress, View.OnClickListener onOKClickListener, View.OnClickListener onCancelClickListener) {
		setOperationViews(message, 0, isVisible, isProgress, onOKClickListener, onCancelClickListener);
	}

	private void setOperationViews(int message, int okMessage, boolean isVisible, boolean isProgress, View.OnClickListener onOKClickListener, View.OnClickListener onCancelClickListener) {
		// A non-progress call does not hide the indicator directly. It defers to
		// updateProgressVisibility.
		queryingOperation = isProgress;
		if (isProgress)
			setProgressVisibility(true);
		else
			updateProgressVisibility();
		if (isVisible) {
			if (mAction20Container!=null)
				updateVisibility(mAction20Container, View.GONE);
			if (mActionContainer!=null)
				updateVisibility(mActionContainer, View.GONE);
			if (mOperationContainer!=null)
				updateVisibility(mOperationContainer, View.VISIBLE);
			if (mOperationText!=null) {
				// A zero message id blanks the text and hides the second container.
				if (message==0) {
					mOperationText.setText("");
					if (mOperationContainer2!=null)
						updateVisibility(mOperationContainer2, View.GONE);
				} else {
					mOperationText.setText(message);
					if (mOperationContainer2!=null)
						updateVisibility(mOperationContainer2, View.VISIBLE);
				}
			}
			if (mOperationOK!=null) {
				if (onOKClickListener==null)
					updateVisibility(mOperationOK, View.GONE);
				else {
					// An okMessage of 0 falls back to DoneCaps. A null listener hides that button
					// instead.
					mOperationOK.setText(okMessage==0?R.string.DoneCaps:okMessage);
					updateVisibility(mOperationOK, View.VISIBLE);
					mOperationOK.setOnClickListener(onOKClickListener);
				}
			}
			if (mOperationCancel!=null) {
				if (onCancelClickListener==null)
					updateVisibility(mOperationCancel, View.GONE);
				else {
					updateVisibility(mOperationCancel, View.VISIBLE);
					mOperationCancel.setOnClickListener(onCancelClickListener);
				}
			}
		} else {
			// Hiding the operation views restores the action containers. The extra container is
			// shown only when moreTabInfoButtons is set.
			if (moreTabInfoButtons) {
				if (mAction20Container!=null) {
					updateVisibility(mAction20Container, View.VISIBLE);
				}
			}
			if (mActionContainer!=null) {
				updateVisibility(mActionContainer, View.VISIBLE);
			}
			if (mOperationContainer!=null)
				updateVisibility(mOperationContainer, View.GONE);
		}
	}

	private void setProgressVisibility(boolean visible) {
		super.setProgressVisibility(visible, "info");
	}

	/**
	 * Returns false only for a route-only edit with no visible map and no GPS receiver. Otherwise
	 * it returns true even if showing the dialog fails.
	 */
	private boolean showEditOrder(boolean routeOnly) {
		int[] editItems;
		if (routeOnly) {
			if (mMapView!=null && mMapView.getVisibility()==View.VISIBLE) {
				editItems = new int[]{R.string.EditRoute, R.string.AddCurrentAddress, R.string.AddPointOnMap};
			} else {
				if (!DeviceInfo.hasGpsReceiver(mContext))
					return false;
				editItems = new int[]{R.string.EditRoute, R.string.AddCurrentAddress};
			}
		} else if (mMapView!=null && mMapView.getVisibility()==View.VISIBLE) {
			editItems = new int[]{R.string.AddPrices, R.string.Route, R.string.AddCurrentAddress, R.string.AddPointOnMap};
		} else if (DeviceInfo.hasGpsReceiver(mContext)) {
			editItems = new int[]{R.string.AddPrices, R.string.Route, R.string.AddCurrentAddress};
		} else {
			editItems = new int[]{R.string.AddPrices, R.string.Route};
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(((IMainActivity) mContext).getDialogThemeContext());
			if (routeOnly)
				builder.setTitle(R.string.RouteCln);
			else
				builder.setTitle(R.string.EditOrderCln);
			// The same id array goes to ChangeOrderClick, so a clicked position maps back to its
			// string id.
			builder.setItems(getStrings(editItems), new ChangeOrderClick(editItems));
			builder.setOnCancelListener(new Tab.ContinueShowingDialogsCancel());
			builder.setCancelable(true);
			AlertDialog dialog = builder.show();
			setDialog(dialog);
			XDialog.setTypeface(mContext, dialog);
			XDialog.setFadeScrollBars(dialog, false);
			XDialog.setHWAccel(dialog);
		} catch (WindowManager.BadTokenException t) {
			GoogleAnalyticsWrapper.trackException(t);
		} catch (Throwable t) {
			GoogleAnalyticsWrapper.trackException(t);
			continueShowingDialogs();
		}
		return true;
	}

	private enum TimerType
	{
		DRIVER,
		CLIENT
	}

	private void startPreAlarmTimer() {
		DriverHelper<Void> helper = new DriverHelper<Void>(this, Void.class);
		helper.PrePanic();
		mPreAlarmTimerTask = new PreAlarmTimerTask();
		mPreAlarmTimerTask.run();
		// Runs once immediately, then every 100 ms.
		XTimer.schedule(mPreAlarmTimerTask, 100, 100);
	}

	private void stopHidePreAlarmTimer() {
		if (mPreAlarmTimerText!=null)
			updateVisibility(mPreAlarmTimerText, View.GONE);
		if (mPreAlarmTimerBar!=null)
			updateVisibility(mPreAlarmTimerBar, View.GONE);
		stopPrePanicTimer();
	}

	private class AddAddressLocationListener extends AbsLocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location==null || !isValid(location))
				return;
			// A listener that was replaced or cancelled may still deliver a fix. The identity
			// check ignores it, and this listener acts on the first valid fix only before
			// unregistering itself.
			if (mAddAddressLocationListener == this) {
				mListeningForAddAddressLocation = false;
				if(mLocationManager != null) {
					stopListeningForLocation(mLocationManager, this);
				}
				mAddAddressLocationListener = null;
				mIsPointInTheMap = false;

				// The tag is incremented on every query and passed along with it.
				queryAddresses(++mGettingAddressesTag, location);

			}
		}
	}

	private class StartShiftLocationListener extends AbsLocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location==null || !isValid(location))
				return;
			// Same one-shot rule as the add-address listener. Only the registered listener starts
			// the shift, and only once.
			if (mStartShiftLocationListener == this) {
				mListeningForStartShiftLocation = false;
				if(mLocationManager != null) {
					stopListeningForLocation(mLocationManager, this);
				}
				mStartShiftLocationListener = null;

				hideOperationViews();
				if (mAction1!=null)
					mAction1.setEnabled(false);
				queryingStartHere = true;
				setProgressVisibility(true);
				new StartHereHelper().StartHere(location);

			}
		}
	}

	private class CancelListeningForAddAddressLocation implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			cancelListeningForAddAddressLocation();
		}

	}

	private void startListeningForAddAddressLocation(LocationManager locationManager) {
		try {
			stopListeningForAddAddressLocation(locationManager);
			// A minimum time and distance of 0 request every GPS update. The first valid one ends
			// listening.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mAddAddressLocationListener = new AddAddressLocationListener());
			mListeningForAddAddressLocation = true;
			setOperationViews(R.string.gettingLocation, true, true, null, new CancelListeningForAddAddressLocation());
		} catch (Throwable t) {
			GoogleAnalyticsWrapper.trackException(t);
			XToast.show(mContext, R.string.GPSWarningMsg, false);
			mListeningForAddAddressLocation = false;
		}
	}

	private class CancelListeningForStartShiftLocation implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			cancelListeningForStartShiftLocation();
		}

	}

	private void startListeningForStartShiftLocation(LocationManager locationManager) {
		try {
			stopListeningForAddAddressLocation(locationManager);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mStartShiftLocationListener = new StartShiftLocationListener());
			mListeningForStartShiftLocation = true;
			setOperationViews(R.string.gettingLocation, true, true, null, new CancelListeningForStartShiftLocation());
		} catch (Throwable t) {
			GoogleAnalyticsWrapper.trackException(t);
			XToast.show(mContext, R.string.GPSWarningMsg, false);
			mListeningForStartShiftLocation = false;
		}
	}

	private class LocationTask extends NormalTimerTask {

		private LocationTask() {
			super(1000, true);
		}

		@Override
		public void normalRun() {
			XHandler.post( new Runnable() {

				@Override
				public void run() {
					// The timer thread hands off to XHandler. A task that is no longer the current
					// mLocationTask cancels itself there instead of tracking.
					if(mLocationTask == LocationTask.this)
						trackLocation(trackLocation);
					else {
						LocationTask.this.cancel();
						XTimer.purge();
					}
				}
			});
		}
	}

	private void startLocationTimer() {
		stopLocationTimer();
		mLocationTask = new LocationTask();
		// The first run comes after 1 ms, then every 1000 ms at a fixed rate. Any earlier task was
		// stopped just before.
		XTimer.scheduleAtFixedRate(mLocationTask, 1, 1000);
	}

	private void startWait() {
		String orderId = ApplicationContext.currentOrderId;
		// An id of "0" is treated like a missing order.
		if (!TextUtils.isEmpty(orderId) && !"0".equals(orderId)) {
			queryingDriveWait = true;
			setProgressVisibility(true);
			new SimpleToastUpdateHelper() {
				@Override
				protected void TaskCompleted(String value, EventArgs args) {
					queryingDriveWait = false;
					super.TaskCompleted(value, args);
				}
			}.DriveWait(orderId);
		} else {
			XToast.show(mContext, R.string.ThisOrderIsAlreadyCanceled, false);
		}
	}

	private class PanicHelper extends ToastDriverHelper {

		private PanicHelper() {
			super(mContext);
		}

		@Override
		protected void TaskCompleted(String value, EventArgs args) {
			super.TaskCompleted(value, args);
			// The weak reference is cleared only if it still points at this helper, so a newer
			// panic request keeps its own reference.
			if (panicHelper!=null && panicHelper.get()==this)
				panicHelper = null;
			if (args.Success) {
				stopPrePanicTimer();
				hideOperationViews();

				IDriverService service = getDriverService();
				if (service!=null)
				{
					service.extinguishAllEvents();
					service.forceUpdate();
				}

				renderApplicationContextData();
			} else
				setOperationViews(R.string.StartAlarmQst, R.string.RepeatCaps, true, false, new StartPanicClick(), new CancelPanicClick());
		}
	}

	private void startAlarm() {
		PanicHelper helper = new PanicHelper();
		// Held weakly so the cancel button can reach the request only while the helper is still
		// alive.
		panicHelper = new WeakReference<DriverHelper>(helper);
		helper.Panic(1);
		stopHidePreAlarmTimer();
		try {
			setOperationViews(R.string.StartingAlarmElps, true, true, null, new CancelPanicHelperClick());
		} catch (Throwable t) {
			GoogleAnalyticsWrapper.trackException(t);
		}
	}

	private class CancelPanicHelperClick extends CancelPanicClick {
		@Override
		public void onClick(View v) {
			// Cancels the in-flight panic request, if still reachable, before the base cancel
			// handling runs.
			if (panicHelper!=null) {
				DriverHelper helper = panicHelper.get();
				if (helper!=null)
					helper.cancelRequest();
				panicHelper = null;
			}
			super.onClick(v);
		}
	}

	private void showOfflineMapSourceError(int message, final int zoomLevel, final double centerLatitude, final double centerLongitude) {
		DialogInfo info = new DialogInfo();

		String name;
		// Night names fall back in this order: night name, night source, day name, then day
		// source. An empty result leaves the dialog title unset.
		boolean isNight = Preferences.theme==com.priravik.driver3.R.style.ActionBarIcon;
		if (isNight) {
			if (TextUtils.isEmpty(Preferences.offlineMapsSourceNameNight)) {
				if (TextUtils.isEmpty(Preferences.offlineMapsSourceNight)) {
					if (TextUtils.isEmpty(Preferences.offlineMapsSourceName))
						name = Preferences.offlineMapsSource;
					else
						name = Preferences.offlineMapsSourceName;
				}
				else
					name = Preferences.offlineMapsSourceNight;
			} else
				name = Preferences.offlineMapsSourceNameNight;
		} else {
			if (TextUtils.isEmpty(Preferences.offlineMapsSourceName))
				name = Preferences.offlineMapsSource;
			else
				name = Preferences.offlineMapsSourceName;
		}

		if (!TextUtils.isEmpty(name))
			info.title = name;
		Resources res = getResources();
		info.message = res.getString(message);
		info.okButton = res.getString(R.string.HideCaps);
		info.neutralButton = res.getString(R.string.RepeatCaps);
		info.cancelButton = res.getString(R.string.OnlineMapSourceCaps);
		info.okListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Hide turns the map off and restarts the activity. The third button clears the
				// online source before rebuilding the map.
				Preferences.setMapViewVisibile(mContext, false);
				((IActivity)mContext).restart();
			}
		};
		info.neutralListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				recreateMapView(zoomLevel, centerLatitude, centerLongitude);
			}
		};
		info.cancelListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Preferences.setOnlineMapsSource(mContext, null);
				recreateMapView(zoomLevel, centerLatitude, centerLongitude);
			}
		};
		((IDriverMessageHandler)mContext).onDriverMessage(info);
	}

	private boolean startMoneyTransferCliActivity() {
		String orderId = ApplicationContext.currentOrderId,
				orderText = ApplicationContext.currentOrderText;
		// Both the order id and the order text are required. Otherwise, or if the activity
		// refuses, the result is false.
		if(!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(orderText) ) {
			if(((IMainActivity) mContext).startMoneyTransferCliActivity(orderId, orderText))
				return true;
		}
		return false;
	}

	private void startTask(long delay) {
		//Start OnShiftTimerTask
		long updPeriod = ApplicationContext.getUpdPeriodMS();
		// The first run comes after the given delay, then repeats at the update period from
		// ApplicationContext.
		XTimer.schedule(mWorkerTask = new OnShiftTimerTask(), delay, updPeriod);
	}

	private void startTrackingLocation() {
		// INVISIBLE rather than GONE keeps the button's layout space.
		if(mTrackLocation != null)
			mTrackLocation.setVisibility(View.INVISIBLE);
		trackLocation(true);
		XToast.show(mContext, R.string.StartedTrackingLocation, false);
		trackLocation = true;
	}

	private void stopListeningForAddAddressLocation(LocationManager locationManager) {
		if(mAddAddressLocationListener != null) {
			stopListeningForLocation(locationManager, mAddAddressLocationListener);
			mAddAddressLocationListener = null;
		}
	}

}
