package com.priravik.driver.ui.Tabs;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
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
import com.priravik.driver.app.IDriverUpdateHandler;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.app.StorageHelper;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.data.ToastDriverHelper;
import com.priravik.driver.data.ToastUpdateDriverHelper;
import com.priravik.driver.responses.SuccessMessageResponse;
import com.priravik.driver.ui.activities.CancelOrderActivity;
import com.priravik.driver.ui.activities.EditAddPricesActivity;
import com.priravik.driver.ui.activities.EditDelayActivity;
import com.priravik.driver.ui.activities.EditPointsActivity;
import com.priravik.driver.ui.interfaces.IMainActivity;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.GoogleAnalyticsWrapper;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XTimer;
import com.priravik.driver.util.maps.LocationOverlay;
import com.priravik.driver.util.maps.tilesources.MBTileProvider;

import java.io.File;
import java.util.List;
import java.util.TimerTask;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

public class TabInfo<T extends Activity & IMainActivity> extends Tab<T, ViewGroup> implements IDriverUpdateHandler {

    /**
     * Таймер обновления статуса.
     */
    private TimerTask mWorkerTask;

    /**
     * Тег для идентификации запроса адресов для определённой точки карты.
     */
    private int mGettingAddressesTag;

    /**
     * Маркер
     */
    private Drawable mMarker;

    /**
     * Менеджер слушателей локейшина
     */
    private LocationManager mLocationManager;

    /**
     * Флаг отображения адреса на карте.
     */
    private boolean mIsPointInTheMap;

    /**
     * Вьюшка карты
     */
    private MapView mMapView;

    /**
     * Масштаб карты.
     */
    private int zoomLevel;

    /**
     * Кнопка действия "стартовать здесь".
     */
    private Button mAction1;

    /**
     * Текст отсчёта предварительной тревоги.
     */
    private TextView mPreAlarmTimerText;

    /**
     * Прогресс по десяти секундам отмены тревоги.
     */
    private ProgressBar mPreAlarmTimerBar;

    /**
     * Флаг включения обработки старта смены по локации.
     */
    private boolean mListeningForStartShiftLocation;

    /**
     * Слушатель определения местоположения для определения GEO-координат старта смены.
     */
    private LocationListener mStartShiftLocationListener;

    /**
     * Таймер предварительной (10 секунд) тревоги, которую надо отменить.
     */
    private TimerTask mPreAlarmTimerTask;

    /**
     * True from sending a start-here request until StartHereHelper completes.
     */
    private boolean queryingStartHere;

    private boolean queryingGetAlarm;

    /**
     * Keeps the shift timer from starting a second near-orders request while one is pending.
     */
    private boolean queryingNearOrders;

    /**
     * Текст для отображения что выполняется инициализация или обновление карты.
     */
    private TextView mPreparingMap;

