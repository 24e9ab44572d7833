package com.quararo.kaspro.cashout;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests only: hosts a navigation graph (the intent's "graph") as the framework does, in a
 * NavHostFragment of a plain activity, for graphs that no activity of the code names.
 */
public class GraphHostActivity extends AppCompatActivity {

    static final int CONTAINER = 0x7f7f0002;

    /** A GraphHostActivity of the graph, set up (created, started, resumed). */
    public static GraphHostActivity open(int graph) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraphHostActivity.class).putExtra("graph", graph);
        return Robolectric.buildActivity(GraphHostActivity.class, intent).setup().get();
    }

    /** The screen the graph's host shows (its last fragment), or null. */
    public static Fragment shown(NavHostFragment host) {
        final List<Fragment> fragments = host.getChildFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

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
