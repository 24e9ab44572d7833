package extensions

import android.content.Context

object ErrorExtensions {
    /** What to tell the driver about the failure (Context.errorMessage). */
    @JvmStatic
    fun getMessage(context: Context, error: Throwable): String? = context.errorMessage(error)
}
