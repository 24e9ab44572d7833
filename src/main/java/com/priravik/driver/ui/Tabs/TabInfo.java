package com.priravik.driver.ui.Tabs;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverUpdateHandler;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.data.ToastUpdateDriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.interfaces.IActivity;
import com.priravik.driver.ui.interfaces.IMainActivity;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.DeviceInfo;
import com.priravik.driver.util.GoogleAnalyticsWrapper;
import com.priravik.driver.util.maps.LocationMarker;
import com.priravik.driver.util.maps.LocationOverlay;
import com.priravik.driver.util.maps.OrdersOverlay;
import com.priravik.driver.util.maps.PanicMarker;
import com.priravik.driver.util.maps.PathOverlay;
import com.priravik.driver.util.maps.RotateGestureDetector;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import org.osmdroid.views.MapView;

public class TabInfo<T extends Activity & IMainActivity> extends Tab<T, ViewGroup> implements IDriverUpdateHandler {

    /**
     * Toast-reporting request helper. By default it registers itself on creation and unregisters
     * when the task completes. Once the tab is destroyed the result is dropped entirely: the
     * helper is not unregistered and no views are touched.
     */
    private class SimpleToastUpdateHelper extends ToastUpdateDriverHelper {
        private final boolean unregister;

        private SimpleToastUpdateHelper() {
            this(true, true);
        }

        private SimpleToastUpdateHelper(boolean register) {
            this(register, true);
        }

        private SimpleToastUpdateHelper(boolean register, boolean unregister) {
            super(mContext);
            if (register)
                registerHelper(SimpleToastUpdateHelper.this);
            this.unregister = unregister;
        }

        @Override
        protected void TaskCompleted(String result, EventArgs e) {
            // After destruction, nothing below may run, because it reaches views and progress
            // state.
            if (!isDestroyed) {
                if (unregister) {
                    unregisterHelper(SimpleToastUpdateHelper.this);
                }
                super.TaskCompleted(result, e);
                // Runs after super.TaskCompleted, so subclasses that clear their querying flag
                // before calling super are already counted as finished here.
                updateProgressVisibility();
            }
        }
    }

