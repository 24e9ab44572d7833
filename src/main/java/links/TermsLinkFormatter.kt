package links

import android.content.Context
import android.text.TextUtils
import model.TermsLinks

/** The link of the terms of use as HTML (an <a> with the label of the string resource), for a text that is built from HTML. */
class TermsLinkFormatter {

    fun format(context: Context, label: Int, links: TermsLinks): String =
        "<a href=\"" + TextUtils.htmlEncode(links.termsUrl) + "\">" + TextUtils.htmlEncode(context.getString(label)) + "</a>"
}
