/*
 * Gives the request commands the services they pull from the application's component: the server
 * client, the handler of status replies, the toast, force-update and foreground-notification
 * controllers, the order actions queue, the order session and the event bus.
 */
package request

import com.priravik.driver.feature.commandinvoker.OrderActionsInvoker
import events.AppEventBus
import forceupdate.ForceUpdateController
import foreground.ForegroundNotificationController
import session.OrderSession
import toast.ToastController

/** What the request commands (RequestCommand and its subclasses) take from the application's component. */
interface RequestCommandDependencies {
    /**
     * The client that sends each command; its post sends the body's text as a "body" argument of a
     * GET.
     */
    fun requestApi(): RequestApi
    fun statusResponseHandler(): StatusResponseHandler
    fun getToastController(): ToastController
    fun getForceUpdateController(): ForceUpdateController
    fun getOrderActionsInvoker(): OrderActionsInvoker
    fun getForegroundNotificationController(): ForegroundNotificationController
    fun getOrderSession(): OrderSession
    fun getEventBus(): AppEventBus
}
