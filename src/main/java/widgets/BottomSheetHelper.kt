/*
 * Finds each view under the activity's content view whose CoordinatorLayout params carry a
 * BottomSheetBehavior, registers one shared callback on each, and passes only the expanded and
 * collapsed states on to the listeners as a boolean. start walks the view tree as it is at that
 * moment, so it must run once the layout is set. It calls stop first, so a repeated start neither
 * adds the callback twice nor keeps the behaviors of a replaced layout.
 */
package widgets

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Told when a bottom sheet of the screen opens or closes. */
interface BottomSheetListener {
    fun onStateChanged(expanded: Boolean)
}

/**
 * Watches the bottom sheets of the activity's layout (views with a BottomSheetBehavior) between
 * start and stop, and tells its listeners when one is expanded or collapsed.
 */
class BottomSheetHelper(private val activity: Activity) {

    private val listeners = ArrayList<BottomSheetListener>()
    private val watched = ArrayList<BottomSheetBehavior<View>>()

    private val callback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Dragging, settling and hidden states reach no listener; only the two resting states
            // above do.
            if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED)
                // The loop runs over a copy, so a listener that adds another listener during the
                // call does not break the iteration.
                for (listener in listeners.toList())
                    listener.onStateChanged(newState == BottomSheetBehavior.STATE_EXPANDED)
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    fun addListener(listener: BottomSheetListener) {
        listeners.add(listener)
    }

    fun start() {
        stop()
        collect(activity.findViewById(android.R.id.content))
        for (behavior in watched)
            behavior.addBottomSheetCallback(callback)
    }

    fun stop() {
        for (behavior in watched)
            behavior.removeBottomSheetCallback(callback)
        watched.clear()
    }

    @Suppress("UNCHECKED_CAST")
    private fun collect(view: View?) {
        val behavior = (view?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior
        if (behavior is BottomSheetBehavior<*>)
            watched.add(behavior as BottomSheetBehavior<View>)
        if (view is ViewGroup)
            for (i in 0 until view.childCount)
                collect(view.getChildAt(i))
    }
}
