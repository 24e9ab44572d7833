/*
 * Drives both scale axes of one view with a single ObjectAnimator that runs forward, then back,
 * without end.
 */
package searchmap

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View

/** The view grows and shrinks between the two scales, over and over, while started. */
class PulseAnimation(private val view: View, from: Float, to: Float, durationMs: Int) {

    private val animator = ObjectAnimator.ofPropertyValuesHolder(
        view,
        PropertyValuesHolder.ofFloat(View.SCALE_X, from, to),
        PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to),
    ).apply {
        duration = durationMs.toLong()
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.REVERSE
    }

    fun start() {
        // A second call to start while the animator is running does not restart the cycle
        // mid-pulse.
        if (!animator.isStarted) animator.start()
    }

    fun stop() {
        animator.cancel()
        // cancel leaves the view at whatever scale it had reached, so the view is reset to its
        // normal size here.
        view.scaleX = 1f
        view.scaleY = 1f
    }
}
