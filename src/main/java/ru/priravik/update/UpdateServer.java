/*
 * Keeps the installed application up to date from a remote update source. A delayed scheduler and
 * a timer start the Checker thread, which fetches the latest version description as JSON, stores
 * it in shared preferences and compares it with the installed version code and signing
 * certificates. The Downloader thread then appends the package to a local file in ranged chunks,
 * resuming verified partial files, and checks the file's hash and signatures. Each outcome goes
 * through a privateOn* method, which broadcasts a Bundle to bound clients, shows one of nine
 * notifications and calls an overridable hook. Notification taps come back through a per-instance
 * broadcast action. onCreate must finish before any start entry point, because it fills every
 * configuration field they read.
 */
package ru.priravik.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.ByteArrayBuffer;

import ru.priravik.generic.GenericServer;
import ru.priravik.generic.Log;
import ru.priravik.update.lzw.LZWInputStream;

/**
 * Subclasses supply the server layout, the hash algorithm and the notification resources through
 * the abstract methods. They can also override the protected hooks, which do nothing here, and the
 * configuration methods, which return defaults here.
 */
public abstract class UpdateServer extends GenericServer {
    /**
     * Holds exactly the keys that saveActualVersion writes and tryToGetSavedActualVersion reads.
     * clearSavedActualVersion removes exactly these keys, so a new persisted field must be added
     * here as well.
     */
    private static final String[] PREFERENCES_ACTUAL_NAMES = {
            "actual version code", "actual version name",
            "actual min sdk version", "actual target sdk version",
            "actual checksum", "actual signatures checksums",
            "actual file path", "actual file size",
            "actual last modified"
    };

    // boolean flags: true by default
    private boolean allowDownloadingNotification() {return true;}

    /**
     * Read by start(): when true, a saved version that is pending and not auto-downloaded is
     * announced as available when the service starts.
     */
    protected boolean allowNotificationOnStart() {return true;}
    /**
     * When true, onDestroy ends by killing the whole process, not just the service.
     */
    protected boolean killSelfOnDestroy() {return false;}
    protected boolean showVersionCodeInNotification() {return false;}
    protected boolean showVersionNameInNotification() {return false;}
    /**
     * When true, a check that ends with nothing left to do calls stopSelf. The Checker also skips
     * rescheduling the next periodic check.
     */
    protected boolean stopAfterCheck() {return false;}

    // milliseconds
    protected int connectionTimeoutMS() {return 30000;} // thirty seconds
    /**
     * 4 × 3600 × 1000 = 14,400,000 ms. A value of zero or below turns off periodic rescheduling in
     * the Checker. It also sets keepRunning to false in the constructor.
     */
    protected long defaultUpdatePeriodMS() {return 4L * 3600L * 1000L;} // four hours
    /**
     * Used in place of the default period when a check finds no active network, so that offline
     * devices retry sooner.
     */
    protected long offlineUpdatePeriodMS() {return 30L * 60L * 1000L;} // thirty minutes

    // return disabled to prevent service from starting
    protected boolean isDisabled() {return false;}
    /**
     * Fallback for the "auto download" preference read in startDownloadOrVerifyAndNotify.
     */
    protected boolean defaultAutoDownload() {return true;}

    /**
     * Base notification id. Each event uses an index from 0 to 8, which is added to this base.
     */
    protected int notificationIdStart() {return 0;}
    protected abstract int notificationSmallIconResource();

    /**
     * A partial download must be longer than this many bytes to be kept and resumed.
     * verifyPartOrDelete deletes a smaller partial file, so the download restarts from zero.
     */
    protected long resumeMinSize() {return 50000;}

    /**
     * onBind, onStart and onStartCommand share one pattern. A disabled service stops itself.
     * Otherwise the tap receiver is registered and start() runs once, guarded by the started flag.
     * A disabled service hands clients a null binder.
     */
    @Override public IBinder onBind(Intent intent) {
        IBinder result;

        if (disabled) {
            stopSelf();
            result = null;
        } else {
            result = super.onBind(intent);

            ensureReceiverRegistered();

            if (!started) {
                started = true;
                start();
            }
        }

        return result;
    }

    /**
     * Re-runs the bind logic so that a service which was stopped in between starts again. The
     * binder returned by onBind is not needed here.
     */
    @Override public void onRebind(Intent intent) {
        onBind(intent);
    }

