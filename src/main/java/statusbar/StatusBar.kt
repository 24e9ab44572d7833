package statusbar

import android.app.Activity
import androidx.core.view.WindowCompat

/** Dark status bar icons over a light screen (light = true), light icons over a dark one. */
fun Activity.setLightMode(light: Boolean) {
    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = light
}
