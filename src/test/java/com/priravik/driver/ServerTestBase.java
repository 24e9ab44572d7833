package com.priravik.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.activities.LoginActivity;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.service.DriverService1;
import com.priravik.driver.ui.activities.MainActivity;
import com.priravik.driver.widgets.PriravikActionBar;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import dispatch.DispatchServer;

/**
 * Starts the dispatch-server stand-in on a free loopback port for each test and points the app's
 * "server_url" preference at it.
 */
public abstract class ServerTestBase {
	protected DispatchServer server;
	/** The driver service the main screen of the last login is bound to. */
	protected DriverService1 service;
	private ActivityController<MainActivity> mainScreen;

	@Before
	public void startServer() throws Exception {
		DriverApplication.isStopping = false;
		DriverApplication.isLaunched = false;
		DriverApplication.isLoggedIn = false;
		DriverApplication.lastLocation = null;
		ApplicationContext.callsign = null;
		// a fresh process has no zones, orders or chat of an earlier test's driver
		ApplicationContext.reset(prefs());
		server = new DispatchServer(0, new File("stubs/server/dispatch/data")).start();
		prefs().edit().putString("server_url", server.url()).commit();
	}

	@After
	public void stopServer() {
		// a closed main screen: its tabs' timers of this test don't run on into the next one
		if (mainScreen != null)
			try {
				mainScreen.pause().stop().destroy();
			} catch (RuntimeException e) {
			}
		server.stop();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0);
	}

	/** Runs the main looper until the condition holds, while the worker threads talk to the server. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(Duration.ZERO, condition);
	}

	/**
	 * As waitFor, moving the main looper's clock on by the step each round: for what the app does
	 * after a delay that starts only once a reply has come.
	 */
	protected static void waitFor(Duration step, BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(step);
			if (condition.getAsBoolean())
				return;
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		fail("timed out");
	}

	/**
	 * Logs in on the login screen; the intent of the main screen it starts, taken off the started
	 * screens so that it is not taken later for a screen the test waits for.
	 */
	protected static Intent loginIntent(String callsign, String password) throws InterruptedException {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.callsign)).setText(callsign);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginbutton).performClick();
		return started(MainActivity.class, login);
	}

	/** Logs in and opens the main screen, bound to a driver service of the class. */
	protected ActivityController<MainActivity> openMain(String callsign, String password, Class<? extends DriverService1> serviceClass)
			throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent main = loginIntent(callsign, password);
		service = Robolectric.setupService(serviceClass);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DriverService1.class), service.onBind(null));
		return mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup();
	}

	protected MainActivity login(String callsign, String password) throws Exception {
		return openMain(callsign, password, DriverService1.class).get();
	}

	/** Waits for the activity to start the screen and takes its intent (and those started after it) off the started ones. */
	protected static Intent started(Class<? extends Activity> screen, Activity from) throws InterruptedException {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && screen.getName().equals(next[0].getComponent().getClassName()));
		return next[0];
	}

	/** The screen the activity started, opened. */
	protected static <A extends Activity> A view(Class<A> screen, Activity from) throws InterruptedException {
		return Robolectric.buildActivity(screen, started(screen, from)).setup().get();
	}

	protected DispatchServer.Request lastRequest(String command) {
		synchronized (server.requests) {
			for (int i = server.requests.size() - 1; i >= 0; i--)
				if (server.requests.get(i).command.equals(command))
					return server.requests.get(i);
		}
		return null;
	}

	protected static String title(Activity activity) {
		return ((PriravikActionBar) activity.findViewById(R.id.actionbar)).getTitle().toString();
	}

	/** The alert dialog shown, or null. */
	protected static AlertDialog dialog() {
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The (first) editable field of the view with the id, or any with 0 (list rows may hold views of the same id). */
	protected static EditText field(View view, int id) {
		if (view instanceof EditText && (id == 0 || view.getId() == id))
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final EditText found = field(((ViewGroup) view).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The (first) view whose text is the text, the view itself or one inside it, or null. */
	protected static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The list's drag helper's callback (ItemTouchHelper's), as a drag moves a row onto another. */
	protected static ItemTouchHelper.Callback dragCallback(RecyclerView list) throws Exception {
		for (int i = 0; i < list.getItemDecorationCount(); i++)
			if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
				final java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
				callback.setAccessible(true);
				return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
			}
		throw new AssertionError("no drag helper");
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
