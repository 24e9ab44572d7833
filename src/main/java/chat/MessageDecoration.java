/*
 * Gives each chat message an equal margin on all four sides.
 */
package chat;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The space between the chat's messages. */
public class MessageDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int space = dimens.DimenUtils.dpToPx(view.getContext(), 4);
        // Neighbouring rows each add their own offset, so two messages sit two spaces apart while
        // the list edges get one.
        outRect.set(space, space, space, space);
    }
}
