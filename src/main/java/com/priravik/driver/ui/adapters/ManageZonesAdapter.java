/*
 * Lists zones in a one-column list or a grid so the user can reorder them and tick which zone ids
 * belong to a shared filter set. Reordering works one of two ways. When
 * Preferences.compatDragNDrop is on and the platform is Honeycomb or newer, touching a cell's
 * handle starts a system drag, and onDragLocation shifts items in the data list as the pointer
 * moves, guided by the drag state fields. Otherwise, arrow buttons swap two items through move.
 * With transponse on, display positions are mapped to data indexes through XMath.transponse before
 * any read or write, and every change ends in notifyDataSetChanged.
 */
package com.priravik.driver.ui.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.responses.ZoneResponse;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XMath;
import com.priravik.driver.util.XView;
import com.priravik.driver.util.dragndrop.EmptyDragShadowBuilder;
import com.priravik.driver.util.dragndrop.IDragAdapter;

import java.util.List;
import java.util.Set;

/**
 * T must be an Activity that also supplies the IContext callbacks used here: onInflateError and
 * onDragNDropError.
 */
public class ManageZonesAdapter<T extends Activity & IContext> extends BaseAdapter implements IDragAdapter {
    /**
     * The MIME type is built from the package of R, so here it reads
     * "application/x-com.priravik.driver-zone".
     */
    public static final String DRAG_MIME_TYPE = "application/x-" + R.class.getPackage().getName() + "-zone";
    /**
     * Single-type array handed to ClipData when a drag starts, so the drag carries the zone MIME
     * type.
     */
    private static final String[] DRAG_MIME_TYPES = {DRAG_MIME_TYPE};
    private final T context;
    private final List<ZoneResponse> data;
    private final Set<String> filter;
    private final LayoutInflater inflater;
    /**
     * Stays true only when there is more than one column, so a single-column list never remaps
     * positions.
     */
    private final boolean transponse;
    private final int numColumns;
    /**
     * Sets whether shown checkboxes accept input.
     */
    private boolean enableFilter;
    /**
     * Sets whether checkboxes are shown at all.
     */
    private boolean displayFilter;
    /**
     * When set, the adapter reports a single cell of view type 3 that holds the error view instead
     * of the zones.
     */
    private boolean dragNDropError;
    /**
     * When set, the reorder container is GONE in every cell.
     */
    private boolean lock;
    /**
     * Drag state; every field is -1 when no drag runs. dragPosition is the display cell the
     * dragged item now occupies, and dragDataPosition is its data index.
     */
    private int dragPosition = -1;
    private int dragDataPosition = -1;
    /**
     * Row and column of the bend in the drag path. The row stays the source row, and in a grid the
     * column follows the pointer's column.
     */
    private int dragRowLock = -1;
    private int dragColumnLock = -1;
    /**
     * Display cell where the current drag began; getView uses it to highlight the path.
     */
    private int dragSrcPosition = -1;
    /**
     * Half the height of the touched cell, captured when a drag starts.
     */
    private int dragAutoscrollWindow;

    /**
     * data and filter are kept by reference, so reordering and checkbox changes write straight
     * into the caller's list and set.
     */
    public ManageZonesAdapter(T context, List<ZoneResponse> data, Set<String> filter, int numColumns, boolean transponse) {
        this.context = context;
        this.data = data;
        this.filter = filter;
        this.inflater = context.getLayoutInflater();
        this.numColumns = numColumns;
        this.transponse = (this.numColumns > 1 && transponse);
    }

    /**
     * Builds an adapter over a new list that shares the source's context, filter set, column
     * layout and flags. dragNDropError and all drag state start cleared.
     */
    public ManageZonesAdapter(ManageZonesAdapter<T> src, List<ZoneResponse> data) {
        this(src.context, data, src.filter, src.numColumns, src.transponse);
        this.displayFilter = src.displayFilter;
        this.enableFilter = src.enableFilter;
        this.lock = src.lock;
    }

