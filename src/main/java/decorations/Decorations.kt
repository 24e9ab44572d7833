/*
 * Kotlin entry points to DividerItemDecorations.create: a Context extension taking an untyped
 * filter, and a static helper that casts each item to the filter's own type.
 */
package decorations

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import decoration.DividerItemDecorations

/** Dividers inset by insetStart and insetEnd (px) above the rows the filter accepts (decoration.DividerItemDecorations). */
fun Context.createDividerDecoration(insetStart: Int, insetEnd: Int, filter: (Any, Int) -> Boolean): RecyclerView.ItemDecoration =
    DividerItemDecorations.create(this, insetStart, insetEnd, filter)

object DividerDecorations {
    // With T erased, item as T performs no check at this point.
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> create(context: Context, insetStart: Int, insetEnd: Int, filter: (T, Int) -> Boolean): RecyclerView.ItemDecoration =
        context.createDividerDecoration(insetStart, insetEnd) { item, index -> filter(item as T, index) }
}
