package screens

import android.app.Activity

/** Closes the screen, back to the one it was opened from. */
fun Activity.closeScreen() {
    finish()
}
