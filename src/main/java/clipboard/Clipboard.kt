package clipboard

import android.content.Context

/** Puts the text on the clipboard under the label and shows the toast (ClipboardHelper.copy). */
fun Context.copyToClipboard(label: String, text: String, toast: String) = ClipboardHelper.copy(this, label, text, toast)
