package tabs

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Runs block each time the tab's fragment is shown (resumed: its tab selected). */
fun doOnTabSelected(fragment: Fragment, block: () -> Unit) {
    fragment.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) = block()
    })
}
