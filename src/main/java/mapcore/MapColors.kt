package mapcore

import com.carto.graphics.Color

object MapColors {

    /** An Android colour (ARGB int) as the map SDK's colour. */
    @JvmStatic
    fun toCartoColor(color: Int): Color = Color(color)
}
