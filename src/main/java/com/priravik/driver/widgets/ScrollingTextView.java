/*
 * Text view that always reports itself focused and selects itself on attach. The two focus-change
 * overrides pass only gains to the superclass, never losses, so focus-dependent behavior such as a
 * marquee set in the layout keeps running when focus moves elsewhere.
 */
package com.priravik.driver.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ScrollingTextView extends AppCompatTextView {
   public ScrollingTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public boolean isFocused() {
      return true;
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Selection is set once on attach, with no separate focus request needed.
      this.setSelected(true);
   }

   @Override
   protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
      if (focused) {
         super.onFocusChanged(focused, direction, previouslyFocusedRect);
      }

   }

   @Override
   public void onWindowFocusChanged(boolean hasWindowFocus) {
      if (hasWindowFocus) {
         super.onWindowFocusChanged(hasWindowFocus);
      }

   }
}
