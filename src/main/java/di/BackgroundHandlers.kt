package di

import analytics.Analytics
import android.app.Application
import com.priravik.driver.feature.inactive.TerminateAppActionHandler
import com.priravik.driver.feature.nextaddress.AddressStatesBroadcast
import com.priravik.driver.feature.nextaddress.AddressStatesService
import com.priravik.network.client.HttpClient
import navigation.Navigator
import states.StatesProcessor

/**
 * What the background handlers take from the application's component (AppComponent delegates
 * these interfaces to it): closing the app from a notification, the route points' states.
 */
class BackgroundHandlers(private val application: Application) : TerminateAppActionHandler.InactiveDependencies,
    AddressStatesService.AddressStatesDependencies {

    private val theNavigator by lazy { Navigator() }
    private val theAnalytics by lazy { Analytics(tracking.Analytics()) }
    private val theStatesProcessor by lazy {
        StatesProcessor(application, HttpClient(application)) {
            AddressStatesBroadcast.PendingIntentFactory(application).createPendingIntent()
        }
    }

    override fun getNavigator(): Navigator = theNavigator
    override fun getAnalytics(): Analytics = theAnalytics
    override fun getStatesProcessor(): StatesProcessor = theStatesProcessor
}
