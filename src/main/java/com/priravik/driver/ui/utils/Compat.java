/*
 * Sets AlertDialog.Builder buttons by role, while the compatDialogsButtons preference decides
 * which slot each role lands in. Each overload reads the static flag at call time, so a builder
 * configured before the flag changes keeps its old layout. The listener moves together with its
 * label. When the flag is on, a listener that checks the which argument therefore sees
 * BUTTON_POSITIVE for a negative-role button, and BUTTON_NEGATIVE for a positive-role one.
 */
package com.priravik.driver.ui.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.priravik.driver.app.Preferences;

//при включённой настройке compatDialogsButtons положительная и отрицательная кнопки меняются местами
public abstract class Compat {

    public static void setNegativeButton(AlertDialog.Builder b, int resource, final DialogInterface.OnClickListener listener) {
        if (Preferences.compatDialogsButtons) {
            b.setPositiveButton(resource, listener);
        } else {
            b.setNegativeButton(resource, listener);
        }
    }

    public static void setNegativeButton(AlertDialog.Builder b, String text, final DialogInterface.OnClickListener listener) {
        if (Preferences.compatDialogsButtons) {
            b.setPositiveButton(text, listener);
        } else {
            b.setNegativeButton(text, listener);
        }
    }

    public static void setPositiveButton(AlertDialog.Builder b, int resource, final DialogInterface.OnClickListener listener) {
        if (Preferences.compatDialogsButtons) {
            b.setNegativeButton(resource, listener);
        } else {
            b.setPositiveButton(resource, listener);
        }
    }

    public static void setPositiveButton(AlertDialog.Builder b, String text, final DialogInterface.OnClickListener listener) {
        if (Preferences.compatDialogsButtons) {
            b.setNegativeButton(text, listener);
        } else {
            b.setPositiveButton(text, listener);
        }
    }

}
