package base

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import injection.Injector

/** The newer dialogs' base: their fields are set from the application's component when attached. */
abstract class BaseDialogFragment(@LayoutRes contentLayoutId: Int = 0) : DialogFragment(contentLayoutId) {

    override fun onAttach(context: Context) {
        Injector.inject(this)
        super.onAttach(context)
    }
}
