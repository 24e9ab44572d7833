/*
 * Shows a non-cancelable dialog for an assigned order whose custom view carries three buttons,
 * each labelled with one of the first three feed times from ApplicationContext. showDialog builds
 * a one-shot close runnable shared by the time buttons and the cancel button, so the service's
 * onDialogClosed and the caller's OnCloseListener fire once no matter which button ends the
 * dialog. A time button's Listener dismisses the dialog through a weak reference set after show,
 * sends the order acceptance with its time, runs the close runnable and then nudges the driver
 * service. A failure while building returns null instead of a dialog.
 */
package com.priravik.driver.ui.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.data.ToastUpdateDriverHelper;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;

import java.lang.ref.WeakReference;

public abstract class AssignedDialog implements StaticValues {

    /**
     * Mutable flag shared by reference with the close runnable, so the anonymous class can flip it
     * even though the local variable holding it is final.
     */
    private static class Closed {
        private boolean closed;
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Returns the shown dialog, or null when it could not be shown; on a BadTokenException the
     * close listener is not called, while on any other failure it is called directly, without
     * service.onDialogClosed.
     */
    public static <T extends Activity & IHelperContext> AlertDialog showDialog(final T context, final IDriverService service,
            String orderId, final DialogInfo info, final OnCloseListener closeListener) {
        final Closed closed = new Closed();
        try {
            final Runnable onCloseRunnable = new Runnable() {

                @Override
                public void run() {
                    // The flag makes the close notifications run once: a second call, for example
                    // a cancel after a time button, does nothing.
                    if (!closed.closed) {
                        closed.closed = true;
                        if (service != null)
                            service.onDialogClosed(info);
                        if (closeListener != null)
                            closeListener.onClose();
                    }
                }

            };

            // Below Honeycomb the inflater context is wrapped in the dialog theme; on newer
            // versions the activity context is used as is.
            View v = View.inflate(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? context
                    : new ContextThemeWrapper(context, R.style.TaximaximDialog), R.layout.assign_order, null);
            TextView messageTextView = (TextView) v.findViewById(R.id.order_text);
            messageTextView.setText(info.message);

            // Only indexes 0 to 2 are read, so the array must hold at least three entries.
            String[] feedTimes = ApplicationContext.getFeedTimes();

            Button button1 = (Button) v.findViewById(R.id.time1);
            button1.setText(context.getString(R.string.minutesShortFmt, feedTimes[0]));
            Listener<T> listener1 = new Listener<T>(context, orderId, info, feedTimes[0], onCloseRunnable);
            button1.setOnClickListener(listener1);
            Button button2 = (Button) v.findViewById(R.id.time2);
            button2.setText(context.getString(R.string.minutesShortFmt, feedTimes[1]));
            Listener<T> listener2 = new Listener<T>(context, orderId, info, feedTimes[1], onCloseRunnable);
            button2.setOnClickListener(listener2);
            Button button3 = (Button) v.findViewById(R.id.time3);
            button3.setText(context.getString(R.string.minutesShortFmt, feedTimes[2]));
            Listener<T> listener3 = new Listener<T>(context, orderId, info, feedTimes[2], onCloseRunnable);
            button3.setOnClickListener(listener3);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.OrderAssignedExcl);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setView(v);
            dialogBuilder.setNeutralButton(R.string.DoCancelCaps, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The close notifications run before the caller's cancel listener.
                    onCloseRunnable.run();
                    info.cancelListener.onClick(dialog, which);
                }

            });
            AlertDialog dialog = dialogBuilder.show();
            XDialog.setTypeface(dialog);
            XDialog.setHWAccel(dialog);
            // The listeners exist before the dialog does, so the weak reference is handed to them
            // only after show returns; until then their dialogRef is null and onClick skips the
            // dismissal.
            WeakReference<AlertDialog> dialogRef = new WeakReference<AlertDialog>(dialog);

            listener1.dialogRef = dialogRef;
            listener2.dialogRef = dialogRef;
            listener3.dialogRef = dialogRef;

            return dialog;
        } catch (WindowManager.BadTokenException e) {
            // the activity window is gone, nothing to show
        } catch (OutOfMemoryError e) {
            XToast.show(context, ApplicationContext.notEnoughMemoryForOffer, false);
            if (closeListener != null)
                closeListener.onClose();
        } catch (Throwable e) {
            if (closeListener != null)
                closeListener.onClose();
        }
        return null;
    }

    private static class Listener<T extends Activity & IHelperContext> implements View.OnClickListener {

        private final T context;
        private final String orderId;
        private final DialogInfo info;
        private final Runnable onCloseRunnable;
        private final String time;

        private WeakReference<AlertDialog> dialogRef;

        public Listener(T context, String orderId, DialogInfo info, String time, Runnable onCloseRunnable) {
            this.context = context;
            this.orderId = orderId;
            this.info = info;
            this.time = time;
            this.onCloseRunnable = onCloseRunnable;
        }

        @Override
        public void onClick(View v) {
            // Clearing the reference after the first dismissal makes repeated clicks skip the
            // dismiss call.
            if (dialogRef != null) {
                XDialog.dismiss(dialogRef.get());
                dialogRef = null;
            }
            new ToastUpdateDriverHelper(context).OrderAccept(orderId, time);
            onCloseRunnable.run();
            IDriverService service = context.getDriverService();
            if (service != null) {
                service.extinguishSoundEvent(4);
                service.displayForegroundNotification();
                service.tryToShowInfoScreen();
                service.forceUpdate();
            }
            // After the acceptance is sent, an id differing from the current order id means the
            // order is gone and a toast says so; a matching id marks the accept as requested.
            if (!orderId.equals(ApplicationContext.currentOrderId))
                XToast.show(context, R.string.ThisOrderIsAlreadyCanceled, false);
            else
                ApplicationContext.mRequestedOrderAccept = true;
        }

    }

}
