package com.priravik.driver.ui.Tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IDriverUpdateHandler;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.ui.activities.CancelOrderActivity;
import com.priravik.driver.ui.interfaces.IMainActivity;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.GoogleAnalyticsWrapper;
import com.priravik.driver.util.maps.LocationMarker;
import com.priravik.driver.util.maps.RotateGestureDetector;
import java.util.ArrayList;
import java.util.List;
import org.osmdroid.views.MapView;

/**
 * Tab for the current order. T must be an Activity that also implements IMainActivity, because the
 * dialog code casts mContext to IMainActivity for its theme context.
 */
public class TabInfo<T extends Activity & IMainActivity> extends Tab<T, ViewGroup> implements IDriverUpdateHandler {
    private boolean moreTabInfoButtons;
    private Button mAction3;
    private LocationMarker mLocationMarker;
    private MapView mMapView;

    private boolean queryingOrderAccept;

    // Builds the list of order actions for the current driver status and shows it as a dialog
    private class Action2Click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String drvs = ApplicationContext.currentDriverStatus;
            List<Integer> actionsList = new ArrayList<>();
            // The driver status string decides which actions are offered. Their order here is the
            // order of the dialog items.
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
                // In a paused mission with moreTabInfoButtons set, no menu is shown and the cancel
                // screen opens straight away.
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
                    // Order type "1" never offers StartWait, whatever disableMisDoWaiting says.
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

            // Only one dialog is kept through setDialog, so the previous one is hidden before a
            // new one is built.
            hideCurrentDialog();
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(((IMainActivity) mContext).getDialogThemeContext());
                // The same list goes to OrderActionClick, so item positions in the dialog map back
                // to these string ids.
                builder.setItems(getStrings(actionsList), new OrderActionClick(actionsList));
                // Cancelling the menu resumes the dialog sequence, and so does any failure other
                // than BadTokenException below.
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
            // With no service nothing can be sent. The button is re-enabled so it does not stay
            // stuck.
            if (service == null) {
                if (mAction3 != null)
                    mAction3.setEnabled(true);
                return;
            }

            service.extinguishSoundEvent(4);

            final String id = ApplicationContext.currentOrderId;
            // An empty id or "0" means there is no order to accept. This returns before the button
            // is disabled, so it stays usable.
            if (TextUtils.isEmpty(id) || "0".equals(id)) {
                XToast.show(mContext, R.string.ThisOrderIsAlreadyCanceled, false);
                return;
            }

            // The button stays disabled while the request runs, which blocks a second accept.
            // TaskCompleted re-enables it.
            if (mAction3 != null)
                mAction3.setEnabled(false);
            queryingOrderAccept = true;
            setProgressVisibility(true);
            new DriverHelper<String>(TabInfo.this, String.class) {

                {
                    // The helper is registered in the initializer, so this happens before
                    // OrderAccept sends the request. It is unregistered in TaskCompleted.
                    TabInfo.this.registerHelper(this);
                }

                @Override
                protected void TaskCompleted(String result, EventArgs args) {
                    // Once the tab is destroyed, the result is dropped without touching views or
                    // showing a toast.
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
                    queryingOrderAccept = true;
                    updateProgressVisibility();

                    if (mAction3 != null)
                        mAction3.setEnabled(true);
                }
            }.OrderAccept(id, "0");
        }
    }

    private class MapRotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            if (mMapView != null) {
                // The map turns opposite to the gesture delta. The marker gets the same delta so
                // it stays in line with the map.
                mMapView.setMapOrientation(mMapView.getMapOrientation() - detector.getRotationDegreesDelta());
                if (mLocationMarker != null) {
                    mLocationMarker.invalidate(detector.getRotationDegreesDelta());
                }
                // The gesture is consumed only when a map exists.
                return true;
            }
            return false;
        }
    }

    private enum TimerType {DRIVER, CLIENT}

}
