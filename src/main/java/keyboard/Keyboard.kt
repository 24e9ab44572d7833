package keyboard

import android.widget.TextView

/** Runs action when the keyboard's action key (actionId, e.g. IME_ACTION_SEND) is pressed in this input. */
fun TextView.setOnEditorActions(actionId: Int, action: () -> Unit) {
    setOnEditorActionListener { _, id, _ ->
        if (id == actionId) {
            action()
            true
        } else {
            false
        }
    }
}