    /**
     * Shows or hides one zone's checkbox and binds it to the shared filter set by the zone id.
     */
    private void displayFilter(CheckBox view, ZoneResponse item) {
        String id = item.id;
        Set<String> filter = this.filter;
        if (displayFilter) {
            view.setEnabled(enableFilter);
            view.setVisibility(View.VISIBLE);
            // The old listener is removed first because the view may be recycled from another
            // zone; otherwise setChecked would fire it and add or remove the wrong id.
            view.setOnCheckedChangeListener(null);
            view.setChecked(filter.contains(id));
            view.setPadding(0, 0, view.getPaddingRight(), 0);
            view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        filter.add(id);
                    } else {
                        filter.remove(id);
                    }
                }
            });

        } else {
            // Even when hidden, the box still mirrors whether the id is in the filter.
            hideFilter(view, filter.contains(id));
        }
    }

    /**
     * Moves the item at dataFrom to dataTo. If the two cells share a row or column, are
     * neighbours, or the list has one column, every item between them shifts one step toward
     * dataFrom; otherwise only the two items trade places. Example with one column, dataFrom 1 and
     * dataTo 4: items 2, 3 and 4 move to 1, 2 and 3, and the old item 1 lands at 4.
     */
    private void dragMove(int from, int to, int dataFrom, int dataTo) {
        List<ZoneResponse> data = this.data;
        ZoneResponse tmp = data.get(dataFrom);
        int diff = Math.abs(from - to);
        int numColumns = this.numColumns;
        if (numColumns == 1 || diff == 1 || from / numColumns == to / numColumns || diff % numColumns == 0) {
            // Step is 1 along a row and numColumns down a column. With 3 columns, from 1 to 7
            // gives step 3: item 4 is copied into 1, item 7 into 4, then the saved item into 7.
            int step = (diff < numColumns ? 1 : numColumns);
            if (dataTo < dataFrom) step = -step;

            // In a transposed grid the walk runs over display positions, and each one is mapped to
            // its data index.
            if (numColumns > 1 && transponse) {
                int count = getCount();
                for (int i = from; (i >= from && i < to) || (i <= from && i > to); i += step) {
                    data.set(transponse(i, count), data.get(transponse(i + step, count)));
                }
            } else {
                for (int i = dataFrom; (i >= dataFrom && i < dataTo) || (i <= dataFrom && i > dataTo); i += step) {
                    data.set(i, data.get(i + step));
                }
            }
        } else {
            // Cells not in line: a plain swap, completed by the write of tmp below.
            data.set(dataFrom, data.get(dataTo));
        }
        data.set(dataTo, tmp);
    }

    @Override
    public int getCount() {
        // A drag error collapses the list to the single error cell.
        return dragNDropError ? 1 : data.size();
    }

    @Override
    public int getDragAutoscrollWindow() {
        return dragAutoscrollWindow;
    }

    @Override
    public int getDragWindow() {
        return 0;
    }

    @Override
    public ZoneResponse getItem(int position) {
        // position is a display position; with transponse on it is mapped to a data index first.
        return data.get(transponse ? transponse(position) : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Four view types keep recycled views apart: 3 for the error cell, 0 for arrow-button
        // cells, and in drag mode 2 for the cell under the drag and 1 for the rest. The split
        // matters because the bold or normal typeface is set only when a view is inflated.
        return dragNDropError ? 3 : ((Preferences.compatDragNDrop && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? (position == dragPosition ? 2 : 1) : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (dragNDropError) {
            view = XAdapter.getDragNDropErrorView(context, inflater, convertView, parent);
        } else {
            Holder holder;
            boolean dragNDrop = Preferences.compatDragNDrop && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
            int numColumns = this.numColumns;
            // Any ViewGroup convertView is reused; its Holder is read from the tag, or built if
            // the tag is missing.
            if (convertView instanceof ViewGroup) {
                view = convertView;
                Object tag = view.getTag(R.attr.holderTag);
                if (tag instanceof Holder) {
                    holder = (Holder) tag;
                } else {
                    View itemContainer = view.findViewById(R.id.container);
                    holder = new Holder((TextView) view.findViewById(R.id.name), (CheckBox) view.findViewById(R.id.filter),
                            itemContainer, itemContainer.findViewById(R.id.up), itemContainer.findViewById(R.id.down),
                            itemContainer.findViewById(R.id.left), itemContainer.findViewById(R.id.right));
                    view.setTag(R.attr.holderTag, holder);
                }
            } else {
                try {
                    // The layout is chosen by reorder mode and by whether there is more than one
                    // column.
                    view = inflater.inflate(dragNDrop ? (numColumns > 1 ? R.layout.managed_zone_grid_drag : R.layout.managed_zone_drag) : (numColumns > 1 ? R.layout.managed_zone_grid : R.layout.managed_zone), parent, false);
                } catch (Throwable t) {
                    context.onInflateError();
                    return new View(context);
                }
                View itemContainer = view.findViewById(R.id.container);
                holder = new Holder((TextView) view.findViewById(R.id.name), (CheckBox) view.findViewById(R.id.filter),
                        itemContainer, itemContainer.findViewById(R.id.up), itemContainer.findViewById(R.id.down),
                        itemContainer.findViewById(R.id.left), itemContainer.findViewById(R.id.right));
                view.setTag(R.attr.holderTag, holder);
                // The typeface is fixed here once and recycled views keep it; the view types above
                // keep the dragged cell's views separate.
                if (dragNDrop && position == dragPosition) {
                    DriverApplication.setBoldTypeface(true, holder.name);
                } else {
                    DriverApplication.setNormalTypeface(true, holder.name);
                }
            }

            ZoneResponse item = getItem(position);
            int count = getCount();
            boolean lock = this.lock;
            final TextView name = holder.name;
            final CheckBox filter = holder.filter;
            final View container = holder.container;
            final View up = holder.up;
            final View down = holder.down;
            final View left = holder.left;
            final View right = holder.right;
            // Placeholder cell with no id or no name: its reorder controls are hidden. The
            // container stays INVISIBLE, keeping its space, unless zones are locked.
            if (item == null || TextUtils.isEmpty(item.id) || TextUtils.isEmpty(item.name)) {
                filter.setOnCheckedChangeListener(null);
                char prefix;
                // A checkbox is still offered when the id is present and does not start with '0'
                // or '-'.
                if (item != null && !TextUtils.isEmpty(item.id) && (prefix = item.id.charAt(0)) != '0' && prefix != '-') {
                    displayFilter(filter, item);
                } else {
                    hideFilter(filter);
                }
                name.setText((item == null) ? "" : item.name);
                container.setVisibility(lock ? View.GONE : View.INVISIBLE);
                if (dragNDrop) {
                    container.setOnTouchListener(null);
                    XView.setBackground(view, null);
                } else {
                    up.setVisibility(View.GONE);
                    down.setVisibility((numColumns > 1) ? View.INVISIBLE : View.GONE);
                    left.setVisibility(View.INVISIBLE);
                    right.setVisibility(View.INVISIBLE);
                }
            } else {
                filter.setOnCheckedChangeListener(null);
                char prefix = item.id.charAt(0);
                // Ids starting with '0' or '-' never get a checkbox.
                if (prefix == '0' || prefix == '-') {
                    hideFilter(filter);
                } else {
                    displayFilter(filter, item);
                }
                name.setText(item.name);
                final int dataSize = data.size();
                // With fewer than two zones there is nothing to reorder, so the controls are
                // hidden.
                if (dataSize < 2) {
                    container.setVisibility(lock ? View.GONE : View.INVISIBLE);
                    if (dragNDrop) {
                        container.setOnTouchListener(null);
                        XView.setBackground(view, null);
                    } else {
                        up.setVisibility(View.INVISIBLE);
                        down.setVisibility(View.INVISIBLE);
                        left.setVisibility(View.GONE);
                        right.setVisibility(View.GONE);
                    }
                } else {
                    final boolean transponse = this.transponse;
                    // Data index of this cell. The click handlers move from here, while arrow
                    // visibility below uses the display position.
                    final int dataPosition = (transponse ? transponse(position, count) : position);
                    container.setVisibility(lock ? View.GONE : View.VISIBLE);
                    if (dragNDrop) {
                        // row is position / numColumns, which for one column is the position
                        // itself.
                        int column = (numColumns > 1 ? (position % numColumns) : 0), row = (position / numColumns);
                        // The listener captures this cell's positions so a touch on the handle can
                        // start the drag.
                        container.setOnTouchListener(new OnTouchListener(position, dataPosition, column, row, view));

                        // Highlights the drag path in a grid: the source cell, the current cell,
                        // the locked row from the source column to the locked column, and the
                        // locked column between the locked row and the current row. With 3
                        // columns, source 1, column lock 2 and current cell 8, cells 1, 2, 5 and 8
                        // light up.
                        boolean drop = false;
                        if (numColumns > 1) {
                            int dragPosition = this.dragPosition, posDragPosition = this.dragSrcPosition;
                            if (dragPosition == position || position == posDragPosition) {
                                drop = true;
                            } else if (posDragPosition >= 0) {
                                int prevRow = dragRowLock, prevColumn = dragColumnLock, posColumn = (posDragPosition % numColumns);
                                if (row == prevRow) {
                                    if ((column > posColumn && column <= prevColumn) || (column >= prevColumn && column < posColumn)) {
                                        drop = true;
                                    }
                                } else if (column == prevColumn) {
                                    int posRow = (dragPosition / numColumns);
                                    if ((row > prevRow && row < posRow) || (row > posRow && row < prevRow)) {
                                        drop = true;
                                    }
                                }
                            }
                        }

                        if (drop) {
                            view.setBackgroundColor(StaticValues.DRAG_HIGHLIGHT);
                        } else {
                            XView.setBackground(view, null);
                        }
                    } else {
                        final int itemDataPosition = dataPosition;
                        View.OnClickListener movePrevious = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int from = itemDataPosition;
                                // The first display row wraps to the last cell of its own column.
                                // With 3 columns and 8 items, display positions 0, 1 and 2 target
                                // 6, 7 and 5, each then mapped to its data index.
                                if (transponse && position < numColumns) {
                                    move(from, transponse(count - ((numColumns - position - 1 + dataSize % numColumns) % numColumns) - 1, count));
                                    return;
                                }
                                // Other cells step one data index back, and index 0 wraps to
                                // dataSize - 1; since move swaps, that wrap trades the first and
                                // last items.
                                move(from, (from == 0 ? dataSize - 1 : from - 1));
                            }
                        };

                        View.OnClickListener moveNext = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int from = itemDataPosition;
                                // The last numColumns display positions wrap to the top cell of
                                // their column, position % numColumns. For example, with 3 columns
                                // and 8 items, position 6 targets 0.
                                if (transponse && position >= dataSize - numColumns) {
                                    move(from, transponse(position % numColumns, count));
                                    return;
                                }
                                move(from, (from == dataSize - 1 ? 0 : from + 1));
                            }
                        };

                        up.setVisibility(View.VISIBLE);
                        down.setVisibility(View.VISIBLE);
                        if (numColumns > 1) {
                            View.OnClickListener movePreviousColumn = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int from = itemDataPosition;
                                    if (transponse) {
                                        move(from, transponse(position - 1, count));
                                        return;
                                    }
                                    // The first row wraps to the last cell of its own column. With
                                    // 3 columns, 8 items and from 1, the target is 7.
                                    int last = (dataSize - 1) / numColumns * numColumns + from;
                                    move(from, (from < numColumns ? (last < dataSize ? last : last - numColumns) : from - numColumns));
                                }
                            };

                            View.OnClickListener moveNextColumn = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int from = itemDataPosition;
                                    if (transponse) {
                                        move(from, transponse(position + 1, count));
                                        return;
                                    }
                                    // The last numColumns indexes wrap to the top of their column:
                                    // with 3 columns and 8 items, 5 goes to 2 and 6 goes to 0.
                                    // Others step down by numColumns.
                                    move(from, (from >= dataSize - numColumns ? from % numColumns : from + numColumns));
                                }
                            };

                            // In a plain grid, up and down move by a column step and left and
                            // right by one index; a transposed grid swaps these roles.
                            up.setOnClickListener(transponse ? movePrevious : movePreviousColumn);
                            down.setOnClickListener(transponse ? moveNext : moveNextColumn);
                            int column = position % numColumns;
                            // The first column has no left arrow, and the right arrow is hidden on
                            // the last display cell.
                            if (column == 0) {
                                left.setVisibility(View.GONE);
                                if (position < count - 1) {
                                    right.setVisibility(View.VISIBLE);
                                    right.setOnClickListener(transponse ? moveNextColumn : moveNext);
                                } else {
                                    right.setVisibility(View.INVISIBLE);
                                }
                            } else if (column < numColumns - 1) {
                                // dataPosition 0 gets no left arrow because it is the first zone.
                                if (dataPosition > 0) {
                                    left.setVisibility(View.VISIBLE);
                                    left.setOnClickListener(transponse ? movePreviousColumn : movePrevious);
                                } else {
                                    left.setVisibility(View.GONE);
                                }
                                if (position < count - 1) {
                                    right.setVisibility(View.VISIBLE);
                                    right.setOnClickListener(transponse ? moveNextColumn : moveNext);
                                } else {
                                    right.setVisibility(View.GONE);
                                }

                            } else {
                                if (dataPosition > 0) {
                                    left.setVisibility(View.VISIBLE);
                                    left.setOnClickListener(transponse ? movePreviousColumn : movePrevious);
                                } else {
                                    left.setVisibility(View.GONE);
                                }
                                // The last column never shows a right arrow.
                                right.setVisibility(View.GONE);
                            }
                        } else {
                            up.setOnClickListener(movePrevious);
                            down.setOnClickListener(moveNext);
                            left.setVisibility(View.GONE);
                            right.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must be one more than the largest type returned by getItemViewType.
        return 4;
    }

    private static void hideFilter(CheckBox view) {
        hideFilter(view, false);
    }

    private static void hideFilter(CheckBox view, boolean value) {
        view.setEnabled(false);
        view.setVisibility(View.GONE);
        view.setChecked(value);
        view.setPadding(0, 0, view.getPaddingRight(), 0);
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows themselves are never enabled; all interaction goes through the checkbox and the
        // reorder controls.
        return false;
    }

    /**
     * Swaps the items at two data indexes rather than shifting the ones between them. The swap and
     * redraw run later, from a Runnable posted through XHandler, so the list is still unchanged
     * when the click handler returns.
     */
    private void move(final int firstPosition, final int secondPosition) {
        XHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ZoneResponse> data = ManageZonesAdapter.this.data;
                int first = firstPosition, second = secondPosition;
                ZoneResponse tmp = data.get(first);
                data.set(first, data.get(second));
                data.set(second, tmp);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDragDrop() {
    }

    @Override
    public void onDragEnd() {
        // Clears drag state and redraws only if a drag left some of it set, so repeated end events
        // do no work.
        if (dragPosition >= 0 || dragDataPosition >= 0 || dragSrcPosition >= 0 || dragRowLock >= 0 || dragColumnLock >= 0) {
            dragPosition = -1;
            dragDataPosition = -1;
            dragSrcPosition = -1;
            dragRowLock = -1;
            dragColumnLock = -1;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDragLocation(int position) {
        if (position >= 0) {
            int count = getCount();
            if (position < count) {
                int dragDataPosition = this.dragDataPosition, numColumns = this.numColumns;
                int posTransponse = (numColumns > 1 && transponse) ? transponse(position, count) : position;
                if (dragDataPosition >= 0 && dragDataPosition != posTransponse) {
                    int dragPosition = this.dragPosition;
                    if (numColumns > 1) {
                        int posColumn = (position % numColumns);
                        // When the pointer changes column in a grid, the item travels in an L.
                        // With 3 columns and 9 items, a drag from 1 that is now at 7 and enters 8
                        // goes from 7 to 1, from 1 to 2, then from 2 to 8.
                        if (posColumn != this.dragColumnLock) {
                            int dragPos = this.dragSrcPosition;
                            // Tests that the source row has a cell at the new column; if it does
                            // not, the move is dropped.
                            if (posColumn - dragPos % numColumns + dragPos < count) {
                                // first move back to the locked cell, then along the locked row to the new column
                                int dragRowLock = this.dragRowLock, dragColumnLock = this.dragColumnLock;
                                int dragLockPos = dragRowLock * numColumns + dragColumnLock;
                                int posDragLockPos = (transponse ? transponse(dragLockPos, count) : dragLockPos);
                                dragMove(dragPosition, dragLockPos, dragDataPosition, posDragLockPos);
                                // Equals dragRowLock * numColumns + posColumn, the new bend cell.
                                dragPosition = dragLockPos - (dragColumnLock - posColumn);
                                dragDataPosition = (transponse ? transponse(dragPosition, count) : dragPosition);
                                dragMove(dragLockPos, dragPosition, posDragLockPos, dragDataPosition);
                                this.dragColumnLock = posColumn;
                            } else {
                                return;
                            }
                        }
                    }
                    dragMove(dragPosition, position, dragDataPosition, posTransponse);
                    // The new cell is recorded so the next call starts from it.
                    this.dragPosition = position;
                    this.dragDataPosition = posTransponse;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each setter redraws so every visible cell picks up the new flag.
     */
    public void setDisplayFilter(boolean enable) {
        displayFilter = enable;
        notifyDataSetChanged();
    }

    public void setDragNDropError(boolean error) {
        dragNDropError = error;
        notifyDataSetChanged();
    }

    public void setEnableFilter(boolean enable) {
        enableFilter = enable;
        notifyDataSetChanged();
    }

    public void setLockZones(boolean lock) {
        this.lock = lock;
        notifyDataSetChanged();
    }

    /**
     * Maps a display position to a data index using the current count.
     */
    private int transponse(int position) {
        return transponse(position, getCount());
    }

    private int transponse(int position, int count) {
        return XMath.transponse(position, count, numColumns);
    }

    /**
     * Caches a cell's child views; it is stored on the cell under the R.attr.holderTag key.
     */
    private static class Holder {
        private final TextView name;
        private final CheckBox filter;
        private final View container;
        private final View up;
        private final View down;
        private final View left;
        private final View right;

        private Holder(TextView name, CheckBox filter, View container, View up, View down, View left, View right) {
            this.name = name;
            this.filter = filter;
            this.container = container;
            this.up = up;
            this.down = down;
            this.left = left;
            this.right = right;
        }
    }

    /**
     * Starts a system drag when the handle is pressed, using the positions captured when the cell
     * was bound.
     */
    private class OnTouchListener implements View.OnTouchListener {
        private final int position, dataPosition, column, row;
        private final View view;

        private OnTouchListener(int position, int dataPosition, int column, int row, View view) {
            this.position = position;
            this.dataPosition = dataPosition;
            this.column = column;
            this.row = row;
            this.view = view;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;
            if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                View view = this.view;
                // The drag carries an empty item of the zone MIME type, a shadow from
                // EmptyDragShadowBuilder and null local state.
                if (view.startDrag(new ClipData("Zone item", DRAG_MIME_TYPES, new ClipData.Item("")), new EmptyDragShadowBuilder(), null, 0)) {
                    // The source and current cell start equal, and the bend sits at the source
                    // cell.
                    dragPosition = position;
                    dragDataPosition = dataPosition;
                    dragSrcPosition = position;
                    dragColumnLock = column;
                    dragRowLock = row;
                    dragAutoscrollWindow = (int) (view.getHeight() / 2.);
                    notifyDataSetChanged();
                } else {
                    context.onDragNDropError();
                }
                // Only ACTION_DOWN is consumed; other events return false.
                handled = true;
            }
            return handled;
        }
    }
}
