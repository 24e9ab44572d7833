package layout

import android.text.TextUtils
import android.view.View
import java.util.Locale

object LayoutHelper {

    /** Lays the view out right-to-left or left-to-right as the app's language writes. */
    @JvmStatic
    fun changeDirection(view: View) {
        view.layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
    }
}
