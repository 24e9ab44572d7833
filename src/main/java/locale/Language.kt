package locale

import android.text.TextUtils
import android.view.View
import java.util.Locale

/** A language of the app's texts; isRtl for one written right to left. */
class Language private constructor(val code: String, val isRtl: Boolean) {

    companion object {
        @JvmStatic
        fun fromLocale(locale: Locale) =
            Language(locale.language, TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL)
    }
}
