package formatting

import model.FontScale
import kotlin.math.roundToInt

/** A font size as the driver reads it: its factor in percent ("115%"). */
object FontScaleFormatter {

    @JvmStatic
    fun format(fontScale: FontScale): String = (fontScale.scale() * 100).roundToInt().toString() + "%"
}
