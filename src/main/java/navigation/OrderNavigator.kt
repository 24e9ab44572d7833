package navigation

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.priravik.driver.feature.order.detail.OrderDetailActivity
import com.quararo.navigator.PickAddressFragment

/** Where an accepted order goes on from the screen of its accept button: the order's screen, or the navigation app for its address. */
class OrderNavigator(private val activity: FragmentActivity, private val orderId: String) {

    /** the order's point and then the navigation app to drive there (the order address and navigator pickers) */
    fun showMapSelection() {
        PickAddressFragment().apply { arguments = bundleOf("orderId" to orderId) }.show(activity.supportFragmentManager, "pick_address")
    }

    /** the order's screen */
    fun showOrder() {
        activity.startActivity(OrderDetailActivity.createIntent(activity, "current_order", orderId.toLong(), "", false))
    }
}
