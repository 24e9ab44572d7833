package com.priravik.advertising_id;

import static org.junit.Assert.assertNull;

import com.priravik.driver.Startup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import di.AppComponent;
import locator.ComponentLocator;
import store.AdvertisingIdStore;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdInitializerTest {

	/** No Google Play services here: the availability check fails, and null is saved as the id. */
	@Test
	public void theAdvertisingIdIsRecordedAtStart() throws Exception {
		final AdvertisingIdStore store = ((AppComponent) ComponentLocator.get(Startup.run())).getAdvertisingIdStore();
		Startup.await(() -> store.savedAt() > 0);
		assertNull(store.get());
	}
}
