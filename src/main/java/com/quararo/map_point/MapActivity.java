package com.quararo.map_point;

import backhandling.BackHandler;

import Fj.L_2;

import K0.m_2;
import K0.s;

import ui.ToolbarUtils;

import mapresources.MapIds;
import mapresources.MapLayouts;
import mapresources.MapNavigation;

import Uj.k_2;
import Uj.t_2;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;

import intents.Intents;

import util.Features;

import activities.BaseActivity;

import commonresources.CommonIds;

import strings.AppStrings;

/**
 * Shows a map in one of two modes, chosen by the "type" extra: a callsign's location or a panic.
 */
public final class MapActivity extends BaseActivity {
    public static final Companion Companion = new MapActivity.Companion(null);

    private final boolean isLocationMode() {
        // Any value other than "type_location", including a missing extra, selects panic mode.
        return t_2.c(getIntent().getStringExtra("type"), "type_location");
    }

    private final void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(CommonIds.toolbar);
        t_2.e(toolbar);
        // In location mode the "callsign" extra fills the title format. Panic mode uses a fixed
        // title.
        String string = isLocationMode() ? getString(AppStrings.callsign_location_title, getIntent().getStringExtra("callsign")) : getString(AppStrings.panic_title);
        t_2.e(string);
        ToolbarUtils.setup$default(toolbar, string, new Tj.a_2() {
            @Override
            public final Object invoke() {
                MapActivity.this.onBackPressed();
                return L_2.a;
            }
        }, null, 0, 12, null);
    }

    @Override
    public void onBackPressed() {
        // The current navigation destination may consume the back press first.
        Fragment findFragmentById = getSupportFragmentManager().findFragmentById(MapIds.nav_host);
        FragmentManager fragmentManager;
        // If there is no nav host fragment or no child manager, the back press falls through to
        // default handling.
        Fragment primaryNavigationFragment = (findFragmentById == null || (fragmentManager = findFragmentById.B()) == null) ? null : fragmentManager.getPrimaryNavigationFragment();
        if ((primaryNavigationFragment instanceof BackHandler) && ((BackHandler) primaryNavigationFragment).handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(MapLayouts.activity_map);
        // When base initialization did not complete, no graph or toolbar is set up.
        if (!this.isInitialized) {
            return;
        }
        // The argument type must match the start destination chosen below: location args go with
        // location_map and panic args with panic_map.
        Bundle bundle2 = isLocationMode() ? new MapLocationArgs((Location) getIntent().getParcelableExtra("marker_location")).toBundle() : new MapPanicArgs(getIntent().getStringExtra("panic_id")).toBundle();
        m_2 findNavController = K0.b_2.a(this, MapIds.nav_host);
        s inflate = findNavController.E().b(MapNavigation.map_graph);
        inflate.V(isLocationMode() ? MapIds.location_map : MapIds.panic_map);
        findNavController.i0(inflate, bundle2);
        setupToolbar();
    }

    public static final class Companion {
        public Companion(k_2 defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final void startPanic(Context context, String id) {
            t_2.h(context, "context");
            t_2.h(id, "id");
            Intent intentOf = Intents.intentOf(new Fj.t_2[]{Fj.z_2.a("type", "type_panic"), Fj.z_2.a("panic_id", id)});
            intentOf.setClass(context, MapActivity.class);
            // 268435456 is FLAG_ACTIVITY_NEW_TASK. It lets a non-Activity context start this
            // screen.
            intentOf.addFlags(268435456);
            context.startActivity(intentOf);
        }

        public final void startLocation(Context context, String callsign, Location position) {
            t_2.h(context, "context");
            t_2.h(callsign, "callsign");
            t_2.h(position, "position");
            // When the feature is unavailable, the call returns without starting anything or
            // reporting it.
            if (!Features.isAvailable()) {
                return;
            }
            Intent intentOf = Intents.intentOf(Arrays.copyOf(new Fj.t_2[]{Fj.z_2.a("type", "type_location"), Fj.z_2.a("callsign", callsign), Fj.z_2.a("marker_location", position)}, 3));
            intentOf.setClass(context, MapActivity.class);
            // No NEW_TASK flag is added here, so the context must be able to start activities
            // without one, such as an Activity.
            context.startActivity(intentOf);
        }
    }
}
