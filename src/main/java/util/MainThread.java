/*
 * One main-looper handler, made at class load, queues each task, so it runs on the main thread
 * whichever thread posts it.
 */
package util;

import android.os.Handler;
import android.os.Looper;

/** Runs a task on the main thread later. */
public final class MainThread {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    public static void post(Runnable task) {
        HANDLER.post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        HANDLER.postDelayed(task, delayMs);
    }
}
