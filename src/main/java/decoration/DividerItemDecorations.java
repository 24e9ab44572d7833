/*
 * Builds RecyclerView dividers from the theme's listDivider drawable, read once when create is
 * called. The returned decoration reserves the divider's height above each accepted row and paints
 * it there. A row is judged by the filter, given the item from a ListAdapter's current list and
 * the row's adapter position. With another adapter, or no listDivider in the theme, no space is
 * reserved and nothing is drawn.
 */
package decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function2;

/** Dividers between the rows of a list. */
public final class DividerItemDecorations {

	private DividerItemDecorations() {
	}

	/**
	 * A divider (the theme's listDivider) above each row whose item and index the filter accepts,
	 * inset from the left and right by insetStart and insetEnd (px).
	 */
	public static RecyclerView.ItemDecoration create(Context context, int insetStart, int insetEnd,
			Function2<Object, Integer, Boolean> filter) {
		// The styled attributes are recycled at once; only the drawable is kept for the
		// decoration's life.
		final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
		final Drawable divider = a.getDrawable(0);
		a.recycle();
		return new RecyclerView.ItemDecoration() {
			private boolean accepts(RecyclerView parent, View child) {
				final int index = parent.getChildAdapterPosition(child);
				if (index == RecyclerView.NO_POSITION || !(parent.getAdapter() instanceof ListAdapter))
					return false;
				final Object item = ((ListAdapter<?, ?>) parent.getAdapter()).getCurrentList().get(index);
				return filter.invoke(item, index);
			}

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.set(0, divider != null && accepts(parent, view) ? divider.getIntrinsicHeight() : 0, 0, 0);
			}

			@Override
			public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
				if (divider == null)
					return;
				for (int i = 0; i < parent.getChildCount(); i++) {
					final View child = parent.getChildAt(i);
					if (!accepts(parent, child))
						continue;
					// The divider fills the gap getItemOffsets reserved: from its intrinsic height
					// above the row's top down to that top. A 2 px drawable over a row at top 100
					// spans 98 to 100.
					final int top = child.getTop() - divider.getIntrinsicHeight();
					divider.setBounds(parent.getPaddingLeft() + insetStart, top,
							parent.getWidth() - parent.getPaddingRight() - insetEnd, child.getTop());
					divider.draw(c);
				}
			}
		};
	}
}
