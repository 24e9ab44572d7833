/*
 * Tests an assigned-order controller built through the app component's Factory, given order 5002's
 * full info fetched directly from the test server. Each of its LiveData streams is observed into a
 * plain list. Every test first logs driver 102 in, then creates the controller in a main-thread
 * coroutine scope that the teardown cancels. The tests then drive accept, refuse, timeout,
 * price-detail and offline paths, and check the emitted values against the requests and order
 * fields the server recorded. Session and app-state statics are reset around each test, because
 * they outlive a single test.
 */
package com.priravik.driver.feature.order.assign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.priravik.driver.OrderTestBase;
import com.priravik.remote.dto.order.OrderFullInfo;
import com.priravik.remote.dto.order.PriceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import di.AppComponent;
import dispatch.DispatchServer;
import json.JsonProvider;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import locator.ComponentLocator;
import session.AppSession;

/**
 * The assigned-order controller, made by the component's Factory for the order the stand-in gives,
 * as the screen that shows an assigned order makes it (in a view model's scope), its LiveData observed.
 */
@RunWith(RobolectricTestRunner.class)
public class AssignedOrderControllerTest extends OrderTestBase {

	/**
	 * Kept in a field so closeTheScope can cancel it, which stops the controller's coroutines,
	 * such as the countdown, from running on into the next test.
	 */
	private CoroutineScope scope;

	@Before
	public void aFreshSession() {
		// AppSession holds these values statically, so an auto-cancel or disabled cancel left by
		// an earlier test would otherwise carry over into this one.
		AppSession.setAutoCancelInfo(null);
		AppSession.setCancelDisabled(false);
	}

	@After
	public void closeTheScope() {
		// Null when assigned() failed before creating the scope, or was never called.
		if (scope != null)
			CoroutineScopeKt.cancel(scope, null);
		// acceptRequestTime is static; resetting it means withoutTheServer's check sees only the
		// value its own accept wrote.
		appstate.AppState.acceptRequestTime = -1L;
	}

	/** The driver 102 logged in (on the main screen when the poll is to bring the assignment), the order 5002 assigned to them. */
	private AssignedOrderController assigned(boolean polled) throws Exception {
		// Only the polled path waits for the assignment to reach the app; the countdown tests use
		// this path, while the accept and price tests skip it.
		if (polled) {
			login("102", "qwerty");
			// the old app's dialog shows the assignment once the driver service has read it
			waitFor(() -> dialogText().contains(server.orders.get("5002").text));
		} else {
			loginIntent("102", "qwerty");
		}
		// MainScope dispatches on the main thread, which under Robolectric is the main looper, so
		// idling that looper is what advances the controller's timed work.
		scope = CoroutineScopeKt.MainScope();
		final AppComponent component = (AppComponent) ComponentLocator.get(RuntimeEnvironment.getApplication());
		return ((AssignedOrderController.Factory) component.get(AssignedOrderController.Factory.class)).create(scope, fullInfo("5002"));
	}

