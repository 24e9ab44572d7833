package com.priravik.driver.ui.Tabs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.AbsLocationListener;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverMessageHandler;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IDriverUpdateHandler;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.data.ToastUpdateDriverHelper;
import com.priravik.driver.responses.AlarmResponse;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.OrderActivity;
import com.priravik.driver.ui.interfaces.IMainActivity;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.GoogleAnalyticsWrapper;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XTimer;
import com.priravik.driver.util.maps.LocationMarker;
import com.priravik.driver.util.maps.LocationOverlay;
import com.priravik.driver.util.maps.OrdersOverlay;
import com.priravik.driver.util.maps.PanicMarker;
import com.priravik.driver.util.maps.PathOverlay;
import java.util.TimerTask;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class TabInfo<T extends Activity & IMainActivity> extends Tab<T, ViewGroup> implements IDriverUpdateHandler {

    private Button mAction20;
    private Button mAction22;
    private TextView mTimerText;
    private ProgressBar mTimerBar;
    private boolean trackLocation = true;
    private boolean zoomOnLocation = true;
    private MapView mMapView;
    private boolean isWideScreen;
    private View mTrackLocation;
    private TimerTask mWorkerTask;
    private TimerTask mLocationTask;
    private TimerTask mPreAlarmTimerTask;
    private PanicMarker mPanicMarker;
    private TimerBarTask mTimerBarTask;

    private boolean paused;

    private boolean queryingGetAddPrices;
    private boolean queryingSetAddPrices;
    private boolean queryingGetAlarm;
    private boolean queryingNearOrders;
    private boolean queryingViewOrder;
    private boolean queryingCallme;
    private boolean queryingDrive;
    private boolean queryingInplace;
    private boolean queryingDriverToClient;
    private boolean queryingReauth;
    private boolean queryingCancel;
    private boolean queryingStartHere;
    private boolean queryingOperation;
    private boolean queryingDriveWait;
    private boolean queryingOrderAccept;
    private boolean queryingEmpty;
    private boolean queryingPause;

    private boolean moreTabInfoButtons;

    private LocationListener mStartShiftLocationListener;

    private class StartWaitClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (mAction20 != null)
                mAction20.setEnabled(false);
            startWait();
        }

    }

    private class TrackLocationClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (trackLocation)
                stopTrackingLocation();
            else
                startTrackingLocation();
        }

    }

    private class TrackLocationLongClick implements OnLongClickListener {

        /**
         * Re-arms the one-time zoom and resumes tracking. Returning true consumes the press so the
         * click handler does not also toggle.
         */
        @Override
        public boolean onLongClick(View v) {
            zoomOnLocation = true;
            startTrackingLocation();
            return true;
        }

    }

    private class ZoomIn implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (mMapView != null) {
                if (mMapView.canZoomIn())
                    mMapView.getController().zoomIn();
            }
        }

    }

    private class ZoomOut implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (mMapView != null) {
                if (mMapView.canZoomOut())
                    mMapView.getController().zoomOut();
            }
        }

    }

    private void stopTrackingLocation() {
        // The track button is shown so the user can resume tracking.
        if (mTrackLocation != null)
            mTrackLocation.setVisibility(View.VISIBLE);
        trackLocation = false;
        XToast.show(mContext, R.string.StoppedTrackingLocation, false);
    }

    private void trackLocation(boolean center) {
        trackLocation(center ? DriverApplication.lastLocation : null);
    }

    /**
     * The marker and the centring always use DriverApplication.lastLocation. centerOn only decides
     * whether to centre at all.
     */
    private void trackLocation(Location centerOn) {
        if (mMapView == null)
            return;
        Location l = DriverApplication.lastLocation;

        boolean updated = false;
        LocationMarker locationMarker = getLocationMarker();
        if (l != null && AbsLocationListener.isValid(l)) {
            locationMarker.update(
                    l,
                    LocationOverlay.STATE_MY_LOCATION_VALID,
                    centerOn != null);

            updated = true;
        }
        else {
            locationMarker.update(
                    l,
                    LocationOverlay.STATE_MY_LOCATION_INVALID,
                    centerOn != null);

            updated = true;
        }

        PathOverlay routeOverlay;
        PathOverlay routeToOverlay;
        String driverStatus = ApplicationContext.currentDriverStatus;
        // In MISSION_START states the two overlays swap roles. The route-to overlay is the one
        // trimmed at the driver's position, and the other is cut with null.
        if ("MISSION_START".equals(driverStatus) || "MISSION_START_A".equals(driverStatus)) {
            routeOverlay = getRouteToOverlay();
            routeToOverlay = getRouteOverlay();
        }
        else {
            routeOverlay = getRouteOverlay();
            routeToOverlay = getRouteToOverlay();
        }
        if (routeOverlay != null) {
            if (routeOverlay.cut(l))
                updated = true;
        }
        if (routeToOverlay != null) {
            if (routeToOverlay.cut(null))
                updated = true;
        }

        if (centerOn != null) {
            IMapController controller = mMapView.getController();
            if (zoomOnLocation) {
                zoomOnLocation = false;
                // Zoom is set once per tracking start (zoomOnLocation) and capped at 18 or the
                // map's maximum, whichever is lower. Later the user's own zoom is kept.
                int zoom = Math.min(mMapView.getMaxZoomLevel(), 18);
                if (mMapView.getZoomLevel() != zoom) {
                    controller.setZoom(zoom);
                    // After a zoom or centre change, the explicit invalidate is skipped, unless a
                    // bearing below sets updated again.
                    updated = false;
                }
            }

            if (l != null) {
                GeoPoint geoPoint = new GeoPoint(l);
                IGeoPoint center = mMapView.getMapCenter();
                // Centres are compared in E6 integer degrees, so changes smaller than a
                // microdegree do not move the map.
                if (geoPoint.getLatitudeE6() != center.getLatitudeE6() || geoPoint.getLongitudeE6() != center.getLongitudeE6()) {
                    if (Preferences.compatAnimation)
                        controller.animateTo(geoPoint);
                    else
                        controller.setCenter(geoPoint);
                    updated = false;
                }

                if (l.hasBearing()) {
                    float bearing = l.getBearing();
                    // Rotating by minus the bearing keeps the direction of travel pointing up.
                    mMapView.setMapOrientation(-bearing);

                    updated = true;
                }
            }
        }

        if (updated)
            mMapView.invalidate();
    }

    private class StatusEmptyClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (mAction20 != null)
                mAction20.setEnabled(false);
            if (mAction22 != null)
                mAction22.setEnabled(false);
            queryingEmpty = true;
            setProgressVisibility(true);

            new SimpleToastUpdateHelper() {
                @Override
                protected void TaskCompleted(String result, EventArgs e) {
                    if (mAction20 != null)
                        mAction20.setEnabled(true);
                    if (mAction22 != null)
                        mAction22.setEnabled(true);
                    // The flag is cleared before super.TaskCompleted, because the base handler
                    // recomputes the spinner from these flags.
                    queryingEmpty = false;
                    super.TaskCompleted(result, e);
                }
            }.Empty();
        }

    }

    private class StatusPauseClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (mAction20 != null)
                mAction20.setEnabled(false);
            if (mAction22 != null)
                mAction22.setEnabled(false);
            queryingPause = true;
            setProgressVisibility(true);

            new SimpleToastUpdateHelper() {
                @Override
                protected void TaskCompleted(String result, EventArgs e) {
                    if (mAction20 != null)
                        mAction20.setEnabled(true);
                    if (mAction22 != null)
                        mAction22.setEnabled(true);
                    queryingPause = false;
                    super.TaskCompleted(result, e);
                }
            }.Pause();
        }

    }

    private class TrackAlarmHelper extends DriverHelper<AlarmResponse> {

        private final String id;

        public TrackAlarmHelper(String id) {
            super((IHelperContext) mContext, AlarmResponse.class);

            this.id = id;

            registerHelper(this);
        }

        public void GetPanic() {
            super.GetPanic(id);
        }

        @Override
        protected void TaskCompleted(AlarmResponse result, EventArgs e) {
            if (isDestroyed)
                return;

            unregisterHelper(this);

            queryingGetAlarm = false;
            updateProgressVisibility();
            // A reply for an alarm that has since been replaced or cleared is dropped after the
            // progress state is updated.
            if (id == null || !id.equals(ApplicationContext.currentAlarmID))
                return;
            if (e.Success && result != null) {
                // A successful reply with no text means the alarm is over. It is cleared locally,
                // its marker removed, and the worker re-evaluated, which stops it unless the
                // status still allows it.
                if (result.text == null) {
                    ApplicationContext.newAlarm(getPrefs(), null);
                    PanicMarker m = getPanicMarker();
                    if (m != null && mMapView != null) {
                        m.remove(mMapView);
                        mPanicMarker = null;
                    }
                    hideOperationViews();
                    updateTask(100);
                    XToast.show(mContext, R.string.AlarmIsCanceled, false);
                }
                else {
                    ApplicationContext.currentAlarmLat = result.lat;
                    ApplicationContext.currentAlarmLon = result.lon;
                    ApplicationContext.currentAlarmText = result.text;
                }
                renderApplicationContextData();
            }
            else
                showError(e);
        }
    }

    private class StopTrackAlarmClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            ApplicationContext.newAlarm(getPrefs(), null);
            PanicMarker m = getPanicMarker();
            if (m != null && mMapView != null) {
                m.remove(mMapView);
                mPanicMarker = null;
            }
            hideOperationViews();
            renderApplicationContextData();
        }

    }

    public class ViewOrderClick {

        public void onClick(String orderGUID) {
            new ViewOrderHelper().ViewOrderById(orderGUID);
        }

    }

    private class ViewOrderHelper extends DriverHelper<KeyValueResponse> {

        public ViewOrderHelper() {
            super((IHelperContext) mContext, KeyValueResponse.class);

            registerHelper(this);
        }

        @Override
        protected void TaskCompleted(KeyValueResponse result, EventArgs e) {
            if (isDestroyed)
                return;
            unregisterHelper(this);
            queryingViewOrder = false;
            updateProgressVisibility();
            if (e.Success && result != null && result.v != null) {
                Intent i = new Intent(mContext, OrderActivity.class);
                // The value is normalised before the response is handed to OrderActivity.
                result.v = result.getNormalValue();
                i.putExtra("order", result);
                tryToStartActivity(i);
            }
            else
                showError(e);
        }

        public void ViewOrderById(String orderGUID) {
            // A second tap while a lookup is pending is ignored.
            if (!queryingViewOrder) {
                queryingViewOrder = true;
                setProgressVisibility(true);
                super.ViewOrder(orderGUID);
            }
        }

    }

    private class SimpleToastUpdateHelper extends ToastUpdateDriverHelper {

        private final boolean unregister;

        private SimpleToastUpdateHelper() {
            this(true, true);
        }

        private SimpleToastUpdateHelper(boolean register) {
            this(register, true);
        }

        /**
         * register and unregister default to true. Passing false leaves registration or removal to
         * the caller.
         */
        private SimpleToastUpdateHelper(boolean register, boolean unregister) {
            super(mContext);

            if (register)
                registerHelper(this);
            this.unregister = unregister;
        }

        @Override
        protected void TaskCompleted(String result, EventArgs e) {
            // After destroy nothing runs, including unregistering and the spinner update.
            if (isDestroyed)
                return;
            if (unregister)
                unregisterHelper(this);
            super.TaskCompleted(result, e);
            updateProgressVisibility();
        }

    }


    private void updateMoreTabInfoButtons(Resources resources) {
        // 1 forces the extra buttons on and -1 defers to the resource default. Any other value
        // turns them off.
        this.moreTabInfoButtons = Preferences.moreTabInfoButtons == 1 || (Preferences.moreTabInfoButtons == -1 && resources.getBoolean(R.bool.more_tab_info_buttons));
    }

    private void updateProgressVisibility() {
        // The spinner stays while any request flag is set. A new querying* flag must be added here
        // or the spinner will hide too early.
        setProgressVisibility(queryingNearOrders || queryingViewOrder || queryingInplace || queryingCallme || queryingDrive || queryingDriverToClient || queryingReauth || queryingCancel || queryingOperation || queryingDriveWait || queryingOrderAccept || queryingGetAddPrices || queryingSetAddPrices || queryingGetAlarm || queryingStartHere || queryingEmpty || queryingPause);
    }

    private void updateTask(long delay) {
        String driverStatus = ApplicationContext.currentDriverStatus;
        boolean trackPanic = !TextUtils.isEmpty(ApplicationContext.currentAlarmID);
        // Stop when the status is neither EMPTY nor PAUSED, or when the map is hidden and no alarm
        // is tracked. Otherwise start only if not paused and no worker exists, so repeated calls
        // never stack tasks.
        if (!"EMPTY".equals(driverStatus) && !"PAUSED".equals(driverStatus) || !Preferences.visibileMapView && !trackPanic)
            stopTask();
        else if (!paused && mWorkerTask == null)
            startTask(delay);
    }

    private void updateText(TextView view, int resource) {
        updateText(view, getString(resource));
    }

    private static void updateText(TextView view, String text) {
        if (view != null) {
            CharSequence current = view.getText();
            // The reference check is a shortcut. Text equal to the current one after trimming is
            // not set again.
            if (current != text && !current.toString().trim().equals(text))
                view.setText(text);
        }
    }

    // showTimeFromEnd: 0 - no time in the text, > 0 - time counted from the end, < 0 - from the start
    private void updateTimerBarAndText(long current, long start, long end, int resource, int showTimeFromEnd) {
        String text;
        if (showTimeFromEnd == 0)
            text = getString(resource);
        else
            text = getString(resource, getTimeDelta(showTimeFromEnd > 0 ? end : start, current));
        if (mTimerText != null)
            mTimerText.setText(text);
        int progress;
        // Example: start=0, end=60000, current=15000 gives progress 25. Any current at or past end
        // is pinned to 100.
        if (current >= end)
            progress = 100;
        else
            progress = (int) ((current - start) * 100 / (end - start));
        if (mTimerBar != null && mTimerBar.getProgress() != progress)
            mTimerBar.setProgress(progress);
    }

    private static void updateVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility)
            view.setVisibility(visibility);
    }

    private void updateWideScreen() {
        isWideScreen = ((IMainActivity) mContext).isWideScreen();
    }

    /**
     * removeUpdates is tried twice. The second failure is swallowed and the first one is the one
     * reported.
     */
    private static void stopListeningForLocation(LocationManager locationManager, LocationListener listener) {
        try {
            locationManager.removeUpdates(listener);
        } catch (Throwable ignore) {
            // one retry; the first failure is reported if it fails again
            try {
                locationManager.removeUpdates(listener);
            } catch (Throwable e) {
                GoogleAnalyticsWrapper.trackException(ignore);
            }
        }
    }

    private void stopListeningForStartShiftLocation(LocationManager locationManager) {
        if (mStartShiftLocationListener != null) {
            stopListeningForLocation(locationManager, mStartShiftLocationListener);
            mStartShiftLocationListener = null;
        }
    }

    /**
     * Cancelling leaves the task in the timer queue until purge. The field is nulled so later
     * checks see no running task.
     */
    private void stopLocationTimer() {
        if (mLocationTask != null) {
            mLocationTask.cancel();
            mLocationTask = null;

            XTimer.purge();
        }
    }

    private void stopPrePanicTimer() {
        if (mPreAlarmTimerTask != null) {
            mPreAlarmTimerTask.cancel();
            mPreAlarmTimerTask = null;

            XTimer.purge();
        }
    }

    /**
     * Stopping the worker also clears the order markers and the panic marker it keeps on the map.
     */
    private void stopTask() {
        OrdersOverlay routesOverlay = getOrdersOverlay();
        if (routesOverlay != null)
            routesOverlay.removeAllItems();
        PanicMarker pm = getPanicMarker();
        if (pm != null && pm != null && mMapView != null) {
            pm.remove(mMapView);
            mPanicMarker = null;
        }
        if (mWorkerTask != null) {
            mWorkerTask.cancel();
            mWorkerTask = null;

            XTimer.purge();
        }
    }

    private void stopTimerBarTimer() {
        if (mTimerBarTask != null) {
            mTimerBarTask.cancel();
            mTimerBarTask = null;

            XTimer.purge();
        }
    }

    private enum TimerType {
        DRIVER,
        CLIENT
    }

    /**
     * A repeating tick that moves the timer bar and text between startMS and endMS. Once past the
     * end it triggers the late sound for timerType.
     */
    private class TimerBarTask extends TimerTask {

        private final long startElapsedMS;
        private final long startMS;
        private final long endMS;
        private final int underflowResource;
        private final int overflowResource;
        private final boolean countOverflow;
        private final TimerType timerType;

        private TimerBarTask(long startElapsedMS, long startMS, long endMS, int underflowResource, int overflowResource, boolean countOverflow, TimerType timerType) {
            this.startElapsedMS = startElapsedMS;
            this.startMS = startMS;
            this.endMS = endMS;
            this.underflowResource = underflowResource;
            this.overflowResource = overflowResource;
            this.countOverflow = countOverflow;
            this.timerType = timerType;
        }

        /**
         * A TimerTask that was scheduled or cancelled can't be scheduled again in java.util.Timer.
         * A copy with the same fields is needed to schedule it anew.
         */
        @Override
        public TimerBarTask clone() {
            return new TimerBarTask(startElapsedMS, startMS, endMS, underflowResource, overflowResource, countOverflow, timerType);
        }

        /**
         * This overloads equals and does not override Object.equals, and it ignores timerType. o
         * must be non-null. The start elapsed times may differ by up to differenceWindow ms and
         * still count as equal.
         */
        public boolean equals(TimerBarTask o, long differenceWindow) {
            return o == this
                    || o.startMS == startMS
                    && o.endMS == endMS
                    && Math.abs(startElapsedMS - o.startElapsedMS) <= differenceWindow
                    && o.underflowResource == underflowResource
                    && o.overflowResource == overflowResource
                    && o.countOverflow == countOverflow;
        }

        /**
         * Works out the current time on the start..end scale as startMS plus the real time elapsed
         * since startElapsedMS. The elapsed part is clamped at 0, so a clock reading earlier than
         * startElapsedMS shows startMS. Only the exact run keeps the raw value.
         */
        private void run(boolean exact) {
            long now = Math.max(0, SystemClock.elapsedRealtime() - startElapsedMS) + startMS;
            if (!exact) {
                // snap to the nearest 5-second step counted from the end
                long delta = Math.abs(endMS - now) % 5000l;
                if (delta > 0) {
                    if (now < endMS)
                        delta = 5000l - delta;
                    if (delta <= 2500)
                        now -= delta;
                    else
                        now += 5000l - delta;
                }
            }
            // When countOverflow is set, reaching endMS exactly still counts as underflow and only
            // a later time overflows. Without it, endMS itself already overflows.
            boolean overflow = now > endMS || !countOverflow && now == endMS;
            final long finalNow = now;
            final boolean finalOverflow = overflow;
            // Work is posted rather than done here, because the views and the field checks below
            // are touched inside the posted Runnable, not on the timer thread.
            XHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (paused)
                        return;
                    // A task that has been replaced in mTimerBarTask cancels itself on its next
                    // tick, so a stale timer never draws over the current one.
                    if (mTimerBarTask != TimerBarTask.this) {
                        try {
                            TimerBarTask.this.cancel();
                            XTimer.purge();
                        } catch (Throwable ignored) {
                        }
                        return;
                    }
                    // The late sound is requested on every overflowing tick, not once. Any limit
                    // on repeats is up to the service.
                    if (finalOverflow) {
                        IDriverService s = getDriverService();
                        if (s != null) {
                            switch (TimerBarTask.this.timerType) {
                                case DRIVER: {
                                    s.tryToFireSoundEventDriverLate();
                                    break;
                                }
                                case CLIENT: {
                                    s.tryToFireSoundEventClientLate();
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                    if (finalOverflow) {
                        // On overflow the text shows time since the end (1) or no time at all (0).
                        // Before the end it shows time since the start (-1) or time left to the
                        // end (1).
                        updateTimerBarAndText(finalNow, TimerBarTask.this.startMS, TimerBarTask.this.endMS, TimerBarTask.this.overflowResource, countOverflow ? 1 : 0);
                    }
                    else
                        updateTimerBarAndText(finalNow, TimerBarTask.this.startMS, TimerBarTask.this.endMS, TimerBarTask.this.underflowResource, countOverflow ? -1 : 1);
                }
            });
        }

        @Override
        public void run() {
            run(false);
        }

        @Override
        public String toString() {
            return "startElapsedMS=" + startElapsedMS + ", start=" + startMS + ", end=" + endMS + ", underflowResource=" + underflowResource + ", overflowResource=" + overflowResource + ", countOverflow=" + countOverflow;
        }

    }

    @Override
    public void tryToStartTrackingAlarm() {
        // Runs only while not paused and with an alarm set. Order markers and any old panic marker
        // are cleared before the alarm is drawn.
        if (!paused && !TextUtils.isEmpty(ApplicationContext.currentAlarmID)) {
            updateTask(100);
            OrdersOverlay routesOverlay = getOrdersOverlay();
            if (routesOverlay != null)
                routesOverlay.removeAllItems();
            PanicMarker pm = getPanicMarker();
            if (pm != null && mMapView != null) {
                pm.remove(mMapView);
                mPanicMarker = null;
            }
            deselectOrder();
            renderApplicationContextData();
        }
    }

    @Override
    public void tryToShowSelf() {
        ((IDriverMessageHandler) mContext).tryToShowInfoScreen();
    }

}
