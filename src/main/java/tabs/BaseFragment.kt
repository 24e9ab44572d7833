package tabs

import android.view.View
import androidx.annotation.LayoutRes

/** The base of the main screen's tab fragments (OrderGroupsFragment): a newer fragment whose messages are shown above its anchor view. */
abstract class BaseFragment(@LayoutRes layout: Int) : base.BaseFragment(layout) {

    /** the view the tab's messages (snackbars) are shown above; null: the screen's bottom */
    open fun getAnchorView(): View? = null
}
