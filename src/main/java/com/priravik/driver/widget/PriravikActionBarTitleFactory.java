/*
 * Extends the action bar title with the organization name when the preference allows it and a name
 * is set.
 */
package com.priravik.driver.widget;

import android.text.TextUtils;

import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.Preferences1;
import com.priravik.driver.widgets.PriravikActionBar;

public class PriravikActionBarTitleFactory extends PriravikActionBar.TitleFactory {

    @Override
    public String format(int showStatus) {
        String status = super.format(showStatus);
        if (Preferences1.displayOrganizationName) {
            if (!TextUtils.isEmpty(ApplicationContext.organizationName)) {
                StringBuilder sb = new StringBuilder();
                // The separator is added only after a non-empty status. "Online" with organization
                // "Acme" gives "Online, Acme", while an empty status gives just "Acme".
                if (!TextUtils.isEmpty(status)) {
                    sb.append(status).append(", ");
                }
                sb.append(ApplicationContext.organizationName);
                status = sb.toString();
            }
        }
        return status;
    }
}
