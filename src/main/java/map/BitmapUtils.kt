package map

import android.content.Context
import androidx.core.content.ContextCompat
import com.carto.styles.BillboardOrientation
import com.carto.styles.BillboardScaling
import com.carto.styles.MarkerStyle
import com.carto.styles.MarkerStyleBuilder

object BitmapUtils {

    /** The drawable as the map's bitmap; null when it can't be drawn. */
    @JvmStatic
    fun bitmapFromResource(context: Context, res: Int): com.carto.graphics.Bitmap? {
        val drawable = ContextCompat.getDrawable(context, res) ?: return null
        return com.carto.utils.BitmapUtils.createBitmapFromAndroidBitmap(mapcore.MapImages.drawableBitmap(drawable))
    }

    /** A marker of the drawable, upright and of one size on the screen. */
    @JvmStatic
    fun markerStyle(context: Context, res: Int): MarkerStyle = MarkerStyleBuilder().apply {
        setScalingMode(BillboardScaling.BILLBOARD_SCALING_CONST_SCREEN_SIZE)
        setOrientationMode(BillboardOrientation.BILLBOARD_ORIENTATION_FACE_CAMERA)
        setSize(30f)
        setBitmap(bitmapFromResource(context, res))
    }.buildStyle()
}
