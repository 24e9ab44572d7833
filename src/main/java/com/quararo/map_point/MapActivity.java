package com.quararo.map_point;

import navigation.BackHandler;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

import ui.ToolbarUtils;

import mapresources.MapIds;
import mapresources.MapLayouts;
import mapresources.MapNavigation;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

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

import base.BaseActivity;

import commonresources.CommonIds;

import strings.AppStrings;

/**
 * Shows a map in one of two modes, chosen by the "type" extra: a callsign's location or a panic.
 */
public final class MapActivity extends BaseActivity {
    public static final Companion Companion = new MapActivity.Companion(null);

    private final boolean isLocationMode() {
        // Any value other than "type_location", including a missing extra, selects panic mode.
        return Intrinsics.areEqual(getIntent().getStringExtra("type"), "type_location");
    }

    private final void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(CommonIds.toolbar);
        Intrinsics.checkNotNull(toolbar);
        // In location mode the "callsign" extra fills the title format. Panic mode uses a fixed
        // title.
        String string = isLocationMode() ? getString(AppStrings.callsign_location_title, getIntent().getStringExtra("callsign")) : getString(AppStrings.panic_title);
        Intrinsics.checkNotNull(string);
        ToolbarUtils.setup(toolbar, string, new Function0<Unit>() {
            @Override
            public final Unit invoke() {
                MapActivity.this.onBackPressed();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The current navigation destination may consume the back press first.
        Fragment findFragmentById = getSupportFragmentManager().findFragmentById(MapIds.nav_host);
        FragmentManager fragmentManager;
        // If there is no nav host fragment or no child manager, the back press falls through to
        // default handling.
        Fragment primaryNavigationFragment = (findFragmentById == null || (fragmentManager = findFragmentById.getChildFragmentManager()) == null) ? null : fragmentManager.getPrimaryNavigationFragment();
        if ((primaryNavigationFragment instanceof BackHandler) && ((BackHandler) primaryNavigationFragment).onBackPressed()) {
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
        NavController findNavController = Navigation.findNavController(this, MapIds.nav_host);
        NavGraph inflate = findNavController.getNavInflater().inflate(MapNavigation.map_graph);
        inflate.setStartDestination(isLocationMode() ? MapIds.location_map : MapIds.panic_map);
        findNavController.setGraph(inflate, bundle2);
        setupToolbar();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final void startPanic(Context context, String id) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(id, "id");
            Intent intentOf = Intents.intentOf(new Pair[]{TuplesKt.to("type", "type_panic"), TuplesKt.to("panic_id", id)});
            intentOf.setClass(context, MapActivity.class);
            // 268435456 is FLAG_ACTIVITY_NEW_TASK. It lets a non-Activity context start this
            // screen.
            intentOf.addFlags(268435456);
            context.startActivity(intentOf);
        }

        public final void startLocation(Context context, String callsign, Location position) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(callsign, "callsign");
            Intrinsics.checkNotNullParameter(position, "position");
            // When the feature is unavailable, the call returns without starting anything or
            // reporting it.
            if (!Features.isAvailable()) {
                return;
            }
            Intent intentOf = Intents.intentOf(Arrays.copyOf(new Pair[]{TuplesKt.to("type", "type_location"), TuplesKt.to("callsign", callsign), TuplesKt.to("marker_location", position)}, 3));
            intentOf.setClass(context, MapActivity.class);
            // No NEW_TASK flag is added here, so the context must be able to start activities
            // without one, such as an Activity.
            context.startActivity(intentOf);
        }
    }
}
