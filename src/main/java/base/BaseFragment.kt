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
}
