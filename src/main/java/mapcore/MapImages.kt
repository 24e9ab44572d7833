package mapcore

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.priravik.driver.R
import geo.GeoPoint
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.Style

/** The images every map screen's style has: the driver's position. */
class MapImages(context: Context) {
    val images: Map<String, Bitmap> = mapOf(USER_LOCATION to drawableBitmap(context, R.drawable.ic_location))

    companion object {
        const val USER_LOCATION = "user_location"

        /** The drawable as a bitmap of its own size (48 px where it has none). */
        fun drawableBitmap(context: Context, res: Int): Bitmap = drawableBitmap(ContextCompat.getDrawable(context, res)!!)

        /** The drawable as a bitmap of its own size (48 px where it has none). */
        fun drawableBitmap(drawable: Drawable): Bitmap {
            val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: 48
            val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: 48
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                drawable.setBounds(0, 0, width, height)
                drawable.draw(Canvas(it))
            }
        }
    }
}

/** Adds the images to the style, by their names. */
fun Style.addMapImages(images: Map<String, Bitmap>) {
    images.forEach { (name, image) -> addImage(name, image) }
}

/** The position, or null where it is not a real one. */
fun LatLng.toGeoPoint(): GeoPoint? =
    if (latitude.isNaN() || longitude.isNaN()) null else GeoPoint(latitude, longitude)
