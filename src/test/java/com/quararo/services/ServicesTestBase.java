package com.quararo.services;

import static com.quararo.kaspro.cashout.GraphHostActivity.shown;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.quararo.kaspro.cashout.GraphHostActivity;

import org.robolectric.RuntimeEnvironment;

/**
 * The services' graph (res/navigation/services_graph.xml) hosted as the framework hosts a graph (no
 * activity of the code names it), for a driver logged in, against the stand-in's Services part.
 */
abstract class ServicesTestBase extends ServerTestBase {

	protected GraphHostActivity activity;

	/** The services' graph for the driver: its start, the organizations list, shown. */
	protected NavHostFragment open(String callsign, String password) throws Exception {
		loginIntent(callsign, password);
		activity = GraphHostActivity.open(R.navigation.services_graph);
		return activity.host();
	}

	/** The list (of the id) of the screen of the class, once shown with the rows, laid out. */
	protected static RecyclerView rows(NavHostFragment host, Class<? extends Fragment> screen, int id, int rows) throws Exception {
		final RecyclerView[] list = new RecyclerView[1];
		waitFor(() -> {
			final Fragment shown = shown(host);
			return screen.isInstance(shown) && shown.getView() != null
					&& (list[0] = shown.getView().findViewById(id)).getAdapter() != null && list[0].getAdapter().getItemCount() == rows;
		});
		layout(list[0]);
		return list[0];
	}

	/** Lays the list out as on a screen 1080 wide, 2000 high: it shows the rows that fit. */
	protected static void layout(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 2000);
	}

	protected static RecyclerView organizations(NavHostFragment host, int rows) throws Exception {
		return rows(host, OrganizationListFragment.class, R.id.organization_list, rows);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Picks the item (of those shown) of the popup menu shown last. */
	protected static void popupItem(int index) {
		shadowOf(Looper.getMainLooper()).idle();
		menu().performItemClick(null, index, 0);
	}

	/** Presses the positive button of the dialog shown last; its message. */
	protected static String confirm() {
		final androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		final String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		return message;
	}

	/** The number of items the popup menu shown last offers. */
	protected static int popupItems() {
		shadowOf(Looper.getMainLooper()).idle();
		return menu().getAdapter().getCount();
	}

	/** The list of the popup menu shown last. */
	private static ListView menu() {
		final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final View content = popup.getContentView();
		return content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
	}
}
