package com.priravik.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.priravik.driver.app.DriverApplication;

import dispatch.DispatchServer;

/**
 * Starts the app in Robolectric the way the launcher does: the manifest's application class and
 * its MAIN/LAUNCHER activity, with the server given by -Dserver=URL (else the server stand-in
 * in-process), and saves the screen to target/screenshots/login.png (-Dscreenshot.dir=...).
 * Run: mvn -B test -Dtest=StartApp [-Dserver=http://127.0.0.1:PORT/]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/** Builds, starts and shows the activity that the manifest names as the launcher. */
	public static Activity startLauncher() throws ClassNotFoundException {
		final Context app = RuntimeEnvironment.getApplication();
		// a new process: no session of an earlier test in this JVM is running
		DriverApplication.isLaunched = DriverApplication.isStopping = false;
		final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		final List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		if (found.isEmpty())
			throw new IllegalStateException("no launcher activity in the manifest");
		final String name = found.get(0).activityInfo.name;
		intent.setClassName(app, name);
		final Class<? extends Activity> clazz = Class.forName(name).asSubclass(Activity.class);
		final Activity activity = Robolectric.buildActivity(clazz, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void start() throws Exception {
		final String url = System.getProperty("server");
		final DispatchServer server = url == null || url.isEmpty()
				? new DispatchServer(0, new File("stubs/server/dispatch/data")).start() : null;
		try {
			final String serverUrl = server != null ? server.url() : url;
			RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit()
					.putString("server_url", serverUrl).commit();
			System.out.println("server: " + serverUrl);
			final Activity activity = startLauncher();
			final View decor = activity.getWindow().getDecorView();
			final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			final File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
			dir.mkdirs();
			final File file = new File(dir, "login.png");
			try (OutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + file.getAbsolutePath());
		} finally {
			if (server != null)
				server.stop();
		}
	}

}
