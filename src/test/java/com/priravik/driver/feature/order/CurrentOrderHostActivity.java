package com.priravik.driver.feature.order;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tests only: hosts the current order tab (CurrentOrderOldFragment), which no activity of the code
 * names, as the framework hosts a fragment: added to a container of a plain activity.
 */
public class CurrentOrderHostActivity extends AppCompatActivity {

    static final int CONTAINER = 0x7f7f0003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER);
        setContentView(container);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(CONTAINER, new CurrentOrderOldFragment(), "order").commitNow();
    }
}
