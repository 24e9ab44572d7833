package chat;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The space between the chat's messages. */
public class MessageDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int space = Math.round(4 * view.getResources().getDisplayMetrics().density);
        outRect.set(space, space, space, space);
    }
}
