package delivery

import android.view.ViewGroup
import com.priravik.driver.R
import panels.Panel

/** A delivery or courier order under way (DELIVERY; MISSION_START and COURIER_SET of a courier). */
class DeliveryPanel(container: ViewGroup) : Panel(container, R.string.panel_delivery)
