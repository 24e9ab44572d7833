/*
 * Broadcast receiver that shuts down the app. When it receives a non-null intent, it logs an
 * analytics event, cancels notification 1234 and navigates to the Exit destination. The nested
 * Companion, exposed as factory, builds the immutable PendingIntent that targets this receiver.
 * The receiver gets its dependencies from ComponentLocator, whose result is cast to
 * InactiveDependencies.
 */
package com.priravik.driver.feature.inactive;

import navigation.Navigator;

import kotlin.Pair;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priravik.driver.feature.notifications.NotificationHelper;

import kotlin.jvm.internal.Intrinsics;

import locator.ComponentLocator;

import intents.IntentFactory;
import intents.PendingIntentFlags;

import analytics.Analytics;
import params.Params;

import org.jetbrains.annotations.NotNull;

/**
 * Used to shutdown application
 */
public final class TerminateAppActionHandler extends BroadcastReceiver {

    public static final class Companion {

        private Companion() {
        }

        /**
         * Creates {@link PendingIntent} that will broadcast to {@link TerminateAppActionHandler}
         */
        public final PendingIntent createPendingIntent(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // The empty Pair array gives an intent with no extras. The explicit class set next
            // makes it reach only this receiver.
            Intent intent = IntentFactory.createIntent(new Pair[0]);
            intent.setClass(context, TerminateAppActionHandler.class);
            intent.setAction(context.getPackageName() + ".IN_ACTIVE_ACTIONS_HANDLER");
            // Request code 0 together with the package-scoped action identifies this
            // PendingIntent, so repeated calls match the same pending broadcast.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntentFlags.immutable(0));
            Intrinsics.checkNotNullExpressionValue(broadcast, "getBroadcast(...)");
            return broadcast;
        }
    }

    public static final Companion factory = new Companion();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context ends the method. A null intent is also ignored, so nothing is logged and
        // the app does not exit.
        if (context == null) {
            return;
        }
        if (intent != null) {
            // The object the locator returns for this context must implement InactiveDependencies,
            // otherwise this cast throws ClassCastException.
            InactiveDependencies dependencies = (InactiveDependencies) ComponentLocator.get(context);
            Params paramsInActive = Params.Companion.of("id", "close_app");
            dependencies.getAnalytics().logEvent("bInactive", paramsInActive);

            // The notification is cancelled before navigation, so it does not stay visible after
            // the app exits.
            new NotificationHelper(context).cancel(1234);

            dependencies.getNavigator().navigate(null, Navigator.Destination.Exit.INSTANCE);
        }
    }


    /**
     * Contract the located component must fulfil for this receiver: a navigator for the exit and
     * analytics for logging.
     */
    public interface InactiveDependencies {
        Navigator getNavigator();

        @NotNull
        Analytics getAnalytics();
    }
}
