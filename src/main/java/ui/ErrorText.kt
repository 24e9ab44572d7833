package ui

import android.content.Context

/** What to tell the driver about a failed request (errors.getErrorMessage). */
fun Context.getErrorText(error: Throwable): String? = errors.getErrorMessage(this, error)
