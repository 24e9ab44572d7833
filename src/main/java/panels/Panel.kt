package panels

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import com.priravik.driver.R

/**
 * A panel of the current order's state in its container (ControlGroup): what the state asks of the
 * driver. Shown, it is in the container until destroyed.
 */
abstract class Panel(protected val container: ViewGroup, @StringRes private val text: Int) {

    private var view: View? = null

    fun show() {
        val panel = LayoutInflater.from(container.context).inflate(R.layout.panel_order_state, container, false)
        panel.findViewById<TextView>(R.id.panelText).setText(text)
        bind(panel)
        container.addView(panel)
        view = panel
    }

    /** the panel's own buttons */
    protected open fun bind(panel: View) {}

    fun destroy() {
        view?.let(container::removeView)
        view = null
    }

    fun isActive(): Boolean = view != null
}

/** With the client on the way (MISSION_DO, MIS_DO_WAITING). */
class OrderPanel(container: ViewGroup) : Panel(container, R.string.panel_order)

/** Waiting for the client (MISSION_PAUSE, COURIER_ORIGIN, COURIER_DEST). */
class PausePanel(container: ViewGroup) : Panel(container, R.string.panel_pause)

/** At the start point, or a parcel to pick up or hand over (MISSION_PAUSE_1, PICKUP_PACKAGE, DELIVERY_ATTEMP). */
class StartPanel(container: ViewGroup) : Panel(container, R.string.panel_start)

/** Waiting for the client's answer (DRIVER_WAIT_ARE). */
class WaitingPanel(container: ViewGroup) : Panel(container, R.string.panel_waiting)
