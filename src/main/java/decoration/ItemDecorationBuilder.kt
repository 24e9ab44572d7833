package decoration

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/** The spacing of a list's rows (cardGroupItemDecoration), rule by rule: each applies to the rows whose item and position its predicate accepts. */
class ItemDecorationBuilder(private val context: Context) {

    private val rules = ArrayList<CardGroupDecoration<Any?>.() -> Unit>()

    /** space above the row */
    @Suppress("UNCHECKED_CAST")
    fun <T> spacing(px: Int, predicate: (T, Int) -> Boolean) = apply {
        rules.add { space(px, predicate as (Any?, Int) -> Boolean) }
    }

    /** margins above and below the row */
    @Suppress("UNCHECKED_CAST")
    fun <T> margins(top: Int, bottom: Int, predicate: (T, Int) -> Boolean) = apply {
        rules.add { margins(top, bottom, predicate as (Any?, Int) -> Boolean) }
    }

    fun build(): RecyclerView.ItemDecoration = cardGroupItemDecoration<Any?>(context) { rules.forEach { it() } }
}