    /**
     * Entry point used by platform versions that deliver onStart instead of onStartCommand. It
     * follows the same logic as onBind.
     */
    @SuppressWarnings("deprecation")
    @Override public void onStart(Intent intent, int startId) {
        if (disabled) {
            stopSelf();
        } else {
            ensureReceiverRegistered();

            if (!started) {
                started = true;
                start();
            }
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it has been killed. A disabled
     * service returns START_NOT_STICKY so that it stays down.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        final int result;

        if (disabled) {
            stopSelf();

            result = START_NOT_STICKY;
        } else {
            ensureReceiverRegistered();

            if (!started) {
                started = true;
                start();
            }

            result = START_STICKY;
        }

        return result;
    }

    /**
     * Reads and checks the subclass configuration once. If any check throws
     * InvalidParameterException, the service is marked disabled and returns before the timer,
     * version fields and broadcast action are set. Every later entry point then only calls
     * stopSelf.
     */
    @Override public void onCreate() {
        super.onCreate();

        if (isDisabled()) {
            disabled = true;
        } else {
            try {
                Lib.validateString(updateSource = updateSource(), "updateSource");
                Lib.validateString(packageInfoPath = packageInfoPath(), "packageInfoPath");
                rangeChecksumPrefix = rangeChecksumPrefix();
                rangeChecksumLengthPrefix = rangeChecksumLengthPrefix();
                Lib.validateString(packageExtension = packageExtension(), "packageExtension");
                Lib.validateString(versionCodePrefix = currentVersionCodePrefix(), "versionCodePrefix");
                Lib.validateString(versionNamePrefix = currentVersionNamePrefix(), "versionNamePrefix");

                // The combined prefix is reused by buildRangeChecksumUrl.
                packageInfoFullPath = updateSource + packageInfoPath;

                Lib.validateString(hashAlgo = hashAlgo(), "hashAlgo");

                // The algorithm is checked here, so later calls to getMessageDigest can count on a
                // non-null digest.
                final MessageDigest md = getMessageDigest();

                if (md == null) {
                    throw new InvalidParameterException("invalid hash algorithm: " + hashAlgo + "\"");
                }

                // Checksums are compared as hex text, two characters per digest byte. A 32-byte
                // SHA-256 digest, for example, gives 64 characters, and verifyFile rejects any
                // checksum of another length.
                messageDigestHexLength = md.getDigestLength() * 2;

                overrideServerHost = overrideServerHost();
            } catch (InvalidParameterException ex) {
                Log.e(this, "service is inoperable: " + ex);

                disabled = true;

                return;
            }

            // A daemon timer, so its thread alone does not keep the process alive. stop() discards
            // the timer, and scheduleCheck recreates it.
            synchronized (timerLock) {
                if (timer == null) { timer = new Timer(true);}
            }

            started = false;
            // The value -1 marks a failed lookup. The Checker and the Downloader both return early
            // when they see it.
            currentVersionCode = getCurrentVersionCode();
            currentVersionName = getCurrentVersionName();
            applicationPackageName = getApplicationInfo().packageName;
            connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

            final String clazz = UpdateServer.class.getSimpleName();

            // The action string combines the package name, the class name and a random long, so
            // each service instance listens on its own action. Notification PendingIntents carry
            // this action, so only the receiver registered with it acts on their taps.
            broadcastAction = applicationPackageName + "/" + clazz + "/" + new Random(new Object().hashCode()).nextLong();
        }
    }

    /**
     * stop() cancels the worker threads and the timer before the receiver is removed. The receiver
     * flag is changed under the same monitor used by ensureReceiverRegistered.
     */
    @Override public void onDestroy() {
        super.onDestroy();

        stop();

        started = false;

        synchronized (notificationReceiver) {
            if (notificationReceiverRegistered) {
                unregisterReceiver(notificationReceiver);

                notificationReceiverRegistered = false;
            }
        }

        killSelfIfNecessary();
    }

    /**
     * Client messages: 101 schedules a check after 1 ms, 102 starts the Downloader, 103 pauses it,
     * and 104 stops all work and replies to the sender. Messages are ignored while the service is
     * disabled.
     */
    @Override protected void handleMessage(Message msg) {
        if (!disabled && (msg != null)) {
            switch (msg.what) {
            case 102:
                startDownload();
                break;

            case 103:
                pauseDownload();
                break;

            case 104:
                stop();
                replyToMsg(msg);
                break;

            case 101:
                scheduleCheck(1);
                break;
            }
        }
    }

    /**
     * Empty hooks for subclasses. Each one is called last by its privateOn* counterpart, after
     * clients and the notification have been handled. Most are called from the Checker or
     * Downloader threads, not the main thread.
     */
    protected void onDownloadedFileIsCorrupt(ActualVersion version, String fileChecksum) {}
    protected void onDownloading(ActualVersion version) {}
    protected void onFailedDownload(ActualVersion version, long dowloadedSize) {}
    protected void onFailedResume(ActualVersion version, long dowloadedSize) {}
    protected void onInsufficientSpace(ActualVersion version, long availableSpace, long requiredSpace) {}
    protected void onManualInstallationIsRequired(ActualVersion version, String currentSignaturesChecksums) {}
    protected void onPaused(ActualVersion version) {}
    protected void onUpdateIsAvailable(ActualVersion version) {}
    protected void onUpdateIsReady(ActualVersion version) {}

    /**
     * The query is made of updateSource, packageInfoPath, the package name, then versionCodePrefix
     * with the installed code and versionNamePrefix with the installed name. For package "a.b",
     * code 12 and prefix "&vc=", the URL contains "a.b&vc=12". A failed request or parse yields a
     * default-constructed ActualVersion, never null, and callers tell the two apart with isValid.
     */
    protected final ActualVersion tryToGetActualVersion() {
        final ActualVersion version = new ActualVersion();
        final Bundle result = bundleRequest(updateSource + packageInfoPath + applicationPackageName + versionCodePrefix + currentVersionCode + versionNamePrefix + currentVersionName);

        return result != null ? new ActualVersion(result) : version;
    }

    /**
     * Missing keys read as 0 or null, so a version that was never saved comes back as an object
     * whose isValid result the caller must check. This method never returns null.
     */
    protected static ActualVersion tryToGetSavedActualVersion(SharedPreferences preferences) {
        return new ActualVersion(
                preferences.getInt("actual version code", 0), preferences.getString("actual version name", null),
                preferences.getInt("actual min sdk version", 0), preferences.getInt("actual target sdk version", 0),
                preferences.getString("actual checksum", null), preferences.getString("actual signatures checksums", null),
                preferences.getString("actual file path", null), preferences.getLong("actual file size", 0),
                preferences.getString("actual last modified", null));
    }

    /**
     * Fetches the whole resource with compression allowed. It returns null on any failure.
     */
    protected final byte[] request(String url) {
        return request(url, 0, 0, true, true, null);
    }

    /**
     * A malformed URL is logged and reported as null, the same way as a network failure.
     */
    protected final byte[] request(String url, long offset, long length, boolean allowCompression, boolean allowUnknownContentEncoding, String ifUnmodifiedSince) {
        byte[] result;

        try {
            result = request(new URL(url), offset, length, allowCompression, allowUnknownContentEncoding, ifUnmodifiedSince);
        } catch (MalformedURLException ex) {
            Log.e(this, "error: " + ex);

            result = null;
        }

        return result;
    }

    /**
     * Each call creates a new Requester, whose worker thread the calling thread joins.
     * Interrupting the caller therefore abandons the transfer.
     */
    protected final byte[] request(URL url, long offset, long length, boolean allowCompression, boolean allowUnknownContentEncoding, String ifUnmodifiedSince) {
        return new Requester(url, offset, length, allowCompression, allowUnknownContentEncoding, ifUnmodifiedSince).request();
    }

    /**
     * The checksum must be ASCII hex bytes of exactly messageDigestHexLength bytes. Otherwise the
     * method throws InvalidParameterException instead of returning false.
     */
    protected final boolean verifyFile(File file, byte[] checksum) {
        return verifyFile(file, checksum, null);
    }

    /**
     * Converts the expected hex string with String.getBytes, so the string must be plain ASCII
     * hex.
     */
    protected final boolean verifyFile(File file, String checksum, Ref<String> argFileChecksum) { return verifyFile(file, checksum.getBytes(), argFileChecksum);}

    /**
     * Hashes the file in 100 KiB blocks and compares the hex result byte by byte with the expected
     * value, so letter case must match what Lib.bytesToHexBytes produces. When a Ref is passed,
     * the computed hex is stored in it, so callers can report the actual checksum of a corrupt
     * file. Open, read and permission failures all return false.
     */
    protected final boolean verifyFile(File file, byte[] checksum, Ref<String> argFileChecksum) {
        if ((checksum == null) || (checksum.length != messageDigestHexLength)) {
            throw new InvalidParameterException("invalid checksum bytes: " + Lib.dumpObject(checksum));
        }

        // On API 9 and later the file is made readable by its owner and then by everyone, because
        // the package installer reads it from another process. If either change fails, the file is
        // treated as unverifiable.
        if (Build.VERSION.SDK_INT >= 9) {
            if (!file.setReadable(true, true)) {
                Log.w(this, "\"" + file.getAbsolutePath() + "\": setReadable(true,true) failed");

                return false;
            }

            if (!file.setReadable(true, false)) {
                Log.w(this, "\"" + file.getAbsolutePath() + "\": setReadable(true,false) failed");

                return false;
            }
        }

        final InputStream in;

        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            Log.wtf(this, "file not found: " + ex);

            return false;
        } catch (Throwable ex) {
            Log.e(this, "can not open file \"" + file.getAbsolutePath() + "\": " + ex);

            return false;
        }

        try {
            final byte[] buffer = new byte[102400];
            final MessageDigest md = getMessageDigest();

            try {
                while (true) {
                    final int rc = in.read(buffer);

                    if (rc == -1) {
                        break;
                    } else if (rc > 0) {
                        md.update(buffer, 0, rc);
                    }
                }
            } catch (IOException ex) {
                Log.e(this, "can not read file \"" + file.getAbsolutePath() + "\": " + ex);

                return false;
            }

            // Hex-encoding makes the digest directly comparable with the checksum text sent by the
            // server.
            final byte[] fileChecksum = Lib.bytesToHexBytes(md.digest());

            if (argFileChecksum != null) {
                argFileChecksum.obj = new String(fileChecksum);
            }

            return Arrays.equals(checksum, fileChecksum);
        } finally {
            Lib.close(in);
        }
    }

    /**
     * Returns true when the Downloader may append to the file: the file is empty, a partial file
     * passed its checksum, or a rejected file has been removed. It returns false when a resume is
     * impossible and the file could not be cleared. Example: with a 2,000,000-byte package, a
     * 30,000-byte partial is at most resumeMinSize, so it is deleted and the download restarts at
     * 0. An 800,000-byte partial is checked against the range checksum for 800000.
     */
    protected final boolean verifyPartOrDelete(final File file, final long fileSize, final String checksum) {
        final long currentSize = file.length();

        boolean result;

        if (currentSize == 0) {
            result = true;
        } else if ((currentSize <= fileSize) && (currentSize > resumeMinSize)) {
            result = false;

            final byte[] rangeChecksum;

            // A file that already has the full size is compared with the whole-package checksum,
            // so no range request is needed.
            if (currentSize == fileSize) {
                rangeChecksum = checksum.getBytes();
            } else {
                final String rangeChecksumUrl = buildRangeChecksumUrl(currentSize);

                // Without range prefixes a partial file cannot be checked. It is discarded, and
                // the method reports whether that deletion succeeded.
                if (TextUtils.isEmpty(rangeChecksumUrl)) {
                    return file.exists() ? (file.delete() || file.delete()) : true;
                }

                rangeChecksum = request(rangeChecksumUrl);
            }

            // An empty or failed range-checksum response keeps the file and returns false. The
            // Downloader then reports a failed resume or drops the saved version.
            if ((rangeChecksum != null) && (rangeChecksum.length > 0)) {
                try {
                    result = verifyFile(file, rangeChecksum);
                } catch (InvalidParameterException ex) {
                    Log.e(this, "error: " + ex);
                }
            } else {
                // no checksum for the part: keep the file
                return false;
            }
        } else {
            result = false;
        }

        // A rejected or out-of-range file is deleted, with a second try if the first fails. The
        // method returns true only when the file is gone, so the next download starts from zero.
        return (result) || !file.exists() || (file.delete() || file.delete());
    }

    /**
     * Acts only while a download is running and the saved pause flag is off. The flag is stored in
     * preferences, so a Downloader started later, even after a restart, stops at once with a
     * paused notification. The paused notification carries the resume command 2.
     */
    protected final void pauseDownload() {
        synchronized (pauseLock) {
            final SharedPreferences preferences = getPreferences();

            if ((downloader.downloadingVersion != null) && !isPaused(preferences)) {
                final ActualVersion version = downloader.downloadingVersion;

                setPaused(preferences, true);
                cancelDownload();
                privateOnPaused(version);
            }
        }
    }

    /**
     * Clears the stored pause flag and starts a new Downloader, which appends to the partial file
     * that the cancelled one left behind.
     */
    protected final void resumeDownload() {
        synchronized (pauseLock) {
            final SharedPreferences preferences = getPreferences();

            if (isPaused(preferences)) {
                setPaused(preferences, false);
            }

            startDownload();
        }
    }

    /**
     * Every call creates a thread. Downloader.run returns at once when a download is already in
     * progress, so repeated calls do not overlap.
     */
    protected final void startDownload() {
        new Thread(downloader).start();
    }

