package decoration

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

object ItemDecorations {

    /** A hairline above each row that isLastItemVisible accepts (its item and position). */
    fun divider(context: Context, isLastItemVisible: (Any?, Int) -> Boolean): RecyclerView.ItemDecoration =
        cardGroupItemDecoration<Any?>(context) { divider(isLastItemVisible) }
}
