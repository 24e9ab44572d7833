/*
 * Sends the order-accept request as a toast request command and reacts to its outcome through
 * AppState and the app's dependencies. The request carries the order id, the requested time and
 * the current location parameters. Before sending, AppState.acceptRequestTime is reset. A failed
 * request writes the requested time back into it. A successful one clears that value and the order
 * session, then either queues an in-place command to the start point or announces the acceptance.
 */
package com.priravik.driver.feature.commandinvoker.command.order.actions;

import androidx.annotation.NonNull;

import foreground.ForegroundNotificationController;

import kotlin.Lazy;
import kotlin.LazyKt;

import events.OrderEvents;

import com.priravik.driver.feature.commandinvoker.OrderActionsInvoker;
import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs;
import com.priravik.driver.feature.commandinvoker.command.common.request.ToastRequestCommand;
import com.priravik.remote.dto.UpdateExResponse;

import invoker.Command;

import appstate.AppState;

import location.LocationParams;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import strings.Strings;

public abstract class AcceptOrderCommand extends ToastRequestCommand {
    private final String orderId;
    private final long requestedTime;

    /**
     * Both dependencies are lazy, so getDeps() is not called while the command is constructed,
     * only on first use, and is then cached.
     */
    private final Lazy<OrderActionsInvoker> orderActionsInvoker = LazyKt.lazy(() -> getDeps().getOrderActionsInvoker());
    private final Lazy<ForegroundNotificationController> foregroundNotificationController = LazyKt.lazy(() -> getDeps().getForegroundNotificationController());

    public AcceptOrderCommand(String orderId, long requestedTime) {
        // The third constructor parameter keeps its default value
        super("OrderAccept", Strings.ORDER_ACCEPT, false);
        this.orderId = orderId;
        this.requestedTime = requestedTime;
    }

    private OrderActionsInvoker getOrderActionsInvoker() {
        return this.orderActionsInvoker.getValue();
    }

    private ForegroundNotificationController getForegroundNotificationController() {
        return this.foregroundNotificationController.getValue();
    }

    @NonNull
    @Override
    public Map<String, String> getParams() {
        // LinkedHashMap keeps insertion order: ID, then time, then location entries. Because
        // putAll runs last, a location entry with the key "ID" or "time" would overwrite those
        // values.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ID", orderId);
        params.put("time", String.valueOf(requestedTime));
        params.putAll(LocationParams.locationParamsMap());
        return params;
    }

    @Override
    public boolean preRequest() {
        // The reset runs before super.preRequest(), so the value is -1 even if the base class
        // stops the request here.
        AppState.acceptRequestTime = -1L;
        return super.preRequest();
    }

    @Override
    public void onRequested(String message, @NotNull EventArgs  eventArgs) {
        // The base handling of the message runs first, before any order state changes.
        super.onRequested(message, eventArgs);
        if (eventArgs.Success) {
            AppState.acceptRequestTime = -1L;
            getDeps().getOrderSession().clear();
            UpdateExResponse.Status orderStatus = AppState.orderStatus;
            //without a requested time the order is moved straight to the start point
            if (requestedTime == 0 && orderStatus != null && !orderStatus.isDeliveryOrderStart() && !orderStatus.isCourierOrderStart()) {
                InPlaceCommand.Builder builder = new InPlaceCommand.Builder();
                builder.setOrderId(orderId);
                builder.setIgnoreWarning(true);
                builder.setState("in-start-point");
                Command command = builder.build();
                getOrderActionsInvoker().enqueue(command);
            } else {
                getDeps().getEventBus().post(OrderEvents.Accepted.INSTANCE);
                getForegroundNotificationController().update();
                getForceUpdateController().check("accept");
            }
        } else {
            // On failure the requested time is kept for later use. A requestedTime of 0 leaves
            // acceptRequestTime at 0, not -1.
            AppState.acceptRequestTime = requestedTime;
        }
    }
}
