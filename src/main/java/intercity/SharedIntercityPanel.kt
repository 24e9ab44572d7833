package intercity

import android.view.ViewGroup
import com.priravik.driver.R
import panels.Panel

/** A shared intercity order, whatever its state. */
class SharedIntercityPanel(container: ViewGroup) : Panel(container, R.string.panel_shared_intercity)
