/*
 * Collects single-finger touch-down events and analyses them on a dedicated looper thread,
 * publishing tap statistics that stat() formats as text. The first accepted event after startup or
 * stop() only launches the thread; until MRunnable publishes its MHandler through XHandler, events
 * are dropped. Later events are copied and sent roughly once a second: events arriving sooner are
 * queued, then flushed with the next timely event or by a task run 900 ms after queuing began.
 * MHandler keeps the last minute of taps sorted by interval, and the newest event of each batch
 * refreshes the figures that stat() honours for 20 seconds.
 */
package com.priravik.driver.ui.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.util.XHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class MTouch {

    /**
     * Copies of events held back by the throttle; filled by post() and drained either by the next
     * immediate send or by the delayed flush task.
     */
    private static final List<MotionEvent>queue = new ArrayList<MotionEvent>(0);
    /**
     * Elapsed-realtime of the last message sent to the handler; 0 means nothing sent yet, which
     * forces the next event straight through.
     */
    private static long lastPostTime;
    /**
     * When stat was last written by the handler thread; stat() treats figures older than 20 s as
     * absent.
     */
    private static long statTime;
    /**
     * Minimum and median tap interval, then minimum and median nearest-neighbour distance, in that
     * order.
     */
    private static int[]stat;
    /**
     * Set when a worker thread is launched and cleared by stop(); the worker checks it before
     * publishing its handler and before writing stat.
     */
    private static boolean started;
    /**
     * Null until MRunnable publishes the worker's handler and again after stop(); events arriving
     * while it is null are discarded.
     */
    private static Handler handler;

    public static void post(MotionEvent event) {
        // Only single-pointer ACTION_DOWN events are measured; moves, ups and multi-touch are
        // ignored.
        if (event == null) return;
        if (event.getAction() != MotionEvent.ACTION_DOWN) return;
        if (event.getPointerCount() != 1) return;
        if (!started) {
            // No thread is started while the application is stopping. The triggering event itself
            // is not recorded, and stat is reset so figures from an earlier run are not shown.
            if (!DriverApplication.isStopping) {
                started = true;
                stat = null;
                new Thread(new MRunnable()).start();
            }
        } else {
            if (handler != null) {
                // MotionEvent.obtain makes a private copy to hand to the other thread, independent
                // of the caller's event.
                final MotionEvent event1 = MotionEvent.obtain(event);
                // Captured so the delayed flush can tell whether another send happened in the
                // meantime.
                final long lastPostTimeCopy = lastPostTime;
                long time = SystemClock.elapsedRealtime();
                int size = queue.size();
                // Send now if nothing was sent yet, the clock reads earlier than the last send, or
                // at least 1000 ms have passed; e.g. last send at 5000 and now 5600 queues the
                // event, while now 6000 sends it.
                if ((lastPostTimeCopy == 0) || (time < lastPostTimeCopy) || ((time - lastPostTimeCopy) >= 1000)) {
                    Message message = Message.obtain();
                    message.what = 1;
                    // With an empty queue the event goes alone; otherwise queued events go first
                    // in arrival order and the new one last, since the handler computes statistics
                    // only for the final element.
                    if (size <= 0) {
                        message.obj = event1;
                    } else {
                        MotionEvent[]items = new MotionEvent[size + 1];
                        queue.toArray(items);
                        queue.clear();
                        items[items.length - 1] = event1;
                        message.obj = items;
                    }
                    lastPostTime = time;
                    try {
                        handler.sendMessage(message);
                    } catch (Throwable ignored) {
                    }
                } else {
                    queue.add(event1);
                    // Only the first queued event schedules a flush, so one timer serves the whole
                    // backlog.
                    if (size == 0) {
                        XHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The flush does nothing after stop(), without a handler, or when
                                // an immediate send since queuing changed lastPostTime.
                                if (started && (handler != null) && (lastPostTimeCopy == lastPostTime)) {
                                    int size = queue.size();
                                    if (size > 0) {
                                        Message message = Message.obtain();
                                        message.what = 1;
                                        MotionEvent[]items = new MotionEvent[size];
                                        queue.toArray(items);
                                        queue.clear();
                                        message.obj = items;
                                        // Counts as a send, so events within the next 1000 ms are
                                        // queued again.
                                        lastPostTime = SystemClock.elapsedRealtime();
                                        try {
                                            handler.sendMessage(message);
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                }
                            }
                        }, 900);
                    }
                }
            }
        }
    }

    /**
     * Returns null when no figures exist, they are older than 20 s, or the clock went backwards;
     * otherwise joins them as interval min-median, comma, distance min-median, e.g. {120, 450, 3,
     * 80} gives 120-450,3-80.
     */
    public static CharSequence stat() {
        long time = statTime;
        if (time == 0) return null;
        long diff = SystemClock.elapsedRealtime() - time;
        if ((diff < 0) || (diff >= 20000)) return null;
        int[]items = stat;
        if ((items == null) || (items.length <= 0)) return null;
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                result.append((i % 2) == 0 ? ',' : '-');
            }
            result.append(items[i]);
        }
        return result;
    }

    /**
     * Asks the worker looper to quit and forgets the handler; clearing started makes the next
     * qualifying event launch a new thread. If the worker's pending XHandler task runs while
     * started is still false, it sends the quit itself.
     */
    public static void stop() {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 2;
            try {
                handler.sendMessage(message);
            } catch (Throwable ignored) {
            }
            handler = null;
        }
        started = false;
    }

    /**
     * Worker thread body: prepares a looper, builds MHandler on it and blocks in Looper.loop()
     * until a what=2 message quits it.
     */
    private static class MRunnable implements Runnable {

        @Override
        public void run() {
            Looper.prepare();
            final Handler handler = new MHandler(Looper.myLooper());
            // The started check and the assignment happen together in the posted task, so a worker
            // whose run was stopped before publication shuts itself down instead of being
            // installed.
            XHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        MTouch.handler = handler;
                    } else {
                        Message message = Message.obtain();
                        message.what = 2;
                        try {
                            handler.sendMessage(message);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            });
            Looper.loop();
        }

    }

    /**
     * Runs on the worker thread: what=1 carries one MotionEvent or an array of them, what=2 quits
     * the looper.
     */
    private static class MHandler extends Handler {

        /**
         * Down time of the previously processed event; Long.MIN_VALUE means none, so the first
         * event only records its time.
         */
        private long last = Long.MIN_VALUE;
        /**
         * Recent taps in ascending order of diff, so index 0 holds the shortest interval and
         * size/2 the median.
         */
        private final List<Item> items;

        public MHandler(Looper looper) {
            super(looper);
            items = new ArrayList<Item>(120);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1: {
                    if (message.obj instanceof MotionEvent) {
                        processEvent((MotionEvent)message.obj, true);
                    } else if (message.obj instanceof MotionEvent[]) {
                        MotionEvent[]items = (MotionEvent[])message.obj;
                        // Earlier events of a batch update the history without statistics; only
                        // the newest, last element triggers them.
                        for (int i = 0; i < items.length - 1; i++) {
                            processEvent(items[i], false);
                        }
                        processEvent(items[items.length - 1], true);
                    }
                    break;
                }
                case 2: {
                    getLooper().quit();
                    break;
                }
            }
        }

        /**
         * Measures one tap against the history: diff is the time since the previous processed
         * down, and min is the distance to the nearest tap kept from the last minute.
         */
        private void processEvent(MotionEvent event, boolean stat) {
            long time = event.getDownTime();
            if (last != Long.MIN_VALUE) {
                long diff = time - last;
                // Zero, negative or oversized intervals leave the history untouched, but last is
                // still advanced below.
                if ((diff > 0) && (diff < Integer.MAX_VALUE)) {
                    try {
                        float x = event.getX();
                        float y = event.getY();
                        int min = Integer.MAX_VALUE;
                        int pos = -1;
                        int size = items.size();
                        // Walking from the end lets entries be removed without skipping indexes;
                        // null entries and those more than 60000 ms older than this tap are
                        // dropped.
                        for (int i = size - 1; i >= 0; i--) {
                            Item item = items.get(i);
                            if ((item != null) && ((time - item.time) <= 60000)) {
                                double distance = Math.hypot(item.x - x, item.y - y);
                                if (distance < Integer.MAX_VALUE) {
                                    int distance1 = (int)distance;
                                    // min stays Integer.MAX_VALUE when no entry is kept, and that
                                    // value is then stored as this tap's distance.
                                    if (distance1 < min) min = distance1;
                                    // pos becomes the slot after the highest-index entry whose
                                    // diff does not exceed the new one; e.g. diffs [100, 300, 500]
                                    // and a new diff of 350 give pos 2 and [100, 300, 350, 500].
                                    if ((pos == -1) && (item.diff <= diff)) pos = i + 1;
                                }
                            } else {
                                items.remove(i);
                                // A removal below the chosen slot shifts it down by one.
                                if (pos != -1) pos--;
                            }
                        }
                        Item item = new Item(diff, time, x, y, min);
                        if (pos == -1) {
                            // No kept entry has a diff at or below the new one, so it is the
                            // shortest and goes first.
                            items.add(0, item);
                        } else {
                            items.add(pos, item);
                        }
                        if (stat) {
                            // size counts entries held before this tap, including any just
                            // expired, so figures appear only once more than 10 earlier taps were
                            // held.
                            if (size > 10) {
                                int[]distances = new int[items.size()];
                                for (int i = 0; i < distances.length; i++) {
                                    distances[i] = items.get(i).minDistance;
                                }
                                Arrays.sort(distances);
                                // No figures are written while started is false.
                                if (started) {
                                    MTouch.stat = new int[] {
                                            (int)items.get(0).diff,
                                            (int)items.get(items.size() / 2).diff,
                                            distances[0],
                                            distances[distances.length / 2]
                                    };
                                    MTouch.statTime = SystemClock.elapsedRealtime();
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
            // Advanced even when the interval was rejected or an exception was swallowed, so the
            // next interval is measured from this tap.
            last = time;
        }

        /**
         * One recorded tap: its interval to the previous tap, down time, position and
         * nearest-neighbour distance at the moment it was added.
         */
        private static class Item {

            private final long diff;
            private final long time;
            private final float x;
            private final float y;
            private final int minDistance;

            public Item(long diff, long time, float x, float y, int minDistance) {
                this.diff = diff;
                this.time = time;
                this.x = x;
                this.y = y;
                this.minDistance = minDistance;
            }

        }

    }

}
