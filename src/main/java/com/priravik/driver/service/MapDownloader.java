/*
 * Downloads one map file on its own thread in ranged 100 KiB chunks, appending to a local file so
 * an interrupted download resumes from the bytes already on disk, then checks the file's MD5
 * against item.ID. The service holds the current downloader. nextDownload, posted to XHandler,
 * lets only that instance hand over, and it starts the next unfinished, unpaused item. The worker
 * thread posts progress, notifications and listener callbacks to XHandler, and it checks the
 * paused flag under this object's lock between steps so pause() can stop it. A lock file stays
 * beside the target until the file reaches full size.
 */
package com.priravik.driver.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.priravik.driver.R;
import com.priravik.driver.app.DownloadedData;
import com.priravik.driver.app.IDriverMapsFilesHandler;
import com.priravik.driver.app.IDriverMessageHandler;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.MapsFilesResponse;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.util.DeviceInfo;
import com.priravik.driver.util.XArray;
import com.priravik.driver.util.XFile;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;

import ru.priravik.update.Lib;

public class MapDownloader implements StaticValues, Runnable {

    public MapDownloader(DriverService service, File dir, MapsFilesResponse item) {
        mService = service;
        this.dir = dir;
        this.item = item;
    }

    private final DriverService mService;
    private final File dir;
    private final MapsFilesResponse item;
    /**
     * Stays null until run has opened the output file; pause() reads it to cancel the current
     * request.
     */
    private DriverHelper<Void> helper;
    /**
     * Elapsed-realtime of the last progress notification; 0 means none yet, which lets the next
     * update show at once.
     */
    private long lastNotifyTime = 0;
    /**
     * Deferred progress update still queued, if any; it is replaced so at most one waits, and
     * cleared when a message notification is shown.
     */
    private Runnable notifier = null;
    /**
     * Set by pause() and read under this object's lock at each checkpoint in run; a paused run
     * returns without chaining to another download.
     */
    private boolean paused;

    public MapsFilesResponse getItem() {
        return item;
    }

    /**
     * Marks the item paused so nextDownload skips it. If the SD card is present, the error is
     * shown and the queue moves on; otherwise every download is paused through stop.
     */
    public void error(int messageId) {
        item.paused = true;
        String error = mService.getString(messageId);
        if (DeviceInfo.isSDCardAvailable()) {
            showNotification(error);
            nextDownload();
        } else
            stop(error);
    }

    /**
     * Only the service's current downloader may hand over, so a second call from the same instance
     * finds itself replaced and does nothing. The list is scanned from the end, and the last item
     * that is below Size and not paused is started; e.g. with [A complete, B paused, C half done],
     * C starts. If nothing qualifies, the service is left with no downloader.
     */
    public void nextDownload() {
        XHandler.post(new Runnable() {
            @Override
            public void run() {
                final DriverService service = mService;
                if (service.getDownloader() == MapDownloader.this) {
                    service.setDownloader(null);
                    List<MapsFilesResponse> mapsFiles = service.getMapsFiles();
                    if (mapsFiles != null)
                        for (int i = mapsFiles.size() - 1; i >= 0; --i) {
                            MapsFilesResponse item = mapsFiles.get(i);
                            if (item.progress < item.Size && !item.paused) {
                                final MapDownloader next = new MapDownloader(service, dir, item);
                                service.setDownloader(next);
                                lastNotifyTime = 0;
                                notifier = null;
                                new Thread(next).start();
                                break;
                            }
                        }
                }
            }
        });
    }

    public synchronized void pause() {
        paused = true;
        // Copied to a local so that the null check and the cancel act on the same helper.
        DriverHelper<Void> h = helper;
        if (h != null)
            h.cancelRequest();
    }

