package util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.view.View

object ContextUtils {

    /** Opens the link in the browser (or what takes it); onError gets why it could not. */
    @JvmStatic
    fun openUrl(context: Context, url: String?, onError: (Throwable) -> Unit) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url ?: throw IllegalArgumentException("no link")))
            if (context !is Activity)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            onError(e)
        }
    }

    /** The activity the view is shown in, or null. */
    @JvmStatic
    fun getActivity(view: View): Activity? {
        var context: Context? = view.context
        while (context is ContextWrapper) {
            if (context is Activity)
                return context
            context = context.baseContext
        }
        return null
    }
}
