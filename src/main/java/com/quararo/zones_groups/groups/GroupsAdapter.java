/*
 * Shows a flat list of Groups.ItemInfo rows in a RecyclerView, each row a header or an item
 * according to its isHeader flag. setItems copies the list and redraws every row. getItemViewType
 * picks one of two layouts, and onBindViewHolder fills it and wires the click listeners given to
 * the constructor. Headers read GroupsSettings to label their show-all toggle, and item rows get
 * the constructor's spacing as margins.
 */
package com.quararo.zones_groups.groups;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priravik.remote.dto.Groups;

import java.util.ArrayList;
import java.util.List;

import app.GroupsSettings;

/**
 * The rows of the groups tab (GroupsFragment): a group's header (its name; all its items or only
 * those with orders, the view's tag telling whether it is the orders' header; its sort; for the
 * orders the tariff filter) and its items (name, orders, and the drivers standing there unless the
 * server hides them; spaced as the driver set the items' size).
 */
public class GroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, Groups.ItemInfo info);
    }

    public interface OnFunnelClickListener {
        void onFunnelClick(View v, Groups.ItemInfo info);
    }

    /**
     * Headers and items inflate different layouts, so RecyclerView recycles each kind only into
     * its own kind.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;

    private final View.OnClickListener tabClickListener;
    private final OnFunnelClickListener funnelClickListener;
    private final View.OnClickListener tariffFilterClickListener;
    private final OnItemClickListener itemClickListener;
    private final boolean hideDriversCount;
    /**
     * The margin in pixels on all four sides of each item row, set when its view is created;
     * headers keep their layout's margins.
     */
    private final int spacing;
    private List<Groups.ItemInfo> items = new ArrayList<>();

    public GroupsAdapter(View.OnClickListener tabClickListener, OnFunnelClickListener funnelClickListener,
                         View.OnClickListener tariffFilterClickListener, OnItemClickListener itemClickListener,
                         boolean hideDriversCount, int spacing) {
        this.tabClickListener = tabClickListener;
        this.funnelClickListener = funnelClickListener;
        this.tariffFilterClickListener = tariffFilterClickListener;
        this.itemClickListener = itemClickListener;
        this.hideDriversCount = hideDriversCount;
        this.spacing = spacing;
    }

    public void setItems(List<Groups.ItemInfo> items) {
        // A copy, so later changes to the caller's list don't alter what the adapter shows until
        // setItems is called again.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        // Out-of-range positions count as items, so a stale or negative position gives false
        // instead of an exception.
        return position >= 0 && position < items.size() && items.get(position).isHeader();
    }

    /** The view is gone: the rows are let go. */
    public void release() {
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? HEADER : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == HEADER ? zonesgroups.R.layout.item_groups_header : zonesgroups.R.layout.item_groups_item, parent, false);
        // Margins are set once per created view, and a recycled item view keeps them because
        // spacing never changes.
        if (viewType == ITEM)
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(spacing, spacing, spacing, spacing);
        // An anonymous ViewHolder is enough because each bind looks up its views by id.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Groups.ItemInfo info = items.get(position);
        final View view = holder.itemView;
        if (info.isHeader()) {
            // The header's item id tells which group it heads: "orders" shows the tariff filter
            // and reads showAllOrders, and any other id is treated as zones.
            final boolean orders = "orders".equals(info.getItem().id);
            ((TextView) view.findViewById(zonesgroups.R.id.group_name)).setText(info.getItem().name);
            final TextView showAll = view.findViewById(zonesgroups.R.id.group_show_all);
            // The tag carries the group to the shared tabClickListener, which receives only the
            // view.
            showAll.setTag(orders);
            // The label shows the current setting; for example, showAllZones set to true gives
            // groups_show_all on the zones header.
            showAll.setText((orders ? GroupsSettings.showAllOrders : GroupsSettings.showAllZones)
                    ? zonesgroups.R.string.groups_show_all : zonesgroups.R.string.groups_show_with_orders);
            showAll.setOnClickListener(tabClickListener);
            final View tariffFilter = view.findViewById(zonesgroups.R.id.group_tariff_filter);
            tariffFilter.setVisibility(orders ? View.VISIBLE : View.GONE);
            tariffFilter.setOnClickListener(tariffFilterClickListener);
            // The lambda captures this row's info, so the funnel listener learns which header was
            // tapped.
            view.findViewById(zonesgroups.R.id.group_funnel).setOnClickListener(v -> funnelClickListener.onFunnelClick(v, info));
        } else {
            // Item rows read both counts from their info, so they expect it to be present.
            final Groups.Info counts = info.getInfo();
            ((TextView) view.findViewById(zonesgroups.R.id.group_item_name)).setText(info.getItem().name);
            ((TextView) view.findViewById(zonesgroups.R.id.group_item_orders))
                    .setText(view.getContext().getString(zonesgroups.R.string.groups_orders_count, counts.ordersCount));
            final TextView drivers = view.findViewById(zonesgroups.R.id.group_item_drivers);
            // order lists ("-" ids) have no drivers standing in them
            drivers.setVisibility(hideDriversCount || info.getItem().id.startsWith("-") ? View.GONE : View.VISIBLE);
            // Set on every bind because a recycled view may still hold another row's count.
            drivers.setText(view.getContext().getString(zonesgroups.R.string.groups_drivers_count, counts.driversCount));
            // Holders are reused, so the listener is replaced on each bind and passes this row's
            // info.
            view.setOnClickListener(v -> itemClickListener.onItemClick(v, info));
        }
    }
}
