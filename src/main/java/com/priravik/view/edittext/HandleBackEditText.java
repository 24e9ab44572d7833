/*
 * Runs an optional callback when the Back key is released before the input method sees the event,
 * while still letting the widget handle it as usual. The callback lives in one nullable field set
 * through setOnBackPressed and read by onKeyPreIme.
 */
package com.priravik.view.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HandleBackEditText extends AppCompatEditText {

    private Function0<Unit> onBackPressed;

    public HandleBackEditText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public HandleBackEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /* synthetic */ public HandleBackEditText(Context context, AttributeSet attributeSet, int defStyleAttr, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        // Mask bit 2 replaces attributeSet with null and bit 4 replaces defStyleAttr with
        // editTextStyle; the two-argument constructor passes 4, so it keeps its attributes and
        // gets editTextStyle.
        this(context, (defaultsMask & 2) != 0 ? null : attributeSet, (defaultsMask & 4) != 0 ? androidx.appcompat.R.attr.editTextStyle : defStyleAttr);
    }

    public final Function0<Unit> getOnBackPressed() {
        return this.onBackPressed;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent ev) {
        if (ev != null) {
            // Checking only ACTION_UP makes one press fire the callback once, not on both down and
            // up.
            if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK && ev.getAction() == KeyEvent.ACTION_UP) {
                Function0<Unit> callback = this.onBackPressed;
                if (callback != null) {
                    callback.invoke();
                }
            }
        }
        // The callback never consumes the event; the superclass still decides the return value.
        return super.onKeyPreIme(keyCode, ev);
    }

    public final void setOnBackPressed(Function0<Unit> callback) {
        this.onBackPressed = callback;
    }
}
