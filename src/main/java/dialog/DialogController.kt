package dialog

import android.app.Dialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.activity.ComponentActivity

/** Keeps the dialogs a screen shows, so they are dismissed with the screen (no leaked window). */
class DialogController(activity: ComponentActivity) {

    private val dialogs = ArrayList<Dialog>()

    init {
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                dialogs.forEach { it.dismiss() }
                dialogs.clear()
            }
        })
    }

    fun show(dialog: Dialog) {
        dialogs.add(dialog)
        dialog.setOnDismissListener { dialogs.remove(dialog) }
        dialog.show()
    }
}
