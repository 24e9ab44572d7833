/*
 * Activity that, after its base class is created, shows the commissions screen through showScreen.
 */
package com.quararo.menu;

import navigation.Screen;

import android.os.Bundle;

import ui.BaseActivity;

public final class CommissionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showScreen(Screen.COMMISSIONS, false);
    }
}
