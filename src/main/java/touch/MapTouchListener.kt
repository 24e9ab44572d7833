package touch

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Tells when a touch on the map starts (onDown) and ends (onUp); the map still gets the touch. */
class MapTouchListener(private val onDown: () -> Unit, private val onUp: () -> Unit) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onDown()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onUp()
        }
        return false
    }
}
