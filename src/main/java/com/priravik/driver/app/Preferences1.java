/*
 * Adds displayOrganizationName, which read1 loads from the shared preferences file with default
 * false.
 */
package com.priravik.driver.app;

import android.content.Context;

public class Preferences1 extends Preferences {
	
	public static boolean displayOrganizationName; 

	public static void read1(Context context) {
		displayOrganizationName = getPrefs(context).getBoolean("display_organization_name", false);
	}
	
}
