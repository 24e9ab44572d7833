/*
 * Hosts a navigation graph that shows either a location map or a panic map, chosen by the intent's
 * type extra. Companion.startPanic and startLocation build the intents. onCreate reads the same
 * extras back to pick the start destination and its arguments, and setupToolbar picks the matching
 * title. Back presses go first to the current navigation fragment when it implements BackHandler.
 */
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

import intents.Intents;

import util.Features;

import base.BaseActivity;

import commonresources.CommonIds;

import strings.AppStrings;

public final class MapActivity extends BaseActivity {
    public static final Companion Companion = new MapActivity.Companion(null);

    private final boolean isLocationMode() {
        // Any type other than type_location, including a missing extra, is treated as panic mode.
        return Intrinsics.areEqual(getIntent().getStringExtra("type"), "type_location");
    }

    private final void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(CommonIds.toolbar);
        Intrinsics.checkNotNull(toolbar);
        // Location mode puts the callsign extra into the title; panic mode uses a fixed title.
        String title = isLocationMode() ? getString(AppStrings.callsign_location_title, getIntent().getStringExtra("callsign")) : getString(AppStrings.panic_title);
        Intrinsics.checkNotNull(title);
        // The toolbar's navigation action goes through onBackPressed, so it follows the same
        // BackHandler path as the system back press.
        ToolbarUtils.setup(toolbar, title, new Function0<Unit>() {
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
        Fragment navHostFragment = getSupportFragmentManager().findFragmentById(MapIds.nav_host);
        FragmentManager fragmentManager;
        // Null when the nav host or its current fragment is not found; the press then falls
        // through to the default handling.
        Fragment primaryNavigationFragment = (navHostFragment == null || (fragmentManager = navHostFragment.getChildFragmentManager()) == null) ? null : fragmentManager.getPrimaryNavigationFragment();
        // Returns early only when the handler reports that it consumed the press.
        if ((primaryNavigationFragment instanceof BackHandler) && ((BackHandler) primaryNavigationFragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(MapLayouts.activity_map);
        // When the BaseActivity flag isInitialized is false, navigation and toolbar setup are
        // skipped entirely.
        if (!this.isInitialized) {
            return;
        }
        // Arguments are built for the chosen mode: the Location parcelable or the panic id. A
        // missing extra passes null to the args constructor.
        Bundle startArgs = isLocationMode() ? new MapLocationArgs((Location) getIntent().getParcelableExtra("marker_location")).toBundle() : new MapPanicArgs(getIntent().getStringExtra("panic_id")).toBundle();
        NavController navController = Navigation.findNavController(this, MapIds.nav_host);
        NavGraph navGraph = navController.getNavInflater().inflate(MapNavigation.map_graph);
        // The start destination is set on the inflated graph before setGraph, so the graph opens
        // at this mode's screen and receives startArgs.
        navGraph.setStartDestination(isLocationMode() ? MapIds.location_map : MapIds.panic_map);
        navController.setGraph(navGraph, startArgs);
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
            // The type value type_panic makes isLocationMode false in the started activity.
            Intent intent = Intents.intentOf(new Pair[]{TuplesKt.to("type", "type_panic"), TuplesKt.to("panic_id", id)});
            intent.setClass(context, MapActivity.class);
            // The flag lets a non-Activity context start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        public final void startLocation(Context context, String callsign, Location position) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(callsign, "callsign");
            Intrinsics.checkNotNullParameter(position, "position");
            // When the feature check fails, nothing is started and the call returns without any
            // signal.
            if (!Features.isAvailable()) {
                return;
            }
            // These extras match what isLocationMode, setupToolbar and onCreate read back.
            Intent intent = Intents.intentOf(new Pair[]{TuplesKt.to("type", "type_location"), TuplesKt.to("callsign", callsign), TuplesKt.to("marker_location", position)});
            intent.setClass(context, MapActivity.class);
            context.startActivity(intent);
        }
    }
}
