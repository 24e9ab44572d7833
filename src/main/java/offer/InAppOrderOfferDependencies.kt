package offer

import android.app.Application

/**
 * What InAppOrderOfferInitializer takes from the application's component (locator.ComponentLocator).
 * screen.KeepScreenOnDependencies declares the same method: the component (di.AppComponent)
 * returns one callbacks object for both, which does both jobs.
 */
interface InAppOrderOfferDependencies {
    fun getLifecycleCallbacks(): Application.ActivityLifecycleCallbacks
}
