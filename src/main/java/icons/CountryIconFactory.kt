/*
 * Builds a 24 dp drawable that paints a country's flag text centred in whatever bounds it is
 * given; a country is required here.
 */
package icons

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import model.Country

/** The icon of a country for a field's start: its flag, drawn as text. */
object CountryIconFactory {

    @JvmStatic
    fun create(context: Context, country: Country): Drawable {
        // applyDimension turns 24 dp into pixels for the display density: at density 3.0 this is
        // 72 px, which is used as the intrinsic size, with the text at 80% of it, 57.6 px.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.resources.displayMetrics)
        return FlagDrawable(country.flag, size)
    }

    private class FlagDrawable(private val text: String, private val size: Float) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size * 0.8f
            textAlign = Paint.Align.CENTER
        }

        override fun draw(canvas: Canvas) {
            val b = bounds
            // ascent is negative, so subtracting half of descent plus ascent lowers the baseline
            // until the middle of the glyphs sits on the centre of the bounds.
            val y = b.exactCenterY() - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(text, b.exactCenterX(), y, paint)
        }

        override fun getIntrinsicWidth() = size.toInt()

        override fun getIntrinsicHeight() = size.toInt()

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
