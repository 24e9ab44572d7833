package com.quararo.services;

import static com.quararo.kaspro.cashout.GraphHostActivity.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The organizations' priority (OrganizationPriorityFragment, in the services' graph): a row dragged by its handle, saved. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationPriorityTest extends ServicesTestBase {

	@Test
	public void thePriorityByDragIsKept() throws Exception {
		final NavHostFragment host = open("101", "secret");
		organizations(host, 2);
		host.getNavController().navigate(R.id.organization_priority);
		final RecyclerView list = rows(host, OrganizationPriorityFragment.class, R.id.list, 2);
		assertEquals("Rustavi Taxi", text(list.getChildAt(0), R.id.title));

		// the first row's handle held and moved below the second row
		final View handle = list.getChildAt(0).findViewById(R.id.handle);
		final float x = handle.getLeft() + list.getChildAt(0).getLeft() + handle.getWidth() / 2f;
		float y = list.getChildAt(0).getTop() + handle.getTop() + handle.getHeight() / 2f;
		final float end = list.getChildAt(1).getBottom() + 4;
		final long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		while (y < end) {
			y += 8;
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			// the list takes the view model's new order between two moves, as between two frames
			for (int i = 0; i < 5; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			layout(list);
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		waitFor(() -> {
			layout(list);
			return "Batumi Express".equals(text(list.getChildAt(0), R.id.title));
		});

		// the save button under the list (the toolbar's "save" item has the same id and saves as well)
		final android.view.ViewGroup screen = (android.view.ViewGroup) shown(host).getView();
		screen.getChildAt(screen.getChildCount() - 1).performClick();
		final RecyclerView organizations = organizations(host, 2);
		// the list may still show the rows from before it was left until its new rows are bound, off the main thread
		waitFor(() -> {
			layout(organizations);
			return "Batumi Express".equals(text(organizations.getChildAt(0), R.id.organization_name));
		});
		final List<String> order = new ArrayList<>();
		for (Map<String, String> row : dispatch.Services.table(server, "service_members"))
			if (row.get("callsign").equals("101"))
				order.add(row.get("organization"));
		assertEquals(List.of("2", "1"), order);
	}
}
