package com.priravik.driver.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.WindowManager;

import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverMessageHandler;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IDriverUpdateHandler;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.service.DriverService;
import com.priravik.driver.ui.controls.AssignedDialog;
import com.priravik.driver.ui.controls.MessageDialog;
import com.priravik.driver.ui.controls.OfferDialog;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity callbacks of the newer initializers KeepScreenOnInitializer and
 * InAppOrderOfferInitializer (androidx.startup), over the old app's current order and driver service.
 * <ul>
 * <li>Keep the screen on: each resumed activity keeps its screen on while an order is current
 * (ApplicationContext.currentOrderId not empty and not "0"), or while the keep-screen-on preference
 * is set, as BaseActivity.onResume does; it is applied after the activity's own onResume, and again
 * on each poll of the driver service while the activity is resumed.</li>
 * <li>In-app order offers: the old screens (BaseActivity, an IDriverMessageHandler) show the offers
 * that DriverService hands to the screen in front themselves. Over any other resumed activity that
 * can host the old dialogs (an IHelperContext, e.g. the preferences), this object registers a
 * message handler with the service for that activity, which shows the offer (and the other dialogs
 * of the poll) over it. The service hands each dialog to the last registered handler only, and the
 * handler leaves when its activity pauses, so an offer shows once.</li>
 * </ul>
 * Both initializers ask the component for getLifecycleCallbacks() (both dependency interfaces
 * declare that one method), get this one object, and both register it: every callback here is
 * idempotent, so the second registration changes nothing.
 */
