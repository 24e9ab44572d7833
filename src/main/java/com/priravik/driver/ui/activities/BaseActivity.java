/*
 * Base screen for the driver app: it themes each window, binds to the driver service and registers
 * as its message handler while visible, and shows the service's messages one dialog at a time from
 * a queue. Messages arrive through onDriverMessage or onDriverMessages and are queued.
 * continueShowingDialogs posts a runnable that shows the head entry, and each dialog's close
 * callback removes its entry and posts the runnable again. The lifecycle keeps isPaused, the
 * service binding and the queue in step: onPause clears the queue and usually unregisters, and
 * onResume binds or re-registers. Static helpers for theming, window flags and blinking status
 * indicators can also be called from activities that do not extend this class.
 */
package com.priravik.driver.ui.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import com.markupartist.android.widget.IAction;
import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.app.IDriverMessageHandler;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.MapsFilesResponse;
import com.priravik.driver.service.DriverService;
import com.priravik.driver.ui.controls.AssignedDialog;
import com.priravik.driver.ui.controls.MessageDialog;
import com.priravik.driver.ui.controls.OfferDialog;
import com.priravik.driver.ui.interfaces.IActivity;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.MTouch;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.DeviceInfo;
import com.priravik.driver.util.GoogleAnalyticsWrapper;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XView;
import com.priravik.driver.widgets.PriravikActionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends Activity implements ServiceConnection, IContext, IDriverMessageHandler, IHelperContext, StaticValues, IActivity {

    /**
     * Target screens set outside this file; while null, startMoneyTransferCliActivity does nothing
     * and startOperMessageActivity uses the order chat instead.
     */
    protected static Class<? extends Activity> moneyTransferCliActivityClass;
    protected static Class<? extends Activity> operMessageActivityClass;
    /**
     * Theme ids are static and shared by every activity, and the static onCreate rewrites them
     * from Preferences.theme each time it runs.
     */
    protected static int themeResid;
    protected static int themeResidFullscreen;
    /**
     * Cached only below Honeycomb by getDialogThemeContext and cleared in onDestroy.
     */
    private Context dialogThemeContext;

    protected PriravikActionBar mActionBar;

    protected IDriverService mService;

    protected AlertDialog mServiceDialog;
    /**
     * Pending dialogs in display order. The entry being shown stays at the head until its dialog
     * closes, and only the close callback removes it.
     */
    protected final List<DialogInfo> mServiceDialogsQueue = new ArrayList<DialogInfo>(0);
    /**
     * Shows the next queued dialog only when the queue has entries and no service dialog is
     * visible, so repeated posts while a dialog is up do nothing. A leftover dialog reference that
     * is no longer showing is dismissed and cleared first.
     */
    private final Runnable mContinueShowingDialogsRunnable = new Runnable() {

        @Override
        public void run() {
            final BaseActivity activity = BaseActivity.this;
            final List<DialogInfo> dialogs = activity.mServiceDialogsQueue;
            AlertDialog dialog = activity.mServiceDialog;
            if (!dialogs.isEmpty() && (dialog == null || !dialog.isShowing())) {
                if (dialog != null) {
                    XDialog.dismiss(dialog);
                    activity.mServiceDialog = null;
                }
                // With a current order (a non-empty id other than "0"), offers are not shown.
                // Offer entries at the head are discarded until a non-offer is found. Example:
                // queue [offerA, offerB, messageC] with order "15" drops both offers and shows
                // messageC.
                String orderId = ApplicationContext.currentOrderId;
                DialogInfo info;
                if (!TextUtils.isEmpty(orderId) && !"0".equals(orderId)) {
                    DialogInfo tmpInfo = null;
                    boolean notAnOfferIsFound = false;
                    // The counter only bounds the loop to the queue size. Each pass reads index 0
                    // because the previous head was just removed.
                    for (int i = dialogs.size(); i > 0; --i) {
                        tmpInfo = dialogs.get(0);
                        if (TextUtils.isEmpty(tmpInfo.offerId)) {
                            notAnOfferIsFound = true;
                            break;
                        } else {
                            dialogs.remove(0);
                        }
                    }
                    // Every entry was an offer, so the queue is now empty and nothing is shown.
                    if (!notAnOfferIsFound) {
                        return;
                    }
                    info = tmpInfo;
                } else {
                    info = dialogs.get(0);
                }
                // Type 0 is an offer, 1 an assignment and 2 a plain message; any other type shows
                // no dialog and leaves the entry at the head. Each close listener removes the
                // exact entry it was given, then posts the runnable again to move to the next one.
                if (info.type == 0) {
                    final DialogInfo info1 = info;
                    activity.mServiceDialog = OfferDialog.showDialog(activity, mService, info, new OfferDialog.OnCloseListener() {

                        @Override
                        public void onClose() {
                            dialogs.remove(info1);
                            continueShowingDialogs();
                        }
                    });
                }
                if (info.type == 1) {
                    final DialogInfo info1 = info;
                    activity.mServiceDialog = AssignedDialog.showDialog(activity, mService, orderId, info, new AssignedDialog.OnCloseListener() {

                        @Override
                        public void onClose() {
                            dialogs.remove(info1);
                            continueShowingDialogs();
                        }
                    });
                } else if (info.type == 2) {
                    final DialogInfo info1 = info;
                    activity.mServiceDialog = MessageDialog.showDialog(activity, info, new MessageDialog.OnCloseListener() {

                        @Override
                        public void onClose() {
                            dialogs.remove(info1);
                            continueShowingDialogs();
                        }
                    });
                }
            }
        }
    };

    /**
     * Dialog button listener that moves the queue on to its next entry after a button press.
     */
    protected class ContinueShowingDialogsClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            continueShowingDialogs();
        }
    }

    /**
     * Title state kept so onDriverStatus can reapply it. The setters keep a string title and a
     * resource title mutually exclusive: title is null or titleRes is 0.
     */
    protected String title;
    protected boolean titleRaw;
    protected int titleRes;
    protected boolean setBackAction = true;

    protected boolean inflateError;

    /**
     * Keeps the service message handler registered while paused. It is saved in
     * onSaveInstanceState and restored in onCreate, defaulting to false.
     */
    protected boolean stayRegistered;

    protected boolean isPaused;

    /**
     * Default of 30000 ms, replaced from ApplicationContext in onCreate when doAllThings is true.
     */
    private int updPeriodMS = 30000;

    /**
     * Weak references let helpers be garbage collected without unregistering. The list is created
     * lazily by getHelpers.
     */
    protected List<WeakReference<DriverHelper>> helpers;

    protected boolean isDestroyed;
    protected boolean setContentViewSuccess;

    protected boolean enableLogout = true;

    /**
     * Cancels the request of every helper still reachable, then drops the whole list. A later
     * registerHelper starts a new one.
     */
    protected void cancelAllHelpers() {
        List<WeakReference<DriverHelper>> helpers = this.helpers;
        if (helpers != null) {
            if (helpers.size() > 0) {
                for (WeakReference<DriverHelper> reference : helpers) {
                    if (reference != null) {
                        DriverHelper helper = reference.get();
                        if (helper != null) {
                            helper.cancelRequest();
                        }
                    }
                }
            }
        }
        this.helpers = null;
    }

    @Override
    public void continueShowingDialogs() {
        // Posts rather than runs directly, so a dialog's close callback finishes before the next
        // dialog is built.
        XHandler.post(mContinueShowingDialogsRunnable);
    }

    /**
     * Like the other dispatch overrides, an OutOfMemoryError shows the memory toast and any other
     * Throwable is tracked. The event is then reported as consumed (true) instead of crashing the
     * activity.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        try {
            return super.dispatchGenericMotionEvent(ev);
        } catch (OutOfMemoryError t) {
            outOfMemory();
        } catch (Throwable t) {
            GoogleAnalyticsWrapper.trackException(t);
        }
        return true;
    }

    protected boolean tryToSetContentView(int layoutResID) {
        return tryToSetContentView(layoutResID, true);
    }

    /**
     * Returns true and sets setContentViewSuccess when the layout inflates. On any Throwable it
     * optionally finishes, shows the retry toast and returns false, so callers must stop setting
     * up views.
     */
    protected boolean tryToSetContentView(int layoutResID, boolean finishOnError) {
        try {
            setContentView(layoutResID);
            setContentViewSuccess = true;
            return true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            GoogleAnalyticsWrapper.trackException(e);
            outOfMemory();
        } catch (Throwable e) {
            GoogleAnalyticsWrapper.trackException(e);
            e.printStackTrace();
        }
        if (finishOnError) {
            finish();
        }
        XToast.show(this, R.string.ErrorTryAgain, false);
        setContentViewSuccess = false;
        return false;
    }

    /**
     * Maps animation time to an alpha that blinks. Values are precomputed into a static table
     * shared by all instances, built for the most recently constructed duration.
     */
    private static class IndicatorInterpolator implements Interpolator {

        private static float[] cache = {1f};
        private static int cacheDuration;

        private final int durationMS;

        public IndicatorInterpolator(final int durationMS) {
            this.durationMS = durationMS;
            // Example: 3000 ms gives (int)(3000 * 0.12) = 360 samples, with cache[i] =
            // interpolation(i / 360). A new duration replaces the table and cacheDuration.
            if (durationMS > 0 && durationMS != cacheDuration) {
                cacheDuration = durationMS;
                int size = (int) (durationMS * 0.12f);
                cache = new float[size];
                float time = 0;
                for (int i = 0; i < size; ++i, ++time) {
                    cache[i] = interpolation(time / size);
                }
            }
        }

        @Override
        public float getInterpolation(float input) {
            float result;
            // Only an instance whose duration still matches the shared table reads from it; others
            // compute directly. Index example with 360 samples: input 0.5 reads cache[180], and
            // input 1.0 wraps to cache[0].
            if (durationMS == cacheDuration) {
                result = cache[(int) (cache.length * input) % cache.length];
            } else {
                result = interpolation(input);
            }
            return result;
        }

        /**
         * Shifts the phase by 0.25, then maps one period to a sine argument with two flat holds.
         * Phase 0.2..0.3 gives 0.5, so alpha is 1, and phase 0.7..0.8 gives 1.5, so alpha is 0.
         * The slope-2.5 ramps cover the rest. Example: input 0 gives phase 0.25 and alpha 1, and
         * input 0.5 gives phase 0.75 and alpha 0.
         */
        private static float interpolation(final float input) {
            float time = input + 0.25f;
            time = (float) (time - Math.floor(time));
            if (time < 0.2f) {
                time = 2.5f * time;
            } else if (time <= 0.3f) {
                time = 0.5f;
            } else if (time < 0.7f) {
                time = 2.5f * (time - 0.3f) + 0.5f;
            } else if (time <= 0.8f) {
                time = 1.5f;
            } else {
                time = 2.5f * (time - 0.8f) + 1.5f;
            }
            return (float) Math.sin(Math.PI * time) / 2 + 0.5f;
        }
    }

    /**
     * Shows or hides a status indicator view. The first show attaches a click listener that sends
     * the given message text to the context as a driver message, and tags the view with itself
     * under R.attr.holderTag so later calls skip this step. The listener therefore keeps the first
     * messageResourceId. Blinking runs only when animate and Preferences.compatAnimation are both
     * set; an animation already on the view is kept, so repeated calls do not restart it.
     */
    public static <T extends Context & IDriverMessageHandler> void indicate(final T context, final boolean animate, View view, boolean show, final int messageResourceId) {
        if (view != null) {
            int oldVisibility = view.getVisibility();
            if (show) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && view.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                if (view.getTag(R.attr.holderTag) == null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final T context1 = context;
                            DialogInfo info = new DialogInfo();
                            info.message = context1.getString(messageResourceId);
                            ((IDriverMessageHandler) context1).onDriverMessage(info);
                        }
                    });
                    view.setTag(R.attr.holderTag, view);
                }
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                if (animate && Preferences.compatAnimation) {
                    Animation animation = view.getAnimation();
                    if (animation == null) {
                        animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setInterpolator(new IndicatorInterpolator(3000));
                        animation.setDuration(3000);
                        animation.setRepeatCount(Animation.INFINITE);
                        animation.setRepeatMode(Animation.INFINITE);
                        view.startAnimation(animation);
                    }
                } else {
                    XView.stopAnimation(view);
                    XView.resetAlpha(view);
                }
            } else {
                // Hiding a view that is already GONE does nothing.
                if (oldVisibility != View.GONE) {
                    XView.stopAnimation(view);
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    public static <T extends Context & IDriverMessageHandler> void indicate(final T context, View view1, View view2, boolean show1, boolean show2, final int messageResourceId1, final int messageResourceId2) {
        indicate(context, true, view1, view2, show1, show2, messageResourceId1, messageResourceId2);
    }

    /**
     * view2 takes precedence: with show1 and show2 both true, view1 is hidden and only view2 is
     * shown.
     */
    public static <T extends Context & IDriverMessageHandler> void indicate(final T context, final boolean animate, View view1, View view2, boolean show1, boolean show2, final int messageResourceId1, final int messageResourceId2) {
        indicate(context, animate, view1, show1 && !show2, messageResourceId1);
        indicate(context, animate, view2, show2, messageResourceId2);
    }

    /**
     * Falls back to 2 columns if the integer resource cannot be read.
     */
    protected int getGridNumColumns() {
        int columns = 2;
        try {
            columns = getResources().getInteger(R.integer.lists_grid_view_columns);
        } catch (Throwable t) {
            GoogleAnalyticsWrapper.trackException(t);
        }

        return columns;
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public boolean isMainScreen() {
        return false;
    }

    @Override
    public boolean launchPreferences() {
        return false;
    }

    @Override
    public boolean ignoreOffers() {
        return false;
    }

    @Override
    public boolean ignoreMsgDisp(String msgID) {
        return false;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    // Marks a menu key event that has already been re-dispatched to the decor view
    private interface IKeyEventFence {
    }

    /**
     * Copies the original event so the re-dispatched copy can be recognised by type.
     */
    private static class KeyEventFence extends KeyEvent implements IKeyEventFence {

        public KeyEventFence(KeyEvent origEvent) {
            super(origEvent);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu key events are sent to the decor view wrapped in a fence and reported as handled. A
        // fenced event reaching this method returns false, so the re-dispatch cannot loop back
        // here endlessly.
        if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event instanceof IKeyEventFence) {
                return false;
            }
            try {
                Window window = getWindow();
                View view = window.getDecorView();
                view.dispatchKeyEvent(new KeyEventFence(event));
            } catch (OutOfMemoryError t) {
                GoogleAnalyticsWrapper.trackException(t);
                outOfMemory();
            } catch (Throwable t) {
                GoogleAnalyticsWrapper.trackException(t);
            }
            return true;
        } else {
            boolean result;
            try {
                result = super.dispatchKeyEvent(event);
            } catch (OutOfMemoryError t) {
                GoogleAnalyticsWrapper.trackException(t);
                result = true;
                outOfMemory();
            } catch (Throwable t) {
                result = true;
                GoogleAnalyticsWrapper.trackException(t);
            }
            return result;
        }
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        try {
            return super.dispatchKeyShortcutEvent(event);
        } catch (OutOfMemoryError t) {
            GoogleAnalyticsWrapper.trackException(t);
            outOfMemory();
        } catch (Throwable t) {
            GoogleAnalyticsWrapper.trackException(t);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event goes to MTouch before dispatch, so it is passed on even when dispatch throws.
        MTouch.post(ev);
        try {
            return super.dispatchTouchEvent(ev);
        } catch (OutOfMemoryError t) {
            GoogleAnalyticsWrapper.trackException(t);
            outOfMemory();
        } catch (Throwable t) {
            GoogleAnalyticsWrapper.trackException(t);
        }
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        try {
            return super.dispatchTrackballEvent(ev);
        } catch (OutOfMemoryError t) {
            GoogleAnalyticsWrapper.trackException(t);
            outOfMemory();
        } catch (Throwable t) {
            GoogleAnalyticsWrapper.trackException(t);
        }
        return true;
    }

    /**
     * From Honeycomb on, the activity itself is returned. Below that, a wrapper with the dialog
     * style is created once and reused until onDestroy.
     */
    public Context getDialogThemeContext() {
        Context dialogThemeContext = this;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            dialogThemeContext = this.dialogThemeContext;
            if (dialogThemeContext == null) {
                dialogThemeContext = new ContextThemeWrapper(this, R.style.TaximaximDialog);
                this.dialogThemeContext = dialogThemeContext;
            }
        }
        return dialogThemeContext;
    }

    @Override
    public IDriverService getDriverService() {
        return mService;
    }

    private List<WeakReference<DriverHelper>> getHelpers() {
        List<WeakReference<DriverHelper>> helpers = this.helpers;
        if (helpers == null) {
            helpers = new ArrayList<WeakReference<DriverHelper>>(1);
            this.helpers = helpers;
        }
        return helpers;
    }

    @Override
    public SharedPreferences getPrefs() {
        // All screens share one private preferences file named "Preferences";
        // tryToChangeUseOfflineMaps reads its "cityid" key.
        return getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    @Override
    public int getUpdPeriodMS() {
        return updPeriodMS;
    }

    /**
     * Dismisses the visible service dialog but leaves the queue intact; stopShowingDialogs also
     * clears the queue.
     */
    @Override
    public void hideCurrentDialog() {
        AlertDialog dialog = mServiceDialog;
        if (dialog != null) {
            if (dialog != null) {
                XDialog.dismiss(dialog);
                mServiceDialog = null;
            }
        }
    }

    public boolean isHighScreen() {
        return DeviceInfo.isHighScreen(this);
    }

    public boolean isWideScreen() {
        return DeviceInfo.isWideScreen(this);
    }

    /**
     * Returns false only when free memory is both at most twice the low-memory threshold and at
     * most 20971520 bytes (20 * 1024 * 1024). Example: with a 16 MB threshold, 18 MB free gives
     * false and 25 MB free gives true. Missing memory info gives true.
     */
    protected boolean isEnoughMemoryForMenu() {
        ActivityManager.MemoryInfo mi = DeviceInfo.getMemoryInfo(this);
        if (mi != null) {
            long availMem = mi.availMem;
            if (availMem <= (mi.threshold * 2)) {
                // 20 MB
                if (availMem <= 20971520L) {
                    return false;
                }
            }
        }
        return true;
    }

    protected boolean isFullscreen() {
        return false;
    }

    public static void onCreate(final Activity ctx) {
        onCreate(ctx, false);
    }

    /**
     * Sets the locale and picks the night or day theme pair from Preferences.theme. The fullscreen
     * variant is used only on KitKat and later when asked for. It also turns off window
     * animations, adds hardware acceleration when the preference allows it on API 11+ with OpenGL
     * available, and colours the status bar on Lollipop and later. Window errors are tracked, not
     * thrown.
     */
    public static void onCreate(final Activity ctx, final boolean fullscreen) {
        DriverApplication.setLocale(ctx);
        if (Preferences.theme == com.priravik.driver3.R.style.ActionBarIcon) {
            if (themeResidFullscreen != R.style.TaximaximThemeNightTransparentFullscreen) {
                themeResidFullscreen = R.style.TaximaximThemeNightTransparentFullscreen;
            }
            if (themeResid != R.style.TaximaximThemeNightTransparent) {
                themeResid = R.style.TaximaximThemeNightTransparent;
            }
        } else {
            if (themeResidFullscreen != R.style.TaximaximThemeDayTransparentFullscreen) {
                themeResidFullscreen = R.style.TaximaximThemeDayTransparentFullscreen;
            }
            if (themeResid != R.style.TaximaximThemeDayTransparent) {
                themeResid = R.style.TaximaximThemeDayTransparent;
            }
        }
        int theme;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && fullscreen) {
            theme = themeResidFullscreen;
        } else {
            theme = themeResid;
        }
        ctx.setTheme(theme);

        try {
            Window window = ctx.getWindow();
            window.setWindowAnimations(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Preferences.hardwareAcceleration && DriverApplication.isOpenglAvailable()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Resources resources = ctx.getResources();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(resources.getColor(R.color.actionbar_backgroundDark));
            }
        } catch (Throwable t) {
            GoogleAnalyticsWrapper.trackException(t);
        }
    }

    /**
     * Reapplies the keep-screen-on and brightness preferences on each resume, so changes take
     * effect when a screen returns. Brightness is fixed at 0.2 only for the night theme with
     * manageBrightness set; otherwise the override is cleared and the system brightness applies.
     */
    public static void onResume(final Activity ctx) {
        Window window = ctx.getWindow();
        if (Preferences.keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (Preferences.theme == com.priravik.driver3.R.style.ActionBarIcon && Preferences.manageBrightness) {
            params.screenBrightness = 0.2f;
        } else {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, true);
    }

    /**
     * When doAllThings is false, only super.onCreate runs and isDestroyed is reset; theme, login
     * checks and the update period are skipped. The early exits still call super.onCreate before
     * finish or logout, because Android requires it even for an activity that closes at once.
     */
    protected void onCreate(Bundle savedInstanceState, boolean doAllThings) {
        if (doAllThings) {
            if (DriverApplication.isStopping) {
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
            if (enableLogout && !DriverApplication.isLoggedIn) {
                super.onCreate(savedInstanceState);
                logout();
                return;
            }

            // The theme must be set before super.onCreate and before any subclass inflates views.
            onCreate(this, isFullscreen());
            tryToLaunchExtra(getIntent());
        }

        super.onCreate(savedInstanceState);

        if (doAllThings) {
            updPeriodMS = ApplicationContext.getUpdPeriodMS();
            stayRegistered = savedInstanceState != null ? savedInstanceState.getBoolean("stay_registered", false) : false;
        }

        isDestroyed = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Returns null when memory is low, so the options panel is not built.
     */
    @Override
    public View onCreatePanelView(int featureId) {
        if (isEnoughMemoryForMenu()) {
            return super.onCreatePanelView(featureId);
        } else {
            return null;
        }
    }

    @Override
    public void onChangeCountNewAdmMessages(int count) {
    }

    /**
     * isDestroyed is set before anything else so callbacks can see it. Unbinding uses the
     * application context because bind binds through it. The catch absorbs the exception
     * unbindService throws when this connection was never bound.
     */
    @Override
    protected void onDestroy() {
        isDestroyed = true;
        cancelAllHelpers();
        super.onDestroy();
        if (mService != null) {
            unregisterAsMessageHandler(mService);
            mService = null;
        }
        try {
            getApplicationContext().unbindService(this);
        } catch (Throwable t) {
        }

        if (mActionBar != null) {
            mActionBar.removeAllActions();
            mActionBar.clearHomeAction();
            mActionBar = null;
        }
        dialogThemeContext = null;
    }

    @Override
    public void onDragNDropError() {
    }

    /**
     * Messages that arrive while paused are dropped, not queued. An incoming offer removes every
     * queued offer, so only the newest offer waits. An incoming entry whose non-empty id matches a
     * queued one is not added. The backward loop lets entries be removed without skipping indices.
     */
    @Override
    public final void onDriverMessage(DialogInfo info) {
        if (!isPaused) {
            boolean found = false;
            final List<DialogInfo> dialogs = mServiceDialogsQueue;
            for (int i = dialogs.size() - 1; i >= 0; --i) {
                final DialogInfo mInfo = dialogs.get(i);
                if (!TextUtils.isEmpty(info.offerId) && !TextUtils.isEmpty(mInfo.offerId))
                    dialogs.remove(i);
                if (!TextUtils.isEmpty(mInfo.id) && !TextUtils.isEmpty(info.id) && mInfo.id.equals(info.id))
                    found = true;
            }
            if (!found) {
                dialogs.add(info);
            }
            continueShowingDialogs();
        }
    }

    /**
     * Replaces the queue with the given list: the current dialog is dismissed and older entries
     * are discarded.
     */
    @Override
    public final void onDriverMessages(List<DialogInfo> infos) {
        if (!isPaused) {
            stopShowingDialogs();
            mServiceDialogsQueue.addAll(infos);
            continueShowingDialogs();
        }
    }

    /**
     * Reapplies the stored title; a string title wins over a resource title, and with neither set
     * the bar is left alone.
     */
    @Override
    public void onDriverStatus() {

        if (mActionBar != null) {
            if (title != null) {
                if (titleRaw) {
                    mActionBar.updateTitleRaw(title);
                } else {
                    mActionBar.updateTitle(title);
                }
            } else if (titleRes != 0) {
                if (titleRaw) {
                    mActionBar.updateTitleRaw(titleRes);
                } else {
                    mActionBar.updateTitle(titleRes);
                }
            }
        }
    }

    protected static void updateVisibility(final View view, int visibility) {
        if (view.getVisibility() != visibility)
            view.setVisibility(visibility);
    }

    /**
     * The inflateError guard finishes and shows the toast only once, however many times it is
     * called.
     */
    @Override
    public void onInflateError() {
        if (!inflateError) {
            inflateError = true;
            finish();
            XToast.show(this, R.string.ErrorTryAgain, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; key repeats fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only when the map view is visible: queues a dialog naming the downloaded file, whose OK
     * button switches to the offline maps.
     */
    @Override
    public void onMapsChanged(String fileName) {
        if (Preferences.visibileMapView) {
            final DialogInfo info = new DialogInfo();
            final Resources r = getResources();
            info.message = r.getString(R.string.FileIsDownloaded, fileName);
            info.okButton = r.getString(R.string.ReplaceMapsFile);
            info.okListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    tryToChangeUseOfflineMaps();
                }
            };
            info.cancelButton = r.getString(R.string.CancelCaps);
            onDriverMessage(info);
        }
    }

    /**
     * When no offline file matches the city, it queues a notice. The map view is flagged for
     * reload either way.
     */
    @Override
    public void onCityChanged() {
        if (!tryToChangeUseOfflineMaps()) {
            final DialogInfo info = new DialogInfo();
            final Resources r = getResources();
            info.message = r.getString(R.string.FileThisCityNotFound);
            onDriverMessage(info);
        }
        ApplicationContext.needReloadMapView = true;
    }

    /**
     * Indexes the service's map files by FileName, so with duplicate names the last one wins. It
     * then looks up the day file "<cityId>.mbtiles" (city 42 gives "42.mbtiles") and its night
     * counterpart. If only one of the two exists, it serves both day and night. If neither exists
     * or there is no service, the online source is selected and false is returned. With the map
     * view hidden, it returns false and changes nothing.
     */
    public boolean tryToChangeUseOfflineMaps() {
        if (Preferences.visibileMapView) {
            boolean result = false;
            IDriverService service = getDriverService();
            if (service != null) {
                List<MapsFilesResponse> list = service.getMapsFiles();
                Map<String, MapsFilesResponse> map = new HashMap<String, MapsFilesResponse>(list == null ? 0 : list.size());
                if (list != null) {
                    for (int i = 0, im = list.size(); i < im; ++i) {
                        MapsFilesResponse item = list.get(i);
                        if (item != null) {
                            map.put(item.FileName, item);
                        }
                    }
                }
                if (map != null) {
                    String cityId;
                    SharedPreferences preferences = getPrefs();
                    // The city saved in preferences takes precedence over the one held in
                    // ApplicationContext.
                    if (preferences.contains("cityid")) {
                        cityId = preferences.getString("cityid", "");
                    } else {
                        cityId = String.valueOf(ApplicationContext.cityId);
                    }
                    String fileDay = cityId + ".mbtiles";
                    MapsFilesResponse itemDay, itemNight;
                    itemDay = map.get(fileDay);
                    itemNight = map.get(MapsFilesResponse.getNightFileNameByString(fileDay));

                    if (itemDay != null && itemNight != null) {
                        Preferences.setOfflineMapsSource(this, itemDay.getRealFileName(),itemDay.Name);
                        Preferences.setOfflineMapsSourceNight(this, itemNight.getRealFileName(),itemNight.Name);
                        ApplicationContext.needReloadMapView = true;
                        result = true;
                    } else if (itemDay != null && itemNight == null) {
                        Preferences.setOfflineMapsSource(this, itemDay.getRealFileName(),itemDay.Name);
                        Preferences.setOfflineMapsSourceNight(this, itemDay.getRealFileName(),itemDay.Name);
                        ApplicationContext.needReloadMapView = true;
                        result = true;
                    } else if (itemDay == null && itemNight != null) {
                        Preferences.setOfflineMapsSource(this, itemNight.getRealFileName(),itemNight.Name);
                        Preferences.setOfflineMapsSourceNight(this, itemNight.getRealFileName(),itemNight.Name);
                        ApplicationContext.needReloadMapView = true;
                        result = true;
                    }
                }
            }
            if (!result) {
                Preferences.setOnlineMapsSource(this, null);
            }
            return result;
        } else {
            return false;
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Routes every menu item selection, on any panel, through onOptionsItemSelected.
        return onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An activity instance that is reused also honours a "launch" extra in the new intent.
        tryToLaunchExtra(intent);
    }

    /**
     * isPaused is set first, so messages arriving during the rest of the pause are dropped. The
     * queue is cleared because a paused screen shows no dialogs. The handler is unregistered
     * unless stayRegistered is set; onResume registers it again through bind.
     */
    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
        stopShowingDialogs();
        if (mActionBar != null) {
            if (!isFinishing()) {
                mActionBar.setTitleMarquee(false);
            }
        }
        closeOptionsMenu();
        if (!stayRegistered) {
            if (mService != null)
                unregisterAsMessageHandler(mService);
        }
    }

    /**
     * Runs after the subclass has set its content in onCreate, so the action bar view exists to be
     * found.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            mActionBar = (PriravikActionBar) findViewById(R.id.actionbar);
            if (setBackAction && mActionBar != null) mActionBar.setBackAction();
        } catch (Throwable t) {
            GoogleAnalyticsWrapper.trackException(t);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Throwable t) {
            GoogleAnalyticsWrapper.trackException(t);
        }
    }

    /**
     * bind either starts the service binding, with registration done later in onServiceConnected,
     * or re-registers with a service that is already connected.
     */
    @Override
    protected void onResume() {
        isPaused = false;
        super.onResume();
        onResume(this);
        bind();
        if (mActionBar != null)
            mActionBar.setTitleMarquee(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Throwable t) {
            GoogleAnalyticsWrapper.trackException(t);
        }
        // Only true is written; a missing key restores as false in onCreate.
        if (stayRegistered) {
            outState.putBoolean("stay_registered", true);
        }
    }

    /**
     * Binds through the application context. A failure tracks the error, finishes the activity and
     * returns false.
     */
    protected boolean bind() {
        boolean result = true;
        try {
            if (mService == null) {
                getApplicationContext().bindService(new Intent(this, DriverService.clazz), this, Context.BIND_AUTO_CREATE);
            } else {
                registerAsMessageHandler(mService);
            }
        } catch (Throwable t) {
            GoogleAnalyticsWrapper.trackException(t);
            finish();
            result = false;
        }
        return result;
    }

    /**
     * Clears the login state and stored context, stops the service and restarts the app's main
     * entry in a fresh task. The task is cleared on Honeycomb and later. isLaunched is reset only
     * if stopService did not throw.
     */
    protected void logout() {
        DriverApplication.isLoggedIn = false;
        ApplicationContext.reset(getPrefs());
        setActionBarTitleRaw("");
        try {
            stopService(new Intent(this, DriverService.clazz));
            DriverApplication.isLaunched = false;
        } catch (Throwable t) {
            GoogleAnalyticsWrapper.trackException(t);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        tryToStartActivity(intent);
        finish();
    }

    /**
     * The connection may complete after onPause, so registration happens only while resumed or
     * when stayRegistered is set.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        mService = ((IDriverService.LocalBinder) service).getService();
        if (!isPaused || stayRegistered) {
            registerAsMessageHandler(mService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    @Override
    public void onUpdPeriodChange() {
    }

    @Override
    public void onReceivedMessage() {
    }

    public void outOfMemory() {
        XToast.show(this, ApplicationContext.notEnoughMemory, false);
    }

    protected void registerAsMessageHandler(IDriverService service) {
        service.registerMessageHandler(this);
    }

    /**
     * The helper is held weakly; cancelAllHelpers cancels whatever is still reachable when the
     * activity is destroyed.
     */
    public void registerHelper(DriverHelper helper) {
        getHelpers().add(new WeakReference<DriverHelper>(helper));
    }

    @Override
    public void resetDragNDropError() {
    }

    /**
     * Restart here only finishes the activity; stop also sets result code -2.
     */
    @Override
    public void restart() {
        finish();
    }

    /**
     * Each title setter records its value for onDriverStatus and clears the other kind of title.
     * The bar is updated only once it exists, after onPostCreate.
     */
    protected void setActionBarTitle(String title) {
        this.title = title;
        titleRes = 0;
        titleRaw = false;
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    protected void setActionBarTitle(int titleRes) {
        this.title = null;
        this.titleRes = titleRes;
        titleRaw = false;
        if (mActionBar != null) {
            mActionBar.updateTitle(titleRes);
        }
    }

    protected void setActionBarTitleRaw(int titleRes) {
        this.title = null;
        this.titleRes = titleRes;
        titleRaw = true;
        if (mActionBar != null) {
            mActionBar.setTitleRaw(titleRes);
        }
    }

    protected void setActionBarTitleRaw(String title) {
        this.title = title;
        titleRes = 0;
        titleRaw = true;
        if (mActionBar != null) {
            mActionBar.updateTitleRaw(title);
        }
    }

    @Override
    public void setDialog(AlertDialog dialog) {
        mServiceDialog = dialog;
    }

    public void setProgressVisibility(boolean visible) {
        if (mActionBar != null) {
            mActionBar.setProgressVisibility(visible);
        }
    }

    /**
     * Clears pending dialogs, then queues a dialog whose OK runs restart and whose cancel runs
     * stop. Like any driver message, it is dropped while paused.
     */
    public void showStartupErrorDialog() {
        stopShowingDialogs();

        DialogInfo info = new DialogInfo();
        info.message = ApplicationContext.canNotStartApplication;
        info.okButton = ApplicationContext.restart;
        info.okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.restart();
            }
        };
        info.cancelButton = ApplicationContext.close;
        info.cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.stop();
            }
        };
        onDriverMessage(info);
    }

    public boolean startMoneyTransferCliActivity(String id, String order) {
        boolean result = false;

        if (moneyTransferCliActivityClass != null) {
            final Intent intent = new Intent(this, moneyTransferCliActivityClass);
            intent.putExtra("id", id);
            intent.putExtra("order", order);
            result = tryToStartActivity(intent);
        }
        return result;
    }

    public boolean startOperMessageActivity(String orderId, String order) {
        boolean result = false;
        // A null or "0" order id means the order no longer exists; a toast is shown and false is
        // returned.
        if (orderId != null && !"0".equals(orderId)) {
            if (operMessageActivityClass != null) {
                final Intent intent = new Intent(this, operMessageActivityClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("id", orderId);
                intent.putExtra("order", order);
                result = tryToStartActivity(intent);
            } else {
                // no operator-chat screen registered: the newer order chat with the dispatcher
                com.quararo.chat_list.OrderChatActivity.Companion.start(this, "order-" + orderId);
                result = true;
            }
        } else {
            XToast.show(this, R.string.ThisOrderIsAlreadyCanceled, false);
        }
        return result;
    }

    @Override
    public void stop() {
        setResult(-2);
        finish();
    }

    protected void stopShowingDialogs() {
        hideCurrentDialog();
        mServiceDialogsQueue.clear();
    }

    /**
     * The "launch" extra holds an Activity class to open on top of this one with CLEAR_TOP. It is
     * removed from the intent so a later call with the same Intent object does not launch it
     * again.
     */
    @SuppressWarnings("unchecked")
    protected void tryToLaunchExtra(final Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("launch")) {
                Class<? extends Activity> clazz = (Class<? extends Activity>) intent.getSerializableExtra("launch");
                intent.removeExtra("launch");
                final Intent launch = new Intent(this, clazz);
                launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                tryToStartActivity(launch);
            }
        }
    }

    /**
     * Returns true only when startActivity does not throw. An OutOfMemoryError shows the memory
     * message; other errors show the retry toast.
     */
    protected boolean tryToStartActivity(Intent intent) {
        boolean result = false;
        try {
            startActivity(intent);
            result = true;
        } catch (OutOfMemoryError t) {
            GoogleAnalyticsWrapper.trackException(t);
            XToast.show(this, ApplicationContext.notEnoughMemory, false);
        } catch (Throwable t) {
            GoogleAnalyticsWrapper.trackException(t);
            XToast.show(this, R.string.ErrorTryAgain, false);
        }

        return result;
    }

    @Override
    public void tryToShowInfoScreen() {
    }

    @Override
    public boolean tryToShowChat(String id) {
        return false;
    }

    protected void unregisterAsMessageHandler(IDriverService service) {
        service.unregisterMessageHandler(this);
    }

    /**
     * Scans from the end, removes the first match and stops. Cleared references passed on the way
     * are pruned, but those before the match stay.
     */
    public void unregisterHelper(DriverHelper helper) {
        List<WeakReference<DriverHelper>> helpers = this.helpers;
        if (helpers != null) {
            if (helpers.size() > 0) {
                for (int i = helpers.size() - 1; i >= 0; --i) {
                    WeakReference<DriverHelper> reference = helpers.get(i);
                    if (reference != null) {
                        DriverHelper tmp = reference.get();
                        if (tmp == helper) {
                            helpers.remove(i);
                            break;
                        } else if (tmp == null) {
                            helpers.remove(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Action bar action that toggles the day or night theme in preferences, then finishes the
     * activity through restart.
     */
    public class SwitchThemeAction implements IAction {

        @Override
        public int getDrawable() {
            return R.drawable.ic_action_daynight;
        }

        @Override
        public void performAction(View view) {
            final BaseActivity activity = BaseActivity.this;
            Preferences.switchTheme(activity);
            activity.restart();
        }
    }

}
