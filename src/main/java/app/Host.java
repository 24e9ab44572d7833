package app;

import com.priravik.driver.feature.commandinvoker.OrderActionsInvoker;

import navigation.OrderNavigator;
import tracking.Analytics;

/** What an order's button (ui.listener.AcceptOrder) takes from the screen it is on. */
public interface Host {

    /** where the button's own events (events.OrderEvents) are tracked */
    Analytics getEventTracker();

    OrderAcceptListener getOrderAcceptListener();

    Analytics getAnalytics();

    OrderNavigator getOrderNavigator();

    /** the queue of the order's commands */
    OrderActionsInvoker getCommandInvoker();

    /** told when the server took the accept */
    interface OrderAcceptListener {
        void onAccepted();
    }
}
