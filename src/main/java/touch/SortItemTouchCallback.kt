package touch

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Dragging a list's rows to sort them: the rows move in every direction; none is swiped away. */
class SortItemTouchCallback(private val list: Sortable) : ItemTouchHelper.Callback() {

    /** A list whose rows can be moved. */
    interface Sortable {
        fun moveItem(from: Int, to: Int)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        list.moveItem(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    /** drags start from a row's handle (the adapter's onStartDrag) */
    override fun isLongPressDragEnabled() = false
}
