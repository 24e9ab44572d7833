/*
 * Plays notification sounds for ten numbered events through one SoundPool, and vibrates before
 * each play when vibration is enabled. Each event has a default raw resource and may also have a
 * custom content URI from Preferences. Loaders turn these into pool sample ids in soundMapDefault
 * and soundMap, and fireEvent prefers the custom id. The static loaderTag marks the current
 * loading generation: updateStreamType rebuilds the pool and starts a Loader whose new tag stops
 * older loaders from writing. Looping events live as timer tasks in mTasks until extinguished, and
 * playing, loading, unloading and releasing each run on their own threads.
 */
package com.priravik.driver.service;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.priravik.driver.R;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.XArray;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XTimer;
import com.priravik.driver.util.XVibrator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class SoundManager {

    /**
     * An event's position in this array is also its slot in soundMap and soundMapDefault; for
     * example, event 4 is at index 3.
     */
    private static final int[] ALL_EVENTS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    private final Context mContext;
    private final XVibrator vibrator;


    public SoundManager(Context mContext) {
        this(mContext, 0);
    }

    /**
     * fireEventAfterLoad is an event id to play once loading ends, and 0 means none. Field
     * initializers run before this body, so mTasks, the arrays and streamType already exist when
     * updateStreamType uses them.
     */
    public SoundManager(Context context, int fireEventAfterLoad) {
        this.mContext = context;
        updateStreamType(fireEventAfterLoad);
        vibrator = new XVibrator(context, 500L);
    }

    private SoundPool pool;
    /**
     * Maps a raw resource id to its pool sample id, so events that share a resource load it only
     * once: events 1 and 2 share one resource, and events 7 to 10 share another.
     */
    private final SparseArray<Integer> resourcesMap = new SparseArray<>(ALL_EVENTS.length);
    /**
     * Maps a custom URI to its pool sample id, so the same file chosen for several events is
     * loaded only once.
     */
    private final Map<String, Integer> uriMap = new HashMap<>(ALL_EVENTS.length);
    /**
     * Holds each looping event's repeating task by event id, so that task can later be found and
     * cancelled.
     */
    private final SparseArray<TimerTask> mTasks = new SparseArray<>(0);

    /**
     * Holds the custom sample id for each event index, where 0 means no custom sound is loaded;
     * soundMapDefault holds the default sample ids the same way.
     */
    private final int[] soundMap = new int[ALL_EVENTS.length];
    private final int[] soundMapDefault = new int[ALL_EVENTS.length];


    /**
     * The field is static, so all instances share one generation counter, and any loader whose tag
     * no longer equals it discards its results.
     */
    private static int loaderTag = 1;
    /**
     * While this is set, playback volume is scaled to 40 percent.
     */
    private boolean duckOnCall;

    public synchronized void extinguishAll() {
        int N = mTasks.size();
        // Walks backward because removing an entry shifts the later ones, while the lower indices
        // still to be visited stay valid.
        for (int i = N - 1; i >= 0; i--) {
            TimerTask task = mTasks.valueAt(i);
            if (task != null) {
                task.cancel();
            }
            mTasks.remove(mTasks.keyAt(i));
        }
        XTimer.purge();
    }

    public synchronized void extinguishEvent(int eventId) {
        // The task is removed even when it is null, and it is cancelled only if one was running.
        TimerTask task = mTasks.get(eventId);
        mTasks.remove(eventId);

        if (task != null) {
            task.cancel();
            XTimer.purge();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        extinguishAll();
        super.finalize();
    }

    public synchronized void fireEvent(final int eventId, boolean loop) {
        final int index = XArray.indexOf(ALL_EVENTS, eventId);
        if (index < 0) {
            // unknown sound event!
            Log.e(mContext.getPackageName(), "unknown sound event: " + eventId);
            return;
        }
        // Stops any loop already running for this event, so two schedules never overlap for the
        // same event.
        extinguishEvent(eventId);

        // Falls back to the default sample when no custom one is loaded; if both are 0, a sample
        // id of 0 is passed on.
        int soundId = soundMap[index] == 0 ? soundMapDefault[index] : soundMap[index];

        if (loop) {
            final int soundToPlay = soundId;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    playSoundOnce(soundToPlay);
                }
            };
            mTasks.put(eventId, task);
            // The task repeats until extinguishEvent or extinguishAll cancels it through mTasks.
            XTimer.scheduleAtFixedRate(task, 1L, 5000L);
        } else {
            final int soundToPlay = soundId;
            // Plays a single time off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    playSoundOnce(soundToPlay);
                }
            }).start();
        }
    }

    /**
     * Reloads one event, for example after its sound preference changes, and does nothing for an
     * unknown id or while there is no pool.
     */
    public synchronized void loadSound(final int eventId, boolean fireEventAfterLoad) {
        extinguishEvent(eventId);
        int index = XArray.indexOf(ALL_EVENTS, eventId);

        if (index >= 0 && pool != null) {
            // Despite its name, this value is a pool sample id and not a resource id.
            int soundResId = soundMap[index];
            if (soundResId != 0) {
                boolean differentResIds = true;
                // The sample is unloaded only if no other index holds it; if indices 2 and 5 both
                // held sample 7, unloading it would silence the other event.
                for (int i = 0; i < soundMap.length; i++) {
                    if (i != index && soundMap[i] == soundResId) {
                        differentResIds = false;
                        break;
                    }
                }
                if (differentResIds) {
                    final int soundId = soundResId;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pool.unload(soundId);
                            } catch (Throwable e) {
                            }
                        }
                    }).start();

                    synchronized (uriMap) {
                        String keyToRemove = null;
                        // Removes the uriMap entry for that sample, so a later load of the same
                        // URI cannot reuse an unloaded id; if several keys match, the last one
                        // found is removed.
                        for (Map.Entry<String, Integer> entry : uriMap.entrySet()) {
                            Integer val = entry.getValue();
                            if (val != null && val == soundId) {
                                keyToRemove = entry.getKey();
                            }
                        }
                        if (keyToRemove != null) {
                            uriMap.remove(keyToRemove);
                        }
                    }
                }

                // The slot is cleared even when the sample is shared, so fireEvent uses the
                // default until SingleLoader sets a new custom id.
                soundMap[index] = 0;
            }

            // Uses the current loaderTag, so the results count unless a newer Loader starts in the
            // meantime.
            new Thread(new SingleLoader(index, loaderTag)).start();
            if (fireEventAfterLoad) {
                // The event fires after the delay whether or not the load has finished.
                XHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent(eventId, false);
                    }
                }, 500L);
            }
        }
    }

    private void playSoundOnce(int soundId) {
        // Vibration happens before the volume check, so a volume of 0 still vibrates.
        if (Preferences.vibrate) {
            vibrator.vibrate();
        }
        try {
            float volume = Preferences.audioVolume;
            if (volume <= 0f) {
                return;
            }

            if (duckOnCall) {
                // For example, a volume of 0.5 becomes 0.2 while ducking.
                volume = volume * 0.4f;
            }

            new Thread(new Player(soundId, volume)).start();
        } catch (Throwable t) {
        }
    }

    public void setDuckOnCall(boolean duckOnCall) {
        this.duckOnCall = duckOnCall;
        // While ducking, the vibration is shortened to 150; otherwise it uses 500, the same length
        // the constructor sets.
        long duration = this.duckOnCall ? 150 : 500;
        if (duration != vibrator.getDuration()) {
            vibrator.setDuration(duration);
        }
    }

    public static int getResourceForEvent(int eventId) {
        switch (eventId) {
            case 1:
            case 2:
                return R.raw.ringring;
            case 3:
                return R.raw.ericsson;
            case 4:
                return R.raw.sms_mario;
            case 5:
                return R.raw.sms_mermaid_c;
            case 6:
                return R.raw.tadaa_c;

            case 7:
            case 8:
            case 9:
            case 10:
                return R.raw.warn;
        }

        // Ids outside 1 to 10 have no default resource.
        return 0;
    }

    /**
     * A null or empty result means no custom sound, and SingleLoader checks for both with
     * TextUtils.isEmpty.
     */
    public static String getUriForEvent(int eventId) {
        // Unknown ids have no custom URI, so those events use only their default.
        switch (eventId) {
            case 1:
                return Preferences.soundStatusChanged;
            case 2:
                return Preferences.soundStatusChangeZone;

            case 3:
                return Preferences.soundMessage;

            case 4:
                return Preferences.soundOrderAssigned;

            case 5:
                return Preferences.soundOrderOffered;

            case 6:
                return Preferences.soundOrderNew;

            case 7:
                return Preferences.soundDriverLate;
            case 8:
                return Preferences.soundClientLate;
            case 9:
                return Preferences.soundOrderNotAccepted;
            case 10:
                return Preferences.soundAlarm;
        }
        return null;
    }


    /**
     * Starting at -1, together with pool being null, makes the first call build the pool.
     */
    private int streamType = -1;

    /**
     * Rebuilds everything when the stream type changed or there is no pool; otherwise it only
     * schedules fireEventAfterLoad, when that is positive, after 100.
     */
    public void updateStreamType(final int fireEventAfterLoad) {
        final int type = Preferences.getAudioStreamType();
        if (type != streamType || pool == null) {
            extinguishAll();

            streamType = type;
            // Copies the old pool into a local before this.pool is replaced, so the Releaser frees
            // the old pool and not the new one.
            final SoundPool pool = this.pool;
            if (pool != null) {
                new Thread(new Releaser(pool)).start();
            }

            // All stored sample ids belonged to the old pool, so every slot and cache entry is
            // cleared before the new pool is loaded.
            Arrays.fill(soundMap, 0);
            Arrays.fill(soundMapDefault, 0);

            synchronized (resourcesMap) {
                resourcesMap.clear();
            }
            synchronized (uriMap) {
                uriMap.clear();
            }

            try {
                // The pool allows up to three sounds to play at once on the chosen stream.
                this.pool = new SoundPool(3, streamType, 0);
                new Thread(new Loader(fireEventAfterLoad)).start();
            } catch (Throwable t) {
                // On failure pool stays null, so the next call tries to build it again.
                this.pool = null;
                XToast.show(mContext, R.string.AudioSystemError, true);
            }
        } else if (fireEventAfterLoad > 0) {
            XHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fireEvent(fireEventAfterLoad, false);
                }
            }, 100L);
        }
    }

    /**
     * Releases a replaced pool off the caller's thread and ignores any error from it.
     */
    private static class Releaser implements Runnable {
        private final SoundPool toRelease;

        public Releaser(SoundPool pool) {
            this.toRelease = pool;
        }

        @Override
        public void run() {
            try {
                toRelease.release();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Plays on a separate thread, waits up to 1000 ms for it, then interrupts it, so this runnable
     * always ends after at most about one second.
     */
    private class Player implements Runnable {
        private final int soundId;
        private final float volume;

        private Player(int soundId, float volume) {
            this.soundId = soundId;
            this.volume = volume;
        }

        @Override
        public void run() {
            final SoundPool pool = SoundManager.this.pool;
            if (pool != null) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same volume on both channels, priority 1, no repeat (loop 0) and
                            // normal rate.
                            pool.play(soundId, volume, volume, 1, 0, 1f);
                        } catch (Throwable e) {
                        }
                    }
                });
                t.start();

                try {
                    t.join(1000L);
                } catch (Throwable e) {
                }

                t.interrupt();
            }
        }
    }

    private class Loader implements Runnable {

        private final int fireEventAfterLoad;
        private final int tag;

        public Loader(int fireEventAfterLoad) {
            this.fireEventAfterLoad = fireEventAfterLoad;
            // Incrementing the shared tag supersedes every earlier Loader and SingleLoader at
            // once, including those started by loadSound.
            tag = ++SoundManager.loaderTag;
        }

        @Override
        public void run() {
            final SoundPool pool = SoundManager.this.pool;

            if (pool != null) {
                int eventIndex = -1;
                if (fireEventAfterLoad > 0) {
                    eventIndex = XArray.indexOf(ALL_EVENTS, fireEventAfterLoad);
                }
                for (int i = 0; i < ALL_EVENTS.length; i++) {
                    // Checked before each index, so a superseded loader stops between sounds.
                    if (tag != loaderTag) {
                        return;
                    }
                    // Loads the events one at a time and waits up to 5000 ms for each.
                    Thread t = new Thread(new SingleLoader(i, tag));
                    t.start();
                    try {
                        t.join(5000L);
                    } catch (Throwable e) {
                    }
                    t.interrupt();
                }
                // Plays the requested event 500 after every index has been tried, and only if the
                // id is a known event.
                if (eventIndex >= 0) {
                    XHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent(fireEventAfterLoad, false);
                        }
                    }, 500L);
                }
            }
        }
    }

    /**
     * Loads the default sample and then the custom sample for one event index; a failure in the
     * first part does not skip the second.
     */
    private class SingleLoader implements Runnable {

        private final int index;
        private final int tag;

        private SingleLoader(int index, int tag) {
            this.index = index;
            this.tag = tag;
        }

        @Override
        public void run() {
            final SoundPool pool = SoundManager.this.pool;
            if (pool != null) {
                // load default resource
                try {
                    int soundResId = getResourceForEvent(ALL_EVENTS[index]);

                    Integer soundId = null;
                    synchronized (SoundManager.this.resourcesMap) {
                        // Reuses a sample already loaded for the same resource; for example, event
                        // 2 finds the sample that event 1 loaded.
                        soundId = SoundManager.this.resourcesMap.get(soundResId);
                    }

                    if (soundId != null && soundId != 0) {
                        if (tag == loaderTag) {
                            soundMapDefault[index] = soundId;
                        }
                    } else {
                        soundId = pool.load(mContext, soundResId, 1);
                        // Only a nonzero sample id from the current generation is cached and
                        // stored; a stale result is dropped.
                        if (tag == loaderTag && soundId != 0) {
                            synchronized (SoundManager.this.resourcesMap) {
                                SoundManager.this.resourcesMap.put(soundResId, soundId);
                            }
                            soundMapDefault[index] = soundId;
                        }
                    }
                } catch (Throwable t) {
                }
                // load custom resource
                try {
                    String uri = getUriForEvent(ALL_EVENTS[index]);
                    if (!TextUtils.isEmpty(uri)) {
                        Integer soundId = null;
                        synchronized (SoundManager.this.uriMap) {
                            soundId = SoundManager.this.uriMap.get(uri);
                        }

                        if (soundId != null && soundId != 0) {
                            if (tag == loaderTag) {
                                SoundManager.this.soundMap[index] = soundId;
                            }
                        } else {
                            // Opens the custom URI for reading through the content resolver; if
                            // this throws, soundMap keeps 0 and the event plays its default.
                            AssetFileDescriptor af = SoundManager.this.mContext.getContentResolver().openAssetFileDescriptor(Uri.parse(uri), "r");

                            soundId = pool.load(af, 1);
                            try {
                                // The descriptor is closed right after the load call, and any
                                // error from closing is ignored.
                                af.close();
                            } catch (Throwable t) {
                            }

                            if (tag == loaderTag && soundId != 0) {
                                synchronized (SoundManager.this.uriMap) {
                                    SoundManager.this.uriMap.put(uri, soundId);
                                }
                                SoundManager.this.soundMap[index] = soundId;
                            }
                        }
                    }
                } catch (Throwable t) {
                }
            }
        }
    }
}
