package com.priravik.driver.ui.Tabs;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.AbsLocationListener;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverMessageHandler;
import com.priravik.driver.app.IDriverUpdateHandler;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.app.StorageHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.driver.ui.interfaces.IActivity;
import com.priravik.driver.ui.interfaces.IMainActivity;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.DeviceInfo;
import com.priravik.driver.util.GoogleAnalyticsWrapper;
import com.priravik.driver.util.XArray;
import com.priravik.driver.util.XMath;
import com.priravik.driver.util.XTimer;
import com.priravik.driver.util.maps.PathOverlay;
import com.priravik.driver.util.maps.RotateGestureDetector;
import com.priravik.driver.util.maps.tilesources.TileSource;
import com.priravik.driver.widgets.PriravikActionBar;
import java.util.List;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Map tab of the main screen; it redraws from ApplicationContext each time update data arrives.
 */
public class TabInfo<T extends Activity & IMainActivity> extends Tab<T, ViewGroup> implements IDriverUpdateHandler
{

	/**
	 * City center last applied to the map; the map is re-centered on the city only when
	 * ApplicationContext reports a different one.
	 */
	private double lastCityLat;
	private double lastCityLon;
	/**
	 * Order id and version whose route is drawn; a new version redraws the route, and a new id
	 * forgets the old version.
	 */
	private String lastRouteOrderId;
	private String lastRouteOrderVersion;
	private TextView mComment;
	private View mCommentRow;
	private View mContainerTop;
	private TextView mCopyRight;
	/**
	 * Address lookup result kept while the tab is paused, shown and cleared on the next resume.
	 */
	private Pair<KeyValueResponse[], Location> mGettingAddressesResult;
	private boolean mListeningForAddAddressLocation;
	private boolean mListeningForStartShiftLocation;
	private ViewGroup mMapContainer;
	private View mMapControls;
	private RotateGestureDetector mMapRotateDetector;
	private MapView mMapView;
	private View mMarker2;
	private TextView mOrder;
	private TextView mPreparingMap;
	private ProgressBar mTimerBar;
	private TabInfo<T>.TimerBarTask mTimerBarTask;
	private TextView mTimerText;
	private View mTrackLocation;
	private boolean paused;
	private int zoomLevel;
	/**
	 * Reused on every update instead of allocated; the rectangle holds latitude in left/right and
	 * longitude in top/bottom, in microdegrees.
	 */
	private final Rect zoomAndMoveToRouteRect = new Rect();
	private final Location zoomAndMoveToRouteLocation = new Location("gps");
	private String lastDriverStatus = "";
	private boolean isHideInfosAndButtons = false;
	private boolean trackLocation = true;
	private boolean zoomOnLocation = true;
	private View mContainerBottom;
	private Button mAction3;
	private View mAction20Container;
	private Button mAction20;
	private Button mAction22;
	private View mActionContainer;
	private Button mAction1;
	private Button mAction2;
	private View mOperationContainer;
	private View mOperationContainer2;
	private TextView mOperationText;
	private Button mOperationOK;
	private Button mOperationCancel;
	private TextView mPreAlarmTimerText;
	private ProgressBar mPreAlarmTimerBar;
	private View vNoGPS;
	private View vGPSError;
	private Integer colorPrimary;
	private Integer colorSubtle;
	private Drawable mMarker;
	private Drawable mTariffMarker;
	private Drawable mSelectedMarker;
	private LocationManager mLocationManager;
	private ColorStateList textColorPrimary;
	private ColorStateList textColorSubtle;

