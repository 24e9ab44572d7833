/*
 * Broadcast receiver that passes each non-null intent it receives to AddressStatesService as
 * JobIntentService work with job id 1. PendingIntentFactory builds the immutable broadcast
 * PendingIntent that targets this receiver through an explicit class and a package-scoped action.
 */
package com.priravik.driver.feature.nextaddress;

import intents.PendingIntentFlags;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import kotlin.jvm.internal.Intrinsics;

public final class AddressStatesBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        // JobIntentService needs the same job id for all work sent to one service class, so this
        // id must match any other enqueue for AddressStatesService.
        JobIntentService.enqueueWork(context, AddressStatesService.class, 1, intent);
    }

    public static final class PendingIntentFactory {
        @NonNull private final Context context;

        public PendingIntentFactory(@NonNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            this.context = context;
        }

        public final PendingIntent createPendingIntent() {
            Intent intent = new Intent(this.context, AddressStatesBroadcast.class);
            intent.setAction(this.context.getPackageName() + ".AddressStatesBroadcast");
            // Request code 1 and the action identify this PendingIntent, so repeated calls match
            // the same pending broadcast.
            return PendingIntent.getBroadcast(this.context, 1, intent, PendingIntentFlags.immutable(0));
        }
    }


}
