/*
 * Shows the system permission preferences screen. onCreate applies the layout through setUpContent
 * and stops early when that reports false. On first creation it places a
 * SystemPermissionPreferencesFragment in the container. It then gives the toolbar a title and a
 * back action that calls onBackPressed.
 */
package com.quararo.preferences.permissions;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import permissionsettings.SystemPermissionPreferencesFragment;

import preferences.PreferencesIds;
import preferences.PreferencesLayouts;

import screens.ScreenActivity;

import strings.Strings;

import ui.Toolbars;

import widgets.WidgetIds;

public final class SystemPermissionPreferencesActivity extends ScreenActivity {

    private final Toolbar getToolbar() {
        return this.findViewById(WidgetIds.toolbar);
    }

    private final void setupToolbar() {
        // Function0 must return a value, so invoke returns Unit.INSTANCE after navigating back.
        final class BackNavigationHandler extends Lambda<Object> implements Function0<Object> {
            BackNavigationHandler() {
                super(0);
            }

            public final void navigateBack() {
                SystemPermissionPreferencesActivity.this.onBackPressed();
            }

            @Override
            public Object invoke() {
                this.navigateBack();
                return Unit.INSTANCE;
            }
        }

        Toolbar toolbar = this.getToolbar();
        Toolbars.setUp(toolbar, Strings.system_permissions_title, new BackNavigationHandler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the content is not set up, neither the fragment nor the toolbar is configured.
        if (!this.setUpContent(PreferencesLayouts.activity_system_permission_preferences)) {
            return;
        }

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            this.getSupportFragmentManager().beginTransaction().replace(PreferencesIds.fragment_container, new SystemPermissionPreferencesFragment()).commit();
        }

        this.setupToolbar();
    }
}
