/*
 * Handles a tap on the accept-order button. It tracks the click, checks that a current order id
 * exists, disables the button and enqueues an accept command stamped with the clock's current
 * time. On success the command's callback notifies the accept listener, logs analytics and
 * navigates; on failure it re-enables the button so the tap can be repeated.
 */
package com.priravik.driver.ui.listener;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs;
import com.priravik.driver.feature.commandinvoker.command.order.actions.AcceptOrderCommand;
import com.priravik.remote.dto.StateFlag;

import common.AppSettings;

import params.Params;

import navigation.OrderNavigator;

import app.Host;

import time.Clock;

import common.Toaster;

import feedback.ViewFinder;

import events.OrderEvents;

import strings.StringRes;

public class AcceptOrder implements View.OnClickListener {
    private final Host host;
    private final Clock clock;

    public AcceptOrder(Host host, Clock clock) {
        this.host = host;
        this.clock = clock;
    }

    @Override
    public void onClick(View v) {
        host.getEventTracker().track(OrderEvents.AcceptClicked.INSTANCE);
        final String orderId = AppSettings.currentOrderId;

        // A null, empty or "0" id counts as no order: a toast is shown and the button stays
        // enabled.
        if (TextUtils.isEmpty(orderId) || "0".equals(orderId)) {
            Toaster.show(ViewFinder.findRoot(v), v.getContext().getString(StringRes.order_number_missing));
            return;
        }

        // The clicked view must be a Button because of this cast; disabling it stops a second tap
        // from enqueuing a duplicate command while the first is pending.
        final Button btn = ((Button) v);
        btn.setEnabled(false);

        final AcceptOrderCommand command = new AcceptOrderCommand(orderId, clock.now()) {
            @Override
            public void onRequested(String message, EventArgs args) {
                super.onRequested(message, args);

                if (args.Success) {
                    host.getOrderAcceptListener().onAccepted();
                    Params param = Params.of("id_order", orderId);
                    param.put("screen", "app");
                    host.getAnalytics().logEvent("bOrderRequesOk", param);

                    OrderNavigator navigator = host.getOrderNavigator();

                    // This flag decides whether map selection comes before the order screen after
                    // acceptance.
                    if (StateFlag.SelectMapAfterOrderAccept.isEnable()) {
                        navigator.showMapSelection();
                    } else {
                        navigator.showOrder();
                    }
                } else {
                    // Only failure re-enables the button; after success it stays disabled while
                    // navigation moves on.
                    btn.setEnabled(true);
                }
            }
        };

        host.getCommandInvoker().enqueue(command);
    }
}
