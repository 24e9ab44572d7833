/*
 * Shows the driver's current order or alarm as text and sets up to five action buttons whose roles
 * depend on the driver status. It also shows an arrival or free-wait timer bar and, optionally, an
 * osmdroid map with route, nearby-order, own-location, picked-point and panic overlays. New server
 * data arrives through onUpdateDataReceived, which redraws from ApplicationContext and refreshes
 * the routes. Each button sends a request through a DriverHelper subclass that sets one querying
 * flag, and its completion clears that flag and recomputes the progress indicator from all flags.
 * Timers on XTimer post their work to the UI thread through XHandler, and each one cancels itself
 * once the field that owns it points elsewhere. The add-address flow moves from a GPS fix or a
 * tapped map point, to a near-address request tagged with mGettingAddressesTag, to a dialog or an
 * editor.
 */
package com.priravik.driver.ui.Tabs;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.priravik.driver.app.StorageHelper;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.data.ToastDriverHelper;
import com.priravik.driver.data.ToastUpdateDriverHelper;
import com.priravik.driver.responses.AlarmResponse;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.responses.SuccessMessageResponse;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.driver.ui.activities.CancelOrderActivity;
import com.priravik.driver.ui.activities.CompleteOrderActivity;
import com.priravik.driver.ui.activities.EditAddPricesActivity;
import com.priravik.driver.ui.activities.EditDelayActivity;
import com.priravik.driver.ui.activities.EditPointsActivity;
import com.priravik.driver.ui.activities.EditPointsAutocompleteActivity;
import com.priravik.driver.ui.activities.OrderActivity;
import com.priravik.driver.ui.interfaces.IActivity;
import com.priravik.driver.ui.interfaces.IDialogContext;
import com.priravik.driver.ui.interfaces.IMainActivity;
import com.priravik.driver.ui.utils.Compat;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.DeviceInfo;
import com.priravik.driver.util.GoogleAnalyticsWrapper;
import com.priravik.driver.util.NormalTimerTask;
import com.priravik.driver.util.XArray;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XMath;
import com.priravik.driver.util.XTimer;
import com.priravik.driver.util.maps.LocationMarker;
import com.priravik.driver.util.maps.LocationOverlay;
import com.priravik.driver.util.maps.OrdersOverlay;
import com.priravik.driver.util.maps.PanicMarker;
import com.priravik.driver.util.maps.PathOverlay;
import com.priravik.driver.util.maps.RotateGestureDetector;
import com.priravik.driver.util.maps.XMapView;
import com.priravik.driver.util.maps.tilesources.MBTileProvider;
import com.priravik.driver.util.maps.tilesources.TileSource;
import com.priravik.driver.widgets.PriravikActionBar;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.util.OnTwoFingerDoubleTapListener;

/**
 * Map tab of the main screen; it redraws from ApplicationContext each time update data arrives.
 *
 * Info tab showing the current order or alarm text, up to five action buttons whose roles depend
 * on the driver status, and the arrival or waiting timer.
 *
 * Tab that shows the current order, a map with nearby orders and a picked point, the alarm prompts
 * and the paid-wait update; it keeps the state of the add-address flow between requests.
 *
 * Tab for the current order. T must be an Activity that also implements IMainActivity, because the
 * dialog code casts mContext to IMainActivity for its theme context.
 */
public class TabInfo<T extends Activity & IMainActivity> extends Tab<T, ViewGroup> implements IDriverUpdateHandler {

    /**
     * Toast-and-update helper bound to this tab. By default it registers itself on construction
     * and unregisters when its result arrives. After the base handling it recomputes the progress
     * indicator, so subclasses must clear their own querying flag before calling super. A result
     * that arrives after the tab is destroyed is dropped.
     */
    private class SimpleToastUpdateHelper extends ToastUpdateDriverHelper {
        /**
         * When false, the helper stays registered after its result arrives. The one- and
         * zero-argument constructors set it to true.
         */
        private final boolean unregister;

        private SimpleToastUpdateHelper() {
            this(true, true);
        }

        /**
         * With register false, construction alone leaves the helper unregistered. drive() uses
         * this so that only a pressed dialog button registers it.
         */
        private SimpleToastUpdateHelper(boolean register) {
            this(register, true);
        }

        private SimpleToastUpdateHelper(boolean register, boolean unregister) {
            super(mContext);
            if (register)
                registerHelper(SimpleToastUpdateHelper.this);
            this.unregister = unregister;
        }

        /**
         * The isDestroyed guard skips the unregister, the base toast and the progress update
         * together, because views may already be nulled.
         */
        @Override
        protected void TaskCompleted(String result, EventArgs e) {
            if (!isDestroyed) {
                if (unregister) {
                    unregisterHelper(SimpleToastUpdateHelper.this);
                }
                super.TaskCompleted(result, e);
                updateProgressVisibility();
            }
        }
    }

    /**
     * Toggles map following. The button is hidden while following and shown again when following
     * stops.
     */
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

