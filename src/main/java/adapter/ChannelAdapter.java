/*
 * Shows items in a RecyclerView where every row inflates the same layout, and the diff callback
 * given to the constructor decides which rows match when a new list is submitted.
 * onCreateViewHolder makes a row from that layout, and onBindViewHolder passes the row view and
 * its item to the Binder, then to OnClick on a tap. Holder keeps no views, so each bind finds its
 * own.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

/** A list of chat channels (or any rows of one layout): each row bound by the binder, a tap handed to the click listener. */
public class ChannelAdapter<T> extends ListAdapter<T, ChannelAdapter.Holder> {

    public interface Binder<T> {
        void bind(View row, T item);
    }

    public interface OnClick<T> {
        void onClick(View row, T item);
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    private final int layout;
    private final Binder<T> binder;
    private final OnClick<T> onClick;

    public ChannelAdapter(DiffUtil.ItemCallback<T> diff, int layout, Binder<T> binder, OnClick<T> onClick) {
        super(diff);
        this.layout = layout;
        this.binder = binder;
        this.onClick = onClick;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final T item = getItem(position);
        binder.bind(holder.itemView, item);
        // The listener is set again on every bind, so a recycled row reports its current item
        // rather than an earlier one.
        holder.itemView.setOnClickListener(v -> onClick.onClick(v, item));
    }
}
