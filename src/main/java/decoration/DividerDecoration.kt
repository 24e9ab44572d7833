package decoration

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * Dividers (the theme's listDivider) above the rows the predicate accepts (DividerItemDecorations);
 * the predicate may take the list's own item class (a row of another class is not asked).
 */
@Suppress("UNCHECKED_CAST")
fun dividerDecoration(context: Context, predicate: (Nothing, Int) -> Boolean): RecyclerView.ItemDecoration {
    val filter = predicate as (Any, Int) -> Boolean
    return DividerItemDecorations.create(context, 0, 0) { item, position ->
        try {
            filter(item, position)
        } catch (e: ClassCastException) {
            false
        }
    }
}
