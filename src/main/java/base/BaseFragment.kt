package base

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import injection.Injector

/** The newer fragments' base: their @Inject fields are set from the application's component when attached. */
abstract class BaseFragment : Fragment {

    constructor() : super()

    constructor(@LayoutRes layout: Int) : super(layout)

    override fun onAttach(context: Context) {
        Injector.inject(this)
        super.onAttach(context)
    }

    /** the same, under the name the gas stations' screens use */
    open fun getSnackbarAnchorView(): android.view.View? = null

    /** the line under the screen's toolbar; null: none */
    open fun getToolbarDivider(): android.view.View? = null

    /** the screen's button row (OrderDetailFragment); null: none */
    open fun buttonsContainer(): android.widget.LinearLayout? = null

    /** the screen's status line (CurrentOrderOldFragment); null: none */
    open val statusPanel: androidx.appcompat.widget.LinearLayoutCompat?
        get() = null
}
