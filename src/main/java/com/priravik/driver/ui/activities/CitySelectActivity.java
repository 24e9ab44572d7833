/*
 * Shows a list of cities and switches the driver to the one tapped. The list comes from the shared
 * cities cache while that is under 60 seconds old, and from the server otherwise. A tap
 * re-authenticates for the chosen city, stores the new login data with the city id and name, and
 * drops the stored zones and orders. It then returns the login response to the caller as
 * RESULT_OK, with a "force_update" extra on the normal path. When offline maps cannot be switched
 * to the new city, it shows a message first and returns without that extra.
 */
package com.priravik.driver.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.CityResponse;
import com.priravik.driver.responses.LoginResponse;
import com.priravik.driver.ui.adapters.CityAdapter;
import com.priravik.driver.ui.utils.DialogInfo;

import java.util.ArrayList;
import java.util.Collections;

public class CitySelectActivity extends BaseActivity {
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	tryToSetContentView(R.layout.actionbar_list);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The list is wired up only when the layout was set; otherwise the screen stays blank and
		// no request is made.
		if (setContentViewSuccess) {
			setActionBarTitleRaw(R.string.CitySelect);
			// The adapter and both fill paths below share this one list, and each path clears it
			// before refilling so entries are never doubled.
			final ArrayList<CityResponse> data = new ArrayList<CityResponse>();
			final CityAdapter adapter = new CityAdapter<CitySelectActivity>(this, data);
			ListView mListView = (ListView)findViewById(R.id.listview);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CityResponse item = (CityResponse) parent.getItemAtPosition(position);
					if (item!=null) {
						final int itemID = item.ID;
						// Entries with an ID of zero or less are ignored, so tapping them starts
						// no request.
						if (itemID > 0) {
							final AdapterView<?> parent0 = parent;
							final CityResponse item0 = item;
							// Disabling the list stops a second tap from starting another Reauth
							// while one is pending. Only the failure branch enables it again,
							// because success finishes the activity.
							parent0.setEnabled(false);
							final CitySelectActivity activity = CitySelectActivity.this;
							activity.setProgressVisibility(true);
							DriverHelper<LoginResponse> helper = new DriverHelper<LoginResponse>(activity, LoginResponse.class) {
								@Override
								protected void TaskCompleted(LoginResponse response, EventArgs e) {
									// The reply can arrive after the screen is gone, and then
									// nothing is touched.
									if (!activity.isDestroyed) {
										activity.unregisterHelper(this);
										if (e.Success && response!=null && response.success>0) {
											SharedPreferences prefs = getPrefs();
											// The app context is reset before the new login data
											// is written, so nothing from the old session mixes
											// with it.
											ApplicationContext.reset(prefs);
											writeLoginData(prefs, response, null, null);
											SharedPreferences.Editor editor = prefs.edit();
											editor.putString("cityid", String.valueOf(item0.ID));
											editor.putString("cityname", item0.Name);
											// Zones and orders stored for the previous city are
											// removed so they are not reused.
											editor.remove("zones");
											editor.remove("orders");
											editor.commit();
											// The checks short-circuit, so
											// tryToChangeUseOfflineMaps runs only when online maps
											// are off and the map view is visible.
											if (Preferences.useOnlineMapsSource || !Preferences.visibileMapView || activity.tryToChangeUseOfflineMaps()) {
												Intent intent = new Intent();
												intent.putExtra("login", response);
												intent.putExtra("force_update", true);
												activity.setResult(RESULT_OK, intent);
												activity.finish();
											} else {
												// Offline maps could not follow the new city, so the
												// driver sees a message and the result is sent only
												// after OK, without force_update.
												DialogInfo info = new DialogInfo();
												Resources r = activity.getResources();
												info.message = r.getString(R.string.FileThisCityNotFound);
												info.okListener = new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														Intent intent = new Intent();
														intent.putExtra("login", response);
														activity.setResult(RESULT_OK, intent);
														activity.finish();
													}
												};
												activity.onDriverMessage(info);
											}
										} else {
											showError(e);
											parent0.setEnabled(true);
											activity.setProgressVisibility(false);
										}
									}
								}
							};
							activity.registerHelper(helper);
							helper.Reauth(itemID, null);
						}
					}
				}
			});
			// Cache, its time and the current time are read once so the freshness test below
			// compares one consistent snapshot.
			final CityResponse[] cache = ApplicationContext.citiesCache;
			final long cacheTimeMS = ApplicationContext.citiesCacheTimeMS;
			final long now = SystemClock.elapsedRealtime();
			final CitySelectActivity activity = this;
			DriverHelper<CityResponse[]> helper = new DriverHelper<CityResponse[]>(activity, CityResponse[].class) {
				@Override
				protected void TaskCompleted(CityResponse[] response, EventArgs e) {
					if (!activity.isDestroyed) {
						activity.unregisterHelper(this);
						activity.setProgressVisibility(false);
						if (e.Success && response!=null) {
							// A good reply refreshes the shared cache and its timestamp for the
							// next time this screen opens.
							ApplicationContext.citiesCache = response;
							ApplicationContext.citiesCacheTimeMS = SystemClock.elapsedRealtime();
							data.clear();
							Collections.addAll(data, response);
							adapter.notifyDataSetChanged();
						} else {
							showError(e);
						}
					}
				}
			};
			// Fetches when the cache is empty or stale. Example: saved at 100000 ms and now 150000
			// uses the cache, but now 170001 passes 160000 and fetches. A saved time later than
			// now also counts as stale.
			if (cache==null || cache.length<=0 || cacheTimeMS>now || now>(cacheTimeMS+60000)) {
				activity.setProgressVisibility(true);
				registerHelper(helper);
				helper.Cities();
			} else {
				data.clear();
				Collections.addAll(data, cache);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Left empty, so this screen does not take driver service messages.
	 */
	@Override
	protected void registerAsMessageHandler(IDriverService service) {
	}

	@Override
	protected void unregisterAsMessageHandler(IDriverService service) {
	}

}
