/*
 * A RecyclerView whose own adapter shows a private copy of the search results. Each row shows a
 * waypoint's name and address and passes it to onItemClick on tap. setItems replaces the copy and
 * redraws every row. getItems hands out a fresh copy, so callers never change the list behind the
 * adapter. With search on map enabled, an empty result hides the view, and only show makes it
 * visible again.
 */
package com.quararo.address_search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.priravik.driver.R;
import com.priravik.remote.dto.WaypointResponse;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The address search's results, each with its name and address; a tap picks one. Over the map
 * (search on map enabled) an empty result hides the list, so the map shows.
 */
public class SearchListView extends RecyclerView {
	/**
	 * The adapter reads this list directly; it changes only in setItems.
	 */
	private final List<WaypointResponse> items = new ArrayList<>();
	private Function1<? super WaypointResponse, Unit> onItemClick = item -> Unit.INSTANCE;
	private boolean searchOnMap;

	public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context));
		setAdapter(new Adapter<ViewHolder>() {
			@NonNull
			@Override
			public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
				// The empty body is there because RecyclerView.ViewHolder is abstract.
				return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_address, parent, false)) {
				};
			}

			@Override
			public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
				final WaypointResponse item = items.get(position);
				((TextView) holder.itemView.findViewById(R.id.search_address_name)).setText(item.getName());
				((TextView) holder.itemView.findViewById(R.id.search_address_address)).setText(item.getAddress());
				// The listener is set again on every bind because holders are reused; each tap
				// must pass the item now at that position.
				holder.itemView.setOnClickListener(v -> onItemClick.invoke(item));
			}

			@Override
			public int getItemCount() {
				return items.size();
			}
		});
	}

	@SuppressWarnings("NotifyDataSetChanged")
	public void setItems(List<WaypointResponse> items) {
		this.items.clear();
		this.items.addAll(items);
		// Every row is redrawn, since the old and new lists are not compared.
		getAdapter().notifyDataSetChanged();
		// Results that are not empty leave the visibility as it is, so a hidden list stays hidden
		// until show is called.
		if (searchOnMap && items.isEmpty())
			hide();
	}

	public List<WaypointResponse> getItems() {
		// A copy, so edits to it don't reach the adapter.
		return new ArrayList<>(items);
	}

	public void setOnItemClick(Function1<? super WaypointResponse, Unit> onItemClick) {
		this.onItemClick = onItemClick;
	}

	public void setSearchOnMapEnabled(boolean enabled) {
		searchOnMap = enabled;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
