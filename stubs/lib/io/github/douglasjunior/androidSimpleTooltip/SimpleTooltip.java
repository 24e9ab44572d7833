// Stand-in for the SimpleTooltip library (io.github.douglasjunior.androidSimpleTooltip), which no
// registry here serves: the members the app calls, written from its calls. The tooltip is a popup
// window with the text in the content view, shown by the anchor (above it for Gravity.TOP); it
// draws no arrow and runs no animation.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    public interface OnShowListener {
        void onShow(SimpleTooltip tooltip);
    }

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Builder builder;
    private PopupWindow popup;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /** Shows the text by the anchor; nothing when the anchor is no longer in a window. */
    public void show() {
        if (isShowing() || builder.anchorView == null || builder.anchorView.getWindowToken() == null)
            return;
        final TextView content = builder.contentView != null ? builder.contentView : new TextView(builder.context);
        if (builder.text != 0)
            content.setText(builder.text);
        content.setTextColor(builder.textColor);
        content.setPadding(builder.padding, builder.padding, builder.padding, builder.padding);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(() -> {
            popup = null;
            if (builder.onDismissListener != null)
                builder.onDismissListener.onDismiss(this);
        });
        content.setOnClickListener(v -> dismiss());
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int y = builder.gravity == Gravity.TOP
                ? -(builder.anchorView.getHeight() + content.getMeasuredHeight() + builder.arrowHeight + (int) builder.margin) : (int) builder.margin;
        popup.showAsDropDown(builder.anchorView, 0, y);
        if (builder.onShowListener != null)
            builder.onShowListener.onShow(this);
    }

    public void dismiss() {
        if (popup != null)
            popup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private TextView contentView;
        private View anchorView;
        private int text;
        private int textColor;
        private int gravity = Gravity.BOTTOM;
        private int arrowHeight;
        private float margin;
        private int padding;
        private OnShowListener onShowListener;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** (no animation is run here) */
        public Builder animated(boolean animated) {
            return this;
        }

        public Builder contentView(TextView view) {
            contentView = view;
            return this;
        }

        public Builder anchorView(View view) {
            anchorView = view;
            return this;
        }

        public Builder text(int text) {
            this.text = text;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** (no arrow is drawn here) */
        public Builder arrowColor(int color) {
            return this;
        }

        /** the space left for the arrow between the text and the anchor */
        public Builder arrowHeight(int height) {
            arrowHeight = height;
            return this;
        }

        /** (no arrow is drawn here) */
        public Builder arrowWidth(int width) {
            return this;
        }

        public Builder margin(float margin) {
            this.margin = margin;
            return this;
        }

        public Builder padding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder onShowListener(OnShowListener listener) {
            onShowListener = listener;
            return this;
        }

        public Builder onDismissListener(OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
