package app

import androidx.fragment.app.FragmentActivity
import com.priravik.driver.feature.commandinvoker.OrderActionsInvoker
import common.AppSettings
import currentorder.CurrentOrderRepository
import di.AppComponent
import locator.ComponentLocator
import navigation.OrderNavigator
import request.RequestCommandDependencies
import tracking.Analytics

/**
 * The host of an order's button on a screen of the app (the current order's accept button): the
 * app's analytics, the component's command queue; an accept taken asks the current order again and
 * goes on from the screen.
 */
class ScreenHost(private val activity: FragmentActivity) : Host {

    private val analytics = Analytics()
    private val component = ComponentLocator.get(activity)

    override fun getEventTracker(): Analytics = analytics

    override fun getAnalytics(): Analytics = analytics

    override fun getOrderAcceptListener() = Host.OrderAcceptListener {
        ((component as AppComponent).get(CurrentOrderRepository::class.java) as CurrentOrderRepository).reload()
    }

    override fun getOrderNavigator(): OrderNavigator = OrderNavigator(activity, AppSettings.currentOrderId)

    override fun getCommandInvoker(): OrderActionsInvoker = (component as RequestCommandDependencies).getOrderActionsInvoker()
}
