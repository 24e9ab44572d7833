package dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.priravik.driver.R

/** A dialog that fills its container: a picture, a header, a text and two buttons (show it with ViewGroup.show). */
class QFullScreenDialog(
    val image: Image,
    val header: CharSequence,
    val text: CharSequence,
    val positiveButton: Button,
    val negativeButton: Button
) {
    /** the picture: a drawable resource */
    class Image(val drawable: Int)

    class Button(val text: CharSequence, val onClick: () -> Unit)
}

/** Shows the dialog in this container, in place of what it showed. */
fun ViewGroup.show(dialog: QFullScreenDialog) {
    removeAllViews()
    val view = LayoutInflater.from(context).inflate(R.layout.q_full_screen_dialog, this, true)
    view.findViewById<ImageView>(R.id.q_dialog_image).setImageResource(dialog.image.drawable)
    view.findViewById<TextView>(R.id.q_dialog_header).text = dialog.header
    view.findViewById<TextView>(R.id.q_dialog_text).text = dialog.text
    for ((id, button) in listOf(R.id.q_dialog_positive to dialog.positiveButton, R.id.q_dialog_negative to dialog.negativeButton))
        view.findViewById<Button>(id).apply {
            text = button.text
            setOnClickListener { button.onClick() }
        }
}