    @Override
    public void run() {
        // exists and mkdirs are each tried twice before giving up; without the directory or the SD
        // card, every download is paused with an error.
        if (dir != null && DeviceInfo.isSDCardAvailable() &&
                (dir.exists() || dir.mkdirs() || dir.exists() || dir.mkdirs())) {

            synchronized (this) {
                if (paused)
                    return;
            }

            final String realFileName = item.getRealFileName();
            final File file = new File(dir, realFileName);
            final File lock_file = new File(dir, realFileName + mService.getFileLockPackageNameStr() + ".lock");

            long progress = 0L;
            if (file.exists()) {
                // A directory or other non-file at the target path is removed first; if it
                // survives, this item is paused and the queue moves on.
                if (!file.isFile()) {
                    XFile.deleteFileOrDirectory(file);
                    if (file.exists() && !file.isFile()) {
                        item.paused = true;
                        showNotification(R.string.CanNotDeleteExistingFile);
                        nextDownload();
                        return;
                    }
                }

                // Bytes already on disk are the resume offset. A file at or beyond Size is verified:
                // if it matches, it is reported and its lock removed.
                progress = file.length();
                if (progress >= item.Size) {
                    item.progress = progress;

                    if (verifyDownload(item)) {
                        XHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                IDriverMapsFilesHandler handler = mService.getMapsFilesHandler();
                                if(handler != null){
                                    handler.onProgress(item.FileName, item.progress, false);
                                    handler.onDownloadCompleted(item.FileName);
                                }
                                IDriverMessageHandler messageHandler = mService.getMessageHandler();
                                if (messageHandler != null){
                                    messageHandler.onMapsChanged(item.Name);
                                }

                            }
                        });

                        showNotification(R.string.DownloadIsComplete);
                        nextDownload();

                        // The delete is tried a second time if the first attempt fails.
                        if (lock_file.exists() && !lock_file.delete())
                            lock_file.delete();
                        return;
                    }

                    // A full-size file whose hash does not match is deleted and downloaded again.
                    if (!file.delete()) {
                        item.paused = true;
                        showNotification(R.string.CanNotDeleteExistingFile);
                        nextDownload();
                        return;
                    }
                    progress = 0L;
                    item.progress = 0L;
                }
            }

            synchronized (this) {
                if (paused)
                    return;
            }

            // getUsableSpace needs API 9, so older devices skip this check. Only the remaining
            // bytes must fit: e.g. Size 500 MB with 200 MB already on disk needs 300 MB free.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && item.Size - progress > dir.getUsableSpace()) {
                stop(R.string.NotEnoughFreeSpace);
                return;
            }

            // createNewFile keeps an existing lock file as it is; only a second thrown failure
            // ends the run with a write error.
            try {
                lock_file.createNewFile();
            } catch (Throwable t) {
                try {
                    lock_file.createNewFile();
                } catch (Throwable t1) {
                    error(R.string.CanNotWriteToFile);
                    return;
                }
            }

            OutputStream output;
            try {
                // Append mode makes new bytes follow those already on disk, which is why progress
                // starts at the file length.
                output = new FileOutputStream(file, true);
            } catch (Throwable t) {
                try {
                    output = new FileOutputStream(file, true);
                } catch (Throwable t1) {
                    error(R.string.CanNotWriteToFile);
                    return;
                }
            }
            final OutputStream aFileStream = output;
            DownloadedData response;

            synchronized (this) {
                if (paused) {
                    Lib.close(aFileStream);
                    return;
                }

                // Created under the same lock that pause() uses, so a pause after this point can
                // reach the helper.
                helper = new DriverHelper<>(mService, Void.class);

                XHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The service reports status and saves the list on the handler thread
                        // before the transfer begins.
                        mService.sendMapsFilesStatus();
                        mService.saveMapsFiles();
                    }
                });
            }

            // Download the file
            final String downloading = mService.getString(R.string.Downloading);
            showNotification(downloading, progress, item.Size, false);
            // Each range is at most 102400 bytes; e.g. Size 250000 from offset 0 requests
            // 0+102400, 102400+102400, then 204800+45200.
            final int bufferLength = 102400;
            while (progress < item.Size) {
                helper.setRange(progress, Math.min(bufferLength, item.Size - progress));
                // Start of this chunk, compared after the retries to tell whether any bytes
                // arrived.
                final long requested = progress;
                // Up to three tries per chunk; a reply with no bytes is a failed try. If all fail,
                // the download stops with an error.
                for (int attempt = 0; attempt < 3; ++attempt) {
                    response = helper.makeRequest(item.Url, "", null, null, false);
                    synchronized (this) {
                        // Checked after every request, so a pause that cancelled the request ends
                        // the run here and does not count as an error.
                        if (paused) {
                            Lib.close(aFileStream);
                            return;
                        }
                    }
                    // A short reply is accepted as it is: progress grows by the bytes received and
                    // the next range starts there.
                    if (response.EventArgs.Success && response.Data != null && response.Data.length > 0) {
                        try {
                            aFileStream.write(response.Data);
                            aFileStream.flush();
                        } catch (Throwable t) {
                            Lib.close(aFileStream);
                            error(R.string.CanNotWriteToFile);
                            return;
                        }

                        // newProgress freezes this value for the posted update, since progress
                        // keeps changing on this thread.
                        progress += response.Data.length;
                        final long newProgress = progress;

                        // Progress updates are throttled to one per second on the handler thread:
                        // an update within 1000 ms of the last one is deferred by the remainder
                        // and replaces any earlier deferred update. E.g. last shown at 1000 ms and
                        // now 1300 ms gives a 700 ms delay.
                        XHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                item.progress = newProgress;
                                long now = SystemClock.elapsedRealtime();
                                long timeout = now - lastNotifyTime;
                                if (lastNotifyTime != 0 && timeout < 1000L)
                                    timeout = 1000L - timeout;
                                else
                                    timeout = 0L;
                                if (timeout > 0L) {
                                    if (notifier != null)
                                        XHandler.removeCallbacks(notifier);
                                    XHandler.postDelayed(notifier = new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (this) {
                                                if (paused)
                                                    return;
                                            }
                                            // Cleared only if no newer deferred update has
                                            // replaced this one.
                                            if (notifier == this)
                                                notifier = null;
                                            IDriverMapsFilesHandler handler = mService.getMapsFilesHandler();
                                            if (handler != null)
                                                handler.onProgress(item.FileName, item.progress, false);
                                            showNotification(downloading, newProgress, item.Size, false);
                                            lastNotifyTime = SystemClock.elapsedRealtime();
                                        }
                                    }, timeout);
                                } else {
                                    IDriverMapsFilesHandler handler = mService.getMapsFilesHandler();
                                    if (handler != null)
                                        handler.onProgress(item.FileName, item.progress, false);
                                    showNotification(downloading, newProgress, item.Size, false);
                                    lastNotifyTime = SystemClock.elapsedRealtime();
                                }
                            }
                        });

                        synchronized (this) {
                            if (paused) {
                                Lib.close(aFileStream);
                                return;
                            }
                        }

                        // One successful chunk ends the retry loop for this range.
                        break;
                    }
                }
                if (progress == requested) {
                    Lib.close(aFileStream);
                    error(R.string.ConnectionErrorText);
                    return;
                }
            }
            // Close errors are ignored; every byte has already been flushed after its write.
            try {
                aFileStream.close();
            } catch (Throwable t) {
            }
            // The lock file goes and the final count is stored, which verifyDownload compares with
            // Size.
            if (progress >= item.Size) {
                if (!lock_file.delete())
                    lock_file.delete();
                item.progress = progress;
            }

            synchronized (this) {
                if (paused)
                    return;
            }
            // On a match, the callbacks and the chaining run on the handler thread. On a mismatch,
            // verifyDownload has already shown a message and the full-size file stays on disk; a
            // later run for this item fails verification again and deletes the file before
            // downloading it anew.
            if (verifyDownload(item)) {
                XHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final DriverService service = mService;
                        IDriverMapsFilesHandler handler = service.getMapsFilesHandler();
                        if (handler != null) {
                            handler.onProgress(item.FileName, item.progress, false);
                            handler.onDownloadCompleted(item.FileName);
                        }
                        IDriverMessageHandler messageHandler = service.getMessageHandler();
                        if (messageHandler != null)
                            messageHandler.onMapsChanged(item.Name);

                        nextDownload();
                    }
                });
                showNotification(R.string.DownloadIsComplete);
            } else
                nextDownload();
        } else
            stop(R.string.SDCardIsUnavailable);
    }

    private void showNotification(int resource) {
        // Message notifications pass zero progress, so the plain status icons are used and the
        // text is also voiced.
        showNotification(mService.getString(resource), 0, 0, true);
    }

    /**
     * Runs on the handler thread. Any deferred progress update is dropped first so it cannot
     * overwrite this message. A progress bar is used when maxProgress is above 0. Voiced messages
     * also open a dialog when a maps handler exists and is not paused, or show a toast when there
     * is no notification manager.
     */
    private void showNotification(final String message, final long progress, final long maxProgress, final boolean vocal) {
        XHandler.post(new Runnable() {
            @Override
            public void run() {
                final DriverService service = mService;
                final MapDownloader t = MapDownloader.this;
                if (t.notifier != null) {
                    XHandler.removeCallbacks(t.notifier);
                    t.notifier = null;
                }
                IDriverMapsFilesHandler handler = service.getMapsFilesHandler();
                boolean noHandler = (handler == null || handler.isPaused());
                final MapsFilesResponse item = t.item;
                final String videoTitle =
                        TextUtils.isEmpty(item.Name) ? item.FileName : item.Name;
                NotificationManager notificationManager = service.getNotificationManager();
                if (notificationManager == null) {
                    if (vocal)
                        service.showToastIfPossible(message, false);
                } else {
                    Intent intent = service.getMainLauncherIntent();
                    if(DriverService.citiesMapsActivityClass != null)
                        intent.putExtra("launch", DriverService.citiesMapsActivityClass);
                    // FLAG_IMMUTABLE is needed for PendingIntents on Android 12 and later;
                    // FLAG_CANCEL_CURRENT replaces any earlier intent's extras.
                    final PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    final int oldIcon, newIcon;
                    if(maxProgress > 0) {
                        oldIcon = newIcon = R.drawable.ic_download;
                    }else{
                        oldIcon = R.drawable.statusbar_old;
                        newIcon = R.drawable.statusbar;
                    }
                    final Notification notification = service.constructNotification(newIcon,
                            oldIcon,
                            videoTitle, message, maxProgress > 0 ? null : message, null, null, true,
                            false, progress, maxProgress, contentIntent);
                    // The id derives from the file name, so each file keeps one notification that
                    // later calls update in place.
                    notificationManager.notify(item.FileName.hashCode() << 1, notification);
                }
                if (vocal && !noHandler) {
                    DialogInfo dialogInfo = new DialogInfo();
                    dialogInfo.title = videoTitle;
                    dialogInfo.message = message;
                    service.displayMessage(dialogInfo);
                }
            }
        });
    }

    private void showNotification(final String message) {
        showNotification(message, 0, 0, true);
    }

    /**
     * Posted so that pausing every download and showing the error both happen on the handler
     * thread, in that order.
     */
    private void stop(final String error) {
        XHandler.post(new Runnable() {
            @Override
            public void run() {
                mService.pauseAllDownloads();
                showNotification(error);
            }
        });
    }

    private void stop(int messageId) {
        stop(mService.getString(messageId));
    }

    /**
     * Blocks the caller while the hash is computed on a separate thread. It returns false without
     * a message when ID is null, and shows a message when the item is short of Size or the file is
     * missing. The file is looked up under item.Directory, not the dir given to the constructor.
     */
    private boolean verifyDownload(MapsFilesResponse item) {
        final DriverService service = mService;
        boolean result = false;
        if (item != null && item.ID != null) {
            if (item.progress < item.Size)
                service.displayMessage(null, service.getString(R.string.FileIsIncomplete));
            else {
                File directory = new File(item.Directory);
                if (directory != null && directory.exists()) {
                    File mapFile = new File(directory, item.getRealFileName());
                    if (mapFile.exists()) {
                        VerificationFile vf = new VerificationFile(item, mapFile);
                        XThread.startAndJoinThread(new Thread(vf));
                        result = vf.getVerificationresult();
                        return result;
                    }
                }
                service.displayMessage(null, service.getString(R.string.FileNotFound));
            }
        }
        return result;
    }

    /**
     * Computes the MD5 of the whole file in 100 KiB reads and compares its hex form with item.ID
     * lowercased. Any exception leaves the result false, which shows the incorrect-file message.
     */
    private class VerificationFile implements Runnable {

        private File file;
        private MapsFilesResponse item;
        private boolean verificationResult;

        public VerificationFile(MapsFilesResponse item, File file) {
            this.item = item;
            this.file = file;
        }

        public boolean getVerificationresult() {
            return verificationResult;
        }

        @Override
        public void run() {
            final DriverService service = mService;
            boolean result = false;
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                MessageDigest md = MessageDigest.getInstance("md5");
                byte[] checksum;
                int bufferSize = 100 * 1024;
                byte[] bytes = new byte[bufferSize];
                int count;
                md.reset();
                // read returns -1 only at end of file; zero-length reads are skipped and do not
                // end the loop.
                while ((count = in.read(bytes)) >= 0) {
                    if (count > 0)
                        md.update(bytes, 0, count);
                }
                checksum = md.digest();
                md.reset();
                String s = XArray.bytesToHex(checksum);
                result = item.ID.toLowerCase().equals(s);
            } catch (Throwable t) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable t) {
                    }
                }
            }
            if (result) {
                verificationResult = true;
            } else {
                verificationResult = false;
                service.displayMessage(null, service.getString(R.string.FileIsIncorrect, item.Name));
            }
        }
    }
}
