/*
 * App-startup initializer that registers the activity lifecycle callbacks from
 * KeepScreenOnDependencies on the Application and returns Unit as its result.
 */
package com.priravik.driver.feature.keepscreenon;

import androidx.annotation.NonNull;

import kotlin.collections.CollectionsKt;

import screen.KeepScreenOnDependencies;

import android.app.Application;
import android.content.Context;

import androidx.startup.Initializer;

import kotlin.jvm.internal.Intrinsics;

import locator.ComponentLocator;

import java.util.List;

import kotlin.Unit;

public final class KeepScreenOnInitializer implements Initializer {
    @NonNull
    @Override
    public Object create(@NonNull Context context) {
        registerLifecycleCallbacks(context);
        return Unit.INSTANCE;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // An empty list means no other initializer has to run before this one.
        return CollectionsKt.emptyList();
    }

    public void registerLifecycleCallbacks(@NonNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Dependencies are looked up with the incoming context before it is swapped for the
        // application context.
        KeepScreenOnDependencies deps = (KeepScreenOnDependencies) ComponentLocator.get(context);
        context = context.getApplicationContext();
        Application app = null;
        // If the application context is not an Application instance, no callbacks are registered
        // and no error is raised.
        if(context instanceof Application) {
            app = (Application) context;
        }

        if(app != null) {
            app.registerActivityLifecycleCallbacks(deps.getLifecycleCallbacks());
        }
    }
}
