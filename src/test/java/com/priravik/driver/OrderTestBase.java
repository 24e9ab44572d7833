package com.priravik.driver;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.IAction;
import com.priravik.driver.activities.LoginActivity;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.service.DriverService1;
import com.priravik.driver.ui.activities.MainActivity;
import com.priravik.driver.widgets.PriravikActionBar;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;

/** The order flow's tests: a driver logged in on the main screen, its info tab, the order's screens. */
public abstract class OrderTestBase extends ServerTestBase {
	protected MainActivity main;

	@After
	public void forgetTheLocation() {
		DriverApplication.lastLocation = null;
	}

	/** Logs in on the login screen and opens the main screen, bound to the driver service; no map. */
	protected MainActivity login(String callsign, String password) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Preferences.visibileMapView = false;
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.callsign)).setText(callsign);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginbutton).performClick();
		final Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(login).peekNextStartedActivity()) != null);
		final DriverService1 service = Robolectric.setupService(DriverService1.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DriverService1.class), service.onBind(null));
		return main = Robolectric.buildActivity(MainActivity.class, intent[0]).setup().get();
	}

	/** The driver 102 on the order 5002 (its assignment already seen), in the given status. */
	protected DispatchServer.Order order(String status, boolean accepted) throws Exception {
		final DispatchServer.Order o = server.orders.get("5002");
		o.assignmentSent = true;
		o.accepted = accepted;
		server.drivers.get("102").status = status;
		return o;
	}

	/** The intent with which the activity started the screen. */
	protected static Intent started(Class<? extends Activity> screen, Activity from) {
		Intent intent;
		do
			intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
		assertNotNull(screen.getSimpleName() + " not started", intent);
		return intent;
	}

	protected static <A extends Activity> A view(Class<A> screen, Activity from) {
		return Robolectric.buildActivity(screen, started(screen, from)).setup().get();
	}

	/** Taps the main screen's button once it shows the text. */
	protected void tap(int id, int text) throws InterruptedException {
		final TextView button = main.findViewById(id);
		final String label = main.getString(text);
		waitFor(() -> button.getVisibility() == View.VISIBLE && button.isEnabled() && label.contentEquals(button.getText()));
		button.performClick();
	}

	/** Waits for the dialog with the text and presses its button. */
	protected static void press(String text, int button) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& (dialogText() + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void ok(String text) throws InterruptedException {
		press(text, DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits for the list dialog and picks its item with the text. */
	protected void pick(int text) throws InterruptedException {
		final String item = main.getString(text);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& dialogText().contains(item));
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		final ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (item.equals(String.valueOf(list.getAdapter().getItem(i))))
				shadowOf(dialog).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void clickAction(Activity activity, int drawable) {
		final PriravikActionBar bar = activity.findViewById(R.id.actionbar);
		for (int i = 0; bar.getActionAt(i) != null; i++)
			if (((IAction) bar.getActionAt(i).getTag()).getDrawable() == drawable)
				bar.getActionAt(i).performClick();
	}

	protected DispatchServer.Request request(String command) throws InterruptedException {
		waitFor(() -> last(command) != null);
		return last(command);
	}

	protected DispatchServer.Request last(String command) {
		synchronized (server.requests) {
			for (int i = server.requests.size() - 1; i >= 0; i--)
				if (server.requests.get(i).command.equals(command))
					return server.requests.get(i);
		}
		return null;
	}

	/** The editable field of the view with the id (list rows may hold views of the same id). */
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

	protected static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
