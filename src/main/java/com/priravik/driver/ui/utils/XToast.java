/*
 * Shows toasts from any thread by posting their creation through XHandler, always using the
 * application context. Both public overloads wrap the same steps in a runnable; if its first run
 * throws, it is posted once more, and a second failure is dropped. After showing, the toast's
 * message text is resized to the names_text dimension and given the app's normal typeface.
 */
package com.priravik.driver.ui.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.util.XHandler;

public abstract class XToast {

    /**
     * longDuration selects LENGTH_LONG or LENGTH_SHORT; the application context is taken here, so
     * the posted work references only it, not the caller's context.
     */
    public static void show(final Context context, final String text, final boolean longDuration) {
        final Context application = context.getApplicationContext();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(application, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

                show(application, toast);
            }
        };

        //при ошибке пробуем показать ещё раз
        XHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable ignored) {
                    XHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                runnable.run();
                            } catch (Throwable ignored) {
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same as the text overload, with the message taken from a string resource.
     */
    public static void show(final Context context, final int resource, final boolean longDuration) {
        final Context application = context.getApplicationContext();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(application, resource, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

                show(application, toast);
            }
        };

        //при ошибке пробуем показать ещё раз
        XHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable ignored) {
                    XHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                runnable.run();
                            } catch (Throwable ignored) {
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Styling is applied after show(); a toast without a view, or whose message view is not a
     * TextView, is shown unstyled. getDimension already yields pixels, so COMPLEX_UNIT_PX keeps
     * the size from being scaled again.
     */
    private static void show(Context application, Toast toast) {
        toast.show();

        View view = toast.getView();
        if (view != null) {
            View message = view.findViewById(android.R.id.message);
            if (message != null) {
                if (message instanceof TextView) {
                    TextView textView = (TextView)message;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, application.getResources().getDimension(R.dimen.names_text));
                    DriverApplication.setNormalTypeface(true, new TextView[] {textView});
                }
            }
        }
    }

}
