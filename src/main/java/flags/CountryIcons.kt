/*
 * Turns a country into a drawable that paints its flag text centred, sized 24 dp in pixels for the
 * screen's density.
 */
package flags

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import model.Country

/** The country's flag (its regional-indicator emoji) as a drawable; null for no country. */
fun getCountryIcon(context: Context, country: Country?): Drawable? {
    country ?: return null
    val flag = country.flag
    // At density 2.0, 24 dp is 48 px: this is the intrinsic width and height, and the text is
    // drawn at 80% of it, 38.4 px.
    val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.resources.displayMetrics)
    return TextDrawable(flag, size)
}

private class TextDrawable(private val text: String, private val size: Float) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = size * 0.8f; textAlign = Paint.Align.CENTER }

    override fun draw(canvas: Canvas) {
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyphs are vertically centred in the bounds.
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint)
    }

    override fun getIntrinsicWidth() = size.toInt()
    override fun getIntrinsicHeight() = size.toInt()
    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
