package routeeditor

import adapters.DelegateAdapter
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.priravik.remote.dto.WaypointResponse
import com.quararo.edit_route.EditRouteViewModel

/**
 * Reorders the route editor's points by drag (a long press on a row): the row dragged goes where
 * it is dropped, but not before the start, which stays first. While a row is dragged the rows are
 * shown without the dividers that join the marks; when it is dropped they are shown again with
 * their marks for their new places.
 */
class AddressMoveCallback(
    private val viewModel: EditRouteViewModel,
    private val adapter: DelegateAdapter,
    private val analytics: RouteEditAnalytics,
    private val list: RecyclerView,
) : ItemTouchHelper.Callback() {

    private var dragging = false

    /** a row is being dragged */
    fun isDragging() = dragging

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (viewHolder.bindingAdapterPosition > 0) makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) else 0

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val item = adapter.getItems().getOrNull(viewHolder.bindingAdapterPosition) as? WaypointResponse ?: return false
        return viewModel.moveWaypoint(item, target.bindingAdapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            dragging = true
            analytics.onAddressDragged()
            rebindRows()
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (dragging) {
            dragging = false
            rebindRows()
        }
    }

    /** The rows bound again in place (a payload: the dragged row keeps its holder). */
    private fun rebindRows() {
        list.post { adapter.notifyItemRangeChanged(0, adapter.itemCount, REBIND) }
    }

    private companion object {
        const val REBIND = "marks"
    }
}
