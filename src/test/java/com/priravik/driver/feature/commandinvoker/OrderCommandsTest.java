/*
 * Runs order commands through the invoker taken from the component locator. Their effects are
 * checked on the server's order records, saved preferences, toasts and the event bus. Each test
 * logs a driver in, enqueues a command subclass whose overridden callback copies the result into a
 * one-element array or a list, and waits for it to fill. A test that changes AppState sets it back
 * before it ends.
 */
package com.priravik.driver.feature.commandinvoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.priravik.driver.OrderTestBase;
import com.priravik.driver.feature.commandinvoker.command.AutoChangeCityRestartSessionCommand;
import com.priravik.driver.feature.commandinvoker.command.ManualChangeCityRestartSessionCommand;
import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs;
import com.priravik.driver.feature.commandinvoker.command.order.actions.AcceptOrderCommand;
import com.priravik.driver.feature.commandinvoker.command.order.complete.GetAddPricesCommand;
import com.priravik.driver.feature.commandinvoker.command.order.complete.SetAddPricesCommand;
import com.priravik.network.client.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import dispatch.DispatchServer;
import events.OrderEvents;
import locator.ComponentLocator;
import request.RequestCommandDependencies;
import restartsession.RestartSession;
import session.RestartSessionResult;

/** The order's commands, queued on the component's invoker as their callers queue them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderCommandsTest extends OrderTestBase {

	/**
	 * Casts the application's component to reach the invoker, the event bus and the toast
	 * controller.
	 */
	private static RequestCommandDependencies deps() {
		return (RequestCommandDependencies) ComponentLocator.get(RuntimeEnvironment.getApplication());
	}

	/** The driver 102 logged in, on the order 5002 on the way to its client. */
	private DispatchServer.Order onOrder() throws Exception {
		loginIntent("102", "qwerty");
		return order("MISSION_START", false);
	}

	@Test
	public void acceptWithTheArrivalTime() throws Exception {
		final DispatchServer.Order o = onOrder();
		final List<Object> events = new ArrayList<>();
		// Collects every bus event; the subscriber returns Unit because the bus takes a Kotlin
		// function.
		deps().getEventBus().subscribe(e -> {
			events.add(e);
			return kotlin.Unit.INSTANCE;
		});
		final EventArgs[] done = new EventArgs[1];
		// Calls super first, so the command's own handling is done before the args are recorded
		// and checked.
		deps().getOrderActionsInvoker().enqueue(new AcceptOrderCommand("5002", 7) {
			@Override
			public void onRequested(String text, EventArgs args) {
				super.onRequested(text, args);
				done[0] = args;
			}
		});
		// Waits for both the callback and the event, since either may arrive first.
		waitFor(() -> done[0] != null && !events.isEmpty());
		assertTrue(done[0].Success);
		assertTrue(o.accepted);
		assertEquals(7, o.minutes);
		assertEquals("You will be there in 7 min", ShadowToast.getTextOfLatestToast());
		assertSame(OrderEvents.Accepted.INSTANCE, events.get(0));
		// A successful accept leaves the pending time at -1.
		assertEquals(-1L, appstate.AppState.acceptRequestTime);

		// no answer: the time asked for is kept for another try, and the error is shown
		server.stop();
		final EventArgs[] failed = new EventArgs[1];
		deps().getOrderActionsInvoker().enqueue(new AcceptOrderCommand("5002", 9) {
			@Override
			public void onRequested(String text, EventArgs args) {
				super.onRequested(text, args);
				failed[0] = args;
			}
		});
		waitFor(() -> failed[0] != null);
		assertEquals(9L, appstate.AppState.acceptRequestTime);
		assertEquals(RuntimeEnvironment.getApplication().getString(messages.ToastMessages.ERROR_GENERIC), ShadowToast.getTextOfLatestToast());
		// Restores the static field to -1, the value a successful accept leaves, so later tests do
		// not see 9.
		appstate.AppState.acceptRequestTime = -1L;
	}

	@Test
	public void extraPricesNegativeCountsGoOutAsZero() throws Exception {
		final DispatchServer.Order o = onOrder();
		final Application app = RuntimeEnvironment.getApplication();
		final boolean[] set = new boolean[1];
		// After the order id come wait -3, length 2, luggage 1 and a fourth argument 0; the
		// assertions below show the wait sent as "0" and stored as 0.
		deps().getOrderActionsInvoker().enqueue(new SetAddPricesCommand("5002", -3, 2, 1, 0, new HttpClient(app), deps().getToastController()) {
			@Override
			public void afterRequest(String data, EventArgs args) {
				super.afterRequest(data, args);
				set[0] = args.Success;
			}
		});
		waitFor(() -> set[0]);
		assertEquals("0", lastRequest("SetAddPrices").args.get("wait"));
		assertEquals(0, o.wait);
		assertEquals(2, o.length);
		assertEquals(1, o.luggage);
		// 8.00 and the extras: 2 km at 0.80, a piece of luggage at 1.00
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("The price is now 10.6"));

		final List<List<String>> got = new ArrayList<>();
		// The callback's list is copied into got, so the assertion can read it after the callback
		// returns.
		deps().getOrderActionsInvoker().enqueue(new GetAddPricesCommand("5002", new HttpClient(app)) {
			@Override
			public void afterRequest(List<? extends String> data, EventArgs args) {
				got.add(new ArrayList<>(data));
			}
		});
		waitFor(() -> !got.isEmpty());
		assertEquals(List.of("0", "1", "2"), got.get(0));
	}

	@Test
	public void restartTheSessionInTheCityChosen() throws Exception {
		loginIntent("101", "secret");
		final Application app = RuntimeEnvironment.getApplication();
		final RestartSessionResult[] result = new RestartSessionResult[1];
		// Manual change to city 2: on success the server moves driver 101, and prefs take the new
		// city id and the server's new session token.
		deps().getOrderActionsInvoker().enqueue(new ManualChangeCityRestartSessionCommand(new RestartSession(app, new HttpClient(app)), 2) {
			@Override
			public void onRestartSessionResult(RestartSessionResult r) {
				result[0] = r;
			}
		});
		waitFor(() -> result[0] != null);
		assertTrue(result[0] instanceof RestartSessionResult.Success);
		assertEquals(2, server.drivers.get("101").city);
		assertEquals("2", prefs().getString("cityid", null));
		assertEquals(server.sessionOf("101"), prefs().getString("token", null));

		// a city the server does not know: its refusal, and the session stays where it was
		result[0] = null;
		// The automatic variant asks for city 9, which the server refuses; the Failure carries its
		// message, and neither the server's city nor the saved cityid changes.
		deps().getOrderActionsInvoker().enqueue(new AutoChangeCityRestartSessionCommand(new RestartSession(app, new HttpClient(app)), 9) {
			@Override
			public void onRestartSessionResult(RestartSessionResult r) {
				result[0] = r;
			}
		});
		waitFor(() -> result[0] != null);
		assertEquals("Unknown city", ((RestartSessionResult.Failure) result[0]).getMessage());
		assertEquals(2, server.drivers.get("101").city);
		assertEquals("2", prefs().getString("cityid", null));
	}
}
