package widgets

import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.TextView

/** The web addresses, e-mails and phone numbers in the text are links that open on a tap. */
fun TextView.makeLinksClickable() {
    Linkify.addLinks(this, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
    movementMethod = LinkMovementMethod.getInstance()
}
