package com.quararo.zones_groups.zonessort

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.remote.dto.Groups
import touch.SortItemTouchCallback
import tracking.Analytics

/**
 * The items of a group in the order the driver sorts them (ZonesSortActivity): a row is dragged by
 * its handle while unlocked; with the auto filter on each row's box puts its zone in or out of the
 * destination whitelist (the set the activity hands in). serialize() gives the ids, one a line.
 */
class ZonesSortAdapter(
    private val context: Context,
    private val host: AdapterHost,
    private val whitelist: MutableSet<String>,
    private val analytics: Analytics
) : RecyclerView.Adapter<ZonesSortAdapter.Holder>(), SortItemTouchCallback.Sortable {

    /** The activity the adapter works for: it drags rows and hears of their moves, and reports them to analytics. */
    interface ItemMoveListener {
        fun onItemMoved(from: Int, to: Int)
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)

        companion object {
            /** where the sorting screen's events go */
            @JvmField
            val analytics = Analytics()
        }
    }

    /** The activity's apply button (saving what the adapter holds). */
    interface AdapterHost : ItemMoveListener {
        fun getApplyButton(): View
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(com.priravik.driver.R.id.name)
        val handle: View = view.findViewById(com.priravik.driver.R.id.handle)
        val check: CheckBox = view.findViewById(com.priravik.driver.R.id.check)
    }

    private val items = ArrayList<Groups.Item>()
    private var locked = false
    private var autoFilter = false

    fun setItems(items: Array<Groups.Item>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
        notifyDataSetChanged()
    }

    fun setAutoFilter(autoFilter: Boolean) {
        this.autoFilter = autoFilter
        notifyDataSetChanged()
    }

    /** the ids in their order, one a line; null with no items */
    fun serialize(): String? = if (items.isEmpty()) null else items.joinToString("\n") { it.id }

    override fun moveItem(from: Int, to: Int) {
        if (from == to || from !in items.indices || to !in items.indices)
            return
        items.add(to, items.removeAt(from))
        notifyItemMoved(from, to)
        host.onItemMoved(from, to)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(com.priravik.driver.R.layout.zones_sort_item, parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.handle.visibility = if (locked) View.INVISIBLE else View.VISIBLE
        holder.handle.setOnTouchListener { _, event ->
            if (!locked && event.actionMasked == MotionEvent.ACTION_DOWN)
                host.onStartDrag(holder)
            false
        }
        holder.check.setOnCheckedChangeListener(null)
        holder.check.visibility = if (autoFilter) View.VISIBLE else View.GONE
        holder.check.isChecked = whitelist.contains(item.id)
        holder.check.setOnCheckedChangeListener { _, checked ->
            if (checked) whitelist.add(item.id) else whitelist.remove(item.id)
            analytics.track(if (checked) "cWhitelistZoneOn" else "cWhitelistZoneOff")
        }
    }
}
