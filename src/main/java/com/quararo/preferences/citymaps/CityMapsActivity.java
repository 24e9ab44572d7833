/*
 * Hosts a navigation graph whose start destination depends on a boolean "is_offline" intent extra,
 * which is read lazily the first time it is needed. onCreate sets the layout, finds the nav
 * controller and builds a graph only when the controller has none yet. The companion can build a
 * launch intent carrying the same extra, or start the screen for a result and show a generic error
 * message if the launch throws. A close request reports result code 102 to the caller.
 */
package com.quararo.preferences.citymaps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;

import base.BaseActivity;

import intents.Intents;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import navigation.NavControllers;

import preferences.PreferencesIds;
import preferences.PreferencesLayouts;
import preferences.PreferencesNavigation;

import presentation.Presenter;

import strings.Strings;

import ui.Messages;

public final class CityMapsActivity extends BaseActivity {

    public static final Companion Companion = new Companion(null);

    public Presenter presenter;

    /**
     * Wrapped in a lazy value because the launching intent is not available while the constructor
     * runs; it is first read from onCreate.
     */
    private final Lazy<Boolean> offlineFlag;

    public CityMapsActivity() {
        final class IsOfflineExtraProvider extends Lambda<Boolean> implements Function0<Boolean> {
            IsOfflineExtraProvider() {
                super(0);
            }

            @Override
            public final Boolean invoke() {
                // A missing extra reads as false, so the regular maps destination is chosen.
                return getIntent().getBooleanExtra("is_offline", false);
            }
        }

        this.offlineFlag = LazyKt.lazy(new IsOfflineExtraProvider());
    }

    private final boolean isOffline() {
        return this.offlineFlag.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(PreferencesLayouts.activity_city_maps, false);

        NavController navController = NavControllers.findNavController(this, PreferencesIds.nav_host);
        // Reading the graph fails while none has been set yet.
        NavGraph currentGraph;
        try {
            currentGraph = navController.getGraph();
        } catch (Throwable exception) {
            currentGraph = null;
        }
        // A graph that is already set is kept; a new one is inflated only when reading the graph
        // failed or returned null.
        if (currentGraph == null) {
            NavGraph graph = navController.getNavInflater().inflate(PreferencesNavigation.city_maps_graph);
            // The start destination has to be set before setGraph, because the controller
            // navigates to it when the graph is installed; with isOffline true this is
            // offline_maps_destination.
            graph.setStartDestination(isOffline() ? PreferencesIds.offline_maps_destination : PreferencesIds.maps_destination);
            navController.setGraph(graph);
        }
    }

    @Override
    public void onCloseRequested() {
        setResult(102);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns the intent without starting anything, so the caller decides how to launch it.
         */
        public final Intent createIntent(Context context, boolean isOffline) {
            Pair[] extras = new Pair[1];
            extras[0] = TuplesKt.to("is_offline", isOffline);
            Intent intent = Intents.intentOf(extras);
            intent.setClass(context, CityMapsActivity.class);
            return intent;
        }

        public final void start(Activity activity, int requestCode, boolean isOffline) {
            try {
                // Builds its own intent with the same "is_offline" key that createIntent uses.
                Intent intent = new Intent(activity, CityMapsActivity.class).putExtra("is_offline", isOffline);
                activity.startActivityForResult(intent, requestCode);
            } catch (Throwable exception) {
                Messages.show(activity, activity.getString(Strings.error_generic));
            }
        }
    }

    public final void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

}
