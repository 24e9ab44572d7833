package barcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

/** The code as a barcode image (Code 128) of the width and height, black on white; null for no code. */
fun createCodeBitmap(code: String?, width: Int, height: Int): Bitmap? {
    if (code.isNullOrEmpty())
        return null
    val matrix = MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, width, height)
    val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    for (x in 0 until matrix.width)
        for (y in 0 until matrix.height)
            bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
    return bitmap
}
