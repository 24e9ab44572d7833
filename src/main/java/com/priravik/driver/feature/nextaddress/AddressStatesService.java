/*
 * Runs queued address-state work on the JobIntentService worker thread, passing each intent to the
 * StatesProcessor taken from ComponentLocator.
 */
package com.priravik.driver.feature.nextaddress;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import kotlin.jvm.internal.Intrinsics;

import locator.ComponentLocator;

import org.jetbrains.annotations.NotNull;

import states.StatesProcessor;

public final class AddressStatesService extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        ((AddressStatesDependencies) ComponentLocator.get(this)).getStatesProcessor().process(intent);
    }

    /**
     * The located component must implement this interface, or the cast in onHandleWork fails.
     */
    public interface AddressStatesDependencies {
        @NotNull
        StatesProcessor getStatesProcessor();
    }
}
