package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space around a list's rows: horizontal on both sides, vertical between rows, bottom under the last one (pixels). */
class SpaceItemDecoration(private val horizontal: Int, private val vertical: Int, private val bottom: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = position != RecyclerView.NO_POSITION && position == state.itemCount - 1
        outRect.set(horizontal, if (position > 0) vertical else 0, horizontal, if (last) bottom else 0)
    }
}
