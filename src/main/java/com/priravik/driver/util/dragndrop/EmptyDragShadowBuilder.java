/*
 * Drag shadow that draws nothing and leaves the size and touch-point outputs unchanged.
 */
package com.priravik.driver.util.dragndrop;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class EmptyDragShadowBuilder extends View.DragShadowBuilder {
	@Override
	public void onDrawShadow(Canvas canvas) {}

	@Override
	public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {}
}
