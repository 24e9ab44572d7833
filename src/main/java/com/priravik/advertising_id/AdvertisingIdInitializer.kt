/*
 * At startup, launches a coroutine on the IO dispatcher that asks Google Play services for the
 * advertising ID and saves the result, which may be null, to a store found through the context's
 * component lookup. The fetch yields null when the availability check fails or when the client
 * throws one of the caught exceptions. Any other exception inside the coroutine is routed to a
 * handler that only logs it through Timber.
 */
package com.priravik.advertising_id

import android.content.Context
import di.component
import java.io.IOException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import androidx.startup.Initializer
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import store.AdvertisingIdStore
import timber.log.Timber

/**
 * Fetches the advertising ID at startup and hands it to the app's advertising ID store.
 * */
internal class AdvertisingIdInitializer : Initializer<Unit> {
    /**
     * Registered under the CoroutineExceptionHandler key, so exceptions the launched coroutine
     * does not catch reach this handler.
     */
    private val exceptionHandler = LoggingExceptionHandler(CoroutineExceptionHandler)
    /**
     * The IO dispatcher keeps the blocking advertising ID call off the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO.plus(exceptionHandler))

    interface AdvertisingIdStoreProvider {
        fun getAdvertisingIdStore(): AdvertisingIdStore
    }

    override fun create(context: Context) {
        launchAdvertisingIdFetch(context)
    }

    internal fun launchAdvertisingIdFetch(context: Context) {
        scope.launch {
            val advertisingId = fetchAdvertisingId(context)
            // The store is looked up inside the coroutine, after the fetch has finished.
            val advertisingIdStore = (context.component<AdvertisingIdStoreProvider>()).getAdvertisingIdStore()
            // A null ID is saved as well, so the store also records the case where no ID could be
            // read.
            advertisingIdStore.save(advertisingId)
        }
    }

    private fun fetchAdvertisingId(context: Context): String? {
        // Any non-zero availability result returns null without contacting the advertising ID
        // client.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != 0) return null
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (e: GooglePlayServicesNotAvailableException) {
            null
        } catch (e: GooglePlayServicesRepairableException) {
            null
        } catch (e: IOException) {
            null
        } catch (e: java.lang.NullPointerException) {
            null
        }
    }

    /**
     * With no dependencies, App Startup may run this initializer without waiting for any other.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    /**
     * Only logs. The failed coroutine does not retry, so the store receives nothing from that run.
     */
    internal class LoggingExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Timber.e(exception)
        }
    }
}
