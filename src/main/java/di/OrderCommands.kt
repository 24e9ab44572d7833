/*
 * Hands the request commands what they use through the RequestCommandDependencies getters. Most
 * getters return one instance shared by all callers of this OrderCommands: the heavier objects are
 * built lazily on the first call, while the session and the event bus are built when OrderCommands
 * is constructed. statusResponseHandler is the exception and gives a new handler on every call.
 */
package di

import android.app.Application
import com.priravik.driver.feature.commandinvoker.OrderActionsInvoker
import com.priravik.network.client.HttpClient
import events.AppEventBus
import forceupdate.ForceUpdateController
import foreground.ForegroundNotificationController
import request.RequestApi
import request.RequestCommandDependencies
import request.StatusResponseHandler
import session.OrderSession
import toast.ToastController

/**
 * What the order's commands and background handlers take from the application's component
 * (AppComponent delegates these interfaces to it): one queue of order commands, one event bus.
 */
class OrderCommands(private val application: Application) : RequestCommandDependencies {

    /**
     * Built on the first requestApi() call, with its own HttpClient. Kotlin's default lazy is
     * synchronized, so threads racing on that first call still share one RequestApi.
     */
    private val theRequestApi by lazy { RequestApi(HttpClient(application)) }
    private val theToastController by lazy { ToastController(application) }
    private val theForceUpdateController by lazy { ForceUpdateController(application) }
    private val theOrderActionsInvoker by lazy { OrderActionsInvoker() }
    private val theForegroundNotificationController by lazy { ForegroundNotificationController(application) }
    /**
     * Eager, unlike the lazy ones above, so the session and the bus exist before any getter runs.
     */
    private val theOrderSession = OrderSession()
    private val theEventBus = AppEventBus()

    override fun requestApi(): RequestApi = theRequestApi
    /**
     * A new handler on every call, so callers never share state through it.
     */
    override fun statusResponseHandler(): StatusResponseHandler = StatusResponseHandler()
    override fun getToastController(): ToastController = theToastController
    override fun getForceUpdateController(): ForceUpdateController = theForceUpdateController
    override fun getOrderActionsInvoker(): OrderActionsInvoker = theOrderActionsInvoker
    override fun getForegroundNotificationController(): ForegroundNotificationController = theForegroundNotificationController
    override fun getOrderSession(): OrderSession = theOrderSession
    override fun getEventBus(): AppEventBus = theEventBus
}
