/*
 * Preferences screen that removes "2" from the market package name. After the base screen is built
 * without an inflate error, it inserts a "display organization name" checkbox into the "display"
 * group right after the "balance_and_status_everywhere" entry. Toggling the checkbox stores the
 * flag in Preferences1 and marks the app for restart.
 */
package com.priravik.driver.activities;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.priravik.driver.app.Preferences1;
import com.priravik.driver.ui.activities.DriverPreferenceActivity;
import com.priravik.driver.ui.activities.PreferencesActivity;
import com.priravik.driver3.R;

import java.util.ArrayList;
import java.util.List;

public class PreferencesActivity1 extends PreferencesActivity {
	
	static {
		// Runs when the class loads, so calling stub() from elsewhere is enough to set clazz.
		clazz = PreferencesActivity1.class;
	}
	
	public static void stub() { }

	public PreferencesActivity1() {
	}
	
	@Override
	protected String getMarketPackageName() {
		// Every "2" is removed, so "a.b2.c2" becomes "a.b.c".
		return super.getMarketPackageName().replace("2", "");
	}
	

    @Override
    protected void onPostCreate(Bundle state) {
        super.onPostCreate(state);

		if (!inflateError) {
			PreferenceGroup display = (PreferenceGroup)findPreference("display");

			List<Preference> prefs = new ArrayList<Preference>(0);

			// The new entry's order defaults to the child count, so if the key is missing, five
			// children give order 5 and the checkbox lands at the end.
			int order = display.getPreferenceCount();
			int oldCount = order;
			int c = 0;
			boolean ins = false;
			// Insert after "balance_and_status_everywhere", shifting the following preferences down by one
			while (oldCount-- > 0) {
				Preference pref = display.getPreference(c);
				// Once the key is found, ins stays true and every later entry's order rises by one
				// to make room.
				if (ins || "balance_and_status_everywhere".equals(pref.getKey())) {
					if (!ins) {
						order = pref.getOrder() + 1;
						ins = true;
						++c;
					} else {
						pref.setOrder(pref.getOrder() + 1);
						++c;
					}
				} else {
					++c;
				}
			}

			CheckBoxPreference orgName = new CheckBoxPreference(this);
			orgName.setTitle(R.string.OrganizationName);
			orgName.setKey("display_organization_name");
			orgName.setOrder(order);
			orgName.setLayoutResource(R.layout.preference);
			display.addPreference(orgName);
				// Binds the checkbox to Preferences1.displayOrganizationName under its key, with
				// false as the default.
				initCheckBoxPreference(Preferences1.displayOrganizationName, "display_organization_name", "display_organization_name", false, new DriverPreferenceActivity.CheckBoxRunnable() {
							@Override
							public void onChange(boolean isChecked) {
								Preferences1.displayOrganizationName = isChecked;
								setToRestart();
							}
					});
			for (Preference p : prefs) {
				display.addPreference(p);
			}
			prefs.clear();
		}

	}
}
