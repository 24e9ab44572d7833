/*
 * Callbacks and pixel sizes a list supplies to ListDragListener while dragging.
 */
package com.priravik.driver.util.dragndrop;

public interface IDragAdapter {

	void onDragEnd();

	void onDragLocation(int position);

	void onDragDrop();

	int getDragWindow();

	int getDragAutoscrollWindow();
	
	int getCount();
}