    /**
     * Runs when the ready notification (command 4) is tapped. It installs only a saved, valid
     * version whose file exists and matches the saved checksum. A missing file or an invalid saved
     * version triggers a check after 1 ms, and a checksum mismatch raises the corrupt-file event.
     * Any exception, or a failed permission change, re-posts the ready notification so the user
     * can try again.
     */
    protected final void startInstall() {
        final ActualVersion version = tryToGetSavedActualVersion(getPreferences());

        final File dir;
        final String filename;

        try {
            if (version.isValid()) {
                filename = constructFilename(version.versionCode);

                dir = getDownloadDirectoryPtr();

                // Resolving the file also deletes every other entry in the download directory.
                final File file = getFileAndDeleteTheRest(dir, filename);

                if (file.exists()) {
                    final Ref<String> argFileChecksum = new Ref<String>();

                    if (verifyFile(file, version.checksum, argFileChecksum)) {
                        if ((Build.VERSION.SDK_INT >= 9) && !(file.setReadable(true, true) && file.setReadable(true, false))) {
                            Log.e(this, "can not change file permissions");

                            privateOnUpdateIsReady(version);
                        } else {
                            // ACTION_INSTALL_PACKAGE exists from API 14 on, and older versions
                            // open the package through ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is
                            // required because the activity is started from a service context.
                            final Intent intent = new Intent(Build.VERSION.SDK_INT >= 14 ? Intent.ACTION_INSTALL_PACKAGE : Intent.ACTION_VIEW);
                            final Uri uri = Uri.fromFile(file);

                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);
                        }
                    } else {
                        privateOnDownloadedFileIsCorrupt(version, argFileChecksum.obj);
                    }
                } else {
                    scheduleCheck(1);
                }
            } else {
                scheduleCheck(1);
            }
        } catch (Throwable ex) {
            Log.e(this, "can not start installation of update: " + ex);

            privateOnUpdateIsReady(version);
        }
    }

    /**
     * Each call replaces any pending check. The due time is written to "scheduled update" first,
     * so periodicCheckScheduler can honour it after a restart. A new TimerTask is created each
     * time because a java.util.TimerTask can be scheduled only once. The timer is rebuilt here if
     * stop() discarded it.
     */
    protected final void scheduleCheck(long delayMS) {
        synchronized (timerLock) {
            cancelScheduledUpdate();

            if (timer == null) { timer = new Timer(true);}

            final SharedPreferences preferences = getPreferences();
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putLong("scheduled update", System.currentTimeMillis() + delayMS);
            editor.commit();

            timer.schedule(timerTask = new TimerTask(), delayMS);
        }
    }

    protected final void hidePreviousNotification() {
        hidePreviousNotification(-1);
    }

    /**
     * Cancels the notification currently recorded as shown, unless it has the same index as the
     * one just posted. That one was posted under the same id and must stay. Example: while index 1
     * (downloading) is shown, posting index 8 (ready) cancels id notificationIdStart + 1. The
     * recorded index then becomes -1.
     */
    protected final void hidePreviousNotification(int argNewNotificationIndex) {
        synchronized (notificationLock) {
            if (notificationIndex != -1) {
                if (argNewNotificationIndex != notificationIndex) {
                    notificationManager.cancel(notificationIndex + notificationIdStart);
                }

                notificationIndex = -1;
            }
        }
    }

    protected final void hideAllNotifications() {
        hideAllNotifications(-1);
    }

    /**
     * Cancels all nine ids, from notificationIdStart + 8 down to notificationIdStart. exceptIndex
     * is compared with the full id, base included, not with the bare index.
     */
    protected final void hideAllNotifications(int exceptIndex) {
        if (notificationManager != null) {
            for (int i = notificationIdStart + 9 - 1; i >= notificationIdStart; --i) {
                if (i != exceptIndex) {
                    notificationManager.cancel(i);
                }
            }
        }
    }

    /**
     * Used only on the pre-API-11 path of notifyUser. Subclasses may override it.
     */
    protected void setNotificationLatestEventInfo(Notification notification, CharSequence contentTitle, CharSequence contentText, PendingIntent contentIntent) {
        notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
    }

    protected abstract boolean allowFailedDownloadNotification();
    protected abstract boolean allowPauseDownload();
    protected abstract boolean blockManualInstallation();
    protected abstract String currentVersionCodePrefix();
    protected abstract String currentVersionNamePrefix();
    protected abstract String hashAlgo();
    protected abstract String packageInfoPath();
    /**
     * Both range prefixes must be non-empty for partial downloads to be verified and resumed. If
     * either is empty, buildRangeChecksumUrl returns null and partial files are discarded.
     */
    protected abstract String rangeChecksumLengthPrefix();
    protected abstract String rangeChecksumPrefix();
    protected abstract int notificationTitleResource();
    protected abstract String updateSource();

    /**
     * Static, so every instance in the process shares it. It orders the Notifier's notify call
     * with the changes to notificationIndex.
     */
    private static final Object notificationLock = new Object();

    /**
     * Guards timer, timerTask and the scheduled-time bookkeeping, which the main thread, worker
     * threads and the timer thread all touch.
     */
    private final Object timerLock = new Object();
    /**
     * A single Checker instance, whose checking flag lets only one check run at a time.
     */
    private final Checker checker = new Checker();
    /**
     * Bound to the looper of the thread that constructs the service. Notifications and the delayed
     * scheduler are posted to it.
     */
    private final Handler handler = new Handler();
    private final Runnable delayedPeriodicCheckScheduler = new Runnable() {
        @Override public void run() {
            schedulePeriodicCheck();
        }
    };
    /**
     * A single Downloader instance. Its downloadingVersion field is non-null exactly while a
     * download run is active.
     */
    private final Downloader downloader = new Downloader();
    private final NotificationReceiver notificationReceiver = new NotificationReceiver();
    /**
     * Serializes pause, resume and the Downloader's pause check, so a pause cannot slip between
     * that check and the start of the transfer.
     */
    private final Object pauseLock = new Object();

    /**
     * These initializers call overridable methods during construction, before the subclass's own
     * fields are set. Overrides of these methods must therefore return values that do not depend
     * on subclass state.
     */
    private final long defaultUpdatePeriodMS = defaultUpdatePeriodMS();
    private final long offlineUpdatePeriodMS = offlineUpdatePeriodMS();
    private final int connectionTimeoutMS = connectionTimeoutMS();
    private final long resumeMinSize = resumeMinSize();
    private final int notificationIdStart = notificationIdStart();

    /**
     * True when the version being handled came from, or matched, the latest server answer. When it
     * is false, download failures silently clear the saved version instead of notifying the user.
     */
    private boolean actualVersionFromServer;
    /**
     * The first download failure only sets this flag and starts a new check. While it is set,
     * startDownloadOrVerifyAndNotify downloads even with auto download off. A second failure is
     * reported and clears the flag.
     */
    private boolean downloadAlreadyFailedOnce;
    private boolean notificationReceiverRegistered;
    private boolean started;
    private boolean disabled;

    private Thread downloadingThread;
    private Thread checkingThread;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Loaded from "scheduled update" by periodicCheckScheduler. The default MAX_VALUE stands for
     * no schedule loaded yet.
     */
    private long scheduledUpdateTime = Long.MAX_VALUE;

    private ConnectivityManager connectivityManager;
    private NotificationManager notificationManager;

    private String applicationPackageName;
    private String broadcastAction;
    private String currentVersionName;
    private String rangeChecksumLengthPrefix;
    private String rangeChecksumPrefix;
    private String updateSource;
    private String packageExtension;
    private String hashAlgo;
    private String overrideServerHost;
    private String packageInfoFullPath;
    private String packageInfoPath;
    private String versionCodePrefix;
    private String versionNamePrefix;

    private int currentVersionCode;
    private int messageDigestHexLength;

    /**
     * Periodic checks only make sense for a service that keeps running, so keepRunning follows
     * whether the default period is positive.
     */
    public UpdateServer() {
        keepRunning = defaultUpdatePeriodMS() > 0;
    }

    /**
     * Decodes the response body as JSON into a Bundle through Lib.gson, using the platform default
     * charset. An empty body, a failed request and a parse error all return null, and only the
     * parse error is logged.
     */
    private Bundle bundleRequest(String url) {
        final byte[] raw = request(url);

        Bundle result;
        Throwable error = null;

        if ((raw != null) && (raw.length > 0)) {
            try {
                result = Lib.gson.fromJson(new String(raw), Bundle.class);
            } catch (Throwable ex) {
                result = null;
                error = ex;
            }
        } else {
            result = null;
        }

        if (error != null) { Log.e(this, "error: " + error);}

        return result;
    }

    /**
     * Builds the package-info query for the installed version, followed by both range prefixes and
     * the byte count. For 800000 downloaded bytes, the URL ends with rangeChecksumPrefix +
     * rangeChecksumLengthPrefix + "800000". verifyPartOrDelete treats the response body as the hex
     * checksum of that many leading bytes.
     */
    private String buildRangeChecksumUrl(long dowloadedSize) {
        String result;

        if (TextUtils.isEmpty(rangeChecksumPrefix) || TextUtils.isEmpty(rangeChecksumLengthPrefix)) {
            result = null;
        } else {
            result = packageInfoFullPath + applicationPackageName + versionCodePrefix + currentVersionCode + versionNamePrefix + currentVersionName + rangeChecksumPrefix + rangeChecksumLengthPrefix + dowloadedSize;
        }

        return result;
    }

    /**
     * The Checker tests the cancel flag between steps. The interrupt breaks the join inside a
     * Requester that is blocked on the network.
     */
    private void cancelCheck() {
        synchronized (checker) {
            if (checkingThread != null) {
                checker.cancel = true;
                checkingThread.interrupt();
            }
        }
    }

    /**
     * Same scheme for the Downloader, which tests cancel before and after every chunk request.
     */
    private void cancelDownload() {
        synchronized (downloader) {
            if (downloadingThread != null) {
                downloader.cancel = true;
                downloadingThread.interrupt();
            }
        }
    }

    /**
     * Returns true when the caller should go ahead with the given version: either nothing is
     * downloading, or a different version was downloading and has just been cancelled. Returns
     * false when this version is already downloading, so that download continues undisturbed.
     */
    private boolean cancelDownloadIfDifferent(ActualVersion version) {
        boolean differentVersions;

        synchronized (downloader) {
            if (downloader.downloadingVersion == null) {
                differentVersions = true;
            } else if (!downloader.downloadingVersion.equals(version)) {
                cancelDownload();
                differentVersions = true;
            } else {
                differentVersions = false;
            }
        }

        return differentVersions;
    }

    /**
     * Unlike stop(), this keeps the timer alive for the next schedule and only drops the pending
     * task.
     */
    private void cancelScheduledUpdate() {
        synchronized (timerLock) {
            if (timerTask != null) { timerTask.cancel();}
            if (timer != null) { timer.purge();}
        }
    }

    /**
     * Removes every persisted version field in one commit. Failures are logged, not thrown, so
     * callers go on regardless.
     */
    private static void clearSavedActualVersion(SharedPreferences preferences) {
        try {
            final SharedPreferences.Editor editor = preferences.edit();

            for (String element : PREFERENCES_ACTUAL_NAMES) { editor.remove(element);}

            editor.commit();
        } catch (Throwable ex) {
            Log.e(null, "error: " + ex);
        }
    }

    /**
     * Registers at most once per service lifetime. It needs the broadcastAction set in onCreate,
     * so it runs only on the non-disabled paths.
     */
    private void ensureReceiverRegistered() {
        synchronized (notificationReceiver) {
            if (!notificationReceiverRegistered) {
                registerReceiver(notificationReceiver, new IntentFilter(broadcastAction));

                notificationReceiverRegistered = true;
            }
        }
    }

    /**
     * Builds the version suffix passed as the single argument of the format resource. With name
     * "1.2", code 12 and both flags on, the suffix is " 1.2 (12)". With only the code flag it is "
     * 12", and with neither it is "".
     */
    private String formatNotification(int fmtRid, ActualVersion version) {
        final String version_name;

        if (showVersionNameInNotification()) {
            if (showVersionCodeInNotification()) {
                version_name = " " + version.versionName + " (" + version.versionCode + ")";
            } else {
                version_name = " " + version.versionName;
            }
        } else if (showVersionCodeInNotification()) {
            version_name = " " + version.versionCode;
        } else {
            version_name = "";
        }

        return getString(fmtRid, version_name);
    }

    /**
     * For package "a.b", code 12 and the default extension, the name is "a.b-12.apk".
     */
    private String constructFilename(int versionCode) {
        return applicationPackageName + "-" + versionCode + packageExtension;
    }

    private int getCurrentVersionCode() {
        int result;

        try {
            result = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.wtf(this, "can not get current application version");

            result = -1;
        }

        return result;
    }

    private String getCurrentVersionName() {
        String result;

        try {
            result = Lib.ifNull(getPackageManager().getPackageInfo(getPackageName(), 0).versionName, "");
        } catch (PackageManager.NameNotFoundException ex) {
            Log.wtf(this, "can not get current application version");

            result = "";
        }

        return result;
    }

    /**
     * On API 9 and later a private "update" directory is used. Older versions use the files
     * directory, where file names carry an "update." prefix and are written through
     * openFileOutput.
     */
    private File getDownloadDirectoryPtr() {
        return Build.VERSION.SDK_INT >= 9 ? getDir("update", Context.MODE_PRIVATE) : getFilesDir();
    }

    /**
     * Returns the File for the expected name, whether or not it exists yet, and deletes the other
     * directory entries. On API 9 and later only the target survives. Below API 9, entries whose
     * names start with "update." are kept as well. The target is made world-readable when found.
     * Listing errors are logged, and the File is still returned.
     */
    private static File getFileAndDeleteTheRest(File dir, String filename) {
        File result;

        if ((filename == null) || (filename.length() == 0)) {
            result = null;
        } else {
            final String name;

            if (Build.VERSION.SDK_INT >= 9) {
                name = filename;
            } else {
                name = "update." + filename;
            }

            File found_file = null;

            try {
                final String[] children = dir.list();

                if ((children != null) && (children.length > 0)) {
                    for (int i = 0; i < children.length; ++i) {
                        if (children[i] != null) {
                            final File file = new File(dir, children[i]);
                            boolean keep = false;

                            if (children[i].equals(name) && file.isFile()) {
                                keep = true;

                                if (Build.VERSION.SDK_INT >= 9) {
                                    if (!file.setReadable(true, true)) {Log.w(null, "\"" + file.getAbsolutePath() + "\": setReadable(true,true) has failed");}
                                    if (!file.setReadable(true, false)) {Log.w(null, "\"" + file.getAbsolutePath() + "\": setReadable(true,false) has failed");}
                                }

                                found_file = file;
                            } else if ((Build.VERSION.SDK_INT < 9) && children[i].startsWith("update.")) {
                                keep = true;
                            }

                            if (!keep) { Lib.deleteFileOrDirectory(file);}
                        }
                    }
                }
            } catch (Throwable ex) {
                Log.e(null, "error: " + ex);
            }

            if (found_file == null) {
                result = new File(dir, name);
            } else {
                result = found_file;
            }
        }

        return result;
    }

    /**
     * Returns a new instance on each call, since callers hash on different threads. It returns
     * null only for an unknown algorithm, and onCreate has already rejected that case.
     */
    private MessageDigest getMessageDigest() {
        MessageDigest result;

        try {
            result = MessageDigest.getInstance(hashAlgo);
        } catch (NoSuchAlgorithmException ex) {
            Log.e(this, "error: " + ex);

            result = null;
        }

        return result;
    }

    /**
     * Pre-API-9 download path. Append mode keeps the partial data already written, so a resumed
     * download continues at the file's current length.
     */
    @SuppressWarnings("deprecation")
    private FileOutputStream getOutputStream(String filename) throws FileNotFoundException {
        // the package installer has to be able to read the file
        return openFileOutput(filename, Context.MODE_WORLD_READABLE | Context.MODE_APPEND);
    }

    /**
     * One preferences file holds the saved version, the pause flag, the "auto download" option and
     * the scheduled check time.
     */
    private SharedPreferences getPreferences() {
        return getSharedPreferences("application updater", Context.MODE_PRIVATE);
    }

    /**
     * Computes the certificate checksums of the running package. It returns null if the package
     * manager is missing or the lookup fails.
     */
    public final String getSignaturesChecksums() {
        final PackageManager manager = getPackageManager();

        String result;

        if (manager != null) {
            try {
                result = getSignaturesChecksums(manager.getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES));
            } catch (Throwable ex) {
                result = null;

                Log.e(this, "error: " + ex);
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Hex digests of each non-null signing certificate, joined by commas in certificate order.
     * With two certificates and SHA-256, the result is 64 hex characters, a comma, and 64 more.
     * Callers compare these strings exactly, so order and case matter. The result is null when
     * there are no certificates.
     */
    public final String getSignaturesChecksums(PackageInfo pi) {
        String result;

        if ((pi == null) || (pi.signatures == null) || (pi.signatures.length <= 0)) {
            result = null;
        } else {
            final StringBuilder text = new StringBuilder(pi.signatures.length * messageDigestHexLength * 2);

            boolean first = true;
            for (int i = 0; i < pi.signatures.length; ++i) {
                if (pi.signatures[i] != null) {
                    if (first) {
                        first = false;
                    } else {
                        text.append(',');
                    }

                    text.append(Lib.bytesToHex(getMessageDigest().digest(pi.signatures[i].toByteArray())));
                }
            }

            result = text.length() == 0 ? null : text.toString();
        }

        return result;
    }

    /**
     * A version code of 0 on either side counts as unknown and never signals a downgrade. For
     * example, installed 12 and target 10 is a downgrade, which selects the *Downgrade* message
     * strings.
     */
    private boolean isDowngrade(ActualVersion version) { return (currentVersionCode != 0) && (version != null) && (version.versionCode != 0) && (version.versionCode < currentVersionCode);}

    /**
     * Any failure to query connectivity counts as offline.
     */
    private boolean isOnline() {
        boolean result;

        try {
            final NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            result = (info != null) && info.isConnected();
        } catch (Throwable ex) {
            result = false;

            Log.e(this, "can not get network status: " + ex);
        }

        return result;
    }

    private static boolean isPaused(SharedPreferences preferences) { return preferences.getBoolean("pause", false);}

    @SuppressWarnings("deprecation")
    private void killSelfIfNecessary() {
        if (killSelfOnDestroy() && android.os.Process.supportsProcesses()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * A tap on the notification broadcasts this instance's action with the "command" extra, which
     * NotificationReceiver dispatches. Command 0 adds no action and turns auto-cancel off. With
     * request code 0 and FLAG_CANCEL_CURRENT, each new notification cancels the PendingIntent of
     * the previous one. The notification is posted through the handler, where Notifier also tracks
     * which index is shown.
     */
    @SuppressWarnings("deprecation") private void notifyUser(int index, String message, int command, boolean onGoing) {
        message = Lib.safeText(message);

        final Resources resources = getResources();
        final Intent broadcastIntent = new Intent(broadcastAction);
        final PendingIntent pendingIntent;
        Notification notification;

        broadcastIntent.putExtra("command", command);

        pendingIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Notification.Builder exists from API 11 on, and build() from API 16 on. Older versions
        // fill the legacy fields directly.
        if (Build.VERSION.SDK_INT >= 11) {
            final Notification.Builder builder = new Notification.Builder(this).setAutoCancel(command != 0)
                    .setContentTitle(resources.getString(notificationTitleResource())).setContentText(message)
                    .setContentIntent(pendingIntent).setOngoing(onGoing)
                    .setSmallIcon(notificationSmallIconResource())
                    .setDefaults(0).setTicker(message);

            if (Build.VERSION.SDK_INT >= 16) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }
        } else {
            notification = new Notification();

            notification.when = 0;
            notification.icon = notificationSmallIconResource();
            notification.tickerText = message;

            setNotificationLatestEventInfo(notification, resources.getString(notificationTitleResource()), message, pendingIntent);
        }

        handler.post(new Notifier(index, notification));
    }

    /**
     * These overloads default the command to 0 and onGoing to false, or turn a string resource id
     * into text.
     */
    private void notifyUser(int index, String message) {
        notifyUser(index, message, 0);
    }

    private void notifyUser(int index, String message, boolean onGoing) {
        notifyUser(index, message, 0, onGoing);
    }

    private void notifyUser(int index, String message, int command) {
        notifyUser(index, message, command, false);
    }

    @SuppressWarnings("deprecation")
    private void notifyUser(int index, int messageResId, int command) {
        notifyUser(index, messageResId, command, false);
    }

    @SuppressWarnings("deprecation")
    private void notifyUser(int index, int messageResId, int command, boolean onGoing) {
        notifyUser(index, getString(messageResId), command, onGoing);
    }

    /**
     * Each privateOn* event follows the same pattern. It sends a Bundle to all clients with an
     * event code from 201 to 209, posts the notification for its fixed index from 0 to 8, and then
     * calls the subclass hook. A tap on this notification carries command 1, which starts a new
     * check.
     */
    private void privateOnDownloadedFileIsCorrupt(ActualVersion version, String fileChecksum) {
        final Bundle info = new Bundle(2);

        info.putParcelable("actualVersion", version);
        info.putString("fileChecksum", fileChecksum);

        sendToAllClients(201, info);

        notifyUser(0, R.string.UpdateServerDownloadedFileIsCorrupt, 1);

        onDownloadedFileIsCorrupt(version, fileChecksum);
    }

    /**
     * The ongoing downloading notification gets the pause command 3 only when the subclass allows
     * pausing.
     */
    private void privateOnDownloading(ActualVersion version) {
        final Bundle info = new Bundle(1);

        info.putParcelable("actualVersion", version);

        sendToAllClients(202, info);

        if (allowDownloadingNotification()) {
            notifyUser(1, formatNotification(isDowngrade(version) ? R.string.UpdateServerDownloadingDowngradeFmt : R.string.UpdateServerDownloadingFmt, version), allowPauseDownload() ? 3 : 0, true);
        }

        onDownloading(version);
    }

    /**
     * Example: the first chunk request fails, so the flag is set and a check runs after 1 ms. That
     * check restarts the download even with auto download off. If that download fails too, this
     * branch runs: clients, the notification (command 1) and the hook hear of it, and the flag is
     * cleared.
     */
    private void privateOnFailedDownload(ActualVersion version, long dowloadedSize) {
        if (downloadAlreadyFailedOnce) {
            downloadAlreadyFailedOnce = false;

            final Bundle info = new Bundle(2);

            info.putParcelable("actualVersion", version);
            info.putLong("dowloadedSize", dowloadedSize);

            sendToAllClients(204, info);

            if (allowFailedDownloadNotification()) { notifyUser(3, formatNotification(isDowngrade(version) ? R.string.UpdateServerFailedDownloadDowngradeFmt : R.string.UpdateServerFailedDownloadFmt, version), 1);}

            onFailedDownload(version, dowloadedSize);
        } else {
            downloadAlreadyFailedOnce = true;

            scheduleCheck(1);
        }
    }

    private void privateOnFailedResume(ActualVersion version, long dowloadedSize) {
        final Bundle info = new Bundle(2);

        info.putParcelable("actualVersion", version);
        info.putLong("dowloadedSize", dowloadedSize);

        sendToAllClients(205, info);

        if (allowFailedDownloadNotification()) { notifyUser(4, formatNotification(isDowngrade(version) ? R.string.UpdateServerFailedResumeDowngradeFmt : R.string.UpdateServerFailedResumeFmt, version), 1);}

        onFailedResume(version, dowloadedSize);
    }

    private void privateOnInsufficientSpace(ActualVersion version, long availableSpace, long requiredSpace) {
        final Bundle info = new Bundle(3);

        info.putParcelable("actualVersion", version);
        info.putLong("availableSpace", availableSpace);
        info.putLong("requiredSpace", requiredSpace);

        sendToAllClients(206, info);

        notifyUser(5, formatNotification(isDowngrade(version) ? R.string.UpdateServerInsufficientSpaceDowngradeFmt : R.string.UpdateServerInsufficientSpaceFmt, version));

        onInsufficientSpace(version, availableSpace, requiredSpace);
    }

    /**
     * When manual installation is blocked, this event is dropped entirely: no client message,
     * notification or hook.
     */
    private void privateOnManualInstallationIsRequired(ActualVersion version, String currentSignaturesChecksums) {
        if (!blockManualInstallation()) {
            final Bundle info = new Bundle(2);

            info.putParcelable("actualVersion", version);
            info.putString("currentSignaturesChecksums", currentSignaturesChecksums);

            sendToAllClients(207, info);

            notifyUser(6, formatNotification(isDowngrade(version) ? R.string.UpdateServerManualInstallationIsRequiredDowngradeFmt : R.string.UpdateServerManualInstallationIsRequiredFmt, version), true);

            onManualInstallationIsRequired(version, currentSignaturesChecksums);
        }
    }

    private void privateOnPaused(ActualVersion version) {
        final Bundle info = new Bundle(1);

        info.putParcelable("actualVersion", version);

        sendToAllClients(203, info);

        notifyUser(2, formatNotification(isDowngrade(version) ? R.string.UpdateServerPausedDowngradeFmt : R.string.UpdateServerPausedFmt, version), 2, true);

        onPaused(version);
    }

    private void privateOnUpdateIsAvailable(ActualVersion version) {
        final Bundle info = new Bundle(1);

        info.putParcelable("actualVersion", version);

        sendToAllClients(208, info);

        // Command 2 on the available notification resumes, which starts a download.
        notifyUser(7, formatNotification(isDowngrade(version) ? R.string.UpdateServerDowngradeIsAvailableFmt : R.string.UpdateServerUpdateIsAvailableFmt, version), 2);

        onUpdateIsAvailable(version);
    }

    private void privateOnUpdateIsReady(ActualVersion version) {
        final Bundle info = new Bundle(1);

        info.putParcelable("actualVersion", version);

        sendToAllClients(209, info);

        // The ready notification stays ongoing, and its command 4 runs startInstall.
        notifyUser(8, formatNotification(isDowngrade(version) ? R.string.UpdateServerDowngradeIsReadyFmt : R.string.UpdateServerUpdateIsReadyFmt, version), 4, true);

        onUpdateIsReady(version);
    }

    /**
     * A non-empty value replaces the Host header of every request.
     */
    protected String overrideServerHost() {return null;}

    protected String packageExtension() {return ".apk";}

    /**
     * Runs the scheduler in its own thread, because it reads preferences and may start a network
     * check.
     */
    private void schedulePeriodicCheck() {
        new Thread(periodicCheckScheduler).start();
    }

    /**
     * Optional fields are removed when absent, so a later read returns the defaults instead of
     * stale values. commit writes synchronously before the Downloader reads the values back.
     */
    private static void saveActualVersion(SharedPreferences argPreferences, ActualVersion argActualVersion) {
        final SharedPreferences.Editor editor = argPreferences.edit();

        editor.putInt("actual version code", argActualVersion.versionCode);

        if (argActualVersion.versionName == null) {
            editor.remove("actual version name");
        } else {
            editor.putString("actual version name", argActualVersion.versionName);
        }

        editor.putInt("actual min sdk version", argActualVersion.minSdkVersion);

        if (argActualVersion.targetSdkVersion > 0) {
            editor.putInt("actual target sdk version", argActualVersion.targetSdkVersion);
        } else {
            editor.remove("actual target sdk version");
        }

        editor.putString("actual checksum", argActualVersion.checksum);
        editor.putString("actual signatures checksums", argActualVersion.signaturesChecksums);
        editor.putString("actual file path", argActualVersion.filePath);
        editor.putLong("actual file size", argActualVersion.fileSize);

        if ((argActualVersion.lastModified == null) || (argActualVersion.lastModified.length() == 0)) {
            editor.remove("actual last modified");
        } else {
            editor.putString("actual last modified", argActualVersion.lastModified);
        }

        editor.commit();
    }

    private static void setPaused(SharedPreferences preferences, boolean paused) {
        final SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("pause", paused);
        editor.commit();
    }

    /**
     * Clears notifications from an earlier run and starts the scheduler 500 ms later. A saved
     * version whose code equals the installed code means the update has already been installed, so
     * the saved version is dropped. Any other valid saved version resumes at once, without waiting
     * for the next server check.
     */
    private void start() {
        hideAllNotifications();

        handler.postDelayed(delayedPeriodicCheckScheduler, 500);

        final SharedPreferences preferences = getPreferences();
        final ActualVersion version = tryToGetSavedActualVersion(preferences);

        if ((version != null) && version.isValid()) {
            if (currentVersionCode == -1) {
                Log.wtf(this, "cant not get application's current version");
            } else if (currentVersionCode == version.versionCode) {
                clearSavedActualVersion(preferences);
            } else {
                startDownloadOrVerifyAndNotify(version, allowNotificationOnStart());
            }
        }
    }

    /**
     * Downloads when auto download is on, or when a retry follows the first failure. Otherwise
     * only a complete file with the expected size and checksum counts as ready, and anything else
     * may be announced as available.
     */
    private void startDownloadOrVerifyAndNotify(ActualVersion version, boolean showAvailable) {
        if (downloadAlreadyFailedOnce || getPreferences().getBoolean("auto download", defaultAutoDownload())) {
            startDownload();
        } else {
            final File dir = getDownloadDirectoryPtr();
            final String filename = constructFilename(version.versionCode);
            final File file = getFileAndDeleteTheRest(dir, filename);

            if (file.exists() && (file.length() == version.fileSize) && (version.checksum != null) && verifyFile(file, version.checksum.getBytes())) {
                privateOnUpdateIsReady(version);
            } else if (showAvailable) {
                privateOnUpdateIsAvailable(version);
            }
        }
    }

    /**
     * Unlike cancelScheduledUpdate, this cancels and discards the timer itself. The next
     * scheduleCheck creates a new one.
     */
    private void stop() {
        cancelCheck();
        cancelDownload();
        hideAllNotifications();

        synchronized (timerLock) {
            if (timerTask != null) {
                timerTask.cancel();

                timerTask = null;
            }

            if (timer != null) {
                timer.cancel();
                timer.purge();

                timer = null;
            }
        }
    }

    private void stopSelfAfterCheckIfNecessary() {
        if (stopAfterCheck()) { stopSelf();}
    }

    /**
     * The server-reported certificate checksums must equal the installed package's string exactly
     * before any download starts. Otherwise the user is told to install manually.
     */
    private void verifySignaturesAndStartDownloadOrNotify(ActualVersion argActualVersion) {
        final String currentSignaturesChecksums = getSignaturesChecksums();

        if ((currentSignaturesChecksums == null) || (currentSignaturesChecksums.length() == 0)) {
            Log.wtf(this, "can not get signatures' checksums of current package");
        } else {
            if (argActualVersion.signaturesChecksums.equals(currentSignaturesChecksums)) {
                startDownloadOrVerifyAndNotify(argActualVersion, true);
            } else {
                privateOnManualInstallationIsRequired(argActualVersion, currentSignaturesChecksums);
            }
        }
    }

    /**
     * Index of the notification currently shown, or -1 when none is shown. Read and written under
     * notificationLock.
     */
    private int notificationIndex = -1;

    /**
     * A missing "scheduled update" reads as Long.MIN_VALUE and is always due, so a first run
     * checks at once. A due time 1,800,000 ms in the future is rescheduled with that delay. With
     * stopAfterCheck on, the service stops instead of waiting.
     */
    private final Runnable periodicCheckScheduler = new Runnable() {
        @Override public void run() {
            synchronized (timerLock) {
                final SharedPreferences preferences = getPreferences();

                scheduledUpdateTime = preferences.getLong("scheduled update", Long.MIN_VALUE);

                final long time = System.currentTimeMillis();

                if (scheduledUpdateTime <= time) {
                    new Thread(checker).start();
                } else {
                    if (stopAfterCheck()) {
                        stopSelf();
                    } else {
                        scheduleCheck(scheduledUpdateTime - time);
                    }
                }
            }
        }
    };

    /**
     * Decides what to do with the server's answer and, for a new version, persists it and hands it
     * to the signature check and the download. The checking flag, set under the monitor, makes
     * concurrent starts return at once.
     */
    private class Checker implements Runnable {
        private boolean checking;
        private boolean cancel;

        @Override public void run() {
            synchronized (this) {
                if (checking) { return;}

                checking = true;

                checkingThread = Thread.currentThread();
                cancel = false;

                hideAllNotifications();
            }

            try {
                // cancel is tested between blocking steps, so stop() or a newer check can end this
                // run early.
                if (cancel) { return;}

                if (currentVersionCode == -1) {
                    downloadAlreadyFailedOnce = false;

                    Log.wtf(this, "can not get current application version");

                    stopSelfAfterCheckIfNecessary();

                    return;
                }

                // Without a network there is no server query. The next check uses the offline
                // period, or the default period if the offline one is not positive.
                if (!isOnline()) {
                    if (offlineUpdatePeriodMS > 0) {
                        scheduleCheck(offlineUpdatePeriodMS);
                    } else if (defaultUpdatePeriodMS > 0) {
                        scheduleCheck(defaultUpdatePeriodMS);
                    }

                    downloadAlreadyFailedOnce = false;

                    stopSelfAfterCheckIfNecessary();

                    return;
                }

                if (cancel) { return;}

                final ActualVersion actualVersion = tryToGetActualVersion();

                if (cancel) { return;}

                // The next periodic check is scheduled before the answer is acted on, so any early
                // return below still leaves a check pending.
                if (!stopAfterCheck() && (defaultUpdatePeriodMS > 0)) {
                    scheduleCheck(defaultUpdatePeriodMS);
                }

                final SharedPreferences preferences = getPreferences();
                final ActualVersion savedActualVersion = tryToGetSavedActualVersion(preferences);

                if (cancel) { return;}

                // No usable server answer. A valid saved version is resumed unless it is already
                // downloading, and it is marked as not from the server, so failures clear it
                // silently. With nothing saved, all state is reset.
                if (!actualVersion.isValid()) {
                    if (savedActualVersion.isValid()) {
                        if (cancelDownloadIfDifferent(savedActualVersion)) {
                            actualVersionFromServer = false;

                            verifySignaturesAndStartDownloadOrNotify(savedActualVersion);
                        }
                    } else {
                        clearSavedActualVersion(preferences);
                        cancelDownload();

                        downloadAlreadyFailedOnce = false;

                        stopSelfAfterCheckIfNecessary();
                    }

                    return;
                }

                if (cancel) { return;}

                // The server's version is the installed one, so any download and saved state are
                // obsolete.
                if (actualVersion.versionCode == currentVersionCode) {
                    Log.d(this, "current version is actual");

                    cancelDownload();
                    clearSavedActualVersion(preferences);

                    downloadAlreadyFailedOnce = false;

                    stopSelfAfterCheckIfNecessary();

                    return;
                }

                if (cancel) { return;}

                if (savedActualVersion.isValid()) {
                    // The saved version equals the installed one, meaning the update has been
                    // installed since it was saved.
                    if (savedActualVersion.versionCode == currentVersionCode) {
                        Log.d(this, "current version is actual (saved)");

                        downloadAlreadyFailedOnce = false;

                        stopSelfAfterCheckIfNecessary();

                        return;
                    }

                    // Same version as already saved. Its existing partial download is kept and
                    // continued, not wiped.
                    if (savedActualVersion.equals(actualVersion)) {
                        if (cancelDownloadIfDifferent(savedActualVersion)) {
                            actualVersionFromServer = true;

                            verifySignaturesAndStartDownloadOrNotify(savedActualVersion);
                        }

                        return;
                    }
                }

                if (cancel) { return;}

                // A new version: the running download stops and the download directory is emptied
                // before the new version is saved and handed on.
                cancelDownload();

                final File dir = getDownloadDirectoryPtr();

                Lib.clearDirectory(dir);

                if (cancel) { return;}

                saveActualVersion(preferences, actualVersion);

                if (cancel) { return;}

                actualVersionFromServer = true;

                verifySignaturesAndStartDownloadOrNotify(actualVersion);
            } finally {
                // Runs on every exit, so the next check can start. A cancelled run also clears the
                // retry flag.
                synchronized (this) {
                    checking = false;
                    checkingThread = null;
                    if (cancel) { downloadAlreadyFailedOnce = false;}
                }
            }
        }
    }

    /**
     * Claims the saved version under its monitor and rejects it if it is invalid or signed
     * differently from the installed package. It then appends the missing bytes chunk by chunk and
     * checks size, hash and archive signatures before announcing ready.
     */
    private class Downloader implements Runnable {
        private boolean cancel;

        private ActualVersion downloadingVersion;

        @Override public void run() {
            final SharedPreferences preferences = getPreferences();

            synchronized (this) {
                // Another run already owns a download, so this one does nothing.
                if (downloadingVersion != null) { return;}

                downloadingVersion = tryToGetSavedActualVersion(preferences);

                if (!downloadingVersion.isValid()) {
                    downloadingVersion = null;

                    hideAllNotifications();

                    return;
                }

                final String currentSignaturesChecksums = getSignaturesChecksums();

                // A saved version signed with other certificates is never downloaded here. The run
                // ends without notifying anyone.
                if ((currentSignaturesChecksums == null) || (currentSignaturesChecksums.length() == 0) || !downloadingVersion.signaturesChecksums.equals(currentSignaturesChecksums)) {
                    downloadingVersion = null;

                    hideAllNotifications();

                    return;
                }

                cancel = false;
                downloadingThread = Thread.currentThread();

                hidePreviousNotification();
            }

            try {
                synchronized (pauseLock) {
                    if (isPaused(preferences)) {
                        privateOnPaused(downloadingVersion);

                        return;
                    }
                }

                if (cancel) { return;}

                if (currentVersionCode == -1) {
                    downloadAlreadyFailedOnce = false;

                    Log.wtf(this, "can not get application's current version");

                    return;
                }

                if (cancel) { return;}

                // The saved version is already installed, so nothing needs downloading.
                if (downloadingVersion.versionCode == currentVersionCode) {
                    clearSavedActualVersion(preferences);

                    downloadAlreadyFailedOnce = false;

                    return;
                }

                final File dir = getDownloadDirectoryPtr();
                final String filename = constructFilename(downloadingVersion.versionCode);
                final File file = getFileAndDeleteTheRest(dir, filename);

                if (cancel) {return;}

                // Only the missing bytes are needed. For example, a 5,000,000-byte package with
                // 3,000,000 bytes on disk needs 2,000,000 free bytes.
                if (Build.VERSION.SDK_INT >= 9) {
                    final long availableSpace = file.getParentFile().getUsableSpace();
                    final long requiredSpace = downloadingVersion.fileSize - file.length();

                    if (requiredSpace > availableSpace) {
                        downloadAlreadyFailedOnce = false;

                        privateOnInsufficientSpace(downloadingVersion, availableSpace, requiredSpace);

                        return;
                    }
                }

                if (cancel) { return;}

                // Returning false means the partial file could neither be resumed nor removed.
                if (!verifyPartOrDelete(file, downloadingVersion.fileSize, downloadingVersion.checksum)) {
                    downloadAlreadyFailedOnce = false;

                    if (actualVersionFromServer) {
                        privateOnFailedResume(downloadingVersion, file.length());
                    } else {
                        hidePreviousNotification();
                        clearSavedActualVersion(preferences);
                    }

                    return;
                }

                if (cancel) { return;}

                final FileOutputStream out;

                try {
                    if (Build.VERSION.SDK_INT >= 9) {
                        out = new FileOutputStream(file, true);
                    } else {
                        out = getOutputStream("update." + filename);
                    }

                    // The downloading notification is posted only after the output stream is open.
                    privateOnDownloading(downloadingVersion);
                } catch (Throwable ex) {
                    if (cancel) { return;}

                    Log.wtf(this, "can not open file \"" + file.getAbsolutePath() + "\": " + ex);

                    privateOnFailedDownload(downloadingVersion, file.length());

                    return;
                }

                try {
                    // Requests uncompressed ranges so the received bytes map directly to file
                    // offsets. If-Unmodified-Since carries the saved last-modified value. For a
                    // 250,000-byte package the ranges are 0–102399, 102400–204799 and
                    // 204800–249999. An empty chunk ends the loop early, and the size check below
                    // then catches the short file.
                    for (long size = file.length(); size < downloadingVersion.fileSize; ) {
                        if (cancel) { return;}

                        final byte[] buffer = request(updateSource + downloadingVersion.filePath, size, Math.min(downloadingVersion.fileSize - size, 100 * 1024), false, false, downloadingVersion.lastModified);

                        if (cancel) { return;}

                        if (buffer == null) {
                            if (actualVersionFromServer) {
                                privateOnFailedDownload(downloadingVersion, file.length());
                            } else {
                                hidePreviousNotification();
                                clearSavedActualVersion(preferences);
                            }

                            return;
                        } else if (buffer.length > 0) {
                            out.write(buffer);
                            out.flush();

                            size += buffer.length;
                        } else {
                            break;
                        }
                    }
                } catch (Throwable ex) {
                    if (cancel) { return;}

                    Log.e(this, "can not write downloaded data to file \"" + file.getAbsolutePath() + "\": " + ex);

                    if (actualVersionFromServer) {
                        privateOnFailedDownload(downloadingVersion, file.length());
                    } else {
                        hidePreviousNotification();
                        clearSavedActualVersion(preferences);
                    }

                    return;
                } finally {
                    Lib.close(out);
                }

                if (cancel) { return;}

                // Resolves the file again, so its length is read fresh from disk after the stream
                // has been closed.
                final File newFile = getFileAndDeleteTheRest(dir, filename);
                final long fileSize = newFile.length();

                if (fileSize != downloadingVersion.fileSize) {
                    Log.wtf(this, "downloaded file size (" + fileSize + ") is different from package info (" + downloadingVersion.fileSize + ")");

                    if (actualVersionFromServer) {
                        privateOnFailedDownload(downloadingVersion, fileSize);
                    } else {
                        hidePreviousNotification();
                        clearSavedActualVersion(preferences);
                    }

                    return;
                }

                // Reaching the full size counts as success for retry purposes, even if
                // verification below fails.
                downloadAlreadyFailedOnce = false;

                final Ref<String> argFileChecksum = new Ref<String>();

                if (!verifyFile(newFile, downloadingVersion.checksum, argFileChecksum)) {
                    privateOnDownloadedFileIsCorrupt(downloadingVersion, argFileChecksum.obj);

                    return;
                }

                final String currentSignaturesChecksums = getSignaturesChecksums();

                if ((currentSignaturesChecksums == null) || (currentSignaturesChecksums.length() == 0)) {
                    Log.wtf(this, "can not retrieve signatures' checksums from current package");

                    return;
                }

                // The downloaded archive must be signed with exactly the installed package's
                // certificates. Otherwise the installer is not offered and manual installation is
                // announced.
                if (enableDownloadedFileSignatureCheck()) {
                    final String downloadedSignaturesChecksums = getSignaturesChecksums(getPackageManager().getPackageArchiveInfo(newFile.getAbsolutePath(), PackageManager.GET_SIGNATURES));

                    if (!currentSignaturesChecksums.equals(downloadedSignaturesChecksums)) {
                        Log.wtf(this, "sinatures' checksums of downloaded file do not match current package: \"" + downloadedSignaturesChecksums + "\" and \"" + currentSignaturesChecksums + "\" respectively");

                        privateOnManualInstallationIsRequired(downloadingVersion, currentSignaturesChecksums);

                        return;
                    }
                }

                privateOnUpdateIsReady(downloadingVersion);
            } finally {
                // Releases the claim on every exit path, so a later startDownload can run again.
                synchronized (this) {
                    downloadingVersion = null;
                    downloadingThread = null;
                    if (cancel) { downloadAlreadyFailedOnce = false;}
                }
            }
        }
    }

    /**
     * Subclasses may return false to skip the archive signature comparison after download.
     */
    protected boolean enableDownloadedFileSignatureCheck() {return true;}

    /**
     * Every tap first clears all notifications. Command 1 starts a check, 2 resumes, 3 pauses and
     * 4 starts installation. Any other value only clears the notifications.
     */
    private class NotificationReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            hideAllNotifications();

            if (intent != null) {
                switch (intent.getIntExtra("command", -1)) {
                case 1:
                    scheduleCheck(1);
                    break;

                case 2:
                    resumeDownload();
                    break;

                case 3:
                    pauseDownload();
                    break;

                case 4:
                    startInstall();
                    break;
                }
            }
        }
    }

    /**
     * Runs on the handler thread. It posts the new notification first and then cancels the
     * previously shown one, unless both share the same index and so the same id.
     */
    private class Notifier implements Runnable {
        private final int index;
        private final Notification notification;

        public Notifier(int argIndex, Notification argNotification) {
            index = argIndex;
            notification = argNotification;
        }

        @Override public void run() {
            synchronized (notificationLock) {
                notificationManager.notify(index + notificationIdStart, notification);

                hidePreviousNotification(index);

                notificationIndex = index;
            }
        }
    }

    /**
     * Runs one HTTP transfer on its own thread, so the caller can block in join yet abandon the
     * transfer when interrupted. result is set only when a body was read.
     */
    @SuppressWarnings("ucd")
    private class Requester implements Runnable {
        private Requester(URL argUrl, long argOffset, long argLength, boolean argAllowCompression, boolean argAllowUnknownContentEncoding, String argIfUnmodifiedSince) {
            url = argUrl;
            offset = argOffset;
            length = argLength;
            allowCompression = argAllowCompression;
            allowUnknownContentEncoding = argAllowUnknownContentEncoding;
            ifUnmodifiedSince = argIfUnmodifiedSince;
        }

        /**
         * On interrupt, cancel is set, the worker is interrupted and whatever result exists,
         * usually null, is returned at once.
         */
        public byte[] request() {
            final Thread thread = new Thread(this);

            thread.start();

            try {
                thread.join();
            } catch (InterruptedException ex) {
                cancel = true;
                thread.interrupt();
            }

            return get();
        }

        /**
         * Makes up to five attempts. Only a connection that fails to open, or an unexpected error
         * while opening the stream, is retried. No-response, not-found and HTTP error responses
         * end the request with a null result, and so does going offline.
         */
        @Override public void run() {
            if (isOnline()) {
                URLConnection connection;
                Throwable error;
                byte[] buffer;

                for (int retry = 0; (retry < 5) && !cancel; ++retry) {
                    if ((offset < 0) || ((offset > 0) && (length < 0))) {
                        Log.e(this, "invalid range spec: offset: " + offset + "; length: " + length);
                        return;
                    }

                    connection = URLConnectionOpener.open(url, null, connectionTimeoutMS);

                    if (cancel) {return;}

                    if (connection == null) {
                        Log.d(this, "can not open connection [#" + (retry + 1) + "]");
                    } else {
                        if (!TextUtils.isEmpty(overrideServerHost)) {
                            connection.setRequestProperty("Host", overrideServerHost);
                        }
                        connection.setConnectTimeout(connectionTimeoutMS);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Connection", "close");
                        connection.setRequestProperty("Accept-Encoding", allowCompression ? "gzip, deflate" : "identity");
                        if ((ifUnmodifiedSince != null) && (ifUnmodifiedSince.length() > 0)) { connection.setRequestProperty("If-Unmodified-Since", ifUnmodifiedSince);}
                        connection.setDoInput(true);

                        // offset 100 with length 50 sends "bytes=100-149". Offset 0 with length
                        // -500 sends "bytes=-500", which asks for the last 500 bytes.
                        if ((offset > 0) || (length != 0)) {
                            final String parms;

                            if (length > 0) {
                                parms = String.valueOf(offset) + "-" + (offset + length - 1);
                            } else {
                                parms = "-" + (-length);
                            }

                            connection.setRequestProperty("Range", "bytes=" + parms);
                        }

                        InputStream inSrc = null;
                        InputStream in = null;
                        boolean deflater = false;

                        if (!cancel) {
                            try {
                                inSrc = connection.getInputStream();
                                in = inSrc;

                                if (cancel) {return;}

                                final String contentEncodingSrc = connection.getContentEncoding();

                                if (contentEncodingSrc != null) {
                                    // Everything except letters, digits, underscores and hyphens
                                    // is stripped and the rest lowercased, so " GZip " matches
                                    // "gzip".
                                    final String contentEncoding = contentEncodingSrc.replaceAll("[^-\\w]+", "").toLowerCase();

                                    if (!"identity".equals(contentEncoding)) {
                                        if ("gzip".equals(contentEncoding) ||
                                                "x-gzip".equals(contentEncoding)) {
                                            in = new GZIPInputStream(inSrc);
                                        } else if ("compress".equals(contentEncoding) ||
                                                "x-compress".equals(contentEncoding)) {
                                            in = new LZWInputStream(inSrc);
                                        } else if ("deflate".equals(contentEncoding) ||
                                                "x-deflate".equals(contentEncoding)) {
                                            // Records the deflate case so that a zlib-header
                                            // failure below can be retried as raw deflate.
                                            deflater = true;
                                            in = new InflaterInputStream(inSrc);
                                        } else {
                                            Log.d(this, "unknown content encoding: " + contentEncodingSrc +
                                                    (contentEncoding.equalsIgnoreCase(contentEncodingSrc) ?
                                                            "" : " (" + contentEncoding + ')'
                                                    )
                                            );

                                            // An unknown encoding is passed through undecoded only
                                            // when the caller allows it. Otherwise the request
                                            // ends with a null result.
                                            if (!allowUnknownContentEncoding) {return;}
                                        }
                                    }
                                }
                            } catch (NoHttpResponseException ex) {
                                if (!cancel) {
                                    Log.e(null, "no response: " + ex);
                                    Lib.close(inSrc);
                                }

                                return;
                            } catch (FileNotFoundException ex) {
                                if (!cancel) {
                                    Log.e(null, "file not found: " + ex);
                                    Lib.close(inSrc);
                                }

                                return;
                            } catch (HttpResponseException ex) {
                                if (!cancel) {
                                    Log.e(null, "bad response: " + ex.getStatusCode() + ": " + ex);
                                    Lib.close(inSrc);
                                }

                                return;
                            } catch (Throwable ex) {
                                if (!cancel) {
                                    Log.e(null, "error: " + ex);
                                    Lib.close(inSrc);

                                    continue;
                                }

                                return;
                            }
                        }

                        if (cancel) {return;}

                        // The content length only presizes the buffer. Unknown lengths start at
                        // 100 KiB, and the buffer grows as data arrives.
                        int size = connection.getContentLength();

                        if (size < 0) {size = 102400;}

                        final ByteArrayBuffer buffout = new ByteArrayBuffer(size);

                        buffer = new byte[102400];
                        error = null;

                        try {
                            while (true) {
                                final int rc = in.read(buffer);

                                if (rc == -1) {
                                    break;
                                } else if (cancel) {
                                    Lib.close(inSrc);
                                    return;
                                }

                                if (rc > 0) {
                                    buffout.append(buffer, 0, rc);
                                }
                            }
                        } catch (IOException ex) {
                            // After a read error, the bytes collected so far are still returned,
                            // together with a logged error.
                            if (cancel) {Lib.close(inSrc); return;}

                            error = ex;
                            size = buffout.length();

                            // retry as raw deflate data without zlib header
                            if (deflater && (size == 0)) {
                                try {
                                    in = new InflaterInputStream(inSrc, new Inflater(true));

                                    while (true) {
                                        final int rc = in.read(buffer);

                                        if (rc < 0) {
                                            break;
                                        } else if (cancel) {
                                            Lib.close(inSrc);
                                            return;
                                        }

                                        if (rc > 0) {
                                            buffout.append(buffer, 0, rc);
                                        }
                                    }

                                    error = null;
                                } catch (IOException ex2) {
                                    if (cancel) {Lib.close(inSrc); return;}

                                    error = ex2;
                                }
                            }
                        }

                        Lib.close(inSrc);

                        if (error != null) {
                            Log.e(null, "error: " + error);
                        }

                        set(buffout.toByteArray());
                        // Any completed body, even a partial one, ends the retry loop.
                        return;
                    }
                }
            }
        }

        /**
         * Synchronized because the worker thread writes result and the calling thread reads it
         * after join.
         */
        private synchronized byte[] get() {return result;}

        private synchronized void set(byte[] result) {this.result = result;}

        private boolean cancel;
        private byte[] result;
        private final URL url;

        private final long offset;
        private final long length;

        private final boolean allowCompression;
        private final boolean allowUnknownContentEncoding;

        private final String ifUnmodifiedSince;
    }

    /**
     * Clears the reference so that cancelScheduledUpdate cannot cancel a task that has already
     * fired. The check runs on a new thread, so network work never blocks the timer thread.
     */
    private class TimerTask extends java.util.TimerTask {

        @Override public void run() {
            synchronized (timerLock) {
                timerTask = null;

                if (timer != null) {
                    timer.purge();
                }
            }

            new Thread(checker).start();
        }
    }
}
