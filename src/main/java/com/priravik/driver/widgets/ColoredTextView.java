/*
 * Draws a progress-style label from two stacked copies of the same text. The left copy is clipped
 * to the first part of the width and the right copy to the rest, each with its own fill and text
 * color, so the text seems to change color at the boundary. setText2 gives the text and percent to
 * both views, which store it as a fraction and work out the split width again in each onDraw.
 */
package com.priravik.driver.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.material.textview.MaterialTextView;

import kotlin.math.MathKt;

import palette.Colors;

import accessibility.AccessibilityHelper;

/**
 * Shows the same text twice on top of each other: the left view fills the part up to
 * the given percentage, the right view fills the rest with other colors.
 */
public final class ColoredTextView
extends FrameLayout {

    private final LeftFillTextView leftView;
    private final RightFillTextView rightView;

    public ColoredTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Percent is on a 0–100 scale and is not clamped; for example, 25.0 on a 400px view gives
     * fraction 0.25 and a boundary at 100px.
     */
    public final void setText2(CharSequence charSequence, double percent) {
        this.leftView.setFractionText(charSequence, percent);
        this.rightView.setFractionText(charSequence, percent);
    }

    public ColoredTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.leftView = new LeftFillTextView(context);
        this.rightView = new RightFillTextView(context);
        this.leftView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        this.rightView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        this.addView(this.leftView);
        this.addView(this.rightView);
        AccessibilityHelper.INSTANCE.applyTo(this.leftView);
        AccessibilityHelper.INSTANCE.applyTo(this.rightView);
        // In the layout editor a sample HTML string is shown at 50% so the preview shows the
        // split.
        if (this.isInEditMode()) {
            Spanned spanned = Html.fromHtml("\u041d\u0430 \u043c\u0435\u0441\u0442\u0435 \u0447\u0435\u0440\u0435\u0437 <b>00:49</b>");
            this.setText2(spanned, 50.0);
        }
    }

    private static final class RightFillTextView
    extends FractionTextView {
        private final Rect clipRect;
        private final Paint paint;

        public RightFillTextView(Context context) {
            super(context);
            this.paint = new Paint();
            this.paint.setColor(context.getColor(Colors.right_fill));
            this.clipRect = new Rect();
            this.setTextColor(context.getColor(Colors.right_text));
            this.setGravity(Gravity.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Uses the same rounding as the left view, so the two clips meet at one column with no
            // gap or overlap; for example, width 301 at 50% gives 150.5, which rounds to 151 in
            // both.
            int fill = MathKt.roundToInt(this.getWidth() * this.getFraction());
            // Save and restore in finally, so the clip doesn't carry over to later drawing even if
            // super.onDraw throws.
            int saveCount = canvas.save();
            try {
                // Only the part right of the filled width is drawn
                this.clipRect.set(fill, 0, canvas.getWidth(), canvas.getHeight());
                canvas.clipRect(this.clipRect);
                // The fill is painted inside the clip before the text, so it sits behind the text.
                canvas.drawRect(this.clipRect, this.paint);
                super.onDraw(canvas);
            }
            finally {
                canvas.restoreToCount(saveCount);
            }
        }
    }

    private static final class LeftFillTextView
    extends FractionTextView {
        private final Rect clipRect;
        private final Paint paint;

        public LeftFillTextView(Context context) {
            super(context);
            this.paint = new Paint();
            this.paint.setColor(context.getColor(Colors.left_fill));
            this.clipRect = new Rect();
            this.setTextColor(context.getColor(Colors.left_text));
            this.setGravity(Gravity.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // At fraction 0 the clip is empty and nothing is drawn; at 1 it covers the full width.
            int fill = MathKt.roundToInt(this.getWidth() * this.getFraction());
            int saveCount = canvas.save();
            try {
                // Only the filled part from the left edge is drawn
                this.clipRect.set(0, 0, fill, canvas.getHeight());
                canvas.clipRect(this.clipRect);
                canvas.drawRect(this.clipRect, this.paint);
                super.onDraw(canvas);
            }
            finally {
                canvas.restoreToCount(saveCount);
            }
        }
    }

    private static abstract class FractionTextView
    extends MaterialTextView {
        /**
         * Holds a value from 0 to 1; it starts at 0, so before any setText2 call the left view
         * draws nothing and the right view fills the whole width.
         */
        private double fraction;

        public FractionTextView(Context context) {
            super(context);
            // The float overload sets the size in scaled pixels, giving both copies the same 18sp
            // text so their glyphs line up.
            this.setTextSize(18.0f);
        }

        protected final double getFraction() {
            return this.fraction;
        }

        public final void setFractionText(CharSequence charSequence, double percent) {
            // Division is done in double, so 50 becomes 0.5 with no integer truncation.
            this.fraction = percent / 100;
            this.setText(charSequence);
        }
    }

}
