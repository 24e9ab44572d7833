package screen

import android.app.Application

/**
 * What KeepScreenOnInitializer takes from the application's component (locator.ComponentLocator).
 * offer.InAppOrderOfferDependencies declares the same method: the component (di.AppComponent)
 * returns one callbacks object for both, which does both jobs.
 */
interface KeepScreenOnDependencies {
    fun getLifecycleCallbacks(): Application.ActivityLifecycleCallbacks
}
