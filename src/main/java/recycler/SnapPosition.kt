package recycler

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** The position of the item the list's snap helper snaps to; NO_POSITION when none. */
fun RecyclerView.snapPosition(): Int {
    val layoutManager = layoutManager ?: return RecyclerView.NO_POSITION
    val view = onFlingListener.let { it as? androidx.recyclerview.widget.SnapHelper }?.findSnapView(layoutManager)
        ?: return RecyclerView.NO_POSITION
    return layoutManager.getPosition(view)
}

/**
 * The snapped position each time it changes: when the list is first laid out with items, then each
 * time it comes to rest on another item.
 */
fun RecyclerView.snapPositionChanges(): Flow<Int> = callbackFlow {
    fun send() {
        val position = snapPosition()
        if (position != RecyclerView.NO_POSITION) trySend(position)
    }
    val listener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) send()
        }
    }
    val layoutListener = android.view.View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) send()
    }
    addOnScrollListener(listener)
    addOnLayoutChangeListener(layoutListener)
    awaitClose {
        removeOnScrollListener(listener)
        removeOnLayoutChangeListener(layoutListener)
    }
}.distinctUntilChanged()
