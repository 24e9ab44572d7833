/*
 * Drag listener for an AbsListView. While an item with the given MIME type is dragged over the
 * list, it turns the touch point into a list position for the adapter, optionally only near the
 * top of a row, and autoscrolls near the top or bottom edge. Autoscroll replays the location event
 * after a delay, so scrolling continues while the finger rests. The adapter also hears of drops
 * with a matching type and of every drag end.
 */
package com.priravik.driver.util.dragndrop;

import android.content.ClipDescription;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.View;
import android.widget.AbsListView;

import com.priravik.driver.util.XHandler;

public class ListDragListener implements View.OnDragListener {
	private final IDragAdapter adapter;

	private final String mimeType;
	private final boolean windowed;
	private final boolean autoScroll;

	/**
	 * Generation counter, bumped by each location event and by drag end. A delayed replay runs
	 * only if no newer event has arrived.
	 */
	private int autoScrollTag = 1;
	/**
	 * Earliest elapsed-realtime at which the next autoscroll may start, throttling scrolls to one
	 * per 333 ms.
	 */
	private long autoScrollAfter = Long.MIN_VALUE;

	public ListDragListener(final IDragAdapter adapter, final String mimeType, boolean autoScroll, boolean windowed) {
		this.adapter = adapter;
		this.mimeType = mimeType;
		this.autoScroll = autoScroll;
		this.windowed = windowed;
	}

	@Override
	public boolean onDrag(final View v, final DragEvent event) {
		boolean result = false;
		if (event != null) {
			// Every non-null event is accepted, so the view keeps receiving the drag's later
			// events.
			result = true;
			switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_ENTERED: {
					// do nothing
					break;
				}
				case DragEvent.ACTION_DRAG_LOCATION: {
					autoScrollTag++;
					final ClipDescription clipDescription = event.getClipDescription();
					if (v instanceof AbsListView && clipDescription != null
							&& clipDescription.hasMimeType(mimeType)) {
						final AbsListView listView = (AbsListView) v;
						final int x = (int) event.getX();
						final int y = (int) event.getY();
						// Walks children from the bottom up and stops at the first whose
						// left-right span holds x and whose top is at or above y.
						for (int i = listView.getChildCount() - 1; i >= 0; i--) {
							final View child = listView.getChildAt(i);
							if (child == null) {
								continue;
							}
							final int childTop = child.getTop();
							if (childTop > y) {
								continue;
							}
							final int childLeft = child.getLeft();
							if (childLeft > x) {
								continue;
							}
							if (x > childLeft + child.getWidth()) {
								continue;
							}
							if (childTop + child.getHeight() < y) {
								// A point below the last visible child reports the position just
								// after it, so items can be dropped at the end.
								if (i == listView.getChildCount() - 1) {
									adapter.onDragLocation(listView.getFirstVisiblePosition() + i + 1);
								}
								continue;
							}
							final IDragAdapter adapter = this.adapter;
							// Windowed mode reports the row only within getDragWindow pixels of
							// its top; lower in the row, nothing is reported.
							if (windowed) {
								final int yOffset = y - childTop;
								if (yOffset < adapter.getDragWindow()) {
									adapter.onDragLocation(listView.getFirstVisiblePosition() + i);
								}
							}
							else {
								adapter.onDragLocation(listView.getFirstVisiblePosition() + i);
							}
							break;
						}
						if (autoScroll) {
							final int scrollRows = 1;
							final int autoscrollWindow = adapter.getDragAutoscrollWindow();
							// The top edge is checked first, so when y lies in both edge zones,
							// only the upward branch runs.
							if (y <= autoscrollWindow) {
								int firstPos = listView.getFirstVisiblePosition();
								View topChild = listView.getChildAt(0);
								boolean partialTopChild = topChild != null && topChild.getTop() < 0;
								if (partialTopChild || firstPos > 0) {
									long time = SystemClock.elapsedRealtime();
									if (time >= autoScrollAfter) {
										autoScrollAfter = time + 333;
										// A partly hidden top row is scrolled into view; otherwise
										// the list scrolls one row up, clamped at 0. E.g. first
										// position 5, fully visible, gives 4.
										final int pos = firstPos - (partialTopChild ? 0 : scrollRows);
										final int nor = pos < 0 ? 0 : pos;
										listView.smoothScrollToPosition(nor);
										// Replays the same event after 343 ms to keep scrolling,
										// unless the target is row 0 or a newer event has changed
										// the tag.
										if (nor > 0) {
											final Runnable r = new Runnable() {
												private final int tag = autoScrollTag;
												private final int t = nor;

												@Override
												public void run() {
													if (tag == autoScrollTag && t > 0 && listView.getCount() > 0) {
														// fake event - move
														// up
														onDrag(v, event);
													}
												}
											};
											XHandler.postDelayed(r, 343);
										}
									}
								}
							}
							else {
								final int listHeight = listView.getHeight();
								if (y >= listHeight - autoscrollWindow) {
									final int maxPos = adapter.getCount() - 1;
									// Downward autoscroll needs at least three items.
									if (maxPos >= 2) {
										final int lastPos = listView.getLastVisiblePosition();
										View bottomChild = listView.getChildAt(listView.getChildCount() - 1);
										boolean partialBottomChild = bottomChild != null
												&& bottomChild.getTop() + bottomChild.getHeight() > listHeight;
										if (partialBottomChild || lastPos < maxPos) {
											long time = SystemClock.elapsedRealtime();
											if (time >= autoScrollAfter) {
												autoScrollAfter = time + 333;
												final int pos = lastPos + (partialBottomChild ? 0 : scrollRows);
												final int nor = pos > maxPos ? maxPos : pos;
												listView.smoothScrollToPosition(nor);
												if (nor < maxPos) {
													final Runnable r = new Runnable() {
														private final int tag = autoScrollTag;
														private final int t = nor;

														@Override
														public void run() {
															if (tag == autoScrollTag && t < maxPos
																	&& listView.getCount() > maxPos) {
																// fake event - move
																// down
																onDrag(v, event);
															}
														}
													};
													XHandler.postDelayed(r, 343);
												}
											}
										}
									}
								}
							}
						}
					}
					break;
				}
				case DragEvent.ACTION_DROP: {
					final ClipDescription clipDescription = event.getClipDescription();
					if (clipDescription != null && clipDescription.hasMimeType(mimeType)) {
						adapter.onDragDrop();
					}
					break;
				}
				case DragEvent.ACTION_DRAG_ENDED: {
					autoScrollTag++;
					adapter.onDragEnd();
					break;
				}
			}
		}
		return result;
	}

}
