package com.priravik.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.IAction;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.ui.activities.MainActivity;
import com.priravik.driver.widgets.PriravikActionBar;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;

/** The order flow's tests: a driver logged in on the main screen, its info tab, the order's screens. */
public abstract class OrderTestBase extends ServerTestBase {
	protected MainActivity main;

	/** No map on the info tab: lacking an SD card for its tiles, the app would warn first, ahead of the dialogs waited for. */
	@Before
	public void withoutTheMap() {
		Preferences.visibileMapView = false;
	}

	/** Logs in and keeps the main screen for the helpers below. */
	@Override
	protected MainActivity login(String callsign, String password) throws Exception {
		return main = super.login(callsign, password);
	}

	/** The driver 102 on the order 5002 (its assignment already seen), in the given status. */
	protected DispatchServer.Order order(String status, boolean accepted) throws Exception {
		return order("5002", "102", status, accepted);
	}

	/** The driver on the order of the data (theirs, its assignment already seen), in the given status. */
	protected DispatchServer.Order order(String id, String callsign, String status, boolean accepted) throws Exception {
		final DispatchServer.Order o = server.orders.get(id);
		o.offeredTo = null;
		o.driver = callsign;
		o.assignmentSent = true;
		o.accepted = accepted;
		server.drivers.get(callsign).status = status;
		return o;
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
		waitFor(() -> lastRequest(command) != null);
		return lastRequest(command);
	}

	protected static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
