/*
 * A list adapter for an ordered route of points where index 0 is the source and later entries are
 * destinations, each a KeyValueResponse whose v is shown and whose k feeds getHardway. Rows are
 * reordered either with up/down/delete buttons or, when Preferences.compatDragNDrop is set on API
 * 11+, by dragging a row handle. Drag state lives in dragPosition, draggedToDeleteInList and
 * dragWindowHeight, which the touch and drag listeners set and the IDragAdapter callbacks read.
 * Every data change goes through notifyDataSetChanged, which first shows or hides the external
 * delete views depending on whether more than two points remain.
 */
package com.priravik.driver.ui.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.BaseKeyValueAdapter;
import com.priravik.driver.ui.activities.EditPointsAutocompleteActivity;
import com.priravik.driver.util.XArray;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XView;
import com.priravik.driver.util.dragndrop.EmptyDragShadowBuilder;
import com.priravik.driver.util.dragndrop.IDragAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditPointsAdapter<T extends Activity & IContext> extends BaseKeyValueAdapter<T> implements IDragAdapter {

	/**
	 * Built from the package of R so that a drop target can tell a point dragged from this adapter
	 * from any other clip.
	 */
	public static final String DRAG_MIME_TYPE = "application/x-" + R.class.getPackage().getName() + "-point";
	private static final String[] DRAG_MIME_TYPES = new String[] { DRAG_MIME_TYPE };

	/**
	 * Keeps the leading prefix up to and including the first word of three or more characters,
	 * skipping short or digit-led tokens before it; for "5 Main St" the match is "5 Main", which
	 * becomes the search text for the autocomplete screen.
	 */
	private static final Pattern textPattern = Pattern.compile("^(([\\d!;:\\|\\/,.\\?][^\\ ]*|[^\\d\\ !;:\\|\\/,.\\?][^\\ !;:\\|\\/,.\\?]?)\\ )*[^\\d\\ !;:\\|\\/,.\\?][^\\ !;:\\|\\/,.\\?]{2,}");

	private List<View> deleteViews;
	/**
	 * Smallest positive row height reported at drag start; it stays at Integer.MAX_VALUE until a
	 * row reports one.
	 */
	private int dragWindowHeight = Integer.MAX_VALUE;
	/**
	 * Index of the point being dragged, or -1 when no drag is in progress.
	 */
	private int dragPosition = -1;
	private boolean dragNDropError;
	private boolean enableDeleteView;
	/**
	 * True while the pointer is over the extra delete row appended inside the list, as opposed to
	 * an external delete view.
	 */
	private boolean draggedToDeleteInList;

	private final int primaryColor;
	private final ColorStateList primaryTextColor;

	/**
	 * When false, the source point at index 0 is drawn in primaryColor and cannot be tapped to
	 * edit.
	 */
	public boolean unlockRoutePoint0;

	public EditPointsAdapter(T c, boolean unlockRoutePoint0, View... deleteViews) {
		super(c);
		this.unlockRoutePoint0 = unlockRoutePoint0;
		final TypedValue tv = new TypedValue();
		final Resources.Theme targ = c.getTheme();
		final Resources r = c.getResources();
		// цвет
		primaryColor = targ.resolveAttribute(R.attr.taximaximColorPrimary, tv, true) && tv.resourceId != 0
					 ? r.getColor(tv.resourceId)
					 : tv.data;
		// цвет для текста
		primaryTextColor = targ.resolveAttribute(android.R.attr.textColorPrimary, tv, true) && tv.resourceId != 0
							 ? r.getColorStateList(tv.resourceId)
							 : null;
		// setOnDragListener exists only from API 11, so external delete views are wired up only
		// there, all sharing one listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !XArray.isNullOrEmpty(deleteViews)) {
			List<View> deleteViewsList = null;
			OnDragListenerDelete deleteViewListener = null;
			for (int i=0; i<deleteViews.length; i++) {
				View v = deleteViews[i];
				if (v != null) {
					if (deleteViewsList == null) {
						deleteViewsList = new ArrayList<>(1);
						this.deleteViews = deleteViewsList;
					}
					if (deleteViewListener == null)
						deleteViewListener = new OnDragListenerDelete();
					v.setOnDragListener(deleteViewListener);
					deleteViewsList.add(v);
				}
			}
		}
		// Runs once the views are registered so their initial visibility matches the starting
		// point count.
		updateDeleteViews();
	}

	@Override
	public int getCount() {
		// In the error state the list collapses to a single row that shows the drag-and-drop error
		// view.
		if (dragNDropError)
			return 1;
		int count = super.getCount();
		// One extra row acts as an in-list delete target, only during a drag, only when deletion
		// is enabled and only while removing a point would still leave two.
		if (count > 2 && enableDeleteView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && dragPosition >= 0)
			count++;
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 4 is the appended delete row, 3 the error row, 2 the row being dragged, 1 any other
		// drag-enabled row, 0 a row with up/down/delete buttons; five types in all, matching
		// getViewTypeCount.
		return position >= super.getCount()
				? 4
				: dragNDropError
						 ? 3
						 : Preferences.compatDragNDrop && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
								 ? position == dragPosition
										 ? 2
										 : 1
								 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are never selectable as a whole; interaction goes through the child views.
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	public void moveUp(int position) {
		// Index 0 stays fixed and nothing may move into it, so only items at index 2 or above can
		// move up; with four points, moveUp(2) swaps items 1 and 2.
		if (position > 1) {
			final List<KeyValueResponse> data = this.data;
			final int size = data.size();
			if (position < size && size > 2) {
				data.add(position - 1, data.remove(position));
				notifyDataSetChanged();
			}
		}
	}

	public void moveDown(int position) {
		// The source at index 0 and the last item cannot move down, keeping the source in place.
		if (position > 0) {
			final List<KeyValueResponse> data = this.data;
			final int size = data.size();
			if (position < size - 1 && size > 2) {
				data.add(position + 1, data.remove(position));
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		if (dragNDropError)
			return XAdapter.getDragNDropErrorView(ctx, inflater, v, parent);

		final int count = super.getCount();
		// Positions past the data belong to the appended delete row, which is highlighted while
		// the drag hovers over it.
		if (position >= count) {
			View delBtn;
			if (v instanceof ViewGroup) {
				delBtn = v.findViewById(R.id.delete);
			} else {
				try {
					v = inflater.inflate(R.layout.editpoints_delete, parent, false);
				} catch (Throwable e) {
					ctx.onInflateError();
					return new View(ctx);
				}
				delBtn = v.findViewById(R.id.delete);
				// External delete views are dimmed to half alpha at drag end, so a freshly
				// inflated delete button starts fully opaque.
				delBtn.setAlpha(1.0f);
			}
			if (draggedToDeleteInList)
				delBtn.setBackgroundColor(StaticValues.DRAG_HIGHLIGHT);
			else
				XView.setBackground(delBtn, null);
		} else {
			final boolean dragNDrop = Preferences.compatDragNDrop && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
			final TextView name;
			final ImageButton up, down, delete;
			final View container;
			if (v instanceof ViewGroup) {
				// The holder is stored under a resource-id key, so a recycled row reuses its
				// looked-up child views without searching again.
				final Object tag = v.getTag(R.attr.holderTag);
				if (tag instanceof Holder) {
					final Holder holder = (Holder) tag;
					name = holder.name;
					up = holder.up;
					down = holder.down;
					delete = holder.delete;
					container = holder.container;
				} else {
					name = (TextView) v.findViewById(R.id.name);
					up = (ImageButton) v.findViewById(R.id.up);
					down = (ImageButton) v.findViewById(R.id.down);
					delete = (ImageButton) v.findViewById(R.id.delete);
					container = v.findViewById(R.id.container);
					v.setTag(R.attr.holderTag, new Holder(name, up, down, delete, container));
				}
			} else {
				try {
					v = inflater.inflate(dragNDrop ? R.layout.editpoints_list_item_drag : R.layout.editpoints_list_item, parent, false);
				} catch (Throwable e) {
					ctx.onInflateError();
					return new View(ctx);
				}
				name = (TextView) v.findViewById(R.id.name);
				up = (ImageButton) v.findViewById(R.id.up);
				down = (ImageButton) v.findViewById(R.id.down);
				delete = (ImageButton) v.findViewById(R.id.delete);
				container = v.findViewById(R.id.container);
				v.setTag(R.attr.holderTag, new Holder(name, up, down, delete, container));
				if (dragNDrop && position == dragPosition)
					DriverApplication.setBoldTypeface(true, name);
				else 
					DriverApplication.setNormalTypeface(true, name);
			}

			final KeyValueResponse struct = getItem(position);

			// In button mode the listeners capture this row's position and post the change rather
			// than mutating the list inside the click callback.
			if (!dragNDrop) {
				up.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						XHandler.post(new Runnable() {
							
							@Override
							public void run() {
								moveUp(position);
							}
						});
					}
				});

				down.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						XHandler.post(new Runnable() {
							
							@Override
							public void run() {
								moveDown(position);
							}
						});
					}
				});

				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						XHandler.post(new Runnable() {
							
							@Override
							public void run() {
								data.remove(position);
								notifyDataSetChanged();
							}
						});
					}
				});
			}

			final String s;
			if (struct != null && !TextUtils.isEmpty(struct.v)) {
				final String original = struct.v;
				name.setText(original);
				s = original;

				if (dragNDrop) {
					// Index 0 gets no drag listener, so it never reports a height for the drag
					// window.
					v.setOnDragListener(position > 0 ? new DragWindowListener() : null);
					// The drag handle is offered only for destinations, and only when more than
					// two points exist, so a drag can always end in a delete.
					if (position > 0 && count > 2) {
						container.setVisibility(View.VISIBLE);
						container.setOnTouchListener(new OnTouchListener(position, v));
					} else {
						container.setVisibility(View.INVISIBLE);
						container.setOnTouchListener(null);
					}
				} else {
					up.setVisibility(position > 1 ? View.VISIBLE : View.GONE);
					// down is shown only from index 1 up to the second-to-last item, mirroring the
					// bounds moveDown accepts.
					down.setVisibility(position > 0 && position < count - 1 ? View.VISIBLE : View.GONE);
					delete.setVisibility(position > 0 && count > 2 ? View.VISIBLE : View.GONE);
				}
			} else {
				s = "";
				// A missing source point shows a prompt; an empty destination shows blank text.
				if (position == 0 && struct == null)
					name.setText(R.string.SpecifySourcePoint);
				else
					name.setText("");
				if (dragNDrop) {
					container.setVisibility(View.INVISIBLE);
					container.setOnTouchListener(null);
				} else {
					up.setVisibility(View.GONE);
					down.setVisibility(View.GONE);
					delete.setVisibility(position > 0 && count > 2 ? View.VISIBLE : View.GONE);
				}
			}

			if (position > 0 || unlockRoutePoint0) {
				if (primaryTextColor != null)
					name.setTextColor(primaryTextColor);
				name.setBackgroundResource(R.drawable.list_selector);
				name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final T c = ctx;
						final Intent i = new Intent(c, EditPointsAutocompleteActivity.class);
						// The autocomplete screen receives the edited index and the trimmed text;
						// its result comes back to the activity with request code 1.
						i.putExtra("point", position);
						String text = s;
						if (!TextUtils.isEmpty(text)) {
							final Matcher m = textPattern.matcher(text);
							if (m.find()) {
								text = m.group();
							}
						}
						i.putExtra("text", text);
						i.putExtra("need_back", true);
						c.startActivityForResult(i, 1);
					}
				});
			} else {
				name.setTextColor(primaryColor);
				name.setBackgroundColor(0);
				name.setOnClickListener(null);
			}
		}
		return v;
	}
	
	/**
	 * Joins the k ids with '|' in list order, starting from the source and first destination,
	 * which must both be present; later empty ids are skipped, so ["a","b","","c"] yields "a|b|c",
	 * and anything else yields null.
	 */
	public String getHardway() {
		String ret = null;
		final List<KeyValueResponse> data = this.data;
		if (data != null) {
			final int size = data.size();
			if (size >= 2) {
				final KeyValueResponse first = data.get(0);
				if (first != null) {
					final String source = first.k;
					if (!TextUtils.isEmpty(source)) {
						final KeyValueResponse second = data.get(1);
						if (second != null) {
							final String destination = second.k;
							if (!TextUtils.isEmpty(destination)) {
								final StringBuilder sb = new StringBuilder(source);
								sb.append('|');
								sb.append(destination);
								for (int i=2; i<size; i++) {
									final KeyValueResponse point = data.get(i);
									if (point != null) {
										final String placeId = point.k;
										if (!TextUtils.isEmpty(placeId)) {
											sb.append('|');
											sb.append(placeId);
										}
									}
								}
								ret = sb.toString();
							}
						}
					}
				}
			}
		}
		return ret;
	}

	@Override
	public int getDragWindow() {
		return dragWindowHeight;
	}

	@Override
	public void onDragLocation(int listLocation) {
		final int from = dragPosition;
		// Index 0 is never a drop location, so the source point cannot be displaced by dragging.
		if (listLocation > 0 && from >= 0) {
			final int count = super.getCount();
			// A location equal to the data size is the appended delete row.
			if (listLocation == count) {
				if (enableDeleteView) {
					draggedToDeleteInList = true;
					notifyDataSetChanged();
				}
			} else {
				boolean notify = false;
				if (draggedToDeleteInList) {
					draggedToDeleteInList = false;
					notify = true;
				}
				if (listLocation < count) {
					if (from != listLocation) {
						// The dragged item is shifted to the hovered index and dragPosition
						// follows it, so the list reorders live while dragging.
						dragMove(from, listLocation);
						dragPosition = listLocation;
						notify = true;
					} else {
						if (draggedToDeleteInList) {
							draggedToDeleteInList = false;
							notify = true;
						}
					}
				}
				if (notify)
					notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDragEnd() {
		// Clears all drag state on any drag end; the data is not touched here, so a drop that
		// deletes must be handled before this.
		if (dragPosition >= 0 || draggedToDeleteInList) {
			dragPosition = -1;
			draggedToDeleteInList = false;
			notifyDataSetChanged();
		}
	}

	@Override
	public void onDragDrop() {
		// Deletes only when the drop lands on the in-list delete row, never removing the source
		// and never leaving fewer than two points.
		if (draggedToDeleteInList && dragPosition >= 0) {
			final int pos = dragPosition;
			if (pos > 0 && super.getCount() > 2) {
				final List<KeyValueResponse> data = this.data;
				if (pos < data.size())
					data.remove(pos);
			}
			dragPosition = -1;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getDragAutoscrollWindow() {
		// A zero autoscroll window disables automatic scrolling near the list edges.
		return 0;
	}

	public void setDragNDropError(boolean value) {
		this.dragNDropError = value;
		notifyDataSetChanged();
	}

	public void setEnableDeleteView(boolean value) {
		this.enableDeleteView = value;
	}

	@Override
	public void notifyDataSetChanged() {
		// External delete views are refreshed before the list redraws so they appear only while a
		// delete is allowed.
		updateDeleteViews();
		super.notifyDataSetChanged();
	}

	private void updateDeleteViews() {
		final List<View> views = deleteViews;
		if (views != null) {
			if (super.getCount() > 2) {
				for (View v:views)
					v.setVisibility(View.VISIBLE);
			} else {
				for (View v:views)
					v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Moves the item at from to to, shifting everything in between by one toward from; with from=1
	 * and to=4, items 2..4 move to 1..3 and the old item 1 lands at 4.
	 */
	private void dragMove(int from, int to) {
		final List<KeyValueResponse> data = this.data;
		final KeyValueResponse tmp = data.get(from);
		final int diff = Math.abs(from - to);
		if (diff == 1) {
			// For neighbouring indices this is a plain swap, completed by the final set below.
			data.set(from, data.get(to));
		} else {
			final int dir = to < from
							  ? -1
							  : 1;
			// The loop condition covers both directions: for from=4, to=1, dir is -1 and i runs 4,
			// 3, 2, copying each item from the previous index.
			for (int i=from; from  <= i &&  i  < to   ||
							 from  >= i &&  i  > to; i+=dir)
				data.set(i, data.get(i + dir));
		}
		data.set(to, tmp);
	}

	private static class Holder {
		private final TextView name;
		private final ImageButton up, down, delete;
		private final View container;

		private Holder(TextView name, ImageButton up, ImageButton down, ImageButton delete, View container) {
			this.name = name;
			this.up = up;
			this.down = down;
			this.delete = delete;
			this.container = container;
		}
	}

	private class OnTouchListener implements View.OnTouchListener {
		private final int position;
		private final View view;

		private OnTouchListener(int position, View view) {
			this.position = position;
			this.view = view;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			if (position > 0 && event != null &&
				event.getAction() == MotionEvent.ACTION_DOWN) {

				final EditPointsAdapter<T> a = EditPointsAdapter.this;

				// Starts a platform drag with an empty shadow, labelled with this adapter's MIME
				// type; the local state argument is null, so the dragged index is tracked only in
				// dragPosition.
				if (view.startDrag(new ClipData("Route point", DRAG_MIME_TYPES, new ClipData.Item("")), new EmptyDragShadowBuilder(), null, 0)) {
					a.dragPosition = position;
					a.draggedToDeleteInList = false;
					// Reset so the row listeners can report fresh heights for this drag.
					a.dragWindowHeight = Integer.MAX_VALUE;
					a.notifyDataSetChanged();
				} else {
					a.dragPosition = -1;
					a.draggedToDeleteInList = false;
					// If the system refuses the drag, the hosting activity is told, and the drag
					// state is left cleared.
					a.ctx.onDragNDropError();
				}
				// Consuming ACTION_DOWN keeps the list from treating the press as its own touch.
				ret = true;
			}
			return ret;
		}
	}

	private class DragWindowListener implements View.OnDragListener {
		@Override
		public boolean onDrag(View v, DragEvent event) {
			// Each row reports its height once per drag; the smallest positive value is kept as
			// the drag window.
			if (event != null && event.getAction() == DragEvent.ACTION_DRAG_STARTED &&
				v != null) {
				final int height = v.getHeight();
				if (height > 0 && height < dragWindowHeight)
					dragWindowHeight = height;
			}
			// Returning false at drag start means the row asks for no further events of that drag.
			return false;
		}
	}

	private class OnDragListenerDelete implements View.OnDragListener {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			boolean ret = false;
			if (event != null) {
				ret = true;
				switch (event.getAction()) {
					case DragEvent.ACTION_DRAG_ENTERED:
						// With two or fewer points, refusing ENTERED leaves the view unhighlighted
						// and no delete can happen.
						if (EditPointsAdapter.super.getCount() > 2) {
							// An external delete view takes over from the in-list delete row, so
							// that row's highlight is cleared.
							draggedToDeleteInList = false;
							if (v != null)
								v.setBackgroundColor(StaticValues.DRAG_HIGHLIGHT);
							notifyDataSetChanged();
						} else {
							ret = false;
						}
						break;

					case DragEvent.ACTION_DRAG_EXITED:
						draggedToDeleteInList = false;
						if (v != null)
							XView.setBackground(v, null);
						notifyDataSetChanged();
						break;
	
					case DragEvent.ACTION_DRAG_ENDED:
						if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							// Dims the delete view once the drag ends; it is brought back to full
							// alpha when the next drag starts.
							v.setAlpha(0.5f);
							XView.setBackground(v, null);
						}
						break;
	
					case DragEvent.ACTION_DRAG_STARTED:
						if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							v.setAlpha(1.0f);
						}
						break;
	
					case DragEvent.ACTION_DROP:
						final ClipDescription desc = event.getClipDescription();
						// Only drags carrying this adapter's MIME type remove a point.
						if (desc != null && desc.hasMimeType(DRAG_MIME_TYPE)) {
							final EditPointsAdapter<T> a = EditPointsAdapter.this;
							final int pos = a.dragPosition;
							// dragPosition is set only from a handle on a row above index 0, so
							// the source is not removed here.
							if (pos >= 0) {
								if (EditPointsAdapter.super.getCount() > 2) {
									final List<KeyValueResponse> data = a.data;
									if (pos < data.size())
										data.remove(pos);
								}
								a.dragPosition = -1;
								a.notifyDataSetChanged();
							}
						}
						break;
				}
			}
			return ret;
		}
	}
}