	/**
	 * Reads the full info over plain HTTP with the token the login stored, then decodes it with
	 * the app's JSON provider into the DTO the Factory takes; callers must log in first or the
	 * token is null.
	 */
	private OrderFullInfo fullInfo(String id) throws Exception {
		try (InputStream in = new URL(server.url() + "GetOrderFullInfo?ID=" + id + "&token=" + prefs().getString("token", null)).openStream()) {
			return JsonProvider.json().decodeFromString(OrderFullInfo.Companion.serializer(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * observeForever has no lifecycle owner, so the observer stays for the whole test; if the
	 * LiveData already holds a value, that value is delivered at once and becomes the list's first
	 * entry.
	 */
	private static <T> List<T> values(LiveData<T> data) {
		final List<T> values = new ArrayList<>();
		data.observeForever(values::add);
		return values;
	}

	/**
	 * Throws a NullPointerException if the order info has no value yet.
	 */
	private static PriceInfo price(AssignedOrderController c) {
		return c.getOrderInfoLive().getValue().getPriceDetailsBlock().getPriceInfo();
	}

	@Test
	public void acceptWithThePriceOffer() throws Exception {
		final AssignedOrderController c = assigned(false);
		final List<kotlin.Unit> accepted = values(c.getOrderAccepted()), finish = values(c.getFinishEvent());
		// The argument is passed through to the request and the toast: 10 goes out as time=10 and
		// appears as "in 10 min".
		c.onAccepted(10);
		waitFor(() -> !accepted.isEmpty() && !finish.isEmpty());
		final DispatchServer.Request r = request("OrderAccept");
		assertEquals("5002", r.args.get("ID"));
		assertEquals("10", r.args.get("time"));
		assertTrue(server.orders.get("5002").accepted);
		assertEquals("You will be there in 10 min", toast());
		assertFalse(c.getRetryAvailable().getValue());
	}

	@Test
	public void refusedTheCountdownStops() throws Exception {
		final AssignedOrderController c = assigned(true);
		final List<Integer> countdown = values(c.getCountdown());
		final List<kotlin.Unit> refused = values(c.getCancelClicked()), finish = values(c.getFinishEvent());
		c.onDriverAssigned();
		// The countdown starts at 15, so seeing 14 proves it has ticked at least once before the
		// refusal.
		waitFor(Duration.ofSeconds(1), () -> countdown.contains(14));
		assertTrue(c.getCancelEnabled().getValue());
		c.onCancelClicked();
		waitFor(() -> !refused.isEmpty() && !finish.isEmpty());
		final int shown = countdown.size();
		// Twenty seconds of looper time runs well past the 15-second countdown; an unchanged list
		// size shows the refusal stopped the countdown and no auto-cancel was sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(shown, countdown.size());
		assertNull(lastRequest("OrderCancel"));
		assertNull(server.orders.get("5002").closed);
	}

	@Test
	public void notAnsweredInTimeTheOrderIsCancelled() throws Exception {
		final AssignedOrderController c = assigned(true);
		final List<Integer> countdown = values(c.getCountdown());
		final List<Boolean> failed = values(c.getRequestFailed());
		final List<kotlin.Unit> done = values(c.getPriceDetailsDone()), finish = values(c.getFinishEvent());
		// A one-element array, because the lambda cannot assign to a local variable.
		final int[] retryAt = new int[1];
		c.getRetryAvailable().observeForever(retry -> {
			// Records the countdown value shown when retry first turns true; later changes are
			// ignored.
			if (retry && retryAt[0] == 0)
				retryAt[0] = countdown.get(countdown.size() - 1);
		});
		c.onDriverAssigned();
		waitFor(Duration.ofSeconds(1), () -> !finish.isEmpty() && !done.isEmpty());
		assertEquals(Integer.valueOf(15), c.getWaitTime().getValue());
		final List<Integer> expected = new ArrayList<>();
		for (int s = 15; s >= 1; s--)
			expected.add(s);
		assertEquals(expected, countdown);
		// the retry is offered two seconds into the countdown, and taken back when the order is cancelled
		assertEquals(13, retryAt[0]);
		// The first false is the current value delivered on observe; true comes when the retry is
		// offered, and false again when the order is cancelled.
		assertEquals(List.of(false, true, false), failed);
		final DispatchServer.Request r = request("OrderCancel");
		assertEquals("5002", r.args.get("ID"));
		assertEquals("noanswer", r.args.get("reason"));
		assertEquals("1", r.args.get("auto"));
		assertEquals("cancelled", server.orders.get("5002").closed);
		assertEquals("The order is cancelled: No answer to the assignment", c.getPriceDetails().getValue());
	}

	@Test
	public void withoutACountdownTheRetryComesAfterTwoSeconds() throws Exception {
		// An answer time of 0 means no countdown is armed, which the null auto-cancel info
		// confirms.
		server.setAssignmentAnswerTime(0);
		final AssignedOrderController c = assigned(true);
		assertNull(AppSession.getAutoCancelInfo());
		final List<Integer> countdown = values(c.getCountdown());
		c.onDriverAssigned();
		waitFor(Duration.ofSeconds(1), () -> c.getRetryAvailable().getValue());
		assertTrue(c.getRequestFailed().getValue());
		assertTrue(countdown.isEmpty());
		// With no countdown running, even 20 seconds of looper time sends no cancel.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertNull(lastRequest("OrderCancel"));
	}

	@Test
	public void priceDetailsOpenAndClose() throws Exception {
		final AssignedOrderController c = assigned(false);
		assertEquals("8.00", price(c).getPriceString());
		final List<PriceInfo.EndIcon> icons = new ArrayList<>();
		// The observer is added after the info is loaded, so its first entry is the current
		// collapsed (Expand) icon.
		c.getOrderInfoLive().observeForever(info -> icons.add(info.getPriceDetailsBlock().getPriceInfo().getEndIcon()));
		c.loadPriceDetails();
		waitFor(() -> price(c).getEndIcon() == PriceInfo.EndIcon.Collapse.INSTANCE);
		assertEquals(List.of(PriceInfo.EndIcon.Expand.INSTANCE, PriceInfo.EndIcon.Loading.INSTANCE, PriceInfo.EndIcon.Collapse.INSTANCE), icons);
		assertEquals("Trip: 8.00\nTotal: 8.00", price(c).getPriceMethodsDetails());
		// With the details already open, a second call folds them back to Expand.
		c.loadPriceDetails();
		waitFor(() -> price(c).getEndIcon() == PriceInfo.EndIcon.Expand.INSTANCE);
	}

	@Test
	public void withoutTheServer() throws Exception {
		final AssignedOrderController c = assigned(false);
		final List<kotlin.Unit> finish = values(c.getFinishEvent());
		server.stop();
		// a failed accept: the retry is offered and the screen stays
		c.onAccepted(5);
		waitFor(() -> c.getRetryAvailable().getValue());
		// The value passed to onAccepted is stored even though the request failed.
		assertEquals(5L, appstate.AppState.acceptRequestTime);
		assertTrue(finish.isEmpty());
		// the price details: the network error, and the row can be tapped again
		c.loadPriceDetails();
		final String noConnection = RuntimeEnvironment.getApplication().getString(com.priravik.driver.R.string.ConnectionErrorText);
		waitFor(() -> noConnection.equals(toast()));
		// After the error the icon returns to Expand, so the row can be tapped again.
		waitFor(() -> price(c).getEndIcon() == PriceInfo.EndIcon.Expand.INSTANCE);
		assertSame(PriceInfo.EndIcon.Expand.INSTANCE, price(c).getEndIcon());
	}
}
