package com.quararo.kaspro.cashout;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;

/**
 * Tests only: hosts a navigation graph (the intent's "graph") as the framework does, in a
 * NavHostFragment of a plain activity, for graphs that no activity of the code names.
 */
public class GraphHostActivity extends AppCompatActivity {

    static final int CONTAINER = 0x7f7f0002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER);
        setContentView(container);
        if (savedInstanceState == null) {
            final NavHostFragment host = NavHostFragment.create(getIntent().getIntExtra("graph", 0));
            getSupportFragmentManager().beginTransaction().add(CONTAINER, host, "host").setPrimaryNavigationFragment(host).commitNow();
        }
    }

    public NavHostFragment host() {
        return (NavHostFragment) getSupportFragmentManager().findFragmentByTag("host");
    }
}
