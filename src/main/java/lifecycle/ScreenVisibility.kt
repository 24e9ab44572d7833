package lifecycle

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Runs a block each time a tab's fragment is shown (resumed: its tab selected), for the newer Java tabs. */
object ScreenVisibility {

    @JvmStatic
    fun doOnShown(fragment: Fragment, block: () -> Unit) {
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) = block()
        })
    }
}
