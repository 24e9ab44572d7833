/*
 * Lets the user pick a city from a searchable list. The list is filled from the process-wide
 * AppState cache while that cache is fresh, and otherwise through a CitiesRequest. Tapping a city
 * with a positive id locks the list, stores the id and runs a restart-session command. On success
 * it clears the cached state, saves the city name and either restarts the app or returns RESULT_OK
 * with force_update. On failure it shows a message and unlocks the list. The destroyed checks drop
 * callbacks that arrive after the screen has ended.
 */
package com.quararo.preferences.region;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import citylist.CitiesRequest;
import citylist.CityAdapter;
import citylist.CityPreferences;
import citylist.CityServiceActivity;

import com.priravik.driver.feature.commandinvoker.command.ManualChangeCityRestartSessionCommand;
import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs;
import com.priravik.remote.dto.CitiesResponse;
import com.priravik.remote.dto.CityResponse;

import common.AppState;
import common.InputUtils;

import events.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import locale.LocaleUtils;

import preferences.PreferencesIds;
import preferences.PreferencesLayouts;

import session.RestartSessionResult;

import strings.Strings;

import text.SimpleTextWatcher;

import ui.Messages;
import ui.Toolbars;

import widgets.WidgetIds;

public class CitySelectActivity extends CityServiceActivity {
    /**
     * Enabled only once cities are on screen, both in the cache branch and after a successful
     * request.
     */
    private EditText searchField;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(WidgetIds.toolbar);
        Toolbars.setUp(toolbar, Strings.city_select_title, () -> {
            onBackPressed();
            return null;
        });
    }

    @Override
    protected void onServiceBound(com.priravik.driver.service.DriverService driverService) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyContentLayout(PreferencesLayouts.activity_city_select);
        // Returns before any view lookup when the layout was not applied.
        if (!contentReady) {
            return;
        }

        setupToolbar();

        // The adapter shares this list, so it is changed in place and then notifyDataSetChanged is
        // called.
        final ArrayList<CityResponse> cities = new ArrayList<>();
        boolean isRtl = LocaleUtils.isRtl(Locale.getDefault());
        final CityAdapter adapter = new CityAdapter(this, cities, isRtl);
        ListView cityList = findViewById(PreferencesIds.cities_list);
        cityList.setAdapter(adapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent, so it comes from the adapter's current,
                // possibly filtered, contents rather than the full list.
                final CityResponse city = (CityResponse) parent.getItemAtPosition(position);
                if (city != null) {
                    final int cityId = city.getId();
                    // Ids of zero or below are ignored, and the tap does nothing.
                    if (cityId > 0) {
                        // Disabling the list blocks a second tap from starting another command
                        // while one runs; the list is enabled again only on failure.
                        parent.setEnabled(false);

                        // The id is stored before the session result is known.
                        CityPreferences.from(CitySelectActivity.this, cityStorage).setCityId(cityId);
                        showProgress(true);
                        eventTracker.track(AnalyticsEvent.CitySelection.Changed.INSTANCE);

                        ManualChangeCityRestartSessionCommand command = new ManualChangeCityRestartSessionCommand(commandContext, cityId) {
                            @Override
                            public void onRestartSessionResult(RestartSessionResult result) {
                                // The result can arrive after the activity is gone, and touching
                                // views or finishing at that point must be skipped.
                                if (destroyed) {
                                    return;
                                }

                                if (result instanceof RestartSessionResult.Success) {
                                    SharedPreferences prefs = getAppPreferences();
                                    // On success the shared state and the city and session caches
                                    // are cleared before the new name is saved.
                                    AppState.reset();
                                    cityCache.clear();
                                    sessionCache.clear();
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("cityname", city.getName());
                                    // apply writes the preference asynchronously without blocking
                                    // the UI thread.
                                    editor.apply();
                                    boolean featureEnabled = featureFlag.get().isEnabled();
                                    if (featureEnabled) {
                                        restartApplication();
                                    } else {
                                        Intent data = new Intent();
                                        // The caller receives RESULT_OK with force_update set to
                                        // true.
                                        data.putExtra("force_update", true);
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }
                                } else {
                                    String cityChangeErrorMessage;
                                    if (result instanceof RestartSessionResult.Failure) {
                                        String failureReason = ((RestartSessionResult.Failure) result).getMessage();
                                        // A Failure with an empty or null message falls back to
                                        // the generic error, as does any result that is neither
                                        // Success nor Failure.
                                        cityChangeErrorMessage = !TextUtils.isEmpty(failureReason) ? failureReason : getString(Strings.error_generic);
                                    } else {
                                        cityChangeErrorMessage = getString(Strings.error_generic);
                                    }
                                    Messages.show(CitySelectActivity.this, cityChangeErrorMessage);
                                    showProgress(false);
                                    parent.setEnabled(true);
                                }
                            }
                        };
                        execute(command);
                    }
                }
            }
        });
        findViewById(PreferencesIds.search_panel).setVisibility(View.VISIBLE);
        searchField = findViewById(PreferencesIds.search_input);
        InputUtils.prepare(searchField);
        searchField.addTextChangedListener(new SimpleTextWatcher() {
            // Kept per watcher, so onSearchStarted fires at most once for this screen.
            private boolean initial = true;

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, clearing included, re-filters the adapter.
                adapter.getFilter().filter(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matches typing one character into an empty field; pasting "ab" gives count 2, so
                // it is not counted and initial stays true.
                if (initial && (start == 0) && (before == 0) && (count == 1)) {
                    initial = false;
                    searchTracker.get().onSearchStarted();
                }
            }
        });
        List citiesCache = AppState.cachedCities;
        long cacheTimestamp = AppState.citiesLoadedAt;
        // elapsedRealtime counts from boot and ignores wall clock changes; the same clock stores
        // the load time in handleCities.
        long now = SystemClock.elapsedRealtime();
        CitiesRequest request = new CitiesRequest(requestContext) {
            @Override
            public void beforeRequest() {
                showProgress(true);
            }

            @Override
            public void afterRequest(Object result, EventArgs args) {
                handleCities((CitiesResponse) result, args);
            }

            public void handleCities(CitiesResponse citiesResponse, EventArgs args) {
                if (destroyed) {
                    return;
                }

                showProgress(false);
                // A failed call or a null response leaves the list as it was and shows the error
                // instead.
                if (args.Success && citiesResponse != null) {
                    AppState.cachedCities = citiesResponse.getCities();
                    // Refreshing the cache and its time lets a reopening within the next minute
                    // skip the request.
                    AppState.citiesLoadedAt = SystemClock.elapsedRealtime();
                    cities.clear();
                    cities.addAll(citiesResponse.getCities());
                    adapter.notifyDataSetChanged();
                    searchField.setEnabled(true);
                } else {
                    showError(args);
                }
            }
        };
        // Cities loaded within the last minute are reused instead of requested again.
        if (citiesCache != null && !citiesCache.isEmpty() && (cacheTimestamp <= now) && (now <= (cacheTimestamp + 60000))) {
            cities.clear();
            cities.addAll(citiesCache);
            adapter.notifyDataSetChanged();
            searchField.setEnabled(true);
        } else {
            execute(request);
        }
    }

    @Override
    protected void onServiceUnbound(com.priravik.driver.service.DriverService driverService) {

    }

    @Override
    public void onScreenClosed() {
        super.onScreenClosed();
        // Closing the screen returns plain RESULT_OK without the force_update extra.
        setResult(RESULT_OK);
        finish();
    }
}
