package basic

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.ScreenHost
import appstate.AppState
import com.priravik.driver.R
import com.priravik.driver.ui.listener.AcceptOrder
import panels.Panel
import time.Clock

/**
 * On the way to the client (MISSION_START): while the order is not accepted yet, its accept button
 * (ui.listener.AcceptOrder, on the screen's host), as the old main screen's mission-start panel.
 */
class DefaultPanel(container: ViewGroup) : Panel(container, R.string.panel_default) {

    override fun bind(panel: View) {
        val order = AppState.orderInfo
        val activity = ui.ViewUtils.findActivity(container)
        if (order == null || order.isAccepted || activity == null)
            return
        panel.findViewById<Button>(R.id.panelAccept).apply {
            visibility = View.VISIBLE
            setOnClickListener(AcceptOrder(ScreenHost(activity), Clock.SYSTEM))
        }
    }
}