public final class OrderActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /** the resumed activities, each with its binding to the driver service */
    private final Map<Activity, Binding> bindings = new HashMap<Activity, Binding>();

    /** An order is current, as the old app tells it. */
    public static boolean isOrderCurrent() {
        final String orderId = ApplicationContext.currentOrderId;
        return !TextUtils.isEmpty(orderId) && !"0".equals(orderId);
    }

    static void applyKeepScreenOn(Activity activity) {
        if (isOrderCurrent() || Preferences.keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        applyKeepScreenOn(activity);
        if (!bindings.containsKey(activity)) {
            final Binding binding = new Binding(activity);
            bindings.put(activity, binding);
            binding.bind();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        final Binding binding = bindings.remove(activity);
        if (binding != null) {
            binding.unbind();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // before Android 10 there is no post-resumed callback: this one comes from within
        // Activity.onResume, and the driver service's next poll applies the flag again
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            onActivityPostResumed(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /** A resumed activity's binding to the driver service: its poll handler, and its dialog handler if it needs one. */
    private static final class Binding implements ServiceConnection, IDriverUpdateHandler {
        private final Activity activity;
        private IDriverService service;
        private DialogHandler dialogs;
        private boolean bound;

        Binding(Activity activity) {
            this.activity = activity;
        }

        void bind() {
            try {
                bound = activity.getApplicationContext().bindService(new Intent(activity, DriverService.clazz), this, Context.BIND_AUTO_CREATE);
            } catch (Throwable t) {
                bound = false;
            }
        }

        void unbind() {
            if (service != null) {
                service.unregisterUpdateHandler(this);
                if (dialogs != null) {
                    dialogs.stop(service);
                }
                service = null;
            }
            if (bound) {
                bound = false;
                try {
                    activity.getApplicationContext().unbindService(this);
                } catch (Throwable t) {
                }
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!bound || !(binder instanceof IDriverService.LocalBinder)) {
                return;
            }
            service = ((IDriverService.LocalBinder) binder).getService();
            service.registerUpdateHandler(this);
            if (!(activity instanceof IDriverMessageHandler) && activity instanceof IHelperContext) {
                dialogs = new DialogHandler(activity, service);
                service.registerMessageHandler(dialogs);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        @Override
        public void onUpdateDataReceived(EventArgs res) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (service != null) {
                        applyKeepScreenOn(activity);
                    }
                }
            });
        }

        @Override
        public void tryToStartTrackingAlarm() {
        }

        @Override
        public void tryToShowSelf() {
        }
    }

    /**
     * Shows the driver service's dialogs over an activity that has no handler of its own, one at a
     * time, as BaseActivity does: offers with OfferDialog (dropped while an order is current, and a
     * new offer replaces a queued one), assignments with AssignedDialog, messages with MessageDialog.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final class DialogHandler<T extends Activity & IHelperContext> implements IDriverMessageHandler {
        private final T activity;
        private final IDriverService service;
        private final List<DialogInfo> queue = new ArrayList<DialogInfo>(0);
        private AlertDialog current;
        private boolean stopped;

        DialogHandler(Activity activity, IDriverService service) {
            this.activity = (T) activity;
            this.service = service;
        }

        /** Leaves the service and drops what it shows, as a paused BaseActivity does. */
        void stop(IDriverService service) {
            stopped = true;
            service.unregisterMessageHandler(this);
            queue.clear();
            if (current != null) {
                XDialog.dismiss(current);
                current = null;
            }
        }

        @Override
        public void onDriverMessage(DialogInfo info) {
            if (stopped) {
                return;
            }
            boolean found = false;
            for (int i = queue.size() - 1; i >= 0; --i) {
                final DialogInfo queued = queue.get(i);
                if (!TextUtils.isEmpty(info.offerId) && !TextUtils.isEmpty(queued.offerId)) {
                    queue.remove(i);
                } else if (!TextUtils.isEmpty(queued.id) && queued.id.equals(info.id)) {
                    found = true;
                }
            }
            if (!found) {
                queue.add(info);
            }
            showNext();
        }

        @Override
        public void onDriverMessages(List<DialogInfo> infos) {
            for (DialogInfo info : infos) {
                onDriverMessage(info);
            }
        }

        private void showNext() {
            if (stopped || (current != null && current.isShowing())) {
                return;
            }
            current = null;
            // no offers while an order is current
            while (!queue.isEmpty() && queue.get(0).type == 0 && isOrderCurrent()) {
                queue.remove(0);
            }
            if (queue.isEmpty()) {
                return;
            }
            final DialogInfo info = queue.get(0);
            final Runnable closed = new Runnable() {
                @Override
                public void run() {
                    queue.remove(info);
                    current = null;
                    showNext();
                }
            };
            if (info.type == 0) {
                current = OfferDialog.showDialog(activity, service, info, new OfferDialog.OnCloseListener() {
                    @Override
                    public void onClose() {
                        closed.run();
                    }
                });
            } else if (info.type == 1) {
                current = AssignedDialog.showDialog(activity, service, ApplicationContext.currentOrderId, info, new AssignedDialog.OnCloseListener() {
                    @Override
                    public void onClose() {
                        closed.run();
                    }
                });
            } else {
                current = MessageDialog.showDialog(activity, info, new MessageDialog.OnCloseListener() {
                    @Override
                    public void onClose() {
                        closed.run();
                    }
                });
            }
        }

        @Override
        public Application getApplication() {
            return activity.getApplication();
        }

        @Override
        public IDriverService getDriverService() {
            return service;
        }

        @Override
        public boolean isPaused() {
            return stopped;
        }

        @Override
        public void onDriverStatus() {
            applyKeepScreenOn(activity);
        }

        @Override
        public boolean tryToShowChat(String msgId) {
            return false;
        }

        @Override
        public void onChangeCountNewAdmMessages(int count) {
        }

        @Override
        public void onReceivedMessage() {
        }

        @Override
        public boolean isMainScreen() {
            return false;
        }

        @Override
        public boolean ignoreMsgDisp(String msg) {
            return false;
        }

        @Override
        public void onCityChanged() {
        }

        @Override
        public void onMapsChanged(String mapTitle) {
        }

        @Override
        public void onUpdPeriodChange() {
        }

        @Override
        public int getUpdPeriodMS() {
            return ApplicationContext.getUpdPeriodMS();
        }

        @Override
        public boolean launchPreferences() {
            return false;
        }

        @Override
        public void tryToShowInfoScreen() {
        }

        @Override
        public boolean ignoreOffers() {
            return false;
        }

        @Override
        public void stop() {
        }
    }
}
