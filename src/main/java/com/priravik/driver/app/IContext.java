/*
 * Gives access to shared preferences and reports inflate or drag-and-drop errors.
 */
package com.priravik.driver.app;

import android.content.SharedPreferences;

public interface IContext
{
	SharedPreferences getPrefs();

	void onInflateError();

	void onDragNDropError();

	void resetDragNDropError();
}
