package com.priravik.advertising_id

import android.content.Context
import di.component
import java.io.IOException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import o5.c_2
import o5.d_2
import qj.G_2
import qj.U
import store.AdvertisingIdStore

/**
 * Fetches the advertising ID at startup and hands it to the app's advertising ID store.
 * */
internal class AdvertisingIdInitializer : d1.a_2<Unit> {
    /**
     * Uncaught failures in the fetch coroutine are only logged, never rethrown to the caller.
     */
    private val exceptionHandler = LoggingExceptionHandler(CoroutineExceptionHandler)
    private val scope = G_2.a(U.a().q(exceptionHandler))

    interface AdvertisingIdStoreProvider {
        fun getAdvertisingIdStore(): AdvertisingIdStore
    }

    override fun a(context: Context) {
        launchAdvertisingIdFetch(context)
    }

    internal fun launchAdvertisingIdFetch(context: Context) {
        scope.launch {
            val advertisingId = fetchAdvertisingId(context)
            // The store is resolved only after the fetch finishes, on the same coroutine.
            val advertisingIdStore = (context.component<AdvertisingIdStoreProvider>()).getAdvertisingIdStore()
            advertisingIdStore.save(advertisingId)
        }
    }

    private fun fetchAdvertisingId(context: Context): String? {
        // Any nonzero result from this check skips the lookup, so null is saved as the advertising
        // ID.
        if (com.google.android.gms.common.a_2.n().g(context) != 0) return null
        // Each listed failure also yields null, so the store still receives a value. Any other
        // exception reaches the handler, and nothing is saved.
        return try {
            e5.a_2.a(context).a()
        } catch (e: c_2) {
            null
        } catch (e: d_2) {
            null
        } catch (e: IOException) {
            null
        } catch (e: java.lang.NullPointerException) {
            null
        }
    }

    override fun dependencies(): List<Class<out d1.a_2<*>>> = emptyList()

    internal class LoggingExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            pk.a_2.a.d(exception)
        }
    }
}
