package com.priravik.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dispatch.DispatchServer;

/**
 * Starts the dispatch-server stand-in on a free loopback port for each test and points the app's
 * "server_url" preference at it.
 */
public abstract class ServerTestBase {
	protected DispatchServer server;

	@Before
	public void startServer() throws Exception {
		DriverApplication.isStopping = false;
		DriverApplication.isLaunched = false;
		DriverApplication.isLoggedIn = false;
		ApplicationContext.callsign = null;
		server = new DispatchServer(0, new File("stubs/server/dispatch/data")).start();
		prefs().edit().putString("server_url", server.url()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0);
	}

	/** Runs the main looper until the condition holds, while the worker threads talk to the server. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		fail("timed out");
	}

	/** All texts of the dialog shown last, joined by new lines. */
	protected static String dialogText() {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		final StringBuilder sb = new StringBuilder();
		if (dialog != null && dialog.isShowing())
			collectTexts(dialog.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collectTexts(View view, StringBuilder sb) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), sb);
	}
}
