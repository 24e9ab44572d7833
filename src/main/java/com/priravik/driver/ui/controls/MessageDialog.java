/*
 * Builds and shows a non-cancelable message dialog from a DialogInfo, with a positive button that
 * is always present and negative and neutral buttons that appear only when they have a label or a
 * listener. When a close listener is given, each button's listener is wrapped so that the
 * DialogInfo listener runs first and the close listener after it; without one, the DialogInfo
 * listeners are used directly. After show, XDialog helpers adjust linkification, the title area,
 * typeface, hardware acceleration and button widths. A failure returns null, and the close
 * listener is called for every failure except a BadTokenException.
 */
package com.priravik.driver.ui.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.ui.utils.Compat;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;

public abstract class MessageDialog {

    public interface OnCloseListener {
        void onClose();
    }

    public static AlertDialog showDialog(Context context, final DialogInfo info, final OnCloseListener closeListener) {
        try {
            android.content.DialogInterface.OnClickListener okListener = null;
            if (closeListener == null)
                okListener = info.okListener;
            else {
                // Unlike the raw listener, this wrapper calls the close listener even when
                // info.okListener is null.
                okListener = new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (info.okListener != null)
                            info.okListener.onClick(dialog, which);
                        closeListener.onClose();
                    }

                };
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(info.message);
            dialogBuilder.setCancelable(false);
            // A blank label, such as "  " whose trim has length 0, falls back to the literal OK
            // text.
            if (TextUtils.isEmpty(info.okButton) || (info.okButton.trim().length() <= 0))
                Compat.setPositiveButton(dialogBuilder, "OK", okListener);
            else
                Compat.setPositiveButton(dialogBuilder, info.okButton, okListener);

            boolean titleEmpty = TextUtils.isEmpty(info.title);
            if (!titleEmpty)
                dialogBuilder.setTitle(info.title);
            boolean cancelButtonEmpty = TextUtils.isEmpty(info.cancelButton) || (info.cancelButton.trim().length() <= 0);
            // A listener alone is enough to show the negative button; a missing or blank label
            // then falls back to the CancelCaps string.
            if (!cancelButtonEmpty || (info.cancelListener != null)) {
                android.content.DialogInterface.OnClickListener cancelListener = null;
                if (closeListener == null)
                    cancelListener = info.cancelListener;
                else {
                    cancelListener = new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (info.cancelListener != null)
                                info.cancelListener.onClick(dialog, which);
                            closeListener.onClose();
                        }

                    };
                }
                if (cancelButtonEmpty)
                    Compat.setNegativeButton(dialogBuilder, R.string.CancelCaps, cancelListener);
                else
                    Compat.setNegativeButton(dialogBuilder, info.cancelButton, cancelListener);
            }
            boolean neutralButtonEmpty = TextUtils.isEmpty(info.neutralButton) || (info.neutralButton.trim().length() <= 0);
            // The neutral button follows the same rule and also falls back to the CancelCaps label
            // when its text is blank.
            if (!neutralButtonEmpty || (info.neutralListener != null)) {
                android.content.DialogInterface.OnClickListener netralListener = null;
                if (closeListener == null)
                    netralListener = info.neutralListener;
                else {
                    netralListener = new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (info.neutralListener != null)
                                info.neutralListener.onClick(dialog, which);
                            closeListener.onClose();
                        }

                    };
                }
                if (neutralButtonEmpty)
                    dialogBuilder.setNeutralButton(R.string.CancelCaps, netralListener);
                else
                    dialogBuilder.setNeutralButton(info.neutralButton, netralListener);
            }
            AlertDialog dialog = dialogBuilder.show();
            if (info.linkify)
                XDialog.tryToLinkify(dialog);
            // The top panel is hidden only after show, once the dialog's views exist, and only
            // when no title was set.
            if (titleEmpty)
                XDialog.tryToHideTopPanel(dialog);
            XDialog.setTypeface(dialog);
            XDialog.setHWAccel(dialog);
            XDialog.tryToSetEquallyButtonsWidth(dialog);
            return dialog;
        } catch (WindowManager.BadTokenException e) {
            // the window is gone, nothing to show
        } catch (OutOfMemoryError e) {
            // Out of memory shows a toast and still calls the close listener, as does any other
            // Throwable below.
            XToast.show(context, ApplicationContext.notEnoughMemoryForMessage, false);
            if (closeListener != null)
                closeListener.onClose();
        } catch (Throwable e) {
            if (closeListener != null)
                closeListener.onClose();
        }
        return null;
    }

}