    /**
     * Флаг разрешения поставить точку на карте.
     */
    private boolean mSpecifyPointOnMap;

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
        @Override
        public void onLocationChanged(Location location) {
            // Only the listener currently stored in mStartShiftLocationListener may act, so a
            // replaced listener that still gets a fix ignores it. Stopping updates and clearing
            // the field before sending means a second fix cannot send a second start request.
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
         * Registers itself on creation and unregisters in TaskCompleted.
         */
        public StartHereHelper() {
            super((IHelperContext) mContext, SuccessMessageResponse.class);
            registerHelper(this);
        }

        @Override
        protected void TaskCompleted(SuccessMessageResponse newStatus, EventArgs args) {
            // After the tab is destroyed, the result is dropped without touching any views.
            if (isDestroyed) return;
            unregisterHelper(this);
            queryingStartHere = false;
            updateProgressVisibility();
            if (args.Success) {
                if ((newStatus != null)) {
                    XToast.show(mContext, newStatus.Message, false);
                    // A success shows the progress again only if forceUpdate returns true.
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
            // Worked rule: IN_HOME may always start here. EMPTY and PAUSED may only when
            // requireGPS is 1 or less. Any other status makes the click do nothing.
            final boolean isFreeStatus = "IN_HOME".equals(drvs); // Статусы только начала смены
            final boolean youCanStartHere = isFreeStatus || (("EMPTY".equals(drvs) ||
                    "PAUSED".equals(drvs) ) && (ApplicationContext.requireGPS <= 1));
            if (!youCanStartHere) return;
            boolean pausing = false;
            if (!isFreeStatus) {
                pausing = true;
                // Leaving EMPTY or PAUSED counts as pausing. With changeZoneBehaviour 1 the driver
                // is warned first.
                if (ApplicationContext.changeZoneBehaviour == 1) {
                    XToast.show(mContext, getString(R.string.ChangeZoneWarning,
                            getString(R.string.StatusPaused)), true);
                }
            }
            // Disabled so repeated taps cannot send more requests. It is re-enabled below or when
            // StartHereHelper completes.
            if (mAction1 != null) mAction1.setEnabled(false);
            final boolean disableGPS = DriverApplication.getDisableLocation();
            final boolean instantStart = DriverApplication.getGPSPreference() && !disableGPS;
            // A start from a known location is tried only from IN_HOME, with the GPS preference on
            // and location not disabled.
            if (isFreeStatus && instantStart) {
                try {
                    // Попробуем получить установленную локацию со стороны менеджера приложения
                    final boolean requairyGPS = ApplicationContext.requireGPS > 1;
                    Location startLocation = null;
                    // Сначала пробуем получить значение от приложения (оно приоритетнее).
                    // В этой переменной должно сохраняться последнее известное местоположение водителя.
                    Location cashed = DriverApplication.lastLocation;
                    // The app-wide last location is preferred. The GPS provider's last known fix
                    // is only a fallback.
                    if (AbsLocationListener.isValid(cashed)) {
                        startLocation = cashed;
                    }
                    if ((startLocation == null) && (mLocationManager != null)) {
                        // Если нет локации от приложения, тогда обращаемся к менеджеру
                        try {
                            // getLastKnownLocation can throw, for example without location
                            // permission. Any failure here just leaves startLocation null.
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
                    // When GPS is not required and no fix exists, this falls through to a zone
                    // change with pausing false.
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
            // Passes true only when leaving EMPTY or PAUSED with GPS usable.
            mContext.changeZone(pausing && instantStart);
            if (mAction1 != null) mAction1.setEnabled(true);
        }
    }

    private class RepeatGettingAddresses implements DialogInterface.OnClickListener {

        private final Location location;

        /**
         * The location is kept so the same point can be queried again on retry.
         */
        private RepeatGettingAddresses(Location location) {
            this.location = location;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            continueShowingDialogs();
            // Pre-incrementing gives the new request a tag no earlier request used, so its reply
            // can be told apart from older replies.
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
            // A null volume list returns without posting anything, so neither a map nor an error
            // is shown.
            if (sdCards == null) return;
            boolean hasSrc = false;
            for (StorageHelper.StorageVolume sdCard : sdCards) {
                // Volumes are checked in list order and the first one holding the source file
                // wins.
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
            // The failure path also runs on the UI thread, and first checks that the tab still
            // exists.
            if (!hasSrc) XHandler.post(new Runnable() {
                @Override
                public void run() {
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
                // 256 is the tile size in pixels.
                MapView createdMapView = new MapView(mContext, 256, proxy, provider);
                // Offline tiles only: the map never downloads tiles over the network.
                createdMapView.setUseDataConnection(false);
                BoundingBoxE6 limits = provider.getBounds();
                // Scrolling is limited to the area the tile file covers, when it reports bounds.
                if (limits != null) createdMapView.setScrollableAreaLimit(limits);
                if (mPreparingMap != null) mPreparingMap.setVisibility(View.GONE);
                setNewMapView(createdMapView, zoomLevel, centerLat, centerLon);
            } else {
                // An unreadable tile file is handled like a missing one: the map view is removed
                // and the source error shown.
                setNewMapView(null, 0, 0, 0);
                showOfflineMapSourceError(R.string.OfflineMapsSourceError, zoomLevel, centerLat, centerLon);
            }
        }
    }

    private class PointCancel implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Cleared first so further taps no longer place a point.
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
                // Only the first overlay item is used as the chosen point.
                if (locationOverlay.size() > 0) {
                    OverlayItem item = locationOverlay.getItem(0);
                    if (item != null) {
                        IGeoPoint location = item.getPoint();
                        if (location != null) {
                            startQuery = true;
                            // Only latitude and longitude are set. The provider name is just a
                            // label for the synthetic Location.
                            Location loc = new Location(LocationManager.GPS_PROVIDER);
                            loc.setLatitude(location.getLatitude());
                            loc.setLongitude(location.getLongitude());
                            mIsPointInTheMap = true;
                            // The tag is bumped before the query, so replies to an earlier point
                            // can be distinguished from this one.
                            queryAddresses(++mGettingAddressesTag, loc);
                        }
                    }
                }
                // With no usable point, the overlay is emptied and the map redrawn.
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
            // A replaced task stops itself on its next tick and purges the shared timer, so old
            // tasks do not pile up.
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
                    // A pending alarm takes priority: while currentAlarmID is set, near orders are
                    // not polled and their flag is cleared.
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

        /**
         * Starting at Long.MIN_VALUE makes the first tick always redraw.
         */
        private long next = Long.MIN_VALUE;
        /**
         * The deadline is fixed when the task is created: 10000 ms of elapsedRealtime, which keeps
         * counting through sleep and is not moved by wall-clock changes.
         */
        private final long end = SystemClock.elapsedRealtime() + 10000;

        @Override
        public void run() {
            XHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread. A countdown that was replaced or outlived the tab
                    // cancels its own timer task, so only the current mPreAlarmTimerTask ever
                    // updates the views or raises the alarm.
                    if (isDestroyed || (PreAlarmTimerTask.this != mPreAlarmTimerTask)) {
                        cancel();
                        XTimer.purge();
                    } else {
                        final long current = SystemClock.elapsedRealtime();
                        if (current >= end) {
                            startAlarm();
                        } else if (current >= next) {
                            // Redraws at most once every 50 ms however often the timer fires.
                            next = current + 50;
                            final double remain = end -current;
                            if (mPreAlarmTimerBar != null) {
                                // Bar fills in proportion to the time left: with max 100 and
                                // remain 2500 ms, progress is 100 * 2500 / 10000 = 25.
                                mPreAlarmTimerBar.setProgress((int) (mPreAlarmTimerBar.getMax() * remain / 10000));
                            }
                            if (mPreAlarmTimerText != null) {
                                // remain is a double so the division is not truncated. Ceil keeps
                                // the label from showing 0 before the end: 2500 ms shows 3, and
                                // 9001 ms shows 10.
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
            // If the chat cannot be shown, the remaining dialogs carry on instead.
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

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // which indexes the items array. A bad index is caught below and reported with
                // ErrorTryAgain.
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
                // A failure here or in any action is tracked and reported with ErrorTryAgain
                // rather than thrown.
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
                    // With confirmOrderDriving on, the end of waiting must be confirmed before
                    // drive runs.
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
            // After destroy, the helper is not unregistered and no toast is shown.
            if (isDestroyed) return;
            unregisterHelper(this);
            super.TaskCompleted(response, e);
            updateProgressVisibility();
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
         * register and unregister separately control whether the helper is added on creation and
         * removed on completion. With unregister false it stays registered after TaskCompleted.
         */
        private SimpleToastUpdateHelper(boolean register, boolean unregister) {
            super(mContext);
            if (register) registerHelper(this);
            this.unregister = unregister;
        }

        @Override
        protected void TaskCompleted(String response, EventArgs e) {
            if (isDestroyed) return;
            if (unregister) unregisterHelper(this);
            super.TaskCompleted(response, e);
            updateProgressVisibility();
        }
    }

}
