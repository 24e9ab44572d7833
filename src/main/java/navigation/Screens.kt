package navigation

import android.app.Activity

/** The screen is done: the one that opened it goes on (RESULT_OK). */
fun Activity.openNextScreen() {
    setResult(Activity.RESULT_OK)
    finish()
}

/** The screen is left without its result (RESULT_CANCELED), back to the one it was opened from. */
fun Activity.closeScreen() {
    setResult(Activity.RESULT_CANCELED)
    finish()
}
