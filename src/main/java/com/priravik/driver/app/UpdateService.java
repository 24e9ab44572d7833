/*
 * Configures the generic update server for this app by overriding its hooks with fixed values:
 * check periods, notification behaviour, the hash algorithm and the query fragments used to build
 * requests. Before each start command it reloads the app preferences and locale. The update source
 * can be redirected through a stored preference.
 */
package com.priravik.driver.app;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.priravik.driver3.R;

import ru.priravik.update.UpdateServer;

public class UpdateService extends UpdateServer {

    static {
        // Registration runs during class initialization, so it happens once, the first time the
        // class is used.
        DriverApplication.registerServiceClass(UpdateService.class);
    }

    /**
     * An empty static method; calling it forces class initialization and so the registration
     * above.
     */
    public static void stub() {
    }

    @Override
    protected boolean allowFailedDownloadNotification() {
        return true;
    }

    @Override
    protected boolean allowNotificationOnStart() {
        return false;
    }

    @Override
    protected boolean allowPauseDownload() {
        return true;
    }

    @Override
    protected boolean blockManualInstallation() {
        return true;
    }

    @Override
    protected String currentVersionCodePrefix() {
        return "&vcode=";
    }

    @Override
    protected String currentVersionNamePrefix() {
        return "&vname=";
    }

    @Override
    protected boolean defaultAutoDownload() {
        return false;
    }

    @Override
    protected long defaultUpdatePeriodMS() {
        // 12 hours, that is 43,200,000 ms.
        return 12 * DateUtils.HOUR_IN_MILLIS;
    }

    @Override
    protected String hashAlgo() {
        return "SHA-1";
    }

    @Override
    protected boolean killSelfOnDestroy() {
        return true;
    }

    @Override
    protected int notificationIdStart() {
        return 2;
    }

    @Override
    protected int notificationSmallIconResource() {
        // API level 11 and above gets one status-bar icon, older releases the other.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.statusbar_update : R.drawable.statusbar_update_old;
    }

    @Override
    protected int notificationTitleResource() {
        return R.string.PriravikDriver;
    }

    @Override
    protected long offlineUpdatePeriodMS() {
        // 4 hours, that is 14,400,000 ms, a third of the default period.
        return 4 * DateUtils.HOUR_IN_MILLIS;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Preferences and locale are refreshed before the base class handles the start, so its
        // work sees the current settings.
        Preferences.read(this);
        DriverApplication.resetLocale(this, false);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected String packageInfoPath() {
        return "package-info.php?name=";
    }

    @Override
    protected String rangeChecksumLengthPrefix() {
        return null;
    }

    @Override
    protected String rangeChecksumPrefix() {
        return null;
    }

    @Override
    protected boolean showVersionCodeInNotification() {
        return true;
    }

    @Override
    protected boolean showVersionNameInNotification() {
        return true;
    }

    @Override
    protected boolean stopAfterCheck() {
        return true;
    }

    @Override
    protected String updateSource() {
        // Runs and tests point the check at another server through the "update_url" preference.
        final String url = getSharedPreferences("Preferences", MODE_PRIVATE).getString("update_url", null);
        // A missing or empty preference falls back to the built-in address.
        return TextUtils.isEmpty(url) ? "https://wap.driver-updates.example/adriver/" : url;
    }

}
