/*
 * Shows a non-cancelable offer dialog with a request button and a cancel button, both ending in
 * one shared close runnable that notifies the service's onDialogClosed and the caller's listener
 * only once. The request Listener sends a request for info.offerId before running that runnable.
 * After show, a CloseDialogTask is posted through XHandler; when it runs it schedules a delayed
 * dismissal that does nothing if a button already closed the dialog. The shared Closed flag is the
 * state that links the buttons, the cancel callback and the timer.
 */
package com.priravik.driver.ui.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.data.ToastDriverHelper;
import com.priravik.driver.ui.utils.Compat;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.XHandler;

import java.lang.ref.WeakReference;

public abstract class OfferDialog implements StaticValues {

    /**
     * Holder passed by reference to the close runnable and the timer task, so both see the same
     * closed state.
     */
    private static class Closed {
        private boolean closed;

    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Returns the shown dialog or null; on BadTokenException nothing is notified, and on other
     * failures the close listener is called directly without service.onDialogClosed.
     */
    public static <T extends Activity & IHelperContext> AlertDialog showDialog(final T context,
            final IDriverService service, DialogInfo info, final OnCloseListener closeListener) {
        final Closed closed = new Closed();
        try {
            final Runnable onCloseRunnable = new Runnable() {

                @Override
                public void run() {
                    if (!closed.closed) {
                        closed.closed = true;
                        if (service != null)
                            service.onDialogClosed(info);
                        if (closeListener != null)
                            closeListener.onClose();
                    }
                }

            };
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(info.message);
            dialogBuilder.setTitle(R.string.MissionOfferExcl);
            dialogBuilder.setCancelable(false);
            Listener<T> okListener = new Listener<T>(context, info, onCloseRunnable);
            Compat.setPositiveButton(dialogBuilder, R.string.DoRequestCaps, okListener);
            Compat.setNegativeButton(dialogBuilder, R.string.CancelCaps, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onCloseRunnable.run();
                }

            });
            // Routes any cancel event through the same one-shot runnable as the buttons.
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    onCloseRunnable.run();
                }

            });
            AlertDialog dialog = dialogBuilder.show();
            XDialog.setTypeface(dialog);
            XDialog.setHWAccel(dialog);
            // The weak reference lets the pending timer refer to the dialog without keeping it
            // reachable on its own.
            WeakReference<AlertDialog> dialogRef = new WeakReference<AlertDialog>(dialog);
            Runnable task = new CloseDialogTask(closed, dialogRef, onCloseRunnable);
            XHandler.post(task);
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

    private static class Listener<T extends Activity & IHelperContext> implements DialogInterface.OnClickListener {

        private final T context;
        private final DialogInfo info;
        private final Runnable onCloseRunnable;

        private WeakReference<AlertDialog> dialogRef;

        public Listener(T context, DialogInfo info, Runnable onCloseRunnable) {
            this.context = context;
            this.info = info;
            this.onCloseRunnable = onCloseRunnable;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialogRef != null) {
                XDialog.dismiss(dialogRef.get());
                dialogRef = null;
            }
            // The request is sent before the close notifications run.
            new ToastDriverHelper(context).Request(info.offerId);
            onCloseRunnable.run();
        }

    }

    // Closes the offer dialog automatically after 20 seconds unless it was already closed.
    private static class CloseDialogTask implements Runnable {

        private final Closed closed;
        private final WeakReference<AlertDialog> dialogRef;
        private final Runnable onCloseRunnable;

        private CloseDialogTask(Closed closed, WeakReference<AlertDialog> dialogRef, Runnable onCloseRunnable) {
            this.closed = closed;
            this.dialogRef = dialogRef;
            this.onCloseRunnable = onCloseRunnable;
        }

        @Override
        public void run() {
            if (!closed.closed) {
                // The flag is checked both here and when the delay ends: closing with Cancel 5
                // seconds in sets it, so the delayed block skips both the dismissal and the close
                // runnable.
                XHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!closed.closed) {
                            XDialog.dismiss((DialogInterface) dialogRef.get());
                            // Running the close runnable here sets the flag, so any later close
                            // path finds it set and notifies nobody a second time.
                            onCloseRunnable.run();
                        }
                    }

                }, 20 * 1000);
            }
        }

    }

}
