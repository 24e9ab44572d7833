package extensions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.priravik.remote.dto.Navigator
import geo.GeoPoint

/**
 * Opens the point in the navigation app: a geo: view intent with the point's position, for the app
 * of the navigator's store page (its "id"), or for any app that shows places when it names none.
 * onOpened once it started, onMissing when no such app is installed.
 */
fun openNavigator(context: Context, navigator: Navigator, location: GeoPoint, onOpened: () -> Unit, onMissing: () -> Unit) {
    val position = "${location.latitude},${location.longitude}"
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$position?q=$position"))
    navigator.marketPage?.let { Uri.parse(it).getQueryParameter("id") }?.let { intent.setPackage(it) }
    if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        onMissing()
        return
    }
    onOpened()
}

/** The same as openNavigator(context, ...). */
@JvmName("openNavigatorFrom")
fun Context.openNavigator(navigator: Navigator, location: GeoPoint, onOpened: () -> Unit, onMissing: () -> Unit) =
    openNavigator(this, navigator, location, onOpened, onMissing)

/** Fits the dialog's window to its content again (after its list changed). */
fun adjustHeight(fragment: DialogFragment) {
    fragment.dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

/** The same as adjustHeight(this). */
fun DialogFragment.updateLayout() = adjustHeight(this)