	private class StartPanicClick implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			startAlarm();
		}
	}

	private class OperatorQueryDlgClick implements DialogInterface.OnClickListener
	{
		private final int[] items;

		private OperatorQueryDlgClick(int[] items)
		{
			this.items = items;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				// which indexes the items in the order they were shown.
				int id = items[which];
				if (id == R.string.Callme)
					callme();
				else if (id == R.string.Message)
					((IDriverMessageHandler) mContext).tryToShowChat(ApplicationContext.currentOrderId);
			}
			catch (Throwable ignore)
			{
				// Any failure is reported and the driver is asked to retry; the dialog queue is
				// not resumed here.
				GoogleAnalyticsWrapper.trackException(ignore);
				XToast.show(mContext, R.string.ErrorTryAgain, false);
			}
		}
	}

	private class OperatorQueryCancel implements DialogInterface.OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			continueShowingDialogs();
		}
	}

	private class CancelGettingAddresses implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			cancelGettingAddresses();
		}
	}

	private class CancelPanicClick implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// The pre-alarm timer is stopped before the views are hidden and redrawn from current
			// data.
			stopHidePreAlarmTimer();
			hideOperationViews();
			renderApplicationContextData();
		}
	}

	private class MapRotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener
	{
		@Override
		public boolean onRotate(RotateGestureDetector detector)
		{
			if (mMapView == null)
				return false;
			// Subtracting the gesture delta makes the map follow the fingers; the location marker
			// gets the same delta so it stays aligned.
			mMapView.setMapOrientation(mMapView.getMapOrientation() - detector.getRotationDegreesDelta());
			if (mLocationMarker != null)
				mLocationMarker.invalidate(detector.getRotationDegreesDelta());
			return true;
		}
	}

	@Override
	protected void indicate(boolean error, boolean serverFault)
	{
		// The first argument to the base indicator is always false.
		super.indicate(false, error, serverFault);
		boolean bNoGPS;
		boolean bGPSError;

		// GPS banners appear only on devices with a receiver and when requireGPS is at least 1: no
		// fix shows "no GPS", and a fix that fails validation shows "GPS error".
		if (DeviceInfo.hasGpsReceiver(mContext) && ApplicationContext.requireGPS >= 1)
		{
			if (DriverApplication.lastLocation == null)
			{
				bNoGPS = true;
				bGPSError = false;
			}
			else
			{
				bNoGPS = false;
				bGPSError = !AbsLocationListener.isValid(DriverApplication.lastLocation);
			}
		}
		else
		{
			bNoGPS = false;
			bGPSError = false;
		}
		BaseActivity.indicate(mContext, false, vNoGPS, bNoGPS, R.string.NoGPSText);
		BaseActivity.indicate(mContext, false, vGPSError, bGPSError, R.string.GPSErrorText);
	}

	public boolean onBackPressed()
	{
		boolean isHandled = true;
		// Back is consumed only to restore hidden infos and buttons; otherwise false lets the
		// activity handle it.
		if (isHideInfosAndButtons)
			hideInfosAndButtons(!isHideInfosAndButtons);
		else
			isHandled = false;
		return isHandled;
	}

	@Override
	public void onConfigurationChaged(Configuration newConfig)
	{
		final Resources resources = getResources();

		// Hidden state is reset before the buttons are rebuilt for the new configuration.
		hideInfosAndButtons(false);
		updateMoreTabInfoButtons(resources);
		updateWideScreen();
		renderApplicationContextData();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Timers are stopped before the views they update are released.
		stopPrePanicTimer();
		stopTimerBarTimer();
		stopLocationTimer();

		mMapContainer = null;
		mMapView = null;
		mContainerTop = null;
		mCommentRow = null;
		mComment = null;
		mOrder = null;
		mMarker2 = null;
		mTimerText = null;
		mTimerBar = null;
		mContainerBottom = null;
		mCopyRight = null;
		mAction3 = null;
		mOperationContainer = null;
		mOperationContainer2 = null;
		mOperationText = null;
		mOperationOK = null;
		mOperationCancel = null;
		mActionContainer = null;
		mAction20Container = null;
		mAction20 = null;
		mAction22 = null;
		mAction1 = null;
		mAction2 = null;
		mPreparingMap = null;
		mPreAlarmTimerText = null;
		mPreAlarmTimerBar = null;
		mMapControls = null;
		mTrackLocation = null;
		textColorPrimary = textColorSubtle = null;
		colorSubtle = colorPrimary = null;
		mMarker = mTariffMarker = mSelectedMarker = null;

		cancelListeningForAddAddressLocation();
		cancelGettingAddresses();
		mLocationManager = null;
	}

	@Override
	public void onDriverStatus()
	{}

	@Override
	public void onPause()
	{
		super.onPause();
		if (!paused)
		{
			paused = true;
		}
		// The add-address location listener is stopped, but its flag is kept so onResume can
		// restart it.
		stopLocationTimer();
		stopTask();
		if (mTimerBarTask != null)
		{
			// Purging drops the cancelled task from the timer queue.
			mTimerBarTask.cancel();
			XTimer.purge();
		}
		if (mLocationManager != null)
		{
			stopListeningForAddAddressLocation(mLocationManager);
		}
	}

	@Override
	public void onResume(boolean wasSelected)
	{
		super.onResume(wasSelected);

		if (paused)
		{
			paused = false;
			if (mView != null)
			{
				if (mTimerBarTask != null)
				{
					// The cancelled task is not rescheduled; a clone is scheduled instead, and
					// only when returning from a pause with a view.
					TabInfo<T>.TimerBarTask newTask = mTimerBarTask.clone();
					mTimerBarTask = null;
					scheduleTimerBarTask(newTask);
				}
			}
		}

		setInfoActionBar();

		startLocationTimer();

		if (mListeningForAddAddressLocation)
		{
			// Without a location manager the pending listening cannot resume, so it is cancelled.
			if (mLocationManager == null)
				cancelListeningForAddAddressLocation();
			else
				startListeningForAddAddressLocation(mLocationManager);
		}
		else if (mListeningForStartShiftLocation)
		{
			if (mLocationManager == null)
				cancelListeningForStartShiftLocation();
			else
				startListeningForStartShiftLocation(mLocationManager);
		}

		// Shows an address result that arrived while paused, once.
		if (mGettingAddressesResult != null)
		{
			displayGetAddressesToAddResult(mGettingAddressesResult.first, mGettingAddressesResult.second);
			mGettingAddressesResult = null;
		}

		updateProgressVisibility();

		if (!TextUtils.isEmpty(ApplicationContext.currentAlarmID))
			renderApplicationContextData();
		updateTask(100L);
	}

	public void onSaveInstanceState(Bundle outState)
	{
		// Map keys are written only when a map view exists.
		if (mMapView != null)
		{
			outState.putBoolean("map", mMapView.getVisibility() == View.VISIBLE);
			outState.putInt("map_zoom", mMapView.getZoomLevel());
			IGeoPoint center = mMapView.getMapCenter();
			outState.putDouble("map_center_lat", center.getLatitude());
			outState.putDouble("map_center_lon", center.getLongitude());
		}
		outState.putBoolean("track_location", trackLocation);
		outState.putDouble("last_city_lat", lastCityLat);
		outState.putDouble("last_city_lon", lastCityLon);
		outState.putBoolean("zoom_on_location", zoomOnLocation);
	}

	public void onUpdPeriodChange()
	{
		stopTask();
		// Restarts the update task with a one-second delay so the new period takes effect.
		updateTask(1000L);
	}

	@Override
	public void onUpdateDataReceived(final EventArgs args)
	{
		setProgressVisibility(false);

		if (mAction1 != null)
			mAction1.setEnabled(true);

		final String status = ApplicationContext.currentDriverStatus;

		boolean noSignal = false;
		// On NeedReauth, neither the menu refresh nor the no-signal banner happens.
		if (!args.NeedReauth)
		{
			if (args.Success)
			{
				// A null status refreshes the menu on every successful update.
				if (status == null || !status.equals(lastDriverStatus))
				{
					((IMainActivity) mContext).invalidateOrCloseOptionsMenu();
					lastDriverStatus = status;
				}
			}
			else
				noSignal = true;
		}
		indicate(noSignal, args.ServerFault);

		if (ApplicationContext.currentAlarmID != null)
		{
			// With an active alarm, any status other than IN_HOME, PAUSED or EMPTY, including
			// null, calls newAlarm with null.
			if (!"IN_HOME".equals(status) && !"PAUSED".equals(status) && !"EMPTY".equals(status))
				ApplicationContext.newAlarm(getPrefs(), null);
		}

		renderApplicationContextData();

		if (mMapView != null)
		{
			// The city center is used only without a tracked fix, and only when both city
			// coordinates are non-zero.
			if ((DriverApplication.lastLocation == null || !trackLocation) && ApplicationContext.cityLat != 0
					&& ApplicationContext.cityLon != 0)
			{
				if (ApplicationContext.cityLat != lastCityLat || ApplicationContext.cityLon != lastCityLon)
				{
					lastCityLat = ApplicationContext.cityLat;
					lastCityLon = ApplicationContext.cityLon;
					mMapView.getController().setCenter(new GeoPoint(lastCityLat, lastCityLon));
				}
			}
			final String orderId = ApplicationContext.currentOrderId;
			final String orderVersion = ApplicationContext.currentOrderVersion;
			final PathOverlay routeOverlay = getRouteOverlay();
			final PathOverlay routeToOverlay = getRouteToOverlay();
			boolean refresh = false;
			// An id of "0" counts as no order.
			if (!TextUtils.isEmpty(orderId) && !"0".equals(orderId))
			{
				// An order that is not yet accepted turns tracking off and offers the
				// track-location button.
				if (trackLocation && !ApplicationContext.currentOrderAccepted)
				{
					if (mTrackLocation != null)
						mTrackLocation.setVisibility(View.VISIBLE);
					trackLocation = false;
				}
				if (lastRouteOrderId == null || !lastRouteOrderId.equals(orderId))
					lastRouteOrderVersion = null;
				boolean zoomAndMoveToRoute = false;
				// Route bounds are kept in microdegrees
				Location lastLocation = DriverApplication.lastLocation;
				// The bounds start as a single point at the current fix, e.g. latitude 55.75
				// becomes 55750000; with no fix they are all zero.
				if (lastLocation == null)
				{
					zoomAndMoveToRouteRect.set(0, 0, 0, 0);
				}
				else
				{
					int lat = (int) (lastLocation.getLatitude() * 1E6);
					int lng = (int) (lastLocation.getLongitude() * 1E6);
					zoomAndMoveToRouteRect.set(lat, lng, lat, lng);
				}
				if (routeOverlay != null)
				{
					GeoPoint[] route = ApplicationContext.currentOrderRoute;

					// An empty route clears the overlay; a route is redrawn only when the order
					// version changes.
					if (XArray.isNullOrEmpty(route))
					{
						routeOverlay.clearPath();
						refresh = true;
					}
					else if (lastRouteOrderVersion == null || !lastRouteOrderVersion.equals(orderVersion))
					{
						routeOverlay.clearPath();
						routeOverlay.addPoints(route);
						// The view fits the route only when it is not following the driver.
						if (!trackLocation || DriverApplication.lastLocation == null)
						{
							zoomAndMoveToRoute = true;
							XMath.include(zoomAndMoveToRouteRect, route);
						}
						refresh = true;
					}
				}
				if (routeToOverlay != null)
				{
					GeoPoint[] routeTo = ApplicationContext.currentOrderRouteTo;
					final String drvStatus = ApplicationContext.currentDriverStatus;
					// The route to the pickup is shown only in MISSION_START and MISSION_START_A;
					// in any other status it is cleared on every update.
					if (!XArray.isNullOrEmpty(routeTo)
							&& ("MISSION_START".equals(drvStatus) || "MISSION_START_A".equals(drvStatus)))
					{
						if (lastRouteOrderVersion == null || !lastRouteOrderVersion.equals(orderVersion))
						{
							routeToOverlay.clearPath();
							routeToOverlay.addPoints(routeTo);
							if (!trackLocation || DriverApplication.lastLocation == null)
							{
								zoomAndMoveToRoute = true;
								XMath.include(zoomAndMoveToRouteRect, routeTo);
							}
							refresh = true;
						}
					}
					else
					{
						routeToOverlay.clearPath();
						refresh = true;
					}
				}
				if (zoomAndMoveToRoute)
				{
					// Empty bounds have zero width or height, so zooming to a span is skipped and
					// the map centers on the point instead; all-zero bounds mean no position and
					// are ignored.
					if (zoomAndMoveToRouteRect.isEmpty())
					{
						if (zoomAndMoveToRouteRect.left != 0 || zoomAndMoveToRouteRect.top != 0)
						{
							zoomAndMoveToRouteLocation
									.setLatitude((double) zoomAndMoveToRouteRect.left * (double) 1e-6);
							zoomAndMoveToRouteLocation.setLongitude((double) zoomAndMoveToRouteRect.top * (double) 1e-6);
							zoomOnLocation = false;
							trackLocation(zoomAndMoveToRouteLocation);
							refresh = false;
						}
					}
					else
					{
						zoomOnLocation = false;
						IMapController controller = mMapView.getController();
						// The int GeoPoint constructor takes microdegrees, matching the bounds.
						controller.setCenter(new GeoPoint(zoomAndMoveToRouteRect.centerX(), zoomAndMoveToRouteRect
								.centerY()));
						// Span the route with a 10% margin
						controller.zoomToSpan((int) ((zoomAndMoveToRouteRect.right - zoomAndMoveToRouteRect.left) * 1.1F),
								(int) ((zoomAndMoveToRouteRect.bottom - zoomAndMoveToRouteRect.top) * 1.1F));
						refresh = true;
					}
				}
			}
			else
			{
				if (routeOverlay != null)
				{
					routeOverlay.clearPath();
					refresh = true;
				}
				if (routeToOverlay != null)
				{
					routeToOverlay.clearPath();
					refresh = true;
				}
			}
			if (refresh)
				mMapView.invalidate();
			// Saved even when there is no order, so the next update compares against it.
			lastRouteOrderId = orderId;
			lastRouteOrderVersion = orderVersion;
		}

		// The periodic task runs only while the driver is EMPTY or PAUSED.
		if ("EMPTY".equals(status) || "PAUSED".equals(status))
			updateTask(100L);
		else
			stopTask();
	}

	private void operatorQuery()
	{
		hideCurrentDialog();
		// The same array is used for the labels and the click handler, so a clicked index maps
		// back to its string id.
		int[] operItems = { R.string.Message, R.string.Callme };
		AlertDialog.Builder builder = new AlertDialog.Builder(((IMainActivity) mContext).getDialogThemeContext())
				.setTitle(R.string.OperRequestCln)
				.setItems(getStrings(operItems), new OperatorQueryDlgClick(operItems))
				.setOnCancelListener(new OperatorQueryCancel()).setCancelable(true);
		try
		{
			AlertDialog dialog = builder.show();
			XDialog.setTypeface(mContext, dialog);
			XDialog.setFadeScrollBars(dialog, false);
		}
		catch (WindowManager.BadTokenException ignored)
		{
			GoogleAnalyticsWrapper.trackException(ignored);
		}
		catch (Throwable ignore)
		{
			GoogleAnalyticsWrapper.trackException(ignore);
			// Other failures resume the queue so later dialogs are not blocked.
			continueShowingDialogs();
		}
	}

	public void preStartAlarm()
	{
		if (mPreAlarmTimerBar != null)
			updateVisibility(mPreAlarmTimerBar, View.VISIBLE);
		if (mPreAlarmTimerText != null)
			updateVisibility(mPreAlarmTimerText, View.VISIBLE);
		// Stopping first keeps only one pre-panic timer running.
		stopPrePanicTimer();
		startPreAlarmTimer();
		try
		{
			setOperationViews(R.string.StartAlarmQst, R.string.EnableCaps, true, false, new StartPanicClick(),
					new CancelPanicClick());
		}
		catch (Throwable e)
		{}
	}

	private void queryAddresses(int tag, Location location)
	{
		setOperationViews(R.string.gettingAddresses, true, true, null, new CancelGettingAddresses());
		// A stale result is dropped before the new lookup starts, so onResume cannot show it.
		mGettingAddressesResult = null;
		new GetNearAddressHelper(tag, location).GetNearAddresses();
	}

	public void recreateMapView()
	{
		// The city center is recorded so the next update does not re-center on the same city.
		lastCityLat = ApplicationContext.cityLat;
		lastCityLon = ApplicationContext.cityLon;
		recreateMapView(zoomLevel, lastCityLat, lastCityLon);
	}

	private void recreateMapView(int zoomLevel, double centerLat, double centerLon)
	{
		// The night tiles are chosen when the theme equals that style.
		final boolean useNight = Preferences.theme == com.priravik.driver3.R.style.ActionBarIcon;
		mMapRotateDetector = new RotateGestureDetector(mContext, new MapRotateListener());
		MapView mapView;
		if (!Preferences.useOnlineMapsSource && Preferences.offlineMapsSource != null)
		{
			// The offline map view is created by the checker thread
			mapView = null;
			List<StorageHelper.StorageVolume> dirs = StorageHelper.getStorages(false);
			if (dirs != null)
			{
				if (mPreparingMap != null)
					mPreparingMap.setVisibility(View.VISIBLE);
				new Thread(new OfflineMapSourceChecker(dirs,
						useNight ? Preferences.offlineMapsSourceNight : Preferences.offlineMapsSource, zoomLevel,
						centerLat, centerLon)).start();
			}
			else
			{
				// With no storage volumes the offline source cannot be used, so an error is shown
				// and the preparing label is hidden.
				showOfflineMapSourceError(R.string.SDCardError, zoomLevel, centerLat, centerLon);
				if (mPreparingMap != null)
					mPreparingMap.setVisibility(View.GONE);
			}
		}
		else
		{
			mapView = (MapView) mContext.getLayoutInflater().inflate(R.layout.map, (ViewGroup) mView, false);
			mapView.setUseDataConnection(true);
			mapView.setTileSource(DriverApplication.getTileSource(useNight, getResources()));
			if (mPreparingMap != null)
				mPreparingMap.setVisibility(View.GONE);
			int type = TileSource.fromString(Preferences.onlineMapsSource);
			if (mCopyRight != null)
			{
				// Source type 8 shows an OpenStreetMap attribution that opens the site; other
				// sources hide it.
				mCopyRight.setVisibility(type == 8 ? View.VISIBLE : View.GONE);
				mCopyRight.setText(type == 8 ? "\u00a9 OpenStreetMap" : "");
				if (type == 8)
				{
					mCopyRight.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://openstreetmap.com"));
							mContext.startActivity(browserIntent);
						}
					});
				}
			}
			// Warns when maps are visible but no SD card is available; choosing Yes hides the map
			// view and restarts the activity.
			if (Preferences.visibileMapView && !DeviceInfo.isSDCardAvailable())
			{
				DialogInfo info = new DialogInfo();
				Resources r = getResources();
				info.message = r.getString(R.string.MapsSDCardWarning);
				info.okButton = r.getString(R.string.Yes);
				info.cancelButton = r.getString(R.string.No);
				info.okListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Preferences.setMapViewVisibile(mContext, false);
						((IActivity) mContext).restart();
					}
				};
				((IDriverMessageHandler) mContext).onDriverMessage(info);
			}
		}
		setNewMapView(mapView, zoomLevel, centerLat, centerLon);
	}

	private void renderActionBarStatus()
	{
		PriravikActionBar actionBar = ((IMainActivity) mContext).getRealActionBar();
		if (actionBar != null && actionBar.getTag() == "info")
			actionBar.updateTitle(null);
	}

}
