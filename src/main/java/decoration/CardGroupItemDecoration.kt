package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * The spacing around the cards of a list: each rule adds its pixels above (top) or below (bottom)
 * a row whose item and position its predicate accepts; rules add up.
 */
class CardGroupDecoration<T> {

    private class Rule<T>(val top: Int, val bottom: Int, val predicate: (T, Int) -> Boolean)

    private val rules = ArrayList<Rule<T>>()

    fun marginTop(px: Int, predicate: (T, Int) -> Boolean) {
        rules.add(Rule(px, 0, predicate))
    }

    fun marginBottom(px: Int, predicate: (T, Int) -> Boolean) {
        rules.add(Rule(0, px, predicate))
    }

    fun margins(top: Int, bottom: Int, predicate: (T, Int) -> Boolean) {
        rules.add(Rule(top, bottom, predicate))
    }

    /** A line height pixels high above the row, from inset pixels after the list's start (its space above the row). */
    fun divider(height: Int, inset: Int, predicate: (T, Int) -> Boolean) {
        dividers.add(Rule(height, inset, predicate))
        marginTop(height, predicate)
    }

    /** A hairline (1 px) above the row, across its width. */
    fun divider(predicate: (T, Int) -> Boolean) = divider(1, 0, predicate)

    private val dividers = ArrayList<Rule<T>>()

    @Suppress("UNCHECKED_CAST")
    internal fun drawDividers(canvas: android.graphics.Canvas, paint: android.graphics.Paint, child: View, item: Any, position: Int) {
        for (rule in dividers)
            if (rule.predicate(item as T, position))
                canvas.drawRect((child.left + rule.bottom).toFloat(), (child.top - rule.top).toFloat(), child.right.toFloat(), child.top.toFloat(), paint)
    }

    /** Space above the row. */
    fun space(px: Int, predicate: (T, Int) -> Boolean) = marginTop(px, predicate)

    /** Moves the row by px (negative: up), pulling the rows after it along. */
    fun offset(px: Int, predicate: (T, Int) -> Boolean) = marginTop(px, predicate)

    /** A group's margins: marginTop above the row, marginBottom below it. */
    fun group(marginTop: Int, marginBottom: Int, predicate: (T, Int) -> Boolean) = margins(marginTop, marginBottom, predicate)

    @Suppress("UNCHECKED_CAST")
    internal fun offsets(outRect: Rect, item: Any, position: Int) {
        for (rule in rules)
            if (rule.predicate(item as T, position)) {
                outRect.top += rule.top
                outRect.bottom += rule.bottom
            }
    }
}

/** A list adapter that is no ListAdapter gives the decoration its items (null: a row of no item, left alone). */
interface DecoratedItems {
    fun getItem(position: Int): Any?
}

private fun itemAt(parent: RecyclerView, position: Int): Any? = when (val adapter = parent.adapter) {
    is ListAdapter<*, *> -> adapter.currentList.getOrNull(position)
    is DecoratedItems -> adapter.getItem(position)
    else -> null
}

/** The same, over items of any class. */
@JvmName("cardGroupItemDecorationOfAny")
fun cardGroupItemDecoration(context: Context, rules: CardGroupDecoration<Any>.() -> Unit): RecyclerView.ItemDecoration =
    cardGroupItemDecoration<Any>(context, rules)

fun <T> cardGroupItemDecoration(context: Context, rules: CardGroupDecoration<T>.() -> Unit): RecyclerView.ItemDecoration {
    val decoration = CardGroupDecoration<T>().apply(rules)
    return object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(0, 0, 0, 0)
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION)
                return
            decoration.offsets(outRect, itemAt(parent, position) ?: return, position)
        }

        private val paint = android.graphics.Paint().apply { color = 0x1F000000 }

        override fun onDraw(canvas: android.graphics.Canvas, parent: RecyclerView, state: RecyclerView.State) {
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                if (position != RecyclerView.NO_POSITION)
                    decoration.drawDividers(canvas, paint, child, itemAt(parent, position) ?: continue, position)
            }
        }
    }
}
