package branding

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import com.priravik.driver.R

/** A brand's logo: the app's logo in the brand colour. */
object LogoStyle {

    @JvmStatic
    fun apply(logo: ImageView) {
        ImageViewCompat.setImageTintList(logo, ColorStateList.valueOf(logo.context.getColor(R.color.login_brand)))
    }
}
