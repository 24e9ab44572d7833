package textinput

import android.animation.ObjectAnimator
import android.view.View

object TextInputHelper {

    /** Shakes the input sideways: its value was refused. */
    @JvmStatic
    fun shake(view: View) {
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, 20f, -20f, 15f, -15f, 8f, -8f, 0f).setDuration(400).start()
    }
}
