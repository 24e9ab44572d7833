/*
 * Shows the subzones of the zone passed in the "zone" extra, or, when that zone's id is "-1", the
 * zones kept in the "zoneshist" preference. Tapping a row saves it through
 * ChangeZoneActivity.tryToSaveHistory, returns it in the "subzone" extra with result code 100 and
 * finishes. In history mode an action bar button clears the history after a yes/no dialog. The
 * zone is written to the saved state so a recreated activity restores it instead of reading the
 * intent again.
 */
package com.priravik.driver.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.markupartist.android.widget.IAction;
import com.priravik.driver.R;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.responses.ZoneResponse;
import com.priravik.driver.ui.adapters.SubzonesAdapter;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XToast;

import java.util.ArrayList;

public class SubzonesActivity extends BaseActivity {
	private SubzonesAdapter<BaseActivity> mAdapter;
	private ZoneResponse mZone;

	/**
	 * Adds a single clear action. Tapping it removes all actions so it can't fire again while the
	 * dialog is open; No adds it back, and Yes finishes and removes the history.
	 */
	private void addClearZonesHistoryAction() {
		if (mActionBar != null) {
			mActionBar.addAction(new IAction() {
				@Override
				public int getDrawable() {
					return R.drawable.ic_action_cancel;
				}

				@Override
				public void performAction(View view) {
					if (mActionBar != null) {
						mActionBar.removeAllActions();
					}
					DialogInfo info = new DialogInfo();
					info.message = getString(R.string.ClearZonesHistoryQst);
					info.okButton = getString(R.string.Yes);
					info.cancelButton = getString(R.string.No);
					info.okListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The activity finishes first, and the history key is removed on a
							// separate thread because commit writes synchronously.
							finish();
							new Thread(new Runnable() {
								@Override
								public void run() {
									getPrefs().edit().remove("zoneshist").commit();
								}
							}).start();
						}
					};
					info.cancelListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addClearZonesHistoryAction();
						}
					};
					onDriverMessage(info);
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tryToSetContentView(R.layout.actionbar_list);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter = null;
		mZone = null;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (setContentViewSuccess) {
			final SharedPreferences prefs = getPrefs();
			// Read once here; the row click handler below uses these values when saving history.
			final String cityId = prefs.getString("cityid", null);
			final String cityName = prefs.getString("cityname", null);

			// A fresh start reads the zone from the intent, while a recreation reads the copy
			// written in onSaveInstanceState.
			if (savedInstanceState == null) {
				mZone = (ZoneResponse) getIntent().getParcelableExtra("zone");
			} else {
				mZone = savedInstanceState.getParcelable("zone");
			}

			// A missing zone or empty id shows a toast and finishes, and no list or request is set
			// up.
			if (mZone == null || TextUtils.isEmpty(mZone.id)) {
				XToast.show(this, R.string.InvalidZoneTryAgain, false);
				finish();
			} else {
				if (TextUtils.isEmpty(mZone.name)) {
					// An empty name is replaced with the "na" string before it is used in the
					// title.
					mZone.name = getString(R.string.na);
				}

				final boolean fromHistory = "-1".equals(mZone.id);

				if (fromHistory) {
					setActionBarTitleRaw(R.string.History);
				} else {
					setActionBarTitleRaw(getString(R.string.SubzonesInFmt, mZone.name));
				}

				// Minimum row height: 0 for zoneHeight 0, a dimension for 1, 2 or 4, and -1 for
				// any other value or if the resource lookup throws.
				int minHeight = -1;
				try {
					Resources r = getResources();
					switch (Preferences.zoneHeight) {
						case 0:
							minHeight = 0;
							break;
						case 1:
							minHeight = r.getDimensionPixelSize(R.dimen.zone_height_small);
							break;
						case 2:
							minHeight = r.getDimensionPixelSize(R.dimen.zone_height_medium);
							break;
						case 4:
							minHeight = r.getDimensionPixelSize(R.dimen.zone_height_large);
							break;
						default:
							break;
					}
				} catch (Throwable th) {
				}

				mAdapter = new SubzonesAdapter<BaseActivity>(this, minHeight);

				if (fromHistory) {
					// History is "|"-separated "key#value" entries. When cityId is set, the key of
					// the last entry must equal cityId and that entry is left out; for example,
					// "a#Alpha|b#Beta|42#City" with cityId "42" lists Alpha and Beta. With no
					// cityId, every non-empty entry is listed.
					String zonesHist = prefs.getString("zoneshist", "");
					if (zonesHist.length() > 0) {
						boolean emptyCityId = TextUtils.isEmpty(cityId);
						try {
							String[] zones = zonesHist.split("\\|");
							if (zones.length > 0 && (emptyCityId || cityId.equals(zones[zones.length - 1].split("#")[0]))) {
								ArrayList<KeyValueResponse> list = new ArrayList<KeyValueResponse>();
								for (int i = 0; i < zones.length - (emptyCityId ? 0 : 1); i++) {
									if (!TextUtils.isEmpty(zones[i])) {
										String[] zone = zones[i].split("#");
										KeyValueResponse z = new KeyValueResponse();
										z.k = zone[0];
										z.v = zone[1];
										list.add(z);
									}
								}
								// No notifyDataSetChanged is needed here because the adapter is
								// attached to the ListView only afterwards.
								mAdapter.updateData(list.toArray(new KeyValueResponse[list.size()]), true);
							}
						} catch (Throwable th) {
						}

						// The clear action is added whenever the history string is non-empty, even
						// if nothing matched the city or parsing threw.
						addClearZonesHistoryAction();
					}
				} else {
					setProgressVisibility(true);
					new DriverHelper<KeyValueResponse[]>(SubzonesActivity.this, KeyValueResponse[].class) {
						{
							registerHelper(this);
						}

						@Override
						protected void TaskCompleted(KeyValueResponse[] response, EventArgs args) {
							if (!isDestroyed) {
								unregisterHelper(this);
								setProgressVisibility(false);
								if (args.Success && response != null) {
									if (mAdapter != null) {
										mAdapter.updateData(response, true);
										mAdapter.notifyDataSetChanged();
									}
								} else {
									showError(args);
								}
							}
						}
					}.Subzones(mZone.id);
				}

				ListView lv = (ListView) findViewById(R.id.listview);
				lv.setAdapter(mAdapter);
				
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The tapped subzone is saved to history before the result is returned,
						// and the result carries the item under "subzone" with code 100.
						KeyValueResponse item = (KeyValueResponse) parent.getItemAtPosition(position);
						ChangeZoneActivity.tryToSaveHistory(prefs, cityId, cityName, item);
						Intent intent = new Intent();
						intent.putExtra("subzone", item);
						setResult(100, intent);
						finish();
					}
				});
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-null zone is written, so onPostCreate finds it when the activity is
		// recreated.
		if (mZone != null) {
			outState.putParcelable("zone", mZone);
		}
	}
}
