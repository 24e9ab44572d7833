package utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager

/** The app and device a login is made from, sent with it. */
class ClientInfo(val device: String, val appVersion: String)

fun Activity.createClientInfo(): ClientInfo {
    val version = try {
        packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
    return ClientInfo(Build.MANUFACTURER + " " + Build.MODEL, version)
}

/** Hides the soft keyboard shown for this view; clearFocus also takes the focus away from it. */
fun View.hideKeyboard(clearFocus: Boolean) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
    if (clearFocus)
        clearFocus()
}
