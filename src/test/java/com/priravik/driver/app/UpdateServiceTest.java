/*
 * Exercises the self-update service from check to install offer. start() reads the update
 * package's certificate from a settings file, gives the app that signature or an altered one,
 * points update_url at the test server and starts UpdateService. Tests then watch the notification
 * manager's shadow for the ids AVAILABLE and READY. downloadedSignedBy registers the signature the
 * downloaded file reports, and the server's recorded requests show the file and byte ranges
 * fetched. Sending a notification's content intent moves the update to its next step.
 */
package com.priravik.driver.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.priravik.driver.ServerTestBase;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The self-update: check, download in ranges, verify and offer to install, only for a package signed like the app. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest extends ServerTestBase {

	/**
	 * Notification ids looked up by the tests: one for a found update, one for a downloaded
	 * package ready to install.
	 */
	private static final int AVAILABLE = 2 + 7, READY = 2 + 8;

	/** the certificate of the update server's package */
	private String signer;

	/** Signs the app with the certificate the update server's package has, or another one. */
	private ShadowNotificationManager start(boolean sameKey) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// Takes the text after the last semicolon of the line whose first field is the app's
		// package name; if several lines match, the last one wins.
		for (String line : Files.readAllLines(new File("stubs/server/dispatch/data/settings.txt").toPath()))
			if (line.startsWith(app.getPackageName() + ";"))
				signer = line.substring(line.lastIndexOf(';') + 1);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[]{new Signature(sameKey ? signer : signer.replace('3', '4'))};
		prefs().edit().putString("update_url", server.url() + "update/").commit();
		// Starts with no flags and start id 1, then advances the main looper half a second so that
		// work posted during start runs.
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The certificate the downloaded package is signed with, as the package manager reads it from the file. */
	private void downloadedSignedBy(String certificate) {
		final Application app = RuntimeEnvironment.getApplication();
		final PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[]{new Signature(certificate)};
		// Registers the signature under the exact path of the download in the app's private
		// "update" directory, so the package manager's shadow reports it for that file.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(
				new File(app.getDir("update", Context.MODE_PRIVATE), "com.priravik.driver-2.apk").getAbsolutePath(), archive);
	}

	private boolean requested(String path) {
		// Iterates under the list's own monitor, the same lock the other readers in this class
		// take.
		synchronized (server.requests) {
			for (dispatch.DispatchServer.Request r : server.requests)
				if (r.command.equals(path))
					return true;
		}
		return false;
	}

	@Test
	public void anUpdateIsFoundDownloadedInRangesCheckedAndOfferedForInstallation() throws Exception {
		final ShadowNotificationManager notifications = start(true);
		downloadedSignedBy(signer);
		waitFor(() -> notifications.getNotification(AVAILABLE) != null);

		notifications.getNotification(AVAILABLE).contentIntent.send();
		waitFor(() -> notifications.getNotification(READY) != null);
		assertTrue(requested("update/com.priravik.driver-2.apk"));
		synchronized (server.requests) {
			// The last range ends at byte 149999, which fits the 150000-byte length checked on the
			// installed file below.
			assertEquals("bytes=102400-149999", server.requests.get(server.requests.size() - 1).args.get("Range"));
		}

		final Notification ready = notifications.getNotification(READY);
		assertTrue(ready.extras.getString(Notification.EXTRA_TEXT).contains("2.0 (2)"));
		ready.contentIntent.send();
		// Idles the main looper so anything the intent posted has run before the started activity
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		final Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
		assertTrue(install.getData().getPath().endsWith("com.priravik.driver-2.apk"));
		assertEquals(150000, new File(install.getData().getPath()).length());
	}

	@Test
	public void aDownloadedPackageSignedWithAnotherKeyIsNotOffered() throws Exception {
		final ShadowNotificationManager notifications = start(true);
		downloadedSignedBy(signer.replace('3', '4'));
		waitFor(() -> notifications.getNotification(AVAILABLE) != null);

		notifications.getNotification(AVAILABLE).contentIntent.send();
		waitFor(() -> {
			synchronized (server.requests) {
				// Waits for the request for the final range, so the whole file has been fetched
				// before its signature is judged.
				return server.requests.stream().anyMatch(r -> "bytes=102400-149999".equals(r.args.get("Range")));
			}
		});
		// A fixed pause plus a looper idle gives the service time to post READY, whose absence is
		// then asserted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(notifications.getNotification(READY));
	}

	@Test
	public void anUpdateSignedWithAnotherKeyIsNeitherDownloadedNorOffered() throws Exception {
		final ShadowNotificationManager notifications = start(false);
		final android.content.SharedPreferences updater =
				RuntimeEnvironment.getApplication().getSharedPreferences("application updater", Context.MODE_PRIVATE);
		// Waits until the service's own preferences hold version code 2, showing the update was
		// seen; the mismatched app key must then stop any download or notification.
		waitFor(() -> updater.getInt("actual version code", 0) == 2);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(notifications.getNotification(AVAILABLE));
		assertFalse(requested("update/com.priravik.driver-2.apk"));
		assertEquals(0, notifications.size());
	}
}
