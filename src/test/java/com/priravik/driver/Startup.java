package com.priravik.driver;

import android.app.Application;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import di.AppComponent;
import locator.ComponentLocator;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs androidx.startup as a new process does: the manifest's InitializationProvider is created and
 * initializes the initializers of its meta-data (Robolectric creates no manifest providers by itself);
 * returns once their background work is done.
 */
public final class Startup {
	private Startup() {
	}

	public static Application run() throws Exception {
		// AppInitializer is one per process: a new process starts without the one of an earlier test
		final Field instance = AppInitializer.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Robolectric.setupContentProvider(InitializationProvider.class, "com.priravik.driver.androidx-startup");
		final Application app = RuntimeEnvironment.getApplication();
		// the initializers' background work ends before the test does: none of it may still run
		// against the torn-down application (Play services' version check caches what it reads)
		final AppComponent component = (AppComponent) ComponentLocator.get(app);
		await(() -> component.getInstallSourceStore().recordedInstaller() != null
				&& component.getAdvertisingIdStore().savedAt() > 0);
		return app;
	}

	/** Waits (10 s at most) for what startup's background work does. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}
}
