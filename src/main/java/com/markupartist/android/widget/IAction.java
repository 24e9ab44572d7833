/*
 * Describes a clickable action: a drawable resource and what a tap does.
 */
package com.markupartist.android.widget;

import android.view.View;

public interface IAction {

    int getDrawable();

    void performAction(View view);
}
