/*
 * Static helpers that adjust Android dialogs after they are built. They cover dismissing from any
 * thread, scroll-bar fading, hardware acceleration, typeface and font scale, hiding the framework
 * title panel, linking web URLs in the message, and equal-width buttons on older releases. The
 * try-prefixed helpers, dismiss and setHWAccel swallow every Throwable, so their failures never
 * reach the caller. The setTypeface overloads all funnel into one that restyles the window's decor
 * view; the context-taking form also rewraps list adapters.
 */
package com.priravik.driver.ui.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.text.util.Linkify;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.app.TypefaceAdapter;
import com.priravik.driver.util.XHandler;

public abstract class XDialog {

    private static int topPanelResource = -1; //-1 - не проверяли, 0 - не нашли, что-то другое - номер ресурса

    /**
     * Dismisses directly when called on the main looper; from any other thread the call is posted
     * through XHandler. Null is ignored, and exceptions on either path are swallowed.
     */
    public static void dismiss(final DialogInterface dialog) {
        if (dialog != null) {
            try {
                Looper mainLooper = Looper.getMainLooper();
                if (mainLooper == Looper.myLooper()) {
                    dialog.dismiss();
                } else {
                    XHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dialog.dismiss();
                            } catch (Throwable ignored) {
                            }
                        }
                    });
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Expects a non-null dialog; only list-style AlertDialogs have a list view, so for others
     * nothing changes.
     */
    public static void setFadeScrollBars(AlertDialog dialog, boolean fade) {
        ListView listView = dialog.getListView();
        if (listView != null) {
            listView.setScrollbarFadingEnabled(fade);
        }
    }

    /**
     * The window flag is added only on API 11 and later, and only when the hardwareAcceleration
     * preference is on and DriverApplication reports OpenGL available.
     */
    public static void setHWAccel(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (Preferences.hardwareAcceleration && DriverApplication.isOpenglAvailable()) {
                try {
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Uses the fontScaleDialogs3 preference as the font-scale switch.
     */
    public static <T extends Context & IContext> void setTypeface(T context, Dialog dialog) {
        setTypeface(Preferences.fontScaleDialogs3, context, dialog);
    }

    /**
     * Restyles the decor view first. For an AlertDialog with a list, it then replaces the adapter
     * with a TypefaceAdapter wrapper so the rows get the typeface too.
     */
    public static <T extends Context & IContext> void setTypeface(boolean fontScale, T context, Dialog dialog) {
        setTypeface(fontScale, dialog);
        if (dialog != null) {
            if (dialog instanceof AlertDialog) {
                AlertDialog alertDialog = (AlertDialog)dialog;
                ListView listView = alertDialog.getListView();
                if (listView != null) {
                    ListAdapter adapter = listView.getAdapter();
                    if (adapter != null) {
                        // AbsListView.setAdapter clears check states, and getCheckedItemPositions
                        // returns the list's own array. The multi-choice set is therefore cloned,
                        // and the single-choice position saved, before the swap.
                        int pos = listView.getCheckedItemPosition();
                        SparseBooleanArray checked = listView.getCheckedItemPositions();
                        SparseBooleanArray array = checked == null ? null : checked.clone();
                        TypefaceAdapter<T> wrapper = new TypefaceAdapter<T>(context, adapter);
                        // Row font scaling is switched on only when requested; otherwise the
                        // wrapper keeps its own default.
                        if (fontScale) wrapper.setUseFontScale(true);
                        listView.setAdapter(wrapper);
                        // Restores every true entry; e.g. {1:true, 3:false, 4:true} re-checks rows
                        // 1 and 4.
                        if (array != null) {
                            for (int i = 0; i < array.size(); i++) {
                                if (array.valueAt(i)) {
                                    listView.setItemChecked(array.keyAt(i), true);
                                }
                            }
                        }
                        // getCheckedItemPosition returns -1 when nothing is checked or the list is
                        // not single-choice, so no row is re-checked then.
                        if (pos != -1) {
                            listView.setItemChecked(pos, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * A dialog without a window passes a null view on to DriverApplication.setTypeface.
     */
    public static void setTypeface(boolean fontScale, Dialog dialog) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            View view = (window == null) ? null : window.getDecorView();
            DriverApplication.setTypeface(fontScale, view);
        }
    }

    public static void setTypeface(Dialog dialog) {
        setTypeface(Preferences.fontScaleDialogs3, dialog);
    }

    /**
     * The framework topPanel identifier is looked up once and cached. getIdentifier returns 0 when
     * the id is absent, so later calls return at once. A failure before the lookup finishes leaves
     * the cache at -1, and the lookup is retried next time.
     */
    public static void tryToHideTopPanel(Dialog dialog) {
        if (topPanelResource != 0) {
            try {
                if (topPanelResource == -1) {
                    topPanelResource = dialog.getContext().getResources().getIdentifier("topPanel", "id", "android");
                }
                View view = dialog.getWindow().getDecorView().findViewById(topPanelResource);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Makes web URLs in the standard message view clickable. Any exception, such as a
     * ClassCastException when that view is not a TextView, is swallowed.
     */
    public static void tryToLinkify(Dialog dialog) {
        try {
            TextView message = (TextView)dialog.findViewById(android.R.id.message);
            Linkify.addLinks(message, Linkify.WEB_URLS);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only on KITKAT and earlier, each present button gets weight 1 and MATCH_PARENT width, which
     * in a horizontal LinearLayout splits the row equally. Parameters of another layout type throw
     * a ClassCastException, which is swallowed.
     */
    public static void tryToSetEquallyButtonsWidth(AlertDialog dialog) {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
                Button neutralButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
                Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
                if (positiveButton != null) {
                    ((LinearLayout.LayoutParams)positiveButton.getLayoutParams()).weight = 1;
                    ((LinearLayout.LayoutParams)positiveButton.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                if (neutralButton != null) {
                    ((LinearLayout.LayoutParams)neutralButton.getLayoutParams()).weight = 1;
                    ((LinearLayout.LayoutParams)neutralButton.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                if (negativeButton != null) {
                    ((LinearLayout.LayoutParams)negativeButton.getLayoutParams()).weight = 1;
                    ((LinearLayout.LayoutParams)negativeButton.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        } catch (Throwable ignored) {
        }
    }

}
