/*
 * Backs the offline maps' RecyclerView with two row types: when a header object is set, position 0
 * is the header row and each later position shows the map one index lower. Each bind derives the
 * info text, the progress bar and the button from the map's state. It stores the resulting action
 * as the tag of both the row and its button, so the single click listener reads the tag to know
 * what was asked. Setting the items or a different header redraws the whole list.
 */
package widgets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapters.AdapterMode
import com.priravik.driver.R
import com.priravik.remote.dto.citymaps.OfflineMap
import mapmodels.MapAction
import offlinemaps.OfflineMapState

/**
 * The offline maps' list (OfflineMapsFragment): an optional header row, then a row for each map
 * with its region (on the first of a region), name, size, state and the action a tap asks for
 * (the row's and its button's tag, a MapAction, handed to the click listener).
 */
class ItemsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), decoration.DecoratedItems {

    private var header: Any? = null
    private var maps: List<OfflineMap> = emptyList()
    private var onItemClick: (View) -> Unit = {}

    /** every mode shows the rows as they are */
    fun setMode(mode: AdapterMode) {
    }

    fun setOnItemClickListener(listener: (View) -> Unit) {
        onItemClick = listener
    }

    fun setHeader(header: Any?) {
        // An equal header causes no redraw; switching between null and non-null shifts every map
        // row by one, hence the full notify.
        if (this.header == header)
            return
        this.header = header
        notifyDataSetChanged()
    }

    fun submitItems(items: List<OfflineMap>) {
        maps = items
        notifyDataSetChanged()
    }

    /** the map at the adapter position, or null for the header */
    override fun getItem(position: Int): OfflineMap? = if (header != null) maps.getOrNull(position - 1) else maps.getOrNull(position)

    /**
     * For example, 3 maps with a header give 4 rows: position 0 is the header and position 3 is
     * the map at index 2.
     */
    override fun getItemCount(): Int = maps.size + if (header != null) 1 else 0

    /**
     * Any position without a map takes the header layout, and with a header set that is only
     * position 0.
     */
    override fun getItemViewType(position: Int): Int = if (getItem(position) == null) HEADER else MAP

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == HEADER) R.layout.item_offline_maps_header else R.layout.item_offline_map
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header row has no map, so there is nothing to bind for it.
        val map = getItem(position) ?: return
        val view = holder.itemView
        val context = view.context
        val state = map.state
        view.findViewById<TextView>(R.id.region).apply {
            text = map.regionName
            visibility = if (map.header != null && map.regionName.isNotEmpty()) View.VISIBLE else View.GONE
        }
        view.findViewById<TextView>(R.id.name).text = map.name.ifEmpty { map.fileName }
        val size = android.text.format.Formatter.formatShortFileSize(context, map.size)
        view.findViewById<TextView>(R.id.info).text = when {
            state is OfflineMapState.Downloading -> context.getString(R.string.map_downloading, size, state.percent())
            state.isReady() -> context.getString(R.string.map_ready, size)
            state.hasUpdate() -> context.getString(R.string.map_has_update, size)
            else -> size
        }
        view.findViewById<ProgressBar>(R.id.download_progress).apply {
            visibility = if (state is OfflineMapState.Downloading) View.VISIBLE else View.GONE
            // Outside a download the bar is set back to 0, because a recycled row may still hold
            // an earlier map's progress.
            progress = (state as? OfflineMapState.Downloading)?.percent() ?: 0
        }
        val action = when {
            // While a map is updating no action is offered. The button then turns INVISIBLE, which
            // keeps its space so the row does not reflow.
            state.isUpdating() -> null
            state.isReady() -> MapAction.Delete(map)
            else -> MapAction.Download(map)
        }
        view.findViewById<Button>(R.id.action).apply {
            visibility = if (action == null) View.INVISIBLE else View.VISIBLE
            setText(if (action is MapAction.Delete) R.string.delete else if (state.hasUpdate()) R.string.map_update else R.string.map_download)
            tag = action
            setOnClickListener(onItemClick)
        }
        view.tag = action
        view.setOnClickListener(onItemClick)
    }

    private companion object {
        const val HEADER = 0
        const val MAP = 1
    }
}