    private class TrackLocationClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (trackLocation) {
                stopTrackingLocation();
            } else {
                startTrackingLocation();
            }
        }
    }

    private class TrackLocationLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // A long press always re-enables zooming to the location. A plain click only toggles
            // tracking.
            zoomOnLocation = true;
            startTrackingLocation();
            return true;
        }
    }

    private class ZoomIn implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mMapView != null && mMapView.canZoomIn())
                mMapView.getController().zoomIn();
        }
    }

    private class ZoomOut implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mMapView != null && mMapView.canZoomOut())
                mMapView.getController().zoomOut();
        }
    }

    private WeakReference<DriverHelper> panicHelper;
    private boolean mIsPointInTheMap;
    private boolean mSpecifyPointOnMap;
    private final Rect zoomAndMoveToRouteRect = new Rect();
    private final Location zoomAndMoveToRouteLocation = new Location(LocationManager.GPS_PROVIDER);
    private boolean paused;

    private View mContainerTop;
    private View mContainerBottom;
    private TextView mOrder;
    private TextView mComment;
    private View mCommentRow;
    private TextView mTimerText;
    private ProgressBar mTimerBar;
    private boolean mListeningForStartShiftLocation;
    private LocationListener mStartShiftLocationListener;

    private View mMapControls;
    private View mZoomControls;
    private View mTrackLocation;

    private boolean queryingNearOrders;
    private boolean queryingOrderAccept;
    private boolean queryingDrive;
    private boolean queryingDriveWait;
    private boolean queryingCancel;
    private boolean queryingEmpty;
    private boolean queryingPause;
    private boolean queryingCallme;
    private boolean queryingStartHere;
    private boolean queryingInplace;
    private boolean queryingViewOrder;
    private boolean queryingOperation;
    private boolean queryingDriverToClient;
    private boolean queryingGetAlarm;
    private boolean queryingGetAddPrices;
    private boolean queryingSetAddPrices;
    private boolean queryingReauth;

    private int mGettingAddressesTag;
    private boolean mListeningForAddAddressLocation;
    private boolean moreTabInfoButtons;
    private LocationListener mAddAddressLocationListener;
    private Pair<KeyValueResponse[], Location> mGettingAddressesResult;

    private String lastRouteOrderId;
    private String lastRouteOrderVersion;
    private final List<KeyValueResponse> mOrders = new ArrayList<KeyValueResponse>(1);
    private ViewGroup mMapContainer;
    private MapView mMapView;
    private PathOverlay mRouteOverlay;
    private PathOverlay mRouteToOverlay;
    private OrdersOverlay mOrdersOverlay;
    private LocationOverlay mPointOverlay;
    private LocationMarker mLocationMarker;
    private PanicMarker mPanicMarker;
    private TimerTask mLocationTask;
    private RotateGestureDetector mMapRotateDetector;
    private View mMarker2;
    private View mPriravikLogo;
    private TextView mCopyRight;
    private TextView mPreparingMap;

    private String lastDriverStatus = "";
    private TimerTask mWorkerTask;
    private TimerTask mPreAlarmTimerTask;
    private TabInfo<T>.TimerBarTask mTimerBarTask;
    private boolean isHideInfosAndButtons = false;

    private boolean trackLocation = true;
    private boolean zoomOnLocation = true;
    private int zoomLevel;
    private double lastCityLat;
    private double lastCityLon;

    private ColorStateList textColorPrimary;
    private ColorStateList textColorSubtle;
    private Integer colorPrimary;
    private Integer colorSubtle;
    private Drawable mMarker;
    private Drawable mTariffMarker;
    private Drawable mSelectedMarker;

    private LocationManager mLocationManager;

    private TextView mPreAlarmTimerText;
    private ProgressBar mPreAlarmTimerBar;

    private Button mAction1;
    private Button mAction2;
    private Button mAction3;
    private View mActionContainer;
    private Button mAction20;
    private Button mAction22;
    private View mAction20Container;
    private View mOperationContainer;
    private View mOperationContainer2;
    private Button mOperationOK;
    private View vNoGPS;
    private View vGPSError;
    private TextView mOperationText;
    private Button mOperationCancel;

    private int mContainerTopPadLeft;
    private int mContainerTopPadTop;
    private int mContainerTopPadRight;
    private int mContainerTopPadBottom;

    private int action20PaddingLeftSrc;
    private int action20PaddingRightSrc;
    private int action20PaddingLeft;
    private int action20PaddingRight;
    private boolean isWideScreen;

    /**
     * With a null view, nothing is initialised and every view field stays null.
     */
    public TabInfo(T context, ViewGroup view, Bundle savedInstanceState) {
        super(context, view);
        if (mView != null) {

            // This must run first. It sets mContainerTop, mCommentRow and the text views that are
            // used below for paddings and typefaces.
            tryInitMapControls(Preferences.visibileMapView, savedInstanceState);

            mContainerBottom = mView.findViewById(R.id.container_bottom);

            mAction3 = (Button) mContainerBottom.findViewById(R.id.info_action3_button);
            mAction20Container = mContainerBottom.findViewById(R.id.info_action20_container);
            // When tabsAlbumRight is set, the two layout buttons swap roles: mAction20 is bound to
            // the action22 view and mAction22 to the action20 view.
            if (Preferences.tabsAlbumRight) {
                mAction20 = (Button) mAction20Container.findViewById(R.id.info_action22_button);
                mAction22 = (Button) mAction20Container.findViewById(R.id.info_action20_button);
            } else {
                mAction20 = (Button) mAction20Container.findViewById(R.id.info_action20_button);
                mAction22 = (Button) mAction20Container.findViewById(R.id.info_action22_button);
            }

            mActionContainer = mContainerBottom.findViewById(R.id.info_action_container);
            mAction1 = (Button) mActionContainer.findViewById(R.id.info_action_button);
            mAction2 = (Button) mActionContainer.findViewById(R.id.info_action2_button);

            mOperationContainer = mContainerBottom.findViewById(R.id.info_operation_container);
            mOperationContainer2 = mOperationContainer.findViewById(R.id.info_operation_container2);
            mOperationText = (TextView) mOperationContainer2.findViewById(R.id.info_operation_text);
            mOperationOK = (Button) mOperationContainer.findViewById(R.id.info_operation_ok);
            mOperationCancel = (Button) mOperationContainer.findViewById(R.id.info_operation_cancel);

            if (Preferences.alarmButton && DeviceInfo.hasGpsReceiver(mContext)) {
                mPreAlarmTimerText = (TextView) mOperationContainer2.findViewById(R.id.pre_alarm_timer_text);
                mPreAlarmTimerBar = (ProgressBar) mOperationContainer2.findViewById(R.id.pre_alarm_timer_bar);
                // The pre-alarm bar's progress runs on a 0..10000 scale.
                mPreAlarmTimerBar.setMax(10000);
            }

            vNoGPS = mView.findViewById(R.id.no_gps);
            vGPSError = mView.findViewById(R.id.gps_error);

            // These are the base paddings before any window insets. applyWindowInsets adds insets
            // to these saved values, so repeated calls never compound.
            mContainerTopPadLeft = mContainerTop.getPaddingLeft();
            mContainerTopPadTop = mContainerTop.getPaddingTop();
            mContainerTopPadRight = mContainerTop.getPaddingRight();
            mContainerTopPadBottom = mContainerTop.getPaddingBottom();

            Resources r = getResources();
            updateMoreTabInfoButtons(r);

            action20PaddingLeftSrc = mAction20.getPaddingLeft();
            action20PaddingRightSrc = mAction20.getPaddingRight();

            action20PaddingLeft = r.getDimensionPixelSize(R.dimen.action20_padding_left);
            action20PaddingRight = r.getDimensionPixelSize(R.dimen.action20_padding_right);

            // Without the map, location tracking is forced off and the bottom container is made
            // visible.
            if (!Preferences.visibileMapView) {
                trackLocation = false;

                mContainerBottom.setVisibility(View.VISIBLE);
            }

            Resources.Theme theme = getTheme();
            try {
                // The phone drawable is loaded once and shared through ApplicationContext. A load
                // failure is ignored and leaves it null.
                if (ApplicationContext.PHONE == null)
                    ApplicationContext.PHONE = r.getDrawable(R.drawable.phone);
            } catch (Throwable th) {
            }
            try {
                TypedValue typedValue = new TypedValue();
                theme.resolveAttribute(R.attr.taximaximButtonTextColor, typedValue, true);
                // resourceId 0 means the attribute resolved to a plain colour in data. Otherwise
                // it names a colour-state-list resource. Only one of each primary/subtle pair is
                // set. On any failure, all four are null.
                if (typedValue.resourceId == 0) {
                    colorPrimary = typedValue.data;
                } else {
                    textColorPrimary = r.getColorStateList(typedValue.resourceId);
                }

                theme.resolveAttribute(R.attr.taximaximColorSubtle, typedValue, true);
                if (typedValue.resourceId == 0) {
                    colorSubtle = typedValue.data;
                } else {
                    textColorSubtle = r.getColorStateList(typedValue.resourceId);
                }
            } catch (Throwable th) {
                colorPrimary = null;
                colorSubtle = null;
                textColorPrimary = null;
                textColorSubtle = null;
            }
            // Without the marker drawables the tab cannot work. It shows the startup error and
            // returns, which skips typefaces, the location manager and the first render.
            try {
                mMarker = r.getDrawable(R.drawable.ic_location_point);
                mTariffMarker = r.getDrawable(R.drawable.ic_location_point_tariff);
                mSelectedMarker = r.getDrawable(R.drawable.ic_location_point_order);
            } catch (Throwable th) {
                ((IMainActivity) mContext).showStartupErrorDialog();
                return;
            }
            DriverApplication.setNormalTypeface(true, mOrder, mComment, mTimerText, mPreparingMap, (TextView) mCommentRow.findViewById(R.id.info_comment_descr), mOperationText);
            DriverApplication.setBoldTypeface(mAction1, mAction2, mAction3, mAction20, mAction22, mOperationOK, mOperationCancel);
            try {
                mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            } catch (Throwable th) {
            }
            updateWideScreen();

            renderApplicationContextData();
        }
    }

    /**
     * Inflates the top container, with or without the map, and binds its views. This can run again
     * on an existing map container: the old top container is removed first so two are never
     * stacked.
     */
    private void tryInitMapControls(boolean visibileMapView, Bundle savedInstanceState) {
        ViewGroup container_top = null;
        if (mMapContainer == null) {
            if (mContainerTop != null) {
                mContainerTop = null; // Recreate top container
            }
        } else {
            if (mContainerTop != null) {
                mMapContainer.removeView(mContainerTop);
            }
        }
        mMapContainer = (ViewGroup) mView.findViewById(R.id.map_container);
        try {
            if (visibileMapView) {
                container_top = (ViewGroup) mContext.getLayoutInflater().inflate(R.layout.order_map_container, null);
            } else {
                container_top = (ViewGroup) mContext.getLayoutInflater().inflate(R.layout.order_container, null);
            }
        } catch (OutOfMemoryError e) {
            XToast.show(mContext, ApplicationContext.notEnoughMemoryForMap, false);
            GoogleAnalyticsWrapper.trackException(e);
            Preferences.setMapViewVisibile(mContext, false);
            ((IActivity) mContext).restart();
            return;
        }
        if (container_top != null) {
            // Index 0 puts the inflated container first among the map container's children, so it
            // is drawn beneath the later siblings.
            mMapContainer.addView(container_top, 0);
        }
        mPreparingMap = (TextView) mMapContainer.findViewById(R.id.preparing_map);
        if (visibileMapView) {
            if (container_top != null) {
                mCopyRight = (TextView) container_top.findViewById(R.id.copyright);
                mContainerTop = container_top.findViewById(R.id.container_top);
                mContainerBottom = container_top.findViewById(R.id.container_bottom);
                mPriravikLogo = mMapContainer.findViewById(R.id.priravik);
                mPriravikLogo.setVisibility(View.GONE);
            }

            mCommentRow = mContainerTop.findViewById(R.id.info_comment_row);
            mComment = (TextView) mCommentRow.findViewById(R.id.info_comment);
            mOrder = (TextView) mContainerTop.findViewById(R.id.info_order);
            mMarker2 = mContainerTop.findViewById(R.id.info_marker2);
            mTimerText = (TextView) mContainerTop.findViewById(R.id.timer_text);
            mTimerBar = (ProgressBar) mContainerTop.findViewById(R.id.timer_bar);

            mMapControls = mMapContainer.findViewById(R.id.map_controls);
            mZoomControls = mMapControls.findViewById(R.id.zoom_controls);
            mTrackLocation = mMapControls.findViewById(R.id.track_location);

            mContainerTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideInfosAndButtons(!isHideInfosAndButtons);
                }
            });
            double mapCenterLatE6, mapCenterLonE6;
            // Restored state overrides the defaults. Without saved state, tracking is off, zoom is
            // 12 and the map is centred on the current city, which is also recorded as the last
            // city.
            if (savedInstanceState != null) {
                trackLocation = savedInstanceState.getBoolean("track_location");
                zoomLevel = savedInstanceState.getInt("map_zoom");
                mapCenterLatE6 = savedInstanceState.getDouble("map_center_lat");
                mapCenterLonE6 = savedInstanceState.getDouble("map_center_lon");
                lastCityLat = savedInstanceState.getDouble("last_city_lat");
                lastCityLon = savedInstanceState.getDouble("last_city_lon");
                zoomOnLocation = savedInstanceState.getBoolean("zoom_on_location");
            } else {
                trackLocation = false;
                zoomLevel = 12;
                lastCityLat = mapCenterLatE6 = ApplicationContext.cityLat;
                lastCityLon = mapCenterLonE6 = ApplicationContext.cityLon;
                zoomOnLocation = true;
            }
            PackageManager packageManager = mContext.getPackageManager();
            boolean zoomControls = getPrefs().getBoolean("zoom_controls", false);
            // The zoom buttons show when the device lacks multitouch or the zoom_controls
            // preference is on. If the package manager is null, only the preference counts.
            if (packageManager != null && !packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) || zoomControls) {
                mZoomControls.setVisibility(View.VISIBLE);
                mZoomControls.findViewById(R.id.zoom_in).setOnClickListener(new ZoomIn());
                mZoomControls.findViewById(R.id.zoom_out).setOnClickListener(new ZoomOut());
            } else {
                mZoomControls.setVisibility(View.GONE);
            }
            mTrackLocation.setOnClickListener(new TrackLocationClick());
            mTrackLocation.setOnLongClickListener(new TrackLocationLongClick());
            // The track-location button is hidden (INVISIBLE keeps its space) while tracking is
            // active and reappears when tracking stops.
            mTrackLocation.setVisibility(trackLocation ? View.INVISIBLE : View.VISIBLE);
            recreateMapView(zoomLevel, mapCenterLatE6, mapCenterLonE6);
        } else {
            if (container_top != null) {
                mContainerTop = container_top.findViewById(R.id.container_top_without_map);
            }
            mPreparingMap.setVisibility(View.GONE);

            mCommentRow = mContainerTop.findViewById(R.id.info_comment_row);
            mComment = (TextView) mCommentRow.findViewById(R.id.info_comment);
            mOrder = (TextView) mContainerTop.findViewById(R.id.info_order);
            mTimerText = (TextView) mContainerTop.findViewById(R.id.timer_text);
            mTimerBar = (ProgressBar) mContainerTop.findViewById(R.id.timer_bar);
        }
    }

    /**
     * Toggles the order info and buttons over the map, and only when the map is shown. On API 14+
     * the views slide by translation, so the layout is unchanged. Hiding moves the top container
     * and map controls up by the info container's height and moves the bottom container down by
     * its own height. Heights are read at call time and are 0 before layout. Older APIs switch
     * visibility to GONE instead.
     */
    private void hideInfosAndButtons(boolean isHide) {
        if (Preferences.visibileMapView && mContainerTop != null) {
            View orderInfoContainer = mContainerTop.findViewById(R.id.order_info_container);
            if (orderInfoContainer != null) {
                if (Build.VERSION.SDK_INT >= 14) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    if (!isHideInfosAndButtons && Preferences.visibileMapView && isHide) {
                        ObjectAnimator ojAnimator1 = ObjectAnimator.ofFloat(mContainerTop, View.TRANSLATION_Y, -orderInfoContainer.getHeight());
                        ObjectAnimator ojAnimator2 = ObjectAnimator.ofFloat(mMapControls, View.TRANSLATION_Y, -orderInfoContainer.getHeight());
                        ObjectAnimator ojAnimator3 = ObjectAnimator.ofFloat(mContainerBottom, View.TRANSLATION_Y, mContainerBottom.getHeight());
                        animatorSet.playTogether(ojAnimator1, ojAnimator2, ojAnimator3);
                    } else if (isHideInfosAndButtons && !isHide || !isHide) {
                        ObjectAnimator ojAnimator1 = ObjectAnimator.ofFloat(mContainerTop, View.TRANSLATION_Y, 0);
                        ObjectAnimator ojAnimator2 = ObjectAnimator.ofFloat(mMapControls, View.TRANSLATION_Y, 0);
                        ObjectAnimator ojAnimator3 = ObjectAnimator.ofFloat(mContainerBottom, View.TRANSLATION_Y, 0);
                        animatorSet.playTogether(ojAnimator1, ojAnimator2, ojAnimator3);
                    }
                    animatorSet.setDuration(500);
                    animatorSet.start();

                    // The state is recorded even when the set was empty.
                    isHideInfosAndButtons = isHide;
                } else {
                    if (!isHideInfosAndButtons && Preferences.visibileMapView && isHide) {
                        orderInfoContainer.setVisibility(View.GONE);
                        mMapControls.setVisibility(View.GONE);
                        mContainerBottom.setVisibility(View.GONE);
                    } else if (isHideInfosAndButtons && !isHide || !isHide) {
                        orderInfoContainer.setVisibility(View.VISIBLE);
                        mMapControls.setVisibility(View.VISIBLE);
                        mContainerBottom.setVisibility(View.VISIBLE);
                    }
                    isHideInfosAndButtons = isHide;
                }
            }
        }
    }

    /**
     * Sends the in-place status for the current order. An empty id or "0" counts as no active
     * order and only shows a toast. mAction1 stays disabled until the request completes, which
     * prevents a double submit.
     */
    private void InPlace(boolean isInPlace) {
        if (mAction1 != null) {
            final String orderId = ApplicationContext.currentOrderId;
            if (!TextUtils.isEmpty(orderId) && !"0".equals(orderId)) {
                queryingInplace = true;
                setProgressVisibility(true);
                mAction1.setEnabled(false);
                new SimpleToastUpdateHelper() {

                    @Override
                    protected void TaskCompleted(String result, EventArgs e) {
                        if (!isDestroyed) {
                            // The flag is cleared before super.TaskCompleted, which calls
                            // updateProgressVisibility.
                            queryingInplace = false;
                            super.TaskCompleted(result, e);
                            if (mAction1 != null)
                                mAction1.setEnabled(true);
                        }
                    }
                }.Inplace(orderId, isInPlace);
            } else {
                XToast.show(mContext, R.string.ThisOrderIsAlreadyCanceled, false);
            }
        }
    }

    /**
     * A null rect means no insets, which restores the saved base paddings.
     */
    public void applyWindowInsets(Rect rect) {
        if (rect == null) {
            applyWindowInsets(0, 0, 0, 0);
        } else {
            applyWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    public void applyWindowInsets(int left, int top, int right, int bottom) {
        if (mContainerTop != null) {
            // The bottom inset is never applied to the top container. The bottom container takes
            // only the left and right insets and keeps its current top and bottom padding.
            mContainerTop.setPadding(mContainerTopPadLeft + left, mContainerTopPadTop + top, mContainerTopPadRight + right, mContainerTopPadBottom);
        }
        if (mContainerBottom != null) {
            mContainerBottom.setPadding(left, mContainerBottom.getPaddingTop(), right, mContainerBottom.getPaddingBottom());
        }
    }
}