    /**
     * Sets zoomOnLocation before starting to follow, so the next centred fix also zooms to the
     * fixed close level that trackLocation applies once.
     */
    private class TrackLocationLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            zoomOnLocation = true;
            startTrackingLocation();
            return true;
        }
    }

    /**
     * canZoomIn keeps the controller from being asked past the tile source's maximum zoom.
     */
    private class ZoomIn implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mMapView != null && mMapView.canZoomIn())
                mMapView.getController().zoomIn();
        }
    }

    /**
     * canZoomOut guards the lower zoom bound the same way.
     */
    private class ZoomOut implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mMapView != null && mMapView.canZoomOut())
                mMapView.getController().zoomOut();
        }
    }

    /**
     * In-flight Panic request, so the cancel button can abort it. PanicHelper clears the field
     * when its own request completes. A weak reference does not keep a finished helper alive.
     */
    private WeakReference<DriverHelper> panicHelper;
    /**
     * Флаг отображения адреса на карте.
     */
    private boolean mIsPointInTheMap;
    /**
     * Флаг разрешения поставить точку на карте.
     */
    private boolean mSpecifyPointOnMap;
    /**
     * Scratch bounds reused by onUpdateDataReceived, in microdegrees. Because it is filled with
     * set(lat, lng, lat, lng), left and right hold latitude and top and bottom hold longitude. A
     * fix at 55.75, 37.62 seeds it as (55750000, 37620000, 55750000, 37620000), which is an empty
     * rect.
     */
    private final Rect zoomAndMoveToRouteRect = new Rect();
    /**
     * Reused Location that passes a single-point route centre to trackLocation without allocating
     * a new object on each update.
     */
    private final Location zoomAndMoveToRouteLocation = new Location(LocationManager.GPS_PROVIDER);
    /**
     * Set by onPause and cleared by onResume. The timer-bar runnable, updateTask and
     * tryToStartTrackingAlarm check it so no work runs while the screen is hidden.
     */
    private boolean paused;

    private View mContainerTop;
    private View mContainerBottom;
    private TextView mOrder;
    private TextView mComment;
    private View mCommentRow;
    private TextView mTimerText;
    private ProgressBar mTimerBar;
    /**
     * Флаг включения обработки старта смены по локации.
     */
    private boolean mListeningForStartShiftLocation;
    /**
     * Слушатель определения местоположения для определения GEO-координат старта смены.
     */
    private LocationListener mStartShiftLocationListener;

    private View mMapControls;
    private View mZoomControls;
    private View mTrackLocation;

    /**
     * One flag per request type in flight. updateProgressVisibility ORs every one of them, so the
     * spinner stays visible until the last request finishes.
     */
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

    /**
     * Тег для идентификации запроса адресов для определённой точки карты.
     */
    private int mGettingAddressesTag;
    /**
     * Kept true across onPause, which removes the GPS listener but not this flag, so onResume can
     * register a new listener and continue the flow.
     */
    private boolean mListeningForAddAddressLocation;
    /**
     * Set by updateMoreTabInfoButtons. It decides whether the second button row appears and which
     * entries the actions dialog lists.
     */
    private boolean moreTabInfoButtons;
    /**
     * Only the listener stored here may finish the flow. Its onLocationChanged compares itself
     * against this field.
     */
    private LocationListener mAddAddressLocationListener;
    /**
     * Address lookup result parked while the activity is paused. onResume shows it and then clears
     * it. A null first element means the lookup failed.
     */
    private Pair<KeyValueResponse[], Location> mGettingAddressesResult;

    /**
     * The route overlays are redrawn only when the order version differs from the one last drawn.
     * A different order id resets the version to null to force a redraw.
     */
    private String lastRouteOrderId;
    private String lastRouteOrderVersion;
    /**
     * Reused list of nearby orders with usable keys, values and coordinates, handed to the orders
     * overlay on each poll.
     */
    private final List<KeyValueResponse> mOrders = new ArrayList<KeyValueResponse>(1);
    private ViewGroup mMapContainer;
    /**
     * Вьюшка карты
     */
    private MapView mMapView;
    /**
     * The overlay fields are created lazily by ensureOverlays and reset to null by setNewMapView,
     * so each new MapView gets its own set.
     */
    private PathOverlay mRouteOverlay;
    private PathOverlay mRouteToOverlay;
    private OrdersOverlay mOrdersOverlay;
    private LocationOverlay mPointOverlay;
    private LocationMarker mLocationMarker;
    private PanicMarker mPanicMarker;
    /**
     * Current one-second location task. LocationTask compares itself with this field to detect
     * that it has been replaced.
     */
    private TimerTask mLocationTask;
    /**
     * Recreated with each map view and fed every touch by MapViewTouch to rotate the map.
     */
    private RotateGestureDetector mMapRotateDetector;
    private View mMarker2;
    private View mPriravikLogo;
    /**
     * Attribution label, shown only for the OpenStreetMap online tile source.
     */
    private TextView mCopyRight;
    /**
     * Текст для отображения что выполняется инициализация или обновление карты.
     */
    private TextView mPreparingMap;

    /**
     * Last status that refreshed the options menu. The menu is rebuilt only when the status
     * changes.
     */
    private String lastDriverStatus = "";
    /**
     * Таймер обновления статуса.
     */
    private TimerTask mWorkerTask;
    /**
     * Таймер предварительной (10 секунд) тревоги, которую надо отменить.
     */
    private TimerTask mPreAlarmTimerTask;
    /**
     * Current timer-bar task. Ticks whose task is no longer this one cancel themselves. onPause
     * keeps the field so that onResume can schedule a clone.
     */
    private TabInfo<T>.TimerBarTask mTimerBarTask;
    private boolean isHideInfosAndButtons = false;

    /**
     * Whether the map follows the driver's fix. The constructors overwrite this initial value,
     * from saved state or with false.
     */
    private boolean trackLocation = true;
    private boolean zoomOnLocation = true;
    /**
     * Масштаб карты.
     */
    private int zoomLevel;
    /**
     * City centre last applied to the map. The map is recentred only when ApplicationContext
     * reports a different city.
     */
    private double lastCityLat;
    private double lastCityLon;

    /**
     * Button text colours resolved from the theme, either as a state list or as a raw colour int,
     * whichever the attribute holds. All four become null if resolution throws.
     */
    private ColorStateList textColorPrimary;
    private ColorStateList textColorSubtle;
    private Integer colorPrimary;
    private Integer colorSubtle;
    /**
     * Маркер
     */
    private Drawable mMarker;
    private Drawable mTariffMarker;
    private Drawable mSelectedMarker;

    /**
     * Менеджер слушателей локейшина
     */
    private LocationManager mLocationManager;

    /**
     * Текст отсчёта предварительной тревоги.
     */
    private TextView mPreAlarmTimerText;
    /**
     * Прогресс по десяти секундам отмены тревоги.
     */
    private ProgressBar mPreAlarmTimerBar;

    /**
     * Кнопка действия "стартовать здесь".
     */
    private Button mAction1;
    /**
     * mAction1 to mAction3 form the main row, and mAction20 and mAction22 form the optional second
     * row. Each button stores a status key in its R.attr.valueTag tag so it is reconfigured only
     * when that key changes.
     */
    private Button mAction2;
    private Button mAction3;
    private View mActionContainer;
    private Button mAction20;
    private Button mAction22;
    private View mAction20Container;
    /**
     * The operation panel replaces both button rows while a prompt such as picking a point,
     * waiting for GPS or confirming an alarm is active.
     */
    private View mOperationContainer;
    private View mOperationContainer2;
    private Button mOperationOK;
    private View vNoGPS;
    private View vGPSError;
    private TextView mOperationText;
    private Button mOperationCancel;

    /**
     * The top container's original padding. Insets are added to these saved values, so repeated
     * applyWindowInsets calls do not add up.
     */
    private int mContainerTopPadLeft;
    private int mContainerTopPadTop;
    private int mContainerTopPadRight;
    private int mContainerTopPadBottom;

    /**
     * The "Src" values are action20's layout padding without the phone icon. The others come from
     * dimensions and are applied while the icon is shown.
     */
    private int action20PaddingLeftSrc;
    private int action20PaddingRightSrc;
    private int action20PaddingLeft;
    private int action20PaddingRight;
    private boolean isWideScreen;

    /**
     * Binds the views after tryInitMapControls and stops early if that left no top container, as
     * on the out-of-memory path. It ends with a first render.
     */
    public TabInfo(T context, ViewGroup view, Bundle savedInstanceState) {
        super(context, view);
        if (mView != null) {

            tryInitMapControls(Preferences.visibileMapView, savedInstanceState);
            if (mContainerTop == null)
                return;

            mContainerBottom = mView.findViewById(R.id.container_bottom);

            mAction3 = (Button) mContainerBottom.findViewById(R.id.info_action3_button);
            mAction20Container = mContainerBottom.findViewById(R.id.info_action20_container);
            // With tabsAlbumRight, the two layout buttons are swapped between the mAction20 and
            // mAction22 roles.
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

            // The pre-alarm countdown views are bound only when the alarm button is enabled and a
            // GPS receiver exists. A maximum of 10000 lets the bar's progress equal the remaining
            // milliseconds.
            if (Preferences.alarmButton && DeviceInfo.hasGpsReceiver(mContext)) {
                mPreAlarmTimerText = (TextView) mOperationContainer2.findViewById(R.id.pre_alarm_timer_text);
                mPreAlarmTimerBar = (ProgressBar) mOperationContainer2.findViewById(R.id.pre_alarm_timer_bar);
                mPreAlarmTimerBar.setMax(10000);
            }

            vNoGPS = mView.findViewById(R.id.no_gps);
            vGPSError = mView.findViewById(R.id.gps_error);

            // Recorded before any insets are applied, so applyWindowInsets can add to the original
            // values.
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

            // Without a map there is nothing to follow, and the bottom button area is forced
            // visible.
            if (!Preferences.visibileMapView) {
                trackLocation = false;

                mContainerBottom.setVisibility(View.VISIBLE);
            }

            Resources.Theme theme = getTheme();
            // The phone icon is cached in a static field shared with the rendering code and loaded
            // only once. A failure leaves it null, and buttons are then drawn without an icon.
            try {
                if (ApplicationContext.PHONE == null)
                    ApplicationContext.PHONE = r.getDrawable(R.drawable.phone);
            } catch (Throwable th) {
            }
            try {
                // resolveAttribute sets resourceId to 0 when the attribute holds a literal colour
                // in data. Otherwise the id names a colour state list resource.
                TypedValue typedValue = new TypedValue();
                theme.resolveAttribute(R.attr.taximaximButtonTextColor, typedValue, true);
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
            // Missing marker drawables are fatal. The startup error dialog is shown and the
            // constructor returns before setting typefaces and rendering.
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
                // Stays null if the service is unavailable. Every location flow checks it and then
                // shows a GPS warning or cancels.
                mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            } catch (Throwable th) {
            }
            updateWideScreen();

            renderApplicationContextData();
        }
    }

    /**
     * Replaces the top container: removes any previous one, inflates the map or no-map layout,
     * inserts it and binds the info views. If inflation runs out of memory, the map is switched
     * off in preferences and the activity restarts.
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
            // Inserted at index 0. setNewMapView later inserts the map at index 0 as well, which
            // puts the map below this container in drawing order.
            mMapContainer.addView(container_top, 0);
        }
        mPreparingMap = (TextView) mMapContainer.findViewById(R.id.preparing_map);
        if (visibileMapView) {
            if (container_top != null) {
                mCopyRight = (TextView) container_top.findViewById(R.id.copyright);
                mContainerTop = container_top.findViewById(R.id.container_top);
                mContainerBottom = container_top.findViewById(R.id.container_bottom);
                mPriravikLogo = mMapContainer.findViewById(R.id.priravik);
                // The logo view in the container is hidden when a map layout is used.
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

            // Tapping the info panel slides the panels away to show more of the map, and tapping
            // again brings them back.
            mContainerTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideInfosAndButtons(!isHideInfosAndButtons);
                }
            });
            double mapCenterLatE6, mapCenterLonE6;
            // Restores the values written by onSaveInstanceState. The map keys are written only
            // when a map existed, so missing keys fall back to the Bundle default of 0.
            if (savedInstanceState != null) {
                trackLocation = savedInstanceState.getBoolean("track_location");
                zoomLevel = savedInstanceState.getInt("map_zoom");
                mapCenterLatE6 = savedInstanceState.getDouble("map_center_lat");
                mapCenterLonE6 = savedInstanceState.getDouble("map_center_lon");
                lastCityLat = savedInstanceState.getDouble("last_city_lat");
                lastCityLon = savedInstanceState.getDouble("last_city_lon");
                zoomOnLocation = savedInstanceState.getBoolean("zoom_on_location");
            } else {
                // Fresh start: zoom level 12, centred on the city from ApplicationContext, with
                // following off.
                trackLocation = false;
                zoomLevel = 12;
                lastCityLat = mapCenterLatE6 = ApplicationContext.cityLat;
                lastCityLon = mapCenterLonE6 = ApplicationContext.cityLon;
                zoomOnLocation = true;
            }
            PackageManager packageManager = mContext.getPackageManager();
            boolean zoomControls = getPrefs().getBoolean("zoom_controls", false);
            // Zoom buttons appear when the device lacks multitouch or the zoom_controls preference
            // is set. The && binds tighter, so the preference alone is enough.
            if (packageManager != null && !packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) || zoomControls) {
                mZoomControls.setVisibility(View.VISIBLE);
                mZoomControls.findViewById(R.id.zoom_in).setOnClickListener(new ZoomIn());
                mZoomControls.findViewById(R.id.zoom_out).setOnClickListener(new ZoomOut());
            } else {
                mZoomControls.setVisibility(View.GONE);
            }
            mTrackLocation.setOnClickListener(new TrackLocationClick());
            mTrackLocation.setOnLongClickListener(new TrackLocationLongClick());
            // The follow button is visible only while not following, so pressing it means "start
            // following".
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
     * With a map shown, hiding slides the top panel and map controls up by the order-info height
     * and the bottom panel down by its own height. Before Ice Cream Sandwich the views are toggled
     * with GONE and VISIBLE instead. The new state is stored in both cases.
     */
    private void hideInfosAndButtons(boolean isHide) {
        if (Preferences.visibileMapView && mContainerTop != null) {
            View orderInfoContainer = mContainerTop.findViewById(R.id.order_info_container);
            if (orderInfoContainer != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    // A hide request acts only when the panels are not already hidden, so a second
                    // hide does not reapply the translation.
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
                    // 500 ms for both directions, played together.
                    animatorSet.setDuration(500);
                    animatorSet.start();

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
     * Sends the in-place request for the current order. isInPlace is true when the driver
     * confirmed despite the not-near-pickup warning. mAction1 is disabled until the result
     * arrives. An empty or "0" id is treated as an already cancelled order.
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
     * A null rect clears the insets back to the original padding.
     */
    public void applyWindowInsets(Rect rect) {
        if (rect == null) {
            applyWindowInsets(0, 0, 0, 0);
        } else {
            applyWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * The top container gets left, top and right insets added to its saved padding, and its bottom
     * stays original. The bottom container takes only the side insets and keeps its current top
     * and bottom.
     */
    public void applyWindowInsets(int left, int top, int right, int bottom) {
        if (mContainerTop != null) {
            mContainerTop.setPadding(mContainerTopPadLeft + left, mContainerTopPadTop + top, mContainerTopPadRight + right, mContainerTopPadBottom);
        }
        if (mContainerBottom != null) {
            mContainerBottom.setPadding(left, mContainerBottom.getPaddingTop(), right, mContainerBottom.getPaddingBottom());
        }
    }

	/**
	 * Declining the paid-wait prompt only re-enables the button that drive() disabled.
	 */
	private static class AddPaidWaitTimeNegative implements DialogInterface.OnClickListener {
		private final View toEnable;

		private AddPaidWaitTimeNegative(View toEnable) {
			this.toEnable = toEnable;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (toEnable != null) {
				toEnable.setEnabled(true);
			}
		}
	}

	/**
	 * Opens the dialer with the client's number (ACTION_DIAL needs no call permission). A failure
	 * is reported with a toast.
	 */
	private class ConfirmCallClientClick implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			try {
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ApplicationContext.currentClientPhone));
				mContext.startActivity(callIntent);
			} catch (Throwable ignore) {
				GoogleAnalyticsWrapper.trackException(ignore);
				XToast.show(mContext, R.string.CannotInitiateCall, false);
			}
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.info;
	}

	/**
	 * Each getter runs ensureOverlays first, so it returns null only when no MapView exists.
	 */
	private LocationOverlay getPointOverlay() {
		ensureOverlays();
		return mPointOverlay;
	}

	private OrdersOverlay getOrdersOverlay() {
		ensureOverlays();
		return mOrdersOverlay;
	}

	private LocationMarker getLocationMarker() {
		ensureOverlays();
		return mLocationMarker;
	}

	private PanicMarker getPanicMarker() {
		ensureOverlays();
		return mPanicMarker;
	}

	private PathOverlay getRouteOverlay() {
		ensureOverlays();
		return mRouteOverlay;
	}

	private PathOverlay getRouteToOverlay() {
		ensureOverlays();
		return mRouteToOverlay;
	}

	/**
	 * Message 0 with isVisible false hides the operation panel and brings back the button rows.
	 */
	private void hideOperationViews() {
		setOperationViews(0, false, false, null, null);
	}

	/**
	 * Bumping the tag makes any pending GetNearAddressHelper result stale, since a helper acts
	 * only when its tag still matches.
	 */
	private void cancelGettingAddresses() {
		++mGettingAddressesTag;
		mGettingAddressesResult = null;
		hideOperationViews();
	}

	/**
	 * Does nothing unless the flow is active, so it is cheap to call on every render.
	 */
	private void cancelListeningForAddAddressLocation() {
		if (mListeningForAddAddressLocation) {
			mListeningForAddAddressLocation = false;
			if (mLocationManager != null) {
				stopListeningForAddAddressLocation(mLocationManager);
			}
			hideOperationViews();
		}
	}

	private void cancelListeningForStartShiftLocation() {
		if (mListeningForStartShiftLocation) {
			mListeningForStartShiftLocation = false;
			if (mLocationManager != null) {
				stopListeningForStartShiftLocation(mLocationManager);
			}
			hideOperationViews();
		}
	}

	private void clearPoint() {
		LocationOverlay overlay = getPointOverlay();
		if (overlay != null) {
			overlay.removeAllItems();
			if (mMapView != null) {
				mMapView.invalidate();
			}
		}
	}

	/**
	 * Unlike clearPoint it does not invalidate directly, because the full render that follows
	 * updates the views.
	 */
	private void deselectOrder() {
		LocationOverlay overlay = getPointOverlay();
		if (overlay != null) {
			overlay.removeAllItems();
		}
		renderApplicationContextData();
	}

	/**
	 * Cancel button of the failed-lookup dialog. It also removes the picked point, since no
	 * address will be added for it.
	 */
	private class GetAddressesCancel extends Tab<T, ViewGroup>.ContinueShowingDialogsClick {

		private GetAddressesCancel() {
			super();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			super.onClick(dialog, which);
			clearPoint();
		}
	}

	/**
	 * Asks the server for a callback. Pending dialogs resume at once without waiting for the
	 * result.
	 */
	private void callme() {
		queryingCallme = true;
		setProgressVisibility(true);
		new SimpleToastHelper() {
			@Override
			protected void TaskCompleted(String response, EventArgs e) {
				queryingCallme = false;
				super.TaskCompleted(response, e);
			}
		}.Callback(ApplicationContext.currentOrderId);
		continueShowingDialogs();
	}

	/**
	 * When no client phone is known, the call goes through the server (DriverToClient), optionally
	 * after a yes/no prompt. When a phone is known, a warning is shown first and OK opens the
	 * dialer.
	 */
	private void callClient(boolean forceIndirect) {
		if (TextUtils.isEmpty(ApplicationContext.currentClientPhone)) {
			final String orderId = ApplicationContext.currentOrderId;
			if (TextUtils.isEmpty(orderId) || "0".equals(orderId)) {
				XToast.show(mContext, R.string.CanNotCallClient, false);
			} else if (forceIndirect) {
				DialogInfo info = new DialogInfo();
				Resources resources = getResources();
				info.message = resources.getString(R.string.CallClientQst);
				info.okButton = resources.getString(R.string.Yes);
				info.okListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						driverToClient(orderId);
					}
				};
				info.cancelButton = resources.getString(R.string.No);
				((IDriverMessageHandler) mContext).onDriverMessage(info);
			} else {
				driverToClient(orderId);
			}
		} else {
			DialogInfo info = new DialogInfo();
			Resources resources = getResources();
			info.title = resources.getString(R.string.WarningExcl);
			info.message = resources.getString(R.string.InfoDirectCallOfferText);
			info.okListener = new ConfirmCallClientClick();
			info.cancelListener = new ContinueShowingDialogsClick();
			((IDriverMessageHandler) mContext).onDriverMessage(info);
		}
	}

	private void driverToClient(final String orderId) {
		queryingDriverToClient = true;
		setProgressVisibility(true);
		new SimpleToastHelper() {
			@Override
			protected void TaskCompleted(String response, EventArgs e) {
				queryingDriverToClient = false;
				super.TaskCompleted(response, e);
			}
		}.DriverToClient(orderId);
	}

	/**
	 * Creates missing overlays in a fixed order: route (7 dp), route-to (5 dp), nearby orders, own
	 * location, picked point, then panic marker. Later overlays are drawn on top, so the panic
	 * marker is topmost.
	 */
	private void ensureOverlays() {
		if (mMapView != null) {
			
			if (mRouteOverlay == null) {
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				mRouteOverlay = new PathOverlay(MAP_ROUTE_COLOR, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
						displayMetrics), 16, new DefaultResourceProxyImpl(mContext));
				mMapView.getOverlays().add(mRouteOverlay);
			}
			if (mRouteToOverlay == null) {
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				mRouteToOverlay = new PathOverlay(MAP_ROUTE_TO_COLOR, TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics), 16, new DefaultResourceProxyImpl(mContext));
				mMapView.getOverlays().add(mRouteToOverlay);
			}
			if (mOrdersOverlay == null) {
				mOrdersOverlay =  new OrdersOverlay(mContext, mMapView, getResources(), new ViewOrderClick());
				mMapView.getOverlays().add(mOrdersOverlay);
			}
			if (mLocationMarker == null) {
				mLocationMarker = new LocationMarker(getResources(), new DefaultResourceProxyImpl(mContext),
						R.drawable.ic_location, R.drawable.ic_location_invalid, R.drawable.ic_location_with_bearing,
						mMapView);
				mMapView.getOverlays().add(mLocationMarker);
			}
			if (mPointOverlay == null) {
				mPointOverlay = new LocationOverlay(new DefaultResourceProxyImpl(mContext), mMarker,
						mSelectedMarker, null, OverlayItem.HotspotPlace.BOTTOM_CENTER);
				mMapView.getOverlays().add(mPointOverlay);
			}
            if (mPanicMarker == null) {
                mPanicMarker = new PanicMarker(getResources().getDrawable(R.drawable.ic_location_invalid), mMapView);
                mMapView.getOverlays().add(mPanicMarker);
            }
		}
	}

	/**
	 * A null result shows an error whose cancel also clears the picked point. An empty array shows
	 * "no known addresses". A non-empty result opens the autocomplete editor with the candidates
	 * and shows no dialog. Repeat redoes a GPS lookup at the same location, or goes back into
	 * pick-on-map mode.
	 */
	private void displayGetAddressesToAddResult(KeyValueResponse[] result, Location location) {
		hideCurrentDialog();
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(((IMainActivity) mContext).getDialogThemeContext());
			if (!mIsPointInTheMap) {
				Compat.setPositiveButton(builder, R.string.RepeatCaps, new RepeatGettingAddresses(location));
			} else {
				Compat.setPositiveButton(builder, R.string.RepeatCaps, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (trackLocation) {
							stopTrackingLocation();
						}
						mSpecifyPointOnMap = true;
						setOperationViews(R.string.SpecifyPointOnMapMsg, true, false, new PointOK(), new PointCancel());
					}
				});
			}
			boolean show = true;
			if (result == null) {
				builder.setMessage(R.string.CanNotGetNearAddresses);
				Compat.setNegativeButton(builder, R.string.CancelCaps, new GetAddressesCancel());
			} else {
				Compat.setNegativeButton(builder, R.string.CancelCaps, new ContinueShowingDialogsClick());
				// Clears the picked point once any answer arrived.
				clearPoint();
				int n = result.length;
				if (n <= 0) {
					builder.setMessage(R.string.NoKnownNearAddresses);
				} else {
					show = false;
					Intent intent = new Intent(mContext, EditPointsAutocompleteActivity.class);
					intent.putExtra("points_extra", result);
					intent.putExtra("need_back", false);
					tryToStartActivity(intent);
				}
			}
			if (show) {
				AlertDialog dialog = builder.show();
				((IDialogContext) mContext).setDialog(dialog);
				XDialog.setTypeface(mContext, dialog);
				XDialog.setFadeScrollBars(dialog, false);
				XDialog.tryToHideTopPanel(dialog);
			}
		} catch (WindowManager.BadTokenException ignore) {
			GoogleAnalyticsWrapper.trackException(ignore);
		} catch (Throwable ignore) {
			GoogleAnalyticsWrapper.trackException(ignore);
			continueShowingDialogs();
		}
	}

	/**
	 * Sends the start-driving request. In MISSION_PAUSE_1 it first works out how long the client
	 * waited into paid time, and for orders of type "1" it asks whether to include that wait.
	 */
	private void drive() {
		// Ensure dialog which we are going to show is associated with current order
		final String id = ApplicationContext.currentOrderId;
		if (TextUtils.isEmpty(id) || "0".equals(id)) {
			XToast.show(mContext, R.string.ThisOrderIsAlreadyCanceled, false);
		} else {
			// Disable drive button while we are displaying the dialog
			if (mAction1 != null) {
				mAction1.setEnabled(false);
			}

			// Compute paid wait time elapsed since the free wait ended
			long paidWait = 0;
			if ("MISSION_PAUSE_1".equals(ApplicationContext.currentDriverStatus)) {
				final long timeNowSeconds = ApplicationContext.getTimestampSeconds();
				// Paid wait starts at currentOrderWaitEnd, or 600 s after the wait start when no
				// end is set. Example: start 1000, end 0, now 1750 gives a paid start of 1600 and
				// paidWait 150 s, shown as ceil(150/60) = 3 minutes.
				long paidWaitStart = ApplicationContext.currentOrderWaitEnd;
				final long orderWaitStart = ApplicationContext.currentOrderWaitStart;
				if (paidWaitStart == 0) {
					if (orderWaitStart != 0) {
						paidWaitStart = orderWaitStart + 600;
					}
				}
				if (timeNowSeconds != 0 && paidWaitStart != 0 && timeNowSeconds >= paidWaitStart) {
					paidWait = timeNowSeconds - paidWaitStart;
				}
			}

			final long result = paidWait;
			if (result >= 60 && "1".equals(ApplicationContext.currentOrderType)) {
				String incorrectWaitTimeQst = getResources().getString(R.string.IncludePaidWaitQstFmt, (int)Math.ceil(result / 60.));
				// Created unregistered. Whichever dialog button is pressed registers it and sends
				// Drive, with the paid wait (Drive(id, 1)) or without it.
				final SimpleToastUpdateHelper helper = new SimpleToastUpdateHelper(false) {
					@Override
					protected void TaskCompleted(String response, EventArgs e) {
						queryingDrive = false;
						super.TaskCompleted(response, e);
					}
				};
				DialogInfo info = new DialogInfo();
				Resources resources = getResources();
				info.title = resources.getString(R.string.DriveExcl);
				info.message = incorrectWaitTimeQst;
				info.okButton = resources.getString(R.string.Yes);
				info.cancelButton = resources.getString(R.string.No);
				info.okListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						queryingDrive = true;
						setProgressVisibility(true);
						registerHelper(helper);
						helper.Drive(id, 1);
					}
				};
				info.cancelListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						queryingDrive = true;
						setProgressVisibility(true);
						registerHelper(helper);
						helper.Drive(id);
					}
				};
				((IDriverMessageHandler) mContext).onDriverMessage(info);
				// Re-enabled as soon as the prompt is posted, because the request starts only from
				// a dialog button.
				if (mAction1 != null) {
					mAction1.setEnabled(true);
				}
			} else {
				queryingDrive = true;
				setProgressVisibility(true);
				new DriverHelper<String>(TabInfo.this, String.class) {
					{
						registerHelper(this);
					}

					@Override
					protected void TaskCompleted(String response, EventArgs e) {
						if (!isDestroyed) {
							unregisterHelper(this);
							queryingDrive = false;
							updateProgressVisibility();
							// Results for an order that is no longer current are ignored, apart
							// from clearing the flag.
							if (id.equals(ApplicationContext.currentOrderId)) {
								if (mAction1 != null) {
									mAction1.setEnabled(true);
								}
								if (e.Success && response != null) {
									// "ORDWAIT#5" yields delta "5", and "ORDWAIT#0" or a bare
									// marker yields null. The paid-wait prompt also appears
									// without the marker when the local estimate is at least 60 s
									// and auto calculation is enabled.
									int idx = response.indexOf("ORDWAIT#");
									if (idx >= 0 || result >= 60 && ApplicationContext.enableAutoCalcPaidWait) {
										String delta = null;
										if (idx >= 0) {
											idx += "ORDWAIT#".length();
											if (idx < response.length()) {
												String v = response.substring(idx).trim();
												if (!TextUtils.isEmpty(v) && !"0".equals(v)) {
													delta = v;
												}
											}
										}
										// Reached when the marker carried no minutes and the local
										// estimate is under a minute, so nothing can be offered.
										if (delta == null && result < 60) {
											XToast.show(mContext, R.string.OrderWaitTimeLessThanOneMinute, false);
										} else {
											if (delta == null) {
												// Falls back to the local estimate rounded up to
												// whole minutes, such as 150 s giving "3".
												delta = String.valueOf((int)Math.ceil(result / 60.));
											}
											DialogInfo info = new DialogInfo();
											Resources resources = getResources();
											info.title = resources.getString(R.string.Order);
											info.message = resources.getString(R.string.InfoPaidClientWaitTextFmt, delta);
											info.okListener = new AddPaidWaitTimePositive(delta, id, mAction1);
											info.cancelListener = new AddPaidWaitTimeNegative(mAction1);
											((IDriverMessageHandler) mContext).onDriverMessage(info);
										}
									} else {
										XToast.show(mContext, response, false);
										continueShowingDialogs();
									}

									// When forceUpdate reports a started refresh, the spinner
									// stays on until the update arrives.
									if (((IMainActivity) mContext).forceUpdate()) {
										setProgressVisibility(true);
									}
								} else {
									showError(e);
									continueShowingDialogs();
								}
							}
						}
					}

				}.Drive(id);
			}
		}
	}

	private void confirmAction(int okStringResId, DialogInterface.OnClickListener listener) {
		confirmAction(0, 0, okStringResId, listener);
	}

	/**
	 * A title of 0 means no title, and a message of 0 uses the generic confirm text. Cancel always
	 * shows CancelCaps.
	 */
	private void confirmAction(int titleResId, int messageResId, int okStringResId, DialogInterface.OnClickListener listener) {
		DialogInfo info = new DialogInfo();
		Resources resources = getResources();
		if(titleResId != 0){
			info.title = resources.getString(titleResId);
		}
		info.message = resources.getString(messageResId == 0 ? R.string.ConfirmAction : messageResId);
		info.okButton = resources.getString(okStringResId);
		info.okListener = listener;
		info.cancelButton = resources.getString(R.string.CancelCaps);
		((IDriverMessageHandler) mContext).onDriverMessage(info);
	}

	/**
	 * Formats the absolute difference of two millisecond timestamps as minutes and two-digit
	 * seconds, with minutes not capped at 60. Example: 125000 ms gives "2:05".
	 */
	private static String getTimeDelta(long startTime, long endTime) {
		int milliseconds = (int) (Math.abs(endTime - startTime) / 1000L);
		int seconds = milliseconds % 60;
		String secondStr = String.format("%02d", seconds);
		int minutes = milliseconds / 60;
		String minutesStr = String.valueOf(minutes);
		return minutesStr + ":" + secondStr;
	}

	/**
	 * Resolves string ids in order, so dialog positions match the id array used by the click
	 * handlers.
	 */
	private String[] getStrings(int[] orderActions) {
		// Translate items
		String[] items = new String[orderActions.length];
		Resources resources = getResources();
		for (int i = 0; i < orderActions.length; ++i) {
			items[i] = resources.getString(orderActions[i]);
		}
		return items;
	}
	
	private String[] getStrings(List<Integer> items) {
		// Translate items
		String[] strings = new String[items.size()];
		Resources resources = getResources();
		for (int i = 0; i < items.size(); ++i) {
			strings[i] = resources.getString(items.get(i));
		}
		return strings;
	}

	/**
	 * Abandons the alarm prompt: stops the countdown, restores the buttons and renders again.
	 */
	private class CancelPanicClick implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			stopHidePreAlarmTimer();
			hideOperationViews();
			renderApplicationContextData();
		}
	}

	/**
	 * The GPS banners appear only when a receiver exists and requireGPS is at least 1. No fix yet
	 * shows the no-GPS banner, and a fix that fails isValid shows the GPS-error banner.
	 */
	@Override
	protected void indicate(boolean error, boolean serverFault)
	{
		super.indicate(false, error, serverFault);
		boolean bNoGPS;
		boolean bGPSError;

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

	/**
	 * Back is consumed only to bring hidden panels back. Otherwise false lets the activity handle
	 * it.
	 */
	public boolean onBackPressed()
	{
		boolean isHandled = true;
		if (isHideInfosAndButtons)
			hideInfosAndButtons(!isHideInfosAndButtons);
		else
			isHandled = false;
		return isHandled;
	}

	/**
	 * Panels are shown again because their heights, and so the translations, change with the
	 * configuration. The button-row preference depends on resources, so it is read again before
	 * the render.
	 */
	@Override
	public void onConfigurationChaged(Configuration newConfig)
	{
		final Resources resources = getResources();

		hideInfosAndButtons(false);
		updateMoreTabInfoButtons(resources);
		updateWideScreen();
		renderApplicationContextData();
	}

	/**
	 * Timers are stopped before the views are nulled so no tick touches a dead view. The cancel
	 * calls that follow go through null-checked view updates.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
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
		cancelListeningForStartShiftLocation();
		cancelGettingAddresses();
		mLocationManager = null;
	}

	@Override
	public void onDriverStatus()
	{}

	/**
	 * Removes the add-address GPS listener but keeps its flag, and cancels the timer-bar task but
	 * keeps the field, so onResume can restore both.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (!paused)
		{
			paused = true;
		}
		stopLocationTimer();
		stopTask();
		if (mTimerBarTask != null)
		{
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
				// The cancelled task is not rescheduled. A clone with the same start and end is
				// scheduled instead, and it recomputes its phase from elapsedRealtime.
				if (mTimerBarTask != null)
				{
					TabInfo<T>.TimerBarTask newTask = mTimerBarTask.clone();
					mTimerBarTask = null;
					scheduleTimerBarTask(newTask);
				}
			}
		}

		setInfoActionBar();

		startLocationTimer();

		// Resumes whichever location flow was active. If the location service is unavailable, that
		// flow is cancelled.
		if (mListeningForAddAddressLocation)
		{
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

		// Shows a lookup result that arrived while the activity was paused.
		if (mGettingAddressesResult != null)
		{
			displayGetAddressesToAddResult(mGettingAddressesResult.first, mGettingAddressesResult.second);
			mGettingAddressesResult = null;
		}

		updateProgressVisibility();

		// The worker is (re)started after a short 100 ms delay when the current status allows
		// polling.
		if (!TextUtils.isEmpty(ApplicationContext.currentAlarmID))
			renderApplicationContextData();
		updateTask(100L);
	}

	/**
	 * Saves the keys that tryInitMapControls restores. The map position is saved only when a map
	 * exists.
	 */
	public void onSaveInstanceState(Bundle outState)
	{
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

	/**
	 * The worker's period is fixed when it is scheduled, so the task is restarted to pick up the
	 * new period.
	 */
	public void onUpdPeriodChange()
	{
		stopTask();
		updateTask(1000L);
	}

	/**
	 * Runs after each status update: refreshes the banners and the menu, clears an alarm outside
	 * idle statuses, renders, and redraws routes when the order or its version changed. It then
	 * starts or stops polling.
	 */
	@Override
	public void onUpdateDataReceived(final EventArgs args)
	{
		setProgressVisibility(false);

		if (mAction1 != null)
			mAction1.setEnabled(true);

		final String status = ApplicationContext.currentDriverStatus;

		boolean noSignal = false;
		if (!args.NeedReauth)
		{
			if (args.Success)
			{
				// A null status also invalidates the menu, because the equals check is skipped.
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

		// Alarm tracking is kept only in IN_HOME, PAUSED and EMPTY. Any other status clears the
		// stored alarm.
		if (ApplicationContext.currentAlarmID != null)
		{
			if (!"IN_HOME".equals(status) && !"PAUSED".equals(status) && !"EMPTY".equals(status))
				ApplicationContext.newAlarm(getPrefs(), null);
		}

		renderApplicationContextData();

		if (mMapView != null)
		{
			// Recentres on the city only when not following a fix and the city coordinates changed
			// and are non-zero.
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
			if (!TextUtils.isEmpty(orderId) && !"0".equals(orderId))
			{
				// An order that is not yet accepted stops following, so the route view is not
				// pulled back to the driver.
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
				// The bounds start as the driver's own point, or all zeros without a fix. The
				// routes then extend them.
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

					if (XArray.isNullOrEmpty(route))
					{
						routeOverlay.clearPath();
						refresh = true;
					}
					else if (lastRouteOrderVersion == null || !lastRouteOrderVersion.equals(orderVersion))
					{
						routeOverlay.clearPath();
						routeOverlay.addPoints(route);
						// The view is fitted to the route only when the driver's own fix is not
						// being followed.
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
					// The route to the client is drawn only while driving to pickup (MISSION_START
					// or MISSION_START_A). Otherwise it is cleared.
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
					// An empty rect means the bounds collapsed to a point or a line. When it is
					// not the all-zero seed, the map centres there through trackLocation instead
					// of zooming to a span.
					if (zoomAndMoveToRouteRect.isEmpty())
					{
						if (zoomAndMoveToRouteRect.left != 0 || zoomAndMoveToRouteRect.top != 0)
						{
							zoomAndMoveToRouteLocation
									.setLatitude((double) zoomAndMoveToRouteRect.left * 1e-6);
							zoomAndMoveToRouteLocation.setLongitude((double) zoomAndMoveToRouteRect.top * 1e-6);
							zoomOnLocation = false;
							trackLocation(zoomAndMoveToRouteLocation);
							refresh = false;
						}
					}
					else
					{
						zoomOnLocation = false;
						IMapController controller = mMapView.getController();
						// centerX is latitude and centerY is longitude, matching how the rect was
						// filled, in microdegrees.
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
			// Recorded after drawing, so the next update redraws only when the order id or version
			// moves on.
			lastRouteOrderId = orderId;
			lastRouteOrderVersion = orderVersion;
		}

		// Nearby orders and alarms are polled only in EMPTY and PAUSED.
		if ("EMPTY".equals(status) || "PAUSED".equals(status))
			updateTask(100L);
		else
			stopTask();
	}

	/**
	 * Two-item operator menu: a chat message or a callback. Cancelling resumes pending dialogs.
	 */
	private void operatorQuery()
	{
		hideCurrentDialog();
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
			continueShowingDialogs();
		}
	}

	/**
	 * Shows the 10-second countdown, restarts the pre-alarm timer and asks for confirmation.
	 * Enable starts the alarm at once, and cancel stops the countdown.
	 */
	public void preStartAlarm()
	{
		if (mPreAlarmTimerBar != null)
			updateVisibility(mPreAlarmTimerBar, View.VISIBLE);
		if (mPreAlarmTimerText != null)
			updateVisibility(mPreAlarmTimerText, View.VISIBLE);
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

	/**
	 * Callers increment mGettingAddressesTag before passing it, which makes any earlier lookup
	 * stale.
	 */
	private void queryAddresses(int tag, Location location)
	{
		setOperationViews(R.string.gettingAddresses, true, true, null, new CancelGettingAddresses());
		mGettingAddressesResult = null;
		new GetNearAddressHelper(tag, location).GetNearAddresses();
	}

	/**
	 * Recentres on the current city and keeps the zoomLevel field from startup or saved state.
	 */
	public void recreateMapView()
	{
		lastCityLat = ApplicationContext.cityLat;
		lastCityLon = ApplicationContext.cityLon;
		recreateMapView(zoomLevel, lastCityLat, lastCityLon);
	}

	private void recreateMapView(int zoomLevel, double centerLat, double centerLon)
	{
		// The night variant of the tile source is chosen when Preferences.theme equals that style
		// id.
		final boolean useNight = Preferences.theme == com.priravik.driver3.R.style.ActionBarIcon;
		mMapRotateDetector = new RotateGestureDetector(mContext, new MapRotateListener());
		MapView mapView;
		// An offline source leaves mapView null and shows the "preparing" text while a background
		// thread looks for the tile file on the storage volumes.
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
				showOfflineMapSourceError(R.string.SDCardError, zoomLevel, centerLat, centerLon);
				if (mPreparingMap != null)
					mPreparingMap.setVisibility(View.GONE);
			}
		}
		else
		{
			// Online maps are inflated directly and may download tiles.
			mapView = (MapView) mContext.getLayoutInflater().inflate(R.layout.map, mView, false);
			mapView.setUseDataConnection(true);
			mapView.setTileSource(DriverApplication.getTileSource(useNight, getResources()));
			if (mPreparingMap != null)
				mPreparingMap.setVisibility(View.GONE);
			int type = TileSource.fromString(Preferences.onlineMapsSource);
			if (mCopyRight != null)
			{
				// TYPE_OSM shows an OpenStreetMap attribution that opens the site; other
				// sources hide it.
				mCopyRight.setVisibility(type == TileSource.TYPE_OSM ? View.VISIBLE : View.GONE);
				mCopyRight.setText(type == TileSource.TYPE_OSM ? "\u00a9 OpenStreetMap" : "");
				if (type == TileSource.TYPE_OSM)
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
			// With the map shown but no SD card, the driver is offered to hide the map. Yes turns
			// the preference off and restarts.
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
		// A null view, from the offline path, clears any old map until the checker posts a new
		// one.
		setNewMapView(mapView, zoomLevel, centerLat, centerLon);
	}

	/**
	 * Updates the title only while the bar carries the "info" tag set by setInfoActionBar.
	 */
	private void renderActionBarStatus()
	{
		PriravikActionBar actionBar = ((IMainActivity) mContext).getRealActionBar();
		if (actionBar != null && actionBar.getTag() == "info")
			actionBar.updateTitle(null);
	}

	/**
	 * Clears the stored alarm, removes its marker, restores the buttons and renders again.
	 */
	private class StopTrackAlarmClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
	        ApplicationContext.newAlarm(getPrefs(), null);
            PanicMarker marker;
	        if (((marker = getPanicMarker()) != null) && (mMapView != null)) {
	        	marker.remove(mMapView);
	        	mPanicMarker = null;
	        }
	        hideOperationViews();
	        renderApplicationContextData();
		}
	}
	
	private class StartWaitClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mAction20 != null)
				mAction20.setEnabled(false);
			startWait();
		}
	}

    /**
     * Confirmation mode asks first and passes false. Otherwise a warning is shown, passing true,
     * when the driver was never near the pickup and a route exists.
     */
    private class InPlaceClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//Если включено подтверждение, сначала спрашиваем водителя.
			if (Preferences.confirmOrderDriving) {
                confirmAction(R.string.InPlaceCaps, new InPlaceDialogClick(false));
			}
			//Иначе предупреждаем, если водитель не был рядом с точкой посадки, а маршрут не пуст.
			else if (ApplicationContext.wasNearPointOfDeparture == false && !XArray.isNullOrEmpty(ApplicationContext.currentOrderRoute)) {
                confirmAction(R.string.WarningExcl, R.string.InPlaceWarningMsg, R.string.InPlaceCaps, new InPlaceDialogClick(true));
			}
			else
			{
                //Иначе сразу вызываем InPlace.
                InPlace(false);
			}
		}
	}
	
    /**
     * showEditOrder returns false only without a visible map and a GPS receiver. The route editor
     * then opens directly.
     */
    private class EditRouteClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!showEditOrder(true)) {
				tryToStartActivity(EditPointsActivity.class);
			}
		}
	}


    /**
     * Selects which late sound event an overflowed timer fires.
     */
    private enum TimerType {DRIVER, CLIENT}  //MISSION_START / MISSION_START_A, MISSION_PAUSE_1


    /**
     * Renders the text, buttons and timer from ApplicationContext. Each button is reconfigured
     * only when its status key differs from the one stored in its R.attr.valueTag tag, so frequent
     * updates do not replace listeners or re-enable buttons a request disabled.
     */
    private void renderApplicationContextData() {
        renderActionBarStatus();
		String alarmText = ApplicationContext.currentAlarmText;
		boolean alarmIDEmpty = TextUtils.isEmpty(ApplicationContext.currentAlarmID);
		String s = ApplicationContext.currentOrderText;
		TextView order = mOrder;
		View marker2 = mMarker2;
		View containerTop = mContainerTop;
		View commentRow = mCommentRow;
		boolean toHide21 = false;
		// Order text wins. Without it, the alarm text is shown when an alarm id exists. Otherwise
		// the top panel is hidden.
		boolean isOrderText = (s != null && s.trim().length() > 0);
		if (isOrderText) {
			if (order != null) {
				updateVisibility(order, View.VISIBLE);
				updateText(order, s);
				order.setOnClickListener(null);
				order.setClickable(false);
			}
			if (marker2 != null)
				updateVisibility(marker2, View.GONE);
			if (containerTop != null)
				updateVisibility(containerTop, View.VISIBLE);
			String ci = ApplicationContext.currentClientInfo;
			if (TextUtils.isEmpty(ci)) {
				if (commentRow != null)
					updateVisibility(commentRow, View.GONE);
			} else {
				if (commentRow != null)
					updateVisibility(commentRow, View.VISIBLE);
				TextView comment = mComment;
				if (comment != null)
					updateText(comment, ci);
			}
		} else {
			if (TextUtils.isEmpty(alarmText) || alarmIDEmpty) {
				// The panels are brought back first so a hidden state does not outlive the info it
				// hid.
				hideInfosAndButtons(false);
				if (order != null) {
					updateVisibility(order, View.GONE);
					updateText(order, "");
					order.setCompoundDrawables(null, null, null, null);
				}
				if (marker2 != null)
					updateVisibility(marker2, View.GONE);
				if (containerTop != null)
					updateVisibility(containerTop, View.GONE);
			} else {
				if (order != null) {
					updateVisibility(order, View.VISIBLE);
					updateText(order, alarmText);
					order.setOnClickListener(null);
					order.setClickable(false);
					if (marker2 != null)
						updateVisibility(marker2, View.GONE);
				}
				if (marker2 != null)
					updateVisibility(marker2, toHide21 ? View.VISIBLE : View.GONE);
				if (containerTop != null)
					updateVisibility(containerTop, View.VISIBLE);
			}
			if (commentRow != null)
				updateVisibility(commentRow, View.GONE);
		}

		boolean show1021 = false;
		boolean hide22 = false;
		boolean isInHome = "IN_HOME".equals(ApplicationContext.currentDriverStatus);
		boolean isEmpty = "EMPTY".equals(ApplicationContext.currentDriverStatus);
		boolean isPause = "PAUSED".equals(ApplicationContext.currentDriverStatus);
		boolean isDoWaiting = false;
		Button action1 = mAction1;
		Button action2 = mAction2;
		Button action3 = mAction3;
		Button action20 = mAction20;
		Button action22 = mAction22;		
		String status = ApplicationContext.currentDriverStatus;
	// Idle statuses (PAUSED, IN_HOME, EMPTY) show shift buttons when no alarm is tracked, and the
	// alarm stop panel when one is.
	if ( isPause || isInHome || isEmpty )  {
        if(alarmIDEmpty) {
        	boolean disablePaused = ApplicationContext.disablePaused;
			// For example "PAUSED-1" when pausing is disabled. A change in either part
			// reconfigures the buttons.
			String curStatus = status + '-' + (disablePaused ? '1' : '0');
        	if (disablePaused) {
				if (action20 != null) {
					if (!curStatus.equals(action20.getTag(R.attr.valueTag))) {
						action20.setTag(R.attr.valueTag, curStatus);
						updateVisibility(action20, View.GONE);
						action20.setEnabled(false);
						action20.setOnClickListener(null);
					}
				}
				if (action22 != null) {
					if (!curStatus.equals(action22.getTag(R.attr.valueTag))) {
						action22.setTag(R.attr.valueTag, curStatus);
						updateVisibility(action22, View.GONE);
						action22.setEnabled(false);
						action22.setOnClickListener(null);
					}
				}
        	} else {
				if (action20 != null) {
					// Visibility is set on every render because moreTabInfoButtons can change on
					// rotation without changing the key. "Free" shows only in PAUSED and
					// "NoAssign" only in EMPTY, each switching to the other status. INVISIBLE
					// keeps their space.
					updateVisibility(action20, moreTabInfoButtons && isPause ? View.VISIBLE : View.INVISIBLE);
					if (!curStatus.equals(action20.getTag(R.attr.valueTag))) {
						action20.setTag(R.attr.valueTag, curStatus);
						action20.setEnabled(true);
						action20.setOnClickListener(new StatusEmptyClick());
						action20.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						action20.setPadding(action20PaddingLeftSrc, action20.getPaddingTop(), action20PaddingRightSrc, action20.getPaddingBottom());
						updateText(action20, R.string.Free);
					}
				}
				if (action22 != null) {
					updateVisibility(action22, moreTabInfoButtons && isEmpty ? View.VISIBLE : View.INVISIBLE);
					if (!curStatus.equals(action22.getTag(R.attr.valueTag))) {
						action22.setTag(R.attr.valueTag, curStatus);
						action22.setEnabled(true);
						action22.setOnClickListener(new StatusPauseClick());
						updateText(action22, R.string.NoAssign);
					}
				}
			}
			int changeZoneBehaviour = ApplicationContext.changeZoneBehaviour;
			// Key such as "EMPTY-1-0", so a change in zone behaviour or GPS requirement
			// reconfigures action1.
			String curStatus1 = status + '-' + changeZoneBehaviour + '-' + ApplicationContext.requireGPS;
			if (action1 != null) {
				if (!curStatus1.equals(action1.getTag(R.attr.valueTag))) {
					action1.setTag(R.attr.valueTag, curStatus1);
					// action1 is hidden when changeZoneBehaviour is 2. With requireGPS above 1 it
					// shows only in IN_HOME. It reads "start shift" in IN_HOME and "relocate"
					// otherwise.
					if (changeZoneBehaviour != 2 && (ApplicationContext.requireGPS <= 1 || isInHome)) {
						updateVisibility(action1, View.VISIBLE);
						updateText(action1, isInHome ? R.string.StartShiftCaps : R.string.RelocateCaps);
						ColorStateList colorList = textColorSubtle;
						Integer color = colorSubtle; 
						// Subtle colour for behaviour 1, primary otherwise. Colouring is skipped
						// when neither subtle colour resolved.
						if (colorList != null || color != null) {
							if (changeZoneBehaviour == 1) {
								if (colorList == null) {
									action1.setTextColor(color.intValue());
								} else {
									action1.setTextColor(colorList);
								}
							} else {
								colorList = textColorPrimary; 
								if (colorList == null) {
									action1.setTextColor(colorPrimary.intValue());
								} else {
									action1.setTextColor(colorList);
								}
							}
						}
						action1.setOnClickListener(new StartShiftRelocateClick());
					} else {
						updateVisibility(action1, View.GONE);
						action1.setOnClickListener(null);
					}
				}
			}
			if (action2 != null) {
				if (!status.equals(action2.getTag(R.attr.valueTag))) {
					action2.setTag(R.attr.valueTag, status);
					updateVisibility(action2, View.GONE);
					action2.setOnClickListener(null);
				}
			}
			if (action3 != null) {
				if (!status.equals(action3.getTag(R.attr.valueTag))) {
					action3.setTag(R.attr.valueTag, status);
					updateVisibility(action3, View.GONE);
					action3.setOnClickListener(null);
				}
			}
		} else {
			// View.VISIBLE equals 0, so here it works as "no message": the text is cleared and its
			// row hidden, leaving only the stop button.
			setOperationViews(View.VISIBLE, true, false, null, new StopTrackAlarmClick());
			
			if (Preferences.visibileMapView) {
				// The alarm location replaces the nearby orders on the map, and the panic marker
				// moves to it.
				if (ApplicationContext.currentAlarmLat != 0 && ApplicationContext.currentAlarmLon != 0) {
					boolean removedFromMap = false;
					OrdersOverlay ordersOverlay = getOrdersOverlay();
					if (ordersOverlay != null) {
						ordersOverlay.removeAllItems();
						removedFromMap = true;
					}
					PanicMarker panicMarker = getPanicMarker();
					if (panicMarker != null) {
						panicMarker.update(new GeoPoint(ApplicationContext.currentAlarmLat, ApplicationContext.currentAlarmLon));
						removedFromMap = true;
					}
					if (removedFromMap) {
						mMapView.invalidate();
					}
				}
			}
		}
		cancelListeningForAddAddressLocation();
	} else if ("MISSION_START".equals(status) || "MISSION_START_A".equals(status)) {
		String currentOrderId = ApplicationContext.currentOrderId;
		// Call-client and arrival-time buttons appear only for a real order that was accepted or
		// has a cancel request.
		boolean acceptedOrRequestedCancel = ApplicationContext.currentOrderAccepted || ApplicationContext.currentOrderRequestedCancel;
		if (acceptedOrRequestedCancel &&
			!TextUtils.isEmpty(currentOrderId) &&
			!"0".equals(currentOrderId)) {
			show1021 = true;
		}
		String curStatus1 = status + '-' + (show1021 ? '1' : '0');
		if (show1021) {
			if (action20 != null) {
				updateVisibility(action20, moreTabInfoButtons ? View.VISIBLE : View.GONE);
				if (!curStatus1.equals(action20.getTag(R.attr.valueTag))) {
					action20.setTag(R.attr.valueTag, curStatus1);
					action20.setEnabled(true);
					action20.setOnClickListener(new CallClientClick());
					action20.setCompoundDrawablesWithIntrinsicBounds(ApplicationContext.PHONE, null, null, null);
					action20.setPadding(action20PaddingLeft, action20.getPaddingTop(), action20PaddingRight, action20.getPaddingBottom());
					updateText(action20, R.string.ClientCaps);
				}
			}
			if (action22 != null) {
				updateVisibility(action22, moreTabInfoButtons ? View.VISIBLE : View.GONE);
				if (!curStatus1.equals(action22.getTag(R.attr.valueTag))) {
					action22.setTag(R.attr.valueTag, curStatus1);
					action22.setEnabled(true);
					action22.setOnClickListener(new EditDelayClick());
					updateText(action22, R.string.ArrivalTimeCaps);
				}
			}
		} else {
			if (action20 != null) {
				if (!curStatus1.equals(action20.getTag(R.attr.valueTag))) {
					action20.setTag(R.attr.valueTag, curStatus1);
					updateVisibility(action20, View.GONE);
					action20.setEnabled(false);
					action20.setOnClickListener(null);
				}
			}
			if (action22 != null) {
				if (!curStatus1.equals(action22.getTag(R.attr.valueTag))) {
					action22.setTag(R.attr.valueTag, curStatus1);
					action22.setVisibility(View.GONE);
					action22.setEnabled(false);
					action22.setOnClickListener(null);
				}
			}
		}
		if (action1 != null) {
			if (!status.equals(action1.getTag(R.attr.valueTag))) {
				action1.setTag(R.attr.valueTag, status);
				updateVisibility(action1, View.VISIBLE);
				updateText(action1, R.string.InPlaceCaps);
				action1.setOnClickListener(new InPlaceClick());
			}
		}
		if (action2 != null) {
			if (!status.equals(action2.getTag(R.attr.valueTag))) {
				action2.setTag(R.attr.valueTag, status);
				updateVisibility(action2, View.VISIBLE);
				updateText(action2, R.string.ActionsCaps);
				action2.setOnClickListener(new Action2Click());
			}
		}
		if (action3 != null) {
			// accept button is shown only for a real order that is not yet accepted
			hide22 = acceptedOrRequestedCancel || TextUtils.isEmpty(currentOrderId) ||
                                        "0".equals(currentOrderId);
			curStatus1 = status + '-' + (hide22 ? '1' : '0');
			if (!curStatus1.equals(action3.getTag(R.attr.valueTag))) {
				action3.setTag(R.attr.valueTag, curStatus1);
		        if(hide22) {
		            updateVisibility(action3, View.GONE);
		            action3.setOnClickListener(null);
		        } else {
		            updateVisibility(action3, View.VISIBLE);
		            updateText(action3, R.string.AcceptOrderCaps);
		            action3.setEnabled(true);
		            action3.setOnClickListener(new AcceptOrderClick());
		        }
			}
		}
		cancelListeningForAddAddressLocation();
	} else if ("MISSION_PAUSE".equals(status) || "MISSION_PAUSE_1".equals(status)) {
		if (action20 != null) {
			if (!status.equals(action20.getTag(R.attr.valueTag))) {
				action20.setTag(R.attr.valueTag, status);
				updateVisibility(action20, moreTabInfoButtons ? View.VISIBLE : View.GONE);
				action20.setEnabled(true);
				action20.setOnClickListener(new CallClientClick());
				action20.setCompoundDrawablesWithIntrinsicBounds(ApplicationContext.PHONE, null, null, null);
				action20.setPadding(action20PaddingLeft, action20.getPaddingTop(), action20PaddingRight, action20.getPaddingBottom());
				updateText(action20, R.string.ClientCaps);
			}
		}
		if (action22 != null) {
			if (!status.equals(action22.getTag(R.attr.valueTag))) {
				action22.setTag(R.attr.valueTag, status);
				updateVisibility(action22, moreTabInfoButtons ? View.VISIBLE : View.GONE);
				action22.setEnabled(true);
				action22.setOnClickListener(new OperatorQueryBtnClick());
				updateText(action22, R.string.OperatorCaps);
			}
		}
		if (action1 != null) {
			if (!status.equals(action1.getTag(R.attr.valueTag))) {
				action1.setTag(R.attr.valueTag, status);
				updateVisibility(action1, View.VISIBLE);
				updateText(action1, R.string.DriveExclCaps);
				action1.setOnClickListener(new DriveClick(true));
			}
		}
		boolean enableAlarmButton = Preferences.alarmButton && DeviceInfo.hasGpsReceiver(mContext);
		// Key such as "MISSION_PAUSE-10", covering both flags that change action2's label.
		String curStatus2 = status + '-' + (moreTabInfoButtons ? '1' : '0') + (enableAlarmButton ? '1' : '0');
		if (action2 != null) {
			if (!curStatus2.equals(action2.getTag(R.attr.valueTag))) {
				action2.setTag(R.attr.valueTag, curStatus2);
				updateVisibility(action2, View.VISIBLE);
				// With the second row on and no alarm button, action2 reads "cancel", because
				// Action2Click then opens the cancel screen directly.
				if (moreTabInfoButtons && !enableAlarmButton) {
					updateText(action2, R.string.DoCancelCaps);
				} else {
					updateText(action2, R.string.ActionsCaps);
				}
				action2.setOnClickListener(new Action2Click());
			}
		}
		if (action3 != null) {
			if (!status.equals(action3.getTag(R.attr.valueTag))) {
				action3.setTag(R.attr.valueTag, status);
				updateVisibility(action3, View.GONE);
				action3.setOnClickListener(null);
			}
		}
		cancelListeningForAddAddressLocation();
	} else if ("MISSION_DO".equals(status) || (isDoWaiting = "MIS_DO_WAITING".equals(status))) {
		boolean isTypeTime = "1".equals(ApplicationContext.currentOrderType); 
		boolean disableMisDoWaiting = ApplicationContext.disableMisDoWaiting;
		String curStatus1 = status + '-' + (isTypeTime ? '1' : '0');

		if (action20 != null) {
			updateVisibility(action20, moreTabInfoButtons ? View.VISIBLE : View.GONE);
			if (!curStatus1.equals(action20.getTag(R.attr.valueTag))) {
			    // When waiting is disabled, the tag is not stored, so the hide is repeated on
			    // every render.
			    if (!disableMisDoWaiting) {
					action20.setTag(R.attr.valueTag, curStatus1);
					action20.setEnabled(true);
			    	if (isDoWaiting) {
						action20.setOnClickListener(new CallClientClick());
						action20.setCompoundDrawablesWithIntrinsicBounds(ApplicationContext.PHONE, null, null, null);
						action20.setPadding(action20PaddingLeft, action20.getPaddingTop(), action20PaddingRight, action20.getPaddingBottom());
						updateText(action20, R.string.ClientCaps);
			    	} else if (isTypeTime) {
			            action20.setOnClickListener(new EditAddPricesClick());
						action20.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						action20.setPadding(action20PaddingLeftSrc, action20.getPaddingTop(), action20PaddingRightSrc, action20.getPaddingBottom());
						updateText(action20, R.string.AddPricesCaps);
					} else {
			            action20.setOnClickListener(new StartWaitClick());
						action20.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						action20.setPadding(action20PaddingLeftSrc, action20.getPaddingTop(), action20PaddingRightSrc, action20.getPaddingBottom());
						updateText(action20, R.string.StartWaitCaps);
			    	}
				} else
					updateVisibility(action20, View.GONE);
			}
		}
		if (action22 != null) {
			updateVisibility(action22, moreTabInfoButtons ? View.VISIBLE : View.GONE);
			if (!curStatus1.equals(action22.getTag(R.attr.valueTag))) {
				action22.setTag(R.attr.valueTag, curStatus1);
				action22.setEnabled(true);
				// Type "1" orders get the route editor, and others get the order edit menu.
				if (isTypeTime) {
		            action22.setOnClickListener(new EditRouteClick());
					updateText(action22, R.string.RouteCaps);
				} else {
		            action22.setOnClickListener(new EditOrderClick());
					updateText(action22, R.string.EditOrderCaps);
				}
			}
		}
		if (action1 != null) {
			if (!status.equals(action1.getTag(R.attr.valueTag))) {
				action1.setTag(R.attr.valueTag, status);
				updateVisibility(action1, View.VISIBLE);
				// While waiting, action1 resumes driving. Otherwise it completes the order.
				if (isDoWaiting) {
					updateText(action1, R.string.DriveCaps);
					action1.setOnClickListener(new DriveClick(false));
				} else {
					updateText(action1, R.string.CompleteCaps);
					action1.setOnClickListener(new CompleteOrderClick());
				}
			}
		}
		if (action2 != null) {
			if (!status.equals(action2.getTag(R.attr.valueTag))) {
				action2.setTag(R.attr.valueTag, status);
				updateVisibility(action2, View.VISIBLE);
				updateText(action2, R.string.ActionsCaps);
				action2.setOnClickListener(new Action2Click());
			}
		}
		if (action3 != null) {
			if (!status.equals(action3.getTag(R.attr.valueTag))) {
				action3.setTag(R.attr.valueTag, status);
				updateVisibility(action3, View.GONE);
				action3.setOnClickListener(null);
			}
		}
	} else {
		if (action20 != null) {
			if (!status.equals(action20.getTag(R.attr.valueTag))) {
				action20.setTag(R.attr.valueTag, status);
				updateVisibility(action20, View.GONE);
				action20.setEnabled(false);
				action20.setOnClickListener(null);
			}
		}
		if (action22 != null) {
			if (!status.equals(action22.getTag(R.attr.valueTag))) {
				action22.setTag(R.attr.valueTag, status);
				updateVisibility(action22, View.GONE);
				action22.setEnabled(false);
				action22.setOnClickListener(null);
			}
		}
		if (action1 != null)
			updateVisibility(action1, View.GONE);
		if (action2 != null) {
			if (!status.equals(action2.getTag(R.attr.valueTag))) {
				action2.setTag(R.attr.valueTag, status);
				String currentOrderId = ApplicationContext.currentOrderId;
				if (!TextUtils.isEmpty(currentOrderId) && !"0".equals(currentOrderId)) {
					updateVisibility(action2, View.VISIBLE);
					updateText(action2, R.string.MessageCaps);
					action2.setOnClickListener(new OperMessageClick());
				} else {
					updateVisibility(action2, View.GONE);
					action2.setOnClickListener(null);
				}
			}
		}
		if (action3 != null) {
			if (!status.equals(action3.getTag(R.attr.valueTag))) {
				action3.setTag(R.attr.valueTag, status);
				updateVisibility(action3, View.GONE);
				action3.setOnClickListener(null);
			}
		}
    	cancelListeningForAddAddressLocation();
    }
	
		// The timer is shown only with a known server time. While driving to pickup it counts down
		// to the promised arrival, and in MISSION_PAUSE_1 it shows the free wait and then the
		// client's lateness.
		boolean toHideTimers = true;
		long currentTimeSeconds = ApplicationContext.getTimestampSeconds();
		if (currentTimeSeconds != 0L) {
			if ("MISSION_START".equals(status) || "MISSION_START_A".equals(status)) {
				long startTime = ApplicationContext.currentOrderDriveStart;
				long endTime = ApplicationContext.currentOrderDriveEnd;
				if (startTime != 0L) {
					if (endTime != 0L && currentTimeSeconds <= endTime) {
						scheduleTimerBarTask(currentTimeSeconds * 1000L, startTime * 1000L, endTime * 1000L,
								R.string.willArriveInFmt, R.string.changeArrivalTimeExcl, false, TimerType.DRIVER);
					} else {
						// Past the arrival time, or with no end, the bar is full with the "change
						// arrival time" text and no ticking.
						updateTimerBarAndText(100L, 0L, 100L, R.string.changeArrivalTimeExcl, 0);
						stopTimerBarTimer();
					}
					toHideTimers = false;
				}
			} else if ("MISSION_PAUSE_1".equals(status)) {
				long startTime = ApplicationContext.currentOrderWaitStart;
				if (startTime != 0L) {
					// Example: a wait start of 1000 with no valid end gives an end of 1600 s, and
					// at 1300 s the bar is at 50%.
					long endTime = ApplicationContext.currentOrderWaitEnd;
					// without a valid end the wait lasts 600 seconds
					if (endTime == 0L || endTime <= startTime)
						endTime = startTime + 600L;
					scheduleTimerBarTask(currentTimeSeconds * 1000L, startTime * 1000L, endTime * 1000L,
							R.string.freeWaitFmt, R.string.clientLateForFmt, true, TimerType.CLIENT);
					toHideTimers = false;
				}
			}
		}
		TextView timerText = mTimerText;
		ProgressBar timerBar = mTimerBar;
		if (toHideTimers) {
			stopTimerBarTimer();
			if (timerText != null) {
				updateVisibility(timerText, View.GONE);
				updateText(timerText, "");
			}
			if (timerBar != null) {
				updateVisibility(timerBar, View.GONE);
				if (timerBar.getProgress() != 0)
					timerBar.setProgress(0);
			}
		} else {
			if (timerBar != null)
				updateVisibility(timerBar, View.VISIBLE);
			if (timerText != null)
				updateVisibility(timerText, View.VISIBLE);
		}
	}

	/**
	 * Converts the server-time start into an elapsedRealtime base, so ticks follow the device
	 * clock. Example: elapsed 500000, current 1300000 and start 1000000 give a base of 200000.
	 */
	private void scheduleTimerBarTask(long currentMS, long startMS, long endMS, int iconResource, int millsResource, boolean isInsider, TimerType type) {
		long now = SystemClock.elapsedRealtime();
		long startElapsedMS = (now - (currentMS - startMS));
		scheduleTimerBarTask(now, new TimerBarTask(startElapsedMS, startMS, endMS, iconResource, millsResource, isInsider, type));
	}

	private void scheduleTimerBarTask(TimerBarTask timerBarTask) {
		scheduleTimerBarTask(SystemClock.elapsedRealtime(), timerBarTask);
	}

	/**
	 * Ticks fall on 5-second steps counted from the end. Example: end 1600000 and current 1302000
	 * give delay 3000, so the first tick lands at 1305000, which is 59 steps before the end. Past
	 * the end, with current 1603000, the first tick is 2000 ms later.
	 */
	private void scheduleTimerBarTask(long now, TimerBarTask timerBarTask) {
		long currentMS = (now - timerBarTask.startElapsedMS) + timerBarTask.startMS;
		boolean isInsider = currentMS>timerBarTask.endMS;
		// ticks run every 5 seconds, aligned to the end time
		long delay = Math.abs(timerBarTask.endMS-currentMS) % 5000;
		if (mTimerBarTask!=null) {
			// A running task with the same start, end and resources, whose base differs by no more
			// than the current step offset, is kept. Small clock shifts between renders therefore
			// do not restart it.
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
			// Draws at once, without snapping, before the periodic ticks start.
			timerBarTask.run(true);
			long delta = isInsider?(5000-delay):delay;
			XTimer.scheduleAtFixedRate(timerBarTask, delta, 5000);
		}
	}

	/**
	 * Rebuilds the action bar once each time this tab takes it. The "info" tag prevents repeats.
	 */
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
	 * Without a container, after destroy, only the old overlays are dropped. Otherwise the old map
	 * is swapped out, the overlay fields and route memory are cleared so the next update redraws
	 * the routes, and the new map is set up.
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
		lastRouteOrderId = null;
		lastRouteOrderVersion = null;
		mRouteOverlay = null;
		mRouteToOverlay = null;
		mOrdersOverlay = null;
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
			mMapContainer.addView(view, 0);

			view.setMultiTouchControls(true);
			// A two-finger double tap toggles the activity's interface.
			if (view instanceof XMapView) ((XMapView) view).setOnTwoFingerDoubleTapListener(new OnTwoFingerDoubleTapListener() {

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

	/**
	 * Shows or hides the operation panel in place of the button rows. isProgress is stored as
	 * queryingOperation so the spinner counts it. An okMessage of 0 uses "Done", and a null
	 * listener hides its button.
	 */
	private void setOperationViews(int message, int okMessage, boolean isVisible, boolean isProgress, View.OnClickListener onOKClickListener, View.OnClickListener onCancelClickListener) {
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
			// The second row returns only when it is enabled, matching
			// renderApplicationContextData.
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
	 * Builds the edit menu from what is available: "add point on map" needs a visible map, and
	 * "add current address" needs a GPS receiver or a visible map. Returns false only for the
	 * route-only menu without either, so the caller can open the route editor directly.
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
			builder.setItems(getStrings(editItems), new ChangeOrderClick(editItems));
			// Cancelling resumes pending dialogs.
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

	/**
	 * Notifies the server of the pending alarm, draws the first frame at once, then ticks every
	 * 100 ms.
	 */
	private void startPreAlarmTimer() {
		DriverHelper<Void> helper = new DriverHelper<Void>(this, Void.class);
		helper.PrePanic();
		mPreAlarmTimerTask = new PreAlarmTimerTask();
		mPreAlarmTimerTask.run();
		XTimer.schedule(mPreAlarmTimerTask, 100, 100);
	}

	private void stopHidePreAlarmTimer() {
		if (mPreAlarmTimerText!=null)
			updateVisibility(mPreAlarmTimerText, View.GONE);
		if (mPreAlarmTimerBar!=null)
			updateVisibility(mPreAlarmTimerBar, View.GONE);
		stopPrePanicTimer();
	}

	/**
	 * The first valid fix from this listener ends the wait and starts an address lookup for that
	 * position. Fixes from a replaced listener are ignored.
	 */
	private class AddAddressLocationListener extends AbsLocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location==null || !isValid(location))
				return;
			if (mAddAddressLocationListener == this) {
				mListeningForAddAddressLocation = false;
				if(mLocationManager != null) {
					stopListeningForLocation(mLocationManager, this);
				}
				mAddAddressLocationListener = null;
				mIsPointInTheMap = false;

				queryAddresses(++mGettingAddressesTag, location);

			}
		}
	}

	/**
	 * Any previous listener is removed first, so at most one exists. Updates come from GPS with no
	 * time or distance threshold. A failure shows a GPS warning and leaves the flow off.
	 */
	private void startListeningForAddAddressLocation(LocationManager locationManager) {
		try {
			stopListeningForAddAddressLocation(locationManager);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mAddAddressLocationListener = new AddAddressLocationListener());
			mListeningForAddAddressLocation = true;
			setOperationViews(R.string.gettingLocation, true, true, null, new CancelListeningForAddAddressLocation());
		} catch (Throwable t) {
			GoogleAnalyticsWrapper.trackException(t);
			XToast.show(mContext, R.string.GPSWarningMsg, false);
			mListeningForAddAddressLocation = false;
		}
	}

	private void startListeningForStartShiftLocation(LocationManager locationManager) {
		try {
			stopListeningForStartShiftLocation(locationManager);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mStartShiftLocationListener = new StartShiftLocationListener());
			mListeningForStartShiftLocation = true;
			setOperationViews(R.string.gettingLocation, true, true, null, new CancelListeningForStartShiftLocation());
		} catch (Throwable t) {
			GoogleAnalyticsWrapper.trackException(t);
			XToast.show(mContext, R.string.GPSWarningMsg, false);
			mListeningForStartShiftLocation = false;
		}
	}

	/**
	 * Updates the own-location marker every second, starting almost at once.
	 */
	private void startLocationTimer() {
		stopLocationTimer();
		mLocationTask = new LocationTask();
		XTimer.scheduleAtFixedRate(mLocationTask, 1, 1000);
	}

	private void startWait() {
		String orderId = ApplicationContext.currentOrderId;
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

	/**
	 * Sends the alarm and remembers the request so it can be cancelled. It then swaps the
	 * countdown for a "starting alarm" progress panel with a cancel button.
	 */
	private void startAlarm() {
		PanicHelper helper = new PanicHelper();
		panicHelper = new WeakReference<DriverHelper>(helper);
		helper.Panic(1);
		stopHidePreAlarmTimer();
		try {
			setOperationViews(R.string.StartingAlarmElps, true, true, null, new CancelPanicHelperClick());
		} catch (Throwable t) {
			GoogleAnalyticsWrapper.trackException(t);
		}
	}

	private void showOfflineMapSourceError(int message, final int zoomLevel, final double centerLatitude, final double centerLongitude) {
		DialogInfo info = new DialogInfo();

		// In the night theme the title falls back from the night display name, to the night file
		// name, to the day display name, to the day file name.
		String name;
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
		// Hide turns the map off and restarts, Repeat retries the same source, and the third
		// button clears the online-source preference and recreates the map.
		info.cancelButton = res.getString(R.string.OnlineMapSourceCaps);
		info.okListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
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

	/**
	 * Both an order id and order text are required. Returns false so the caller can resume pending
	 * dialogs.
	 */
	private boolean startMoneyTransferCliActivity() {
		String orderId = ApplicationContext.currentOrderId,
				orderText = ApplicationContext.currentOrderText;
		if(!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(orderText) ) {
			if(((IMainActivity) mContext).startMoneyTransferCliActivity(orderId, orderText))
				return true;
		}
		return false;
	}

	/**
	 * Period read at scheduling time. onUpdPeriodChange restarts the task to apply a new one.
	 */
	private void startTask(long delay) {
		//Start OnShiftTimerTask
		long updPeriod = ApplicationContext.getUpdPeriodMS();
		XTimer.schedule(mWorkerTask = new OnShiftTimerTask(), delay, updPeriod);
	}

	private void startTrackingLocation() {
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

    private void stopTrackingLocation() {
        if (mTrackLocation != null)
            mTrackLocation.setVisibility(View.VISIBLE);
        trackLocation = false;
        XToast.show(mContext, R.string.StoppedTrackingLocation, false);
    }

    /**
     * true centres on the last known fix, and false only refreshes the marker and routes.
     */
    private void trackLocation(boolean center) {
        trackLocation(center ? DriverApplication.lastLocation : null);
    }

    /**
     * Redraws the own-location marker and trims the active route at the fix: the route-to overlay
     * while driving to pickup, and the order route otherwise. A non-null centerOn only enables
     * centring, which always uses DriverApplication.lastLocation. On the first centred call it
     * also zooms, and a bearing rotates the map.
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
                // Zoom is clamped to the tile source: a maximum of 17 gives 17, and 19 gives 18.
                // zoomOnLocation is consumed so later fixes keep the driver's own zoom.
                int zoom = Math.min(mMapView.getMaxZoomLevel(), 18);
                if (mMapView.getZoomLevel() != zoom) {
                    controller.setZoom(zoom);
                    updated = false;
                }
            }

            if (l != null) {
                GeoPoint geoPoint = new GeoPoint(l);
                IGeoPoint center = mMapView.getMapCenter();
                if (geoPoint.getLatitudeE6() != center.getLatitudeE6() || geoPoint.getLongitudeE6() != center.getLongitudeE6()) {
                    if (Preferences.compatAnimation)
                        controller.animateTo(geoPoint);
                    else
                        controller.setCenter(geoPoint);
                    updated = false;
                }

                if (l.hasBearing()) {
                    float bearing = l.getBearing();
                    // Negative bearing turns the map so the direction of travel points up.
                    mMapView.setMapOrientation(-bearing);

                    updated = true;
                }
            }
        }

        if (updated)
            mMapView.invalidate();
    }

    /**
     * Switches to EMPTY. Both status buttons stay disabled until the result arrives.
     */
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

    /**
     * Polls one alarm by id. A null text means the alarm ended, so the stored alarm, its marker
     * and the panel are cleared. Otherwise the position and text are refreshed. Results for an
     * alarm that is no longer current are ignored.
     */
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
            if (id == null || !id.equals(ApplicationContext.currentAlarmID))
                return;
            if (e.Success && result != null) {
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

    /**
     * Used by the orders overlay when a nearby-order marker is tapped.
     */
    public class ViewOrderClick {

        public void onClick(String orderGUID) {
            new ViewOrderHelper().ViewOrderById(orderGUID);
        }

    }

    /**
     * Fetches one order and opens it in OrderActivity. Only one runs at a time: a second one,
     * already registered by its constructor, unregisters itself instead of sending.
     */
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
                // The value is normalised before the order is passed to the activity.
                result.v = result.getNormalValue();
                i.putExtra("order", result);
                tryToStartActivity(i);
            }
            else
                showError(e);
        }

        public void ViewOrderById(String orderGUID) {
            if (!queryingViewOrder) {
                queryingViewOrder = true;
                setProgressVisibility(true);
                super.ViewOrder(orderGUID);
            } else {
                unregisterHelper(this);
            }
        }

    }


    /**
     * Preference 1 forces the second row on, -1 follows the resource for the current
     * configuration, and any other value turns it off.
     */
    private void updateMoreTabInfoButtons(Resources resources) {
        this.moreTabInfoButtons = Preferences.moreTabInfoButtons == 1 || (Preferences.moreTabInfoButtons == -1 && resources.getBoolean(R.bool.more_tab_info_buttons));
    }

    private void updateProgressVisibility() {
        setProgressVisibility(queryingNearOrders || queryingViewOrder || queryingInplace || queryingCallme || queryingDrive || queryingDriverToClient || queryingReauth || queryingCancel || queryingOperation || queryingDriveWait || queryingOrderAccept || queryingGetAddPrices || queryingSetAddPrices || queryingGetAlarm || queryingStartHere || queryingEmpty || queryingPause);
    }

    /**
     * Stops polling outside EMPTY and PAUSED, and also when the map is hidden and no alarm is
     * tracked. Otherwise it starts the worker unless paused or already running. Example: PAUSED
     * with the map hidden and an alarm set still polls.
     */
    private void updateTask(long delay) {
        String driverStatus = ApplicationContext.currentDriverStatus;
        boolean trackPanic = !TextUtils.isEmpty(ApplicationContext.currentAlarmID);
        if (!"EMPTY".equals(driverStatus) && !"PAUSED".equals(driverStatus) || !Preferences.visibileMapView && !trackPanic)
            stopTask();
        else if (!paused && mWorkerTask == null)
            startTask(delay);
    }

    private void updateText(TextView view, int resource) {
        updateText(view, getString(resource));
    }

    /**
     * Skips setText when the trimmed current text already matches, so repeated renders cause no
     * redundant updates.
     */
    private static void updateText(TextView view, String text) {
        if (view != null) {
            CharSequence current = view.getText();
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
        if (current >= end)
            progress = 100;
        else
            progress = (int) ((current - start) * 100 / (end - start));
        if (mTimerBar != null && mTimerBar.getProgress() != progress)
            mTimerBar.setProgress(progress);
    }

    /**
     * Avoids redundant setVisibility calls on every render.
     */
    private static void updateVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility)
            view.setVisibility(visibility);
    }

    private void updateWideScreen() {
        isWideScreen = ((IMainActivity) mContext).isWideScreen();
    }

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
     * Orders and the panic marker are shown only while polling, so they are cleared with the
     * worker.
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

    /**
     * Periodic timer-bar update anchored to elapsedRealtime. Server timestamps are converted once
     * in scheduleTimerBarTask. countOverflow is true for the client wait, which keeps counting
     * after its end.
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

        @Override
        public TimerBarTask clone() {
            return new TimerBarTask(startElapsedMS, startMS, endMS, underflowResource, overflowResource, countOverflow, timerType);
        }

        /**
         * Compares phase and resources but not the timer type. Bases count as equal within
         * differenceWindow ms.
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
         * Without exact, snaps the time to the nearest 5-second step from the end. Example: end
         * 600000 and now 302400 give a remainder of 2600 before the end, which becomes a 2400
         * step, so now becomes 300000.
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
            // The driver timer counts exactly reaching the end as overflow, while the client timer
            // overflows only after it.
            boolean overflow = now > endMS || !countOverflow && now == endMS;
            final long finalNow = now;
            final boolean finalOverflow = overflow;
            XHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (paused)
                        return;
                    // A replaced task cancels itself on the UI thread instead of drawing.
                    if (mTimerBarTask != TimerBarTask.this) {
                        try {
                            TimerBarTask.this.cancel();
                            XTimer.purge();
                        } catch (Throwable ignored) {
                        }
                        return;
                    }
                    // The late sound is requested on every tick while overflowed, and the service
                    // decides whether to play it.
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
                        // Overflowed client timers show the time past the end, and the driver
                        // timer shows static text. Before the end, the client timer shows elapsed
                        // time and the driver timer shows the time remaining.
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

    /**
     * Switches the map to alarm mode: starts polling, clears the orders, panic marker and picked
     * point, then renders again.
     */
    @Override
    public void tryToStartTrackingAlarm() {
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

    /**
     * Отмена получения адреса под указанной точкой на карте.
     */
    private class CancelGettingAddresses implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancelGettingAddresses();
        }
    }

    /**
     * Слушаем смену местоположения водителя для получения стартовых координат.
     */
    private class StartShiftLocationListener extends AbsLocationListener {
        /**
         * The first valid fix from the current listener stops listening and sends start-shift with
         * that position.
         */
        @Override
        public void onLocationChanged(Location location) {
            if ((location != null) && isValid(location) && (mStartShiftLocationListener == this)) {
                mListeningForStartShiftLocation = false;
                if (mLocationManager != null) {
                    stopListeningForLocation(mLocationManager, this);
                }
                mStartShiftLocationListener = null;
                hideOperationViews();
                if (mAction1 != null) mAction1.setEnabled(false);
                queryingStartHere = true;
                setProgressVisibility(true);
                new StartHereHelper().StartHere(location);
            }
        }
    }

    /**
     * Обработчик запроса старта смены с заданной локацией.
     */
    private class StartHereHelper extends DriverHelper<SuccessMessageResponse> {
        /**
         * Registered on creation and unregistered on completion, like the other helpers.
         */
        public StartHereHelper() {
            super((IHelperContext) mContext, SuccessMessageResponse.class);
            registerHelper(this);
        }

        @Override
        protected void TaskCompleted(SuccessMessageResponse newStatus, EventArgs args) {
            if (isDestroyed) return;
            unregisterHelper(this);
            queryingStartHere = false;
            updateProgressVisibility();
            if (args.Success) {
                if ((newStatus != null)) {
                    XToast.show(mContext, newStatus.Message, false);
                    if (newStatus.Success && mContext.forceUpdate()) {
                        // Сервер подтвердил старт, показываем обновление статуса.
                        setProgressVisibility(true);
                    }
                } else if (ApplicationContext.requireGPS > 1){
                    XToast.show(mContext, R.string.CanNotStartShiftHereMsg, false);
                }
            } else if (ApplicationContext.requireGPS > 1) {
                XToast.show(mContext, R.string.ConnectionErrorText, false);
            } else {
                mContext.changeZone(true);
            }
            if (mAction1 != null) mAction1.setEnabled(true);
        }

    }

    /**
     * Событие нажатия по кнопке 1, которая реагирует на различное поведение в разных статусах.
     */
    private class StartShiftRelocateClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final String drvs = ApplicationContext.currentDriverStatus;
            final boolean isFreeStatus = "IN_HOME".equals(drvs); // Статусы только начала смены
            final boolean youCanStartHere = isFreeStatus || (("EMPTY".equals(drvs) ||
                    "PAUSED".equals(drvs) ) && (ApplicationContext.requireGPS <= 1));
            if (!youCanStartHere) return;
            boolean pausing = false;
            if (!isFreeStatus) {
                pausing = true;
                // Behaviour 1 warns that changing zone moves the driver to paused.
                if (ApplicationContext.changeZoneBehaviour == 1) {
                    XToast.show(mContext, getString(R.string.ChangeZoneWarning,
                            getString(R.string.StatusPaused)), true);
                }
            }
            if (mAction1 != null) mAction1.setEnabled(false);
            final boolean disableGPS = DriverApplication.getDisableLocation();
            final boolean instantStart = DriverApplication.getGPSPreference() && !disableGPS;
            if (isFreeStatus && instantStart) {
                try {
                    // Попробуем получить установленную локацию со стороны менеджера приложения
                    final boolean requairyGPS = ApplicationContext.requireGPS > 1;
                    Location startLocation = null;
                    // Сначала пробуем получить значение от приложения (оно приоритетнее).
                    // В этой переменной должно сохраняться последнее известное местоположение водителя.
                    Location cashed = DriverApplication.lastLocation;
                    if (AbsLocationListener.isValid(cashed)) {
                        startLocation = cashed;
                    }
                    if ((startLocation == null) && (mLocationManager != null)) {
                        // Если нет локации от приложения, тогда обращаемся к менеджеру
                        try {
                            cashed = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (AbsLocationListener.isValid(cashed)) {
                                startLocation = cashed;
                            }
                        } catch (Throwable ignore) {
                        }
                    }
                    if (startLocation != null) {
                        // А здесь мы уже смогли получить местоположение, значит можно стартовать смену
                        queryingStartHere = true;
                        setProgressVisibility(true);
                        new StartHereHelper().StartHere(startLocation);
                        return;
                    }
                    if (requairyGPS) {
                        // GPS обязателен, а локаций нет. Можно только подождать: слушаем локацию.
                        if (mLocationManager == null) {
                            XToast.show(mContext, R.string.GPSWarningMsg, false);
                            return;
                        }
                        startListeningForStartShiftLocation(mLocationManager);
                        return;
                    }
                } catch (Throwable e) {
                    GoogleAnalyticsWrapper.trackException(e);
                    if (ApplicationContext.requireGPS > 1) {
                        XToast.show(mContext, R.string.GPSWarningMsg, false);
                        return;
                    }
                }
            }
            // pausing && instantStart is true only outside IN_HOME with GPS enabled.
            mContext.changeZone(pausing && instantStart);
            if (mAction1 != null) mAction1.setEnabled(true);
        }
    }

    /**
     * Repeats a GPS-based lookup at the same location with a new tag.
     */
    private class RepeatGettingAddresses implements DialogInterface.OnClickListener {

        private final Location location;

        private RepeatGettingAddresses(Location location) {
            this.location = location;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            continueShowingDialogs();
            queryAddresses(++mGettingAddressesTag, location);
        }
    }

    private class OfflineMapSourceChecker implements Runnable {

        private final List<StorageHelper.StorageVolume> sdCards;
        private final String source;
        private final int zoomLevel;
        private final double centerLat;
        private final double centerLon;

        private OfflineMapSourceChecker(List<StorageHelper.StorageVolume> sdCards,
                      String source, int zoomLevel, double centerLat, double centerLon) {
            this.sdCards = sdCards;
            this.source = source;
            this.zoomLevel = zoomLevel;
            this.centerLat = centerLat;
            this.centerLon = centerLon;
        }

        @Override
        public void run() {
            if (sdCards == null) return;
            boolean hasSrc = false;
            for (StorageHelper.StorageVolume sdCard : sdCards) {
                File appFolder = new File(sdCard.file, "PriravikDriver/maps");
                if ((appFolder != null) && appFolder.exists() && appFolder.isDirectory()) {
                    File src = new File(appFolder, source);
                    if (src.exists() && src.isFile()) {
                        // Источник найден: создаём MapView в UI-потоке
                        hasSrc = true;
                        XHandler.post(new OfflineMapViewCreator(src, zoomLevel, centerLat, centerLon));
                        break;
                    }
                }
            }
            if (!hasSrc) XHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The tab may be destroyed before the post runs.
                    if (isDestroyed) return;
                    setNewMapView(null, 0, 0, 0);
                    showOfflineMapSourceError(R.string.OfflineMapsSourceError, zoomLevel, centerLat, centerLon);
                }
            });
        }

    }

    private class OfflineMapViewCreator implements Runnable {

        private final File mbtiles;
        private final int zoomLevel;
        private final double centerLat;
        private final double centerLon;

        private OfflineMapViewCreator(File mbtiles, int zoomLevel, double centerLat, double centerLon) {
            this.mbtiles = mbtiles;
            this.zoomLevel = zoomLevel;
            this.centerLat = centerLat;
            this.centerLon = centerLon;
        }

        @Override
        public void run() {
            // TODO: тяжёлая операция (чтение из БД)
            if (isDestroyed) return;
            final DefaultResourceProxyImpl proxy = new DefaultResourceProxyImpl(mContext.getApplicationContext());
            final MBTileProvider provider = new MBTileProvider((IRegisterReceiver) mContext, mbtiles);

            if ((provider != null) && (provider.getTileSource() != null)) {
                MapView createdMapView = new XMapView(mContext, 256, proxy, provider);
                createdMapView.setUseDataConnection(false);
                BoundingBoxE6 limits = provider.getBounds();
                if (limits != null) createdMapView.setScrollableAreaLimit(limits);
                if (mPreparingMap != null) mPreparingMap.setVisibility(View.GONE);
                setNewMapView(createdMapView, zoomLevel, centerLat, centerLon);
            } else {
                setNewMapView(null, 0, 0, 0);
                showOfflineMapSourceError(R.string.OfflineMapsSourceError, zoomLevel, centerLat, centerLon);
            }
        }
    }

    /**
     * Leaves pick mode and removes the marker.
     */
    private class PointCancel implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            mSpecifyPointOnMap = false;
            clearPoint();
            hideOperationViews();
        }
    }

    private class PointOK implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            mSpecifyPointOnMap = false;

            boolean startQuery = false;
            LocationOverlay locationOverlay = getPointOverlay();
            if (locationOverlay != null) {
                if (locationOverlay.size() > 0) {
                    OverlayItem item = locationOverlay.getItem(0);
                    if (item != null) {
                        IGeoPoint location = item.getPoint();
                        if (location != null) {
                            startQuery = true;
                            Location loc = new Location(LocationManager.GPS_PROVIDER);
                            loc.setLatitude(location.getLatitude());
                            loc.setLongitude(location.getLongitude());
                            mIsPointInTheMap = true;
                            queryAddresses(++mGettingAddressesTag, loc);
                        }
                    }
                }
                if (!startQuery) {
                    locationOverlay.removeAllItems();
                    if (mMapView != null) mMapView.invalidate();
                }
            }

            if (startQuery) setOperationViews(R.string.gettingAddresses, true, true,
                    null, new CancelGettingAddresses());
            else {
                hideOperationViews();
            }
        }

    }
    /**
     * Кнопка запуска тревоги.
     */
    private class StartPanicClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startAlarm();
        }
    }

    /**
     * Периодическая проверка тревоги и ближайших заказов.
     */
    private class OnShiftTimerTask extends TimerTask {

        @Override
        public void run() {
            if (mWorkerTask != this) {
                // Этот TimerTask больше не текущий, поэтому больше не нужен
                cancel();
                XTimer.purge();
                return;
            }
            XHandler.post(new Runnable() {
                @Override
                public void run() {
                    String panic = ApplicationContext.currentAlarmID;
                    if (!TextUtils.isEmpty(panic)) {
                        queryingGetAlarm = true;
                        queryingNearOrders = false;
                        setProgressVisibility(true);
                        new TrackAlarmHelper(panic).GetPanic();
                    }
                    else if ((mMarker != null) && !queryingNearOrders) {
                        final String status = ApplicationContext.currentDriverStatus;
                        if ("EMPTY".equals(status)
                                || "PAUSED".equals(status)) {
                            queryingGetAlarm = false;
                            queryingNearOrders = true;
                            setProgressVisibility(true);
                            new NearOdersHelper().Orders("0", DriverApplication.lastLocation, true);
                        }
                    }
                }
            });
        }

    }

    private class PreAlarmTimerTask extends TimerTask {

        private final String format = getString(R.string.PreAlarmTimerFormat);

        private long next = Long.MIN_VALUE;
        private final long end = SystemClock.elapsedRealtime() + 10000;

        @Override
        public void run() {
            XHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed || (PreAlarmTimerTask.this != mPreAlarmTimerTask)) {
                        cancel();
                        XTimer.purge();
                    } else {
                        final long current = SystemClock.elapsedRealtime();
                        if (current >= end) {
                            // startAlarm stops this timer through stopHidePreAlarmTimer, so it
                            // fires only once.
                            startAlarm();
                        } else if (current >= next) {
                            next = current + 50;
                            // Example: 3400 ms left sets the bar to 3400 of 10000 and the text to
                            // ceil(3.4) = 4 seconds.
                            final double remain = end -current;
                            if (mPreAlarmTimerBar != null) {
                                mPreAlarmTimerBar.setProgress((int) (mPreAlarmTimerBar.getMax() * remain / 10000));
                            }
                            if (mPreAlarmTimerText != null) {
                                mPreAlarmTimerText.setText(String.format(format, (int) Math.ceil(remain / 1000)));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Обработчик событий по кнопке "Операторский запрос (в случае одного запроса)"
     */
    private class OperatorQueryBtnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            operatorQuery();
        }
    }

    /**
     * Обработчик событий по кнопке "Сообщение (от диспетчера)"
     */
    private class OperMessageClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!((IDriverMessageHandler) mContext).tryToShowChat(ApplicationContext.currentOrderId)) {
                continueShowingDialogs();
            }
        }
    }

    /**
     * Обработчик событий по кнопке отмены меню подтверждения операций.
     */
    private class OperatorQueryCancel implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            continueShowingDialogs();
        }
    }

    /**
     * Обработчик событий по меню "Операторский запрос (в случае множества запросов)"
     */
    private class OperatorQueryDlgClick implements DialogInterface.OnClickListener {

        private final int[] items;

        private OperatorQueryDlgClick(final int[] items) {
            this.items = items;
        }

        /**
         * Maps the chosen row back to its string id. Errors become a retry toast.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                final int item = items[which];
                if (item == R.string.Callme) {
                    callme();
                } else if (item == R.string.Message) {
                    ((IDriverMessageHandler) mContext).tryToShowChat(ApplicationContext.currentOrderId);
                }
            } catch (Throwable t) {
                GoogleAnalyticsWrapper.trackException(t);
                XToast.show(mContext, R.string.ErrorTryAgain, false);
            }
        }
    }

    /**
     * Обработчик событий по меню выполнения операций.
     */
    private class OrderActionClick implements DialogInterface.OnClickListener {

        private final List<Integer> actionsList;

        private OrderActionClick(List<Integer> actionsList) {
            this.actionsList = actionsList;
        }

        @Override
        public void onClick(DialogInterface dialog, final int which) {

            try {
                final int action = actionsList.get(which);

                if (action == R.string.OperRequest) {
                    operatorQuery();

                } else if (action == R.string.EditOrder) {
                    // Редактирование основных параметров заказа...
                    showEditOrder(false);

                } else if (action == R.string.EditAddPrices) {
                    tryToStartActivity(EditAddPricesActivity.class);

                } else if (action == R.string.EditRoute) {
                    tryToStartActivity(EditPointsActivity.class);

                } else if (action == R.string.ArrivalTime) {
                    tryToStartActivity(EditDelayActivity.class);

                } else if (action == R.string.CancelOrder) {
                    tryToStartActivity(CancelOrderActivity.class);

                } else if (action == R.string.CallClient) {
                    continueShowingDialogs();
                    callClient(false);

                } else if (action == R.string.Callme) {
                    callme();

                } else if (action == R.string.StartWait) {
                    continueShowingDialogs();
                    startWait();

                } else if (action == R.string.StopWait) {
                    if (Preferences.confirmOrderDriving) {
                        confirmAction(R.string.StopWait, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                drive();
                            }
                        });
                    } else {
                        drive();
                    }

                } else if (action == R.string.Message) {
                    if (!((IDriverMessageHandler) mContext).tryToShowChat(ApplicationContext.currentOrderId)) {
                        continueShowingDialogs();
                    }

                } else if (action == R.string.MoneyTransferCli) {
                    if (!startMoneyTransferCliActivity()) {
                        continueShowingDialogs();
                    }
                } else {
                    // Неизвестное действие
                    continueShowingDialogs();
                }

            } catch (Throwable e) {
                GoogleAnalyticsWrapper.trackException(e);
                XToast.show(mContext, R.string.ErrorTryAgain, false);
            }
        }
    }

    /**
     * Like SimpleToastUpdateHelper, but registering is optional and it always unregisters on
     * completion.
     */
    private class SimpleToastHelper extends ToastDriverHelper {

        private SimpleToastHelper() {
            this(true);
        }

        private SimpleToastHelper(boolean register) {
            super(mContext);
            if (register) registerHelper(this);
        }

        @Override
        protected void TaskCompleted(String response, EventArgs e) {
            if (isDestroyed) return;
            unregisterHelper(this);
            super.TaskCompleted(response, e);
            updateProgressVisibility();
        }
    }
	
	/**
	 * excl selects the confirm button label to match the button that was pressed.
	 */
	private class DriveClick implements View.OnClickListener
	{
		private final boolean excl;
		private DriveClick(boolean excl)
		{
			this.excl = excl;
		}

		@Override
		public void onClick(View v)
		{
			if (Preferences.confirmOrderDriving)
				confirmAction(excl ? R.string.DriveExclCaps : R.string.DriveCaps, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						drive();
					}
				});
			else
				drive();
		}
	}
	
	private class InPlaceDialogClick implements DialogInterface.OnClickListener
	{
		private final boolean ignoredWarning;

		public InPlaceDialogClick(boolean ignoredWarning)
		{
			this.ignoredWarning = ignoredWarning;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i)
		{
			InPlace(ignoredWarning);
		}
	}
	
	/**
	 * On success, clears the countdown and panel, silences the service's events and forces an
	 * update. On failure, offers to repeat or cancel.
	 */
	private class PanicHelper extends ToastDriverHelper
	{
		private PanicHelper()
		{
			super(mContext);
		}

		@Override
		protected void TaskCompleted(String response, EventArgs args)
		{
			super.TaskCompleted(response, args);

			// Clears the field only if it still points to this request.
			if (panicHelper != null && panicHelper.get() == this)
				panicHelper = null;
			if (args.Success)
			{
				stopPrePanicTimer();
				hideOperationViews();

				IDriverService service = getDriverService();
				if (service != null)
				{
					service.extinguishAllEvents();
					service.forceUpdate();
				}

				renderApplicationContextData();
			}
			else
				setOperationViews(R.string.StartAlarmQst, R.string.RepeatCaps, true, false, new StartPanicClick(), new CancelPanicClick());
		}		
	}
	  
	/**
	 * Aborts the in-flight alarm request before the normal cancel resets the views.
	 */
	private class CancelPanicHelperClick extends CancelPanicClick
	{
		@Override
		public void onClick(View v)
		{
			if(panicHelper != null)
			{
				final DriverHelper helper = panicHelper.get();
				if(helper != null)
					helper.cancelRequest();
				panicHelper = null;
			}
			super.onClick(v);
		}		
	}
	
	private class CallClientClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			callClient(true);
		}
	}

	/**
	 * Near-address lookup tagged with the request number current when it started. Only the
	 * matching tag is acted on.
	 */
	private class GetNearAddressHelper extends DriverHelper<KeyValueResponse[]>
	{
		private final int tag;
		private final Location location;
		
		private GetNearAddressHelper(int tag, Location location)
		{
			super((IHelperContext) mContext, KeyValueResponse[].class);

			this.tag = tag;
			this.location = location;

			registerHelper(this);
		}

		private void GetNearAddresses()
		{
			GetNearAddresses(location);
		}
		
		@Override
		protected void TaskCompleted(KeyValueResponse[] response, EventArgs args)
		{
			if(isDestroyed)
				return;
			
			unregisterHelper(this);
			// results of superseded requests are ignored
			if(tag == mGettingAddressesTag)
			{
				cancelGettingAddresses();

				// While paused, the result is parked for onResume. A successful null response
				// becomes an empty array so "no addresses" is shown, and a failure is stored as
				// null.
				if (((IDriverMessageHandler) mContext).isPaused())
				{
					if (args.Success)
						mGettingAddressesResult = Pair.create(response == null ? KeyValueResponse.EMPTY_ARRAY : response, location);
					else
						mGettingAddressesResult = Pair.create(null, location);
				}
				else
				{
					mGettingAddressesResult = null;
					
					if (args.Success)
						displayGetAddressesToAddResult(response == null ? KeyValueResponse.EMPTY_ARRAY : response, location);
					else
					{
						displayGetAddressesToAddResult(null, location);
						showError(args);
					}
				}
			}
		}	
	}
	
	private class EditOrderClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			showEditOrder(false);
		}
	}
	
	private class EditDelayClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			tryToStartActivity(EditDelayActivity.class);
		}
	}
	
	private class EditAddPricesClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			tryToStartActivity(EditAddPricesActivity.class);
		}
	}
	
	private class CompleteOrderClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Warns when the driver was never near the destination and a route exists. The driver
			// can complete anyway, with ignored_warning set, or edit the route.
			if (!ApplicationContext.wasNearDestination &&
					!XArray.isNullOrEmpty(ApplicationContext.currentOrderRoute))
			{
				final DialogInfo info = new DialogInfo();
				final Resources r = TabInfo.this.getResources();
				info.title = r.getString(R.string.WarningExcl);
				info.message = r.getString(R.string.CompleteWarningMsg);
				info.okButton = r.getString(R.string.CompleteCaps);
				info.neutralButton = r.getString(R.string.EditRouteCaps);
				info.cancelButton = r.getString(R.string.CancelCaps);
				info.okListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						final Intent intent = new Intent(mContext, CompleteOrderActivity.class);
						intent.putExtra("ignored_warning", true);
						if (!tryToStartActivity(intent))
							continueShowingDialogs();
					}
				};
				info.neutralListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						showEditOrder(true);
					}
				};
				info.cancelListener = new ContinueShowingDialogsClick();

				((IDriverMessageHandler) mContext).onDriverMessage(info);
			}
			else
			{
				tryToStartActivity(CompleteOrderActivity.class);
			}
		}
	}
	
	/**
	 * Once a second, updates the marker and routes on the UI thread. It centres only while
	 * following, and a replaced task cancels itself.
	 */
	private class LocationTask extends NormalTimerTask
	{
		private LocationTask()
		{
			super(1000L, true);
		}

		@Override
		public void normalRun()
		{
			XHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (mLocationTask == LocationTask.this)
						trackLocation(trackLocation);
					else
					{
						cancel();
						XTimer.purge();
					}
				}
			});
		}
	}
	
	private class ChangeOrderClick implements DialogInterface.OnClickListener
	{
		private final int[] items;
		private ChangeOrderClick(int[] items)
		{
			this.items = items;
		}
		
		/**
		 * Maps the chosen row to an editor or a location flow. Failure to open an editor resumes
		 * the pending dialogs.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			final int item = items[which];
			if (item == R.string.AddPrices)
			{
				if (!tryToStartActivity(EditAddPricesActivity.class))
					continueShowingDialogs();
			}
			else if (item == R.string.Route ||
					item == R.string.EditRoute)
			{
				if (!tryToStartActivity(EditPointsActivity.class))
					continueShowingDialogs();
			}
			else if (item == R.string.AddCurrentAddress)
			{
				// A valid cached fix is used at once. Otherwise the code waits for GPS, and
				// without a location service nothing starts.
				final Location location = DriverApplication.lastLocation;
				if (location != null && AbsLocationListener.isValid(location))
				{
					mIsPointInTheMap = false;
					queryAddresses(++mGettingAddressesTag, location);
				}
				else if (mLocationManager != null)
					startListeningForAddAddressLocation(mLocationManager);
				
				continueShowingDialogs();
			}
			else if (item == R.string.AddPointOnMap)
			{
				if (trackLocation)
					stopTrackingLocation();
				mSpecifyPointOnMap = true;
				setOperationViews(R.string.SpecifyPointOnMapMsg, true, false, new PointOK(), new PointCancel());
				continueShowingDialogs();
			}
		}		
	}
	
	private class MapViewTouch implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			mMapRotateDetector.onTouchEvent(event);
			try
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1)
				{
					if (trackLocation)
						stopTrackingLocation();
	
					if (mSpecifyPointOnMap)
					{
						final LocationOverlay point = getPointOverlay();
						if (point != null)
						{
							final Projection projection = mMapView.getProjection();
							if (projection == null)
								point.removeAllItems();
							else
								point.update((GeoPoint) projection.fromPixels((int)event.getX(), (int)event.getY()), LocationOverlay.STATE_MY_LOCATION_VALID);
							
							if (mMapView != null)
								mMapView.invalidate();
						}
					}
				}
			}
			catch (Throwable ignore)
			{
				GoogleAnalyticsWrapper.trackException(ignore);
			}
			return false;
		}
	}
	
	private class NearOdersHelper extends DriverHelper<KeyValueResponse[]>
	{
		public NearOdersHelper()
		{
			super((IHelperContext) mContext, KeyValueResponse[].class);
			registerHelper(this);
		}
		
		@Override
		protected void TaskCompleted(KeyValueResponse[] result, EventArgs args)
		{
			if(isDestroyed)
				return;
			
			queryingNearOrders = false;
			updateProgressVisibility();
			unregisterHelper(this);
			
			if(!TextUtils.isEmpty(ApplicationContext.currentAlarmID))
				return;
			
			if(!args.Success || result == null)
			{
				// A failed poll shows the connection error banner and leaves the old markers.
				TabInfo.super.indicate(false, true, args.ServerFault);
				return;
			}
			
			mOrders.clear();
			for(int i=0; i<result.length; i++)
			{
				final KeyValueResponse order=result[i];
				if(order == null || order.k == null || order.v == null || order.lat == 0 || order.lon == 0)
					continue;
				mOrders.add(order);
			}

            OrdersOverlay overlay = getOrdersOverlay();
            if (overlay != null)
                overlay.update(mOrders);
		}
	}
	
	private class CancelListeningForAddAddressLocation implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			cancelListeningForAddAddressLocation();
		}
	}
	
	private class CancelListeningForStartShiftLocation implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			cancelListeningForStartShiftLocation();
		}
	}
	
	private class AddPaidWaitTimePositive implements DialogInterface.OnClickListener
	{
		private final String delta;
		private final String orderId;
		private final View toEnable; 
		
		private AddPaidWaitTimePositive(String delta, String orderId, View toEnable)
		{
			this.delta = delta;
			this.orderId = orderId;
			this.toEnable = toEnable;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if(TextUtils.isEmpty(orderId))
			{
				queryingGetAddPrices = false;
				updateProgressVisibility();
				return;
			}
			
			queryingGetAddPrices = true;
			setProgressVisibility(true);
			
			new DriverHelper<String[]>(TabInfo.this, String[].class)
			{
				{
					registerHelper(this);
				}
				
				@Override
				protected void TaskCompleted(String[] result, EventArgs args)
				{
					if(isDestroyed)
						return;
					
					unregisterHelper(this);
					if(!args.Success || result == null)
					{
						queryingGetAddPrices = false;
						updateProgressVisibility();
						if(toEnable != null)
							toEnable.setEnabled(true);
						showError(args);
						return;
					}
					
					ApplicationContext.enableAutoCalcPaidWait=false;
					
					int wait=0, length=0, luggage=0;
					
					try
					{
						wait=Integer.valueOf(result[0]);
					}
					catch (Throwable ignore)
					{
						
					}
					
					try
					{
						wait+=Integer.valueOf(delta);
					}
					catch (Throwable ignore)
					{
						
					}
					
					try
					{
						luggage=Integer.valueOf(result[1]);
					}
					catch (Throwable ignore)
					{
						
					}

					try
					{
						length=Integer.valueOf(result[2]);
					}
					catch (Throwable ignore)
					{
						
					}

					queryingGetAddPrices = false;
					queryingSetAddPrices = true;
					setProgressVisibility(true);
					new SimpleToastUpdateHelper()
					{
						@Override
						protected void TaskCompleted(String response, EventArgs args)
						{
							queryingSetAddPrices = false;
							super.TaskCompleted(response, args);
						}
					}.SetAddPrices(orderId, wait, length, luggage);
					
					if(toEnable != null)
						toEnable.setEnabled(true);
				}
	        }.GetAddPrices(orderId);
		}
	}

    // Builds the list of order actions for the current driver status and shows it as a dialog
    private class Action2Click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String drvs = ApplicationContext.currentDriverStatus;
            List<Integer> actionsList = new ArrayList<>();
            // While driving to pickup, with the second row on, message and callback are listed
            // because the row already has call-client and arrival-time buttons.
            if ("MISSION_START".equals(drvs) || "MISSION_START_A".equals(drvs)) {
                if (moreTabInfoButtons) {
                    actionsList.add(R.string.Message);
                    actionsList.add(R.string.Callme);
                    actionsList.add(R.string.CancelOrder);

                } else {
                    actionsList.add(R.string.OperRequest);
                    actionsList.add(R.string.CancelOrder);
                    actionsList.add(R.string.ArrivalTime);
                    actionsList.add(R.string.CallClient);
                }
            } else if ("MISSION_PAUSE".equals(drvs) || "MISSION_PAUSE_1".equals(drvs)) {
                // In pause with the second row on, action2 is labelled "cancel", so the cancel
                // screen opens without a menu.
                if (moreTabInfoButtons) {
                    tryToStartActivity(CancelOrderActivity.class);
                    return;
                } else {
                    actionsList.add(R.string.Message);
                    actionsList.add(R.string.Callme);
                    actionsList.add(R.string.CancelOrder);
                    actionsList.add(R.string.CallClient);
                }
            } else if ("MISSION_DO".equals(drvs)) {
                actionsList.add(R.string.OperRequest);
                if (!moreTabInfoButtons) {
                    if ("1".equals(ApplicationContext.currentOrderType)) {
                        actionsList.add(R.string.EditOrder);
                    } else {
                        if (!ApplicationContext.disableMisDoWaiting) {
                            actionsList.add(R.string.StartWait);
                        }
                        actionsList.add(R.string.EditOrder);
                    }
                }
                if (!ApplicationContext.disableMoneyTransferCli) {
                    actionsList.add(R.string.MoneyTransferCli);
                }
                actionsList.add(R.string.CancelOrder);
                actionsList.add(R.string.CallClient);

            } else if ("MIS_DO_WAITING".equals(drvs)) {
                if (moreTabInfoButtons) {
                    actionsList.add(R.string.Message);
                    actionsList.add(R.string.Callme);
                    if (!ApplicationContext.disableMoneyTransferCli) {
                        actionsList.add(R.string.MoneyTransferCli);
                    }
                    actionsList.add(R.string.CancelOrder);
                } else {
                    actionsList.add(R.string.OperRequest);
                    actionsList.add(R.string.EditOrder);
                    if (!ApplicationContext.disableMoneyTransferCli) {
                        actionsList.add(R.string.MoneyTransferCli);
                    }
                    actionsList.add(R.string.CancelOrder);
                    actionsList.add(R.string.CallClient);
                }
            } else {
                actionsList.add(R.string.Message);
                actionsList.add(R.string.Callme);
                actionsList.add(R.string.CancelOrder);
                if (!moreTabInfoButtons) {
                    actionsList.add(R.string.CallClient);
                }
            }

            // The current dialog is replaced by the action menu, and cancelling it resumes the
            // queue.
            hideCurrentDialog();
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(((IMainActivity) mContext).getDialogThemeContext());
                builder.setItems(getStrings(actionsList), new OrderActionClick(actionsList));
                builder.setOnCancelListener(new ContinueShowingDialogsCancel());
                builder.setCancelable(true);
                final AlertDialog dialog = builder.show();
                setDialog(dialog);
                XDialog.setTypeface(mContext, dialog);
                XDialog.tryToHideTopPanel(dialog);
                XDialog.setFadeScrollBars(dialog, false);
                XDialog.setHWAccel(dialog);
            } catch (WindowManager.BadTokenException ignore) {
                GoogleAnalyticsWrapper.trackException(ignore);
            } catch (Throwable ignore) {
                GoogleAnalyticsWrapper.trackException(ignore);
                continueShowingDialogs();
            }
        }
    }

    private class AcceptOrderClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final IDriverService service = getDriverService();
            if (service == null) {
                if (mAction3 != null)
                    mAction3.setEnabled(true);
                return;
            }

            service.extinguishSoundEvent(4);

            final String id = ApplicationContext.currentOrderId;
            if (TextUtils.isEmpty(id) || "0".equals(id)) {
                XToast.show(mContext, R.string.ThisOrderIsAlreadyCanceled, false);
                return;
            }

            if (mAction3 != null)
                mAction3.setEnabled(false);
            queryingOrderAccept = true;
            setProgressVisibility(true);
            new DriverHelper<String>(TabInfo.this, String.class) {

                {
                    TabInfo.this.registerHelper(this);
                }

                @Override
                protected void TaskCompleted(String result, EventArgs args) {
                    if (TabInfo.this.isDestroyed)
                        return;

                    TabInfo.this.unregisterHelper(this);
                    if (args.Success) {
                        XToast.show(TabInfo.this.mContext, R.string.OrderAccepted, false);
                        if (null != service) {
                            service.forceUpdate();
                        }
                    } else {
                        XToast.show(TabInfo.this.mContext, R.string.ConnectionErrorText, false);
                    }
                    queryingOrderAccept = false;
                    updateProgressVisibility();

                    if (mAction3 != null)
                        mAction3.setEnabled(true);
                }
            }.OrderAccept(id, "0");
        }
    }

    private class MapRotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        /**
         * Rotates the map by the gesture delta and tells the location marker the same delta so it
         * stays aligned.
         */
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            if (mMapView != null) {
                mMapView.setMapOrientation(mMapView.getMapOrientation() - detector.getRotationDegreesDelta());
                if (mLocationMarker != null) {
                    mLocationMarker.invalidate(detector.getRotationDegreesDelta());
                }
                return true;
            }
            return false;
        }
    }
}
