/*
 * Shows delivery zones, or the zones with orders, as a list or a grid, and opens the orders screen
 * for a tapped zone. Both adapters read one shared ZonesResponse from ApplicationContext, chosen
 * by the tab type. A repeating timer task refills it. When the zones are empty it first loads a
 * cached JSON copy from preferences, then asks the server for zones and after that for per-zone
 * counters. When zones are present it asks only for counters. The flags loadingList and
 * loadingCounters stop duplicate requests and decide when the action bar progress indicator hides.
 */
package com.priravik.driver.ui.Tabs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.markupartist.android.widget.IAction;
import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.responses.ZoneResponse;
import com.priravik.driver.responses.ZonesResponse;
import com.priravik.driver.ui.activities.OrdersActivity;
import com.priravik.driver.ui.adapters.TabZonesAdapter;
import com.priravik.driver.ui.interfaces.IMainActivity;
import com.priravik.driver.util.NormalTimerTask;
import com.priravik.driver.util.XArray;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XTimer;
import com.priravik.driver.widgets.PriravikActionBar;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class TabZones<T extends Activity & IMainActivity> extends Tab<T, ViewGroup> {
	
	private ListView mList;
	private GridView mGrid;
	private View mGridSplit;

	private TabZonesAdapter<T> mListAdapter;
	private TabZonesAdapter<T> mGridAdapter;

	/**
	 * The task currently scheduled; each run compares itself with this field and cancels itself
	 * once it has been replaced or cleared.
	 */
	private TimerTask mWorkerTask;

	private String tabType;
	/**
	 * True while a zones or counters request is in flight; progress hides only when both are
	 * false.
	 */
	private boolean loadingList;
	private boolean loadingCounters;
	/**
	 * started turns true only in the runnable posted by the constructor, so onResume cannot start
	 * the task before the adapters are assigned; paused blocks that runnable from starting the
	 * task.
	 */
	private boolean started;
	private boolean paused;

	@Override
	protected int getLayoutResource() {
		return R.layout.zones;
	}

	public TabZones(T parent, ViewGroup root, String type) {
		super(parent, root);
		// If the base class inflated no view, every field below stays unset.
		if (mView == null) return; //Forced exit
		// Any type other than "orders" becomes null, and null means the zones tab in every later
		// check.
		tabType = "orders".equals(type) ? "orders" : null;
		loadingList = false;
		loadingCounters = false;
		boolean showGrid = false;
		int zoneHeight = -1;
		try {
			Resources res = getResources();
			showGrid = res.getBoolean(R.bool.zones_orders_grid);
			// Maps the preference to a pixel height: 0 gives 0, 1, 2 and 4 pick the small, medium
			// and large dimension, and any other value keeps -1.
			switch (Preferences.zoneHeight) {
				case 0:
					zoneHeight = 0;
					break;
				case 1:
					zoneHeight = res.getDimensionPixelSize(R.dimen.zone_height_small);
					break;
				case 2:
					zoneHeight = res.getDimensionPixelSize(R.dimen.zone_height_medium);
					break;
				case 4:
					zoneHeight = res.getDimensionPixelSize(R.dimen.zone_height_large);
					break;
			}
		} catch (Throwable t) {}
		mList = (ListView) mView.findViewById(R.id.listview);
		mGrid = (GridView) mView.findViewById(R.id.gridview);
		mGridSplit = mView.findViewById(R.id.grid_splitter);
		// Empty placeholder adapters until the posted runnable below sets the sorted zone
		// adapters.
		if (mList != null) tryToAssignAdapter(mList, new ArrayAdapter<ZoneResponse>(mContext, 0));
		if (mGrid != null) tryToAssignAdapter(mGrid, new ArrayAdapter<ZoneResponse>(mContext, 0));

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, OrdersActivity.class);
				// The tapped item is passed whole as the "zone" extra, so ZoneResponse must be
				// storable in an Intent.
				ZoneResponse current = (ZoneResponse) parent.getItemAtPosition(position);
				intent.putExtra("zone", current);
				tryToStartActivity(intent);
			}
		};
		mList.setOnItemClickListener(listener);
		mGrid.setOnItemClickListener(listener);

		// Both adapters share this one object, so replacing its content field below changes what
		// both display.
		ZonesResponse content = "orders".equals(type) ? ApplicationContext.ordersResponse : ApplicationContext.zonesResponse;
		mListAdapter = new TabZonesAdapter<T>(mContext, tabType, content, getNumColumns(false),
				Preferences.listsTwoColumnsOrder != 0, zoneHeight);
		// The orders tab always hides driver counts; the zones tab hides order counts only when
		// the app restricts them.
		mListAdapter.setHideDriverCount("orders".equals(type) || ApplicationContext.restrictDriverCount);
		mListAdapter.setHideOrderCount(!"orders".equals(type) && ApplicationContext.restrictOrderCount);
		mListAdapter.setShowEmptyCount(Preferences.zeros);
		mGridAdapter = new TabZonesAdapter<T>(mContext, tabType, content, getNumColumns(true),
				Preferences.listsTwoColumnsOrder != 0, zoneHeight);
		mGridAdapter.setHideDriverCount("orders".equals(type) || ApplicationContext.restrictDriverCount);
		mGridAdapter.setHideOrderCount(!"orders".equals(type) && ApplicationContext.restrictOrderCount);
		mGridAdapter.setShowEmptyCount(Preferences.zeros);

		mList.setVisibility(showGrid ? View.GONE : View.VISIBLE);
		mGrid.setVisibility(showGrid ? View.VISIBLE : View.GONE);
		mGridSplit.setVisibility(showGrid ? View.VISIBLE : View.GONE);

		if ("orders".equals(type)) {
			// Weak references expose the adapters through ApplicationContext without keeping this
			// tab alive.
			ApplicationContext.lastOrdersListAdapter = new WeakReference<>(mListAdapter);
			ApplicationContext.lastOrdersGridAdapter = new WeakReference<>(mGridAdapter);
		} else {
			ApplicationContext.lastZonesListAdapter = new WeakReference<>(mListAdapter);
			ApplicationContext.lastZonesGridAdapter = new WeakReference<>(mGridAdapter);
		}

		started = false;

		// Deferred so sorting and adapter assignment run after construction; the first refresh
		// starts after 100 ms unless the tab was paused meanwhile.
		XHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isDestroyed) {
					if (mListAdapter != null) {
						mListAdapter.resort();
						if (mList != null) tryToAssignAdapter(mList, mListAdapter);
					}
					if (mGridAdapter != null) {
						mGridAdapter.resort();
						if (mGrid != null) tryToAssignAdapter(mGrid, mGridAdapter);
					}

					started = true;
					if (!paused) {
						stopTask();
						startTask(100);
					}
				}
			}
		});
	}

	/**
	 * The list always has one column; the grid takes its count from resources.
	 */
	private int getNumColumns(boolean grid) {
		return grid ? getResources().getInteger(R.integer.lists_grid_view_columns) : 1;
	}

	private TimerTask getNewZonesTimerTask(long updPeriod) {
		return new NormalTimerTask(updPeriod) {
			// Stays true until the first counters result, so zones already present at start do not
			// play the new-orders sound.
			private boolean firstRun = true;
			@Override
			public void normalRun() {
				// A task replaced by stopTask or startTask removes itself from the timer instead
				// of issuing requests.
				if (mWorkerTask != this) {
					cancel();
					XTimer.purge();
					return;
				}

				ZonesResponse zonesContainer;
				final String prefsKey;
				if ("orders".equals(tabType)) {
					zonesContainer = ApplicationContext.ordersResponse;
					prefsKey = "orders";
				} else {
					zonesContainer = ApplicationContext.zonesResponse;
					prefsKey = "zones";
				}
				final ZonesResponse content = zonesContainer;
				// Created on every run but registered and started only when no counters request is
				// already pending.
				final DriverHelper<KeyValueResponse[]> counters = new DriverHelper<KeyValueResponse[]>(TabZones.this, KeyValueResponse[].class) {
					@Override
					protected void TaskCompleted(KeyValueResponse[] results, EventArgs eventArgs) {
						if (isDestroyed) return;
						unregisterHelper(this);
						loadingCounters = false;
						if (!loadingList) setProgressVisibility(false);
						if (eventArgs.Success) {
							boolean newOrders;
							if ("orders".equals(tabType)) {
								// For the orders tab update also gets the cached zones and order
								// caches; its result tells whether new orders appeared.
								newOrders = content.update(results, ApplicationContext.cachedZones, ApplicationContext.ordersCaches);
							} else {
								newOrders = content.update(results, null, null);
							}
							// The sound plays only on the zones tab, only when the preference is
							// on, and only after the first completed counters request.
							if (newOrders && tabType == null && Preferences.soundNewOrdersInZones && !firstRun) {
								IDriverService service = getDriverService();
								if (service != null) {
									// sound event for new orders in zones
									service.fireSoundEvent(6, false);
								}
							}
							notifyDataSetChanged();
						}
						// Called whether or not the request succeeded, so failures and server
						// faults are reported.
						indicate(!eventArgs.Success, eventArgs.ServerFault);
						if (firstRun) firstRun = false;
					}
				};
				XHandler.post(new Runnable() {
					@Override
					public void run() {
						// With no zones yet, the cached JSON under "zones" or "orders" is parsed
						// and shown at once. If parsing fails, the list stays empty until the
						// server replies.
						if (XArray.isNullOrEmpty(content.content)) {
							SharedPreferences prefs = getPrefs();
							boolean requestZones = false;
							String cached = prefs.getString(prefsKey, "");
							if (!TextUtils.isEmpty(cached)) {
								try {
									ZonesResponse parsed = new Gson().fromJson(cached, ZonesResponse.class);
									content.content = parsed.content;
									if (mListAdapter != null) mListAdapter.resort();
									if (mGridAdapter != null) mGridAdapter.resort();
								} catch (Throwable t) {}
							}
							// If a zones request is already running, this run only turns the
							// progress indicator on.
							requestZones = !loadingList;
							loadingList = true;
							setProgressVisibility(true);
							if (requestZones) {
								new DriverHelper<ZonesResponse>(TabZones.this, ZonesResponse.class) {
									{
										registerHelper(this);
									}

									@Override
									protected void TaskCompleted(ZonesResponse zones, EventArgs eventArgs) {
										if (isDestroyed) return;
										unregisterHelper(this);
										boolean indicate = true;
										if (eventArgs.Success && zones != null) {
											indicate = false;
											content.content = zones.content;
											if (mListAdapter != null) mListAdapter.resort();
											if (mGridAdapter != null) mGridAdapter.resort();
											// Preferences are written only when the raw reply
											// differs from the cached string.
											if (!eventArgs.RawData.equals(cached)) {
												getPrefs().edit()
														.putString(prefsKey, eventArgs.RawData)
														.commit();
											}
											// Counters are requested only after zones arrive,
											// because update needs the zone list to apply them to.
											boolean requestCounters = !loadingCounters;
											loadingCounters = true;
											setProgressVisibility(true);
											if (requestCounters) {
												registerHelper(counters);
												counters.OrderCount(tabType);
											}
										}
										indicate(indicate, eventArgs.ServerFault);
										// Cleared even on failure, so the next timer run can retry
										// the zones request.
										loadingList = false;
										if (!loadingCounters) setProgressVisibility(false);
									}
								}.Zones(tabType);
							}
						} else {
							// Zones already known: only the counters are refreshed.
							boolean requestCounters = !loadingCounters;
							loadingCounters = true;
							setProgressVisibility(true);
							if (requestCounters) {
								registerHelper(counters);
								counters.OrderCount(tabType);
							}
						}
					}
				});
			}
		};
	}

	public void notifyDataSetChanged() {
		if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
		if (mGridAdapter != null) mGridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChaged(Configuration newConfig) {
		try {
			Resources res = getResources();
			boolean showGrid = res.getBoolean(R.bool.zones_orders_grid);
			if (mList != null) mList.setVisibility(showGrid ? View.GONE : View.VISIBLE);
			if (mGrid != null) mGrid.setVisibility(showGrid ? View.VISIBLE : View.GONE);
			if (mGridSplit != null) mGridSplit.setVisibility(showGrid ? View.VISIBLE : View.GONE);
		} catch (Throwable t) {}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTask();
		mList = null;
		mListAdapter = null;
		mGrid = null;
		mGridAdapter = null;
		mGridSplit = null;
	}

	@Override
	public void onDriverStatus() {
		// The title and status are restored only if the action bar still belongs to this tab type.
		PriravikActionBar actionBar = ((IMainActivity) mContext).getRealActionBar();
		if (actionBar != null) {
			if ("orders".equals(tabType)) {
				if (actionBar.getTag() == "orders") {
					actionBar.setShowStatus(true);
					actionBar.updateTitle(R.string.Orders);
				}
			} else {
				if (actionBar.getTag() == "zones") {
					actionBar.setShowStatus(true);
					actionBar.updateTitle(R.string.Zones);
				}
			}
		}
	}

	@Override
	public void onPause() {
		// Set before stopping so a constructor runnable still pending will not restart the task.
		paused = true;
		super.onPause();
		stopTask();
	}

	@Override
	public void onResume(boolean firstCall) {
		paused = false;
		super.onResume(firstCall);
		PriravikActionBar actionBar = ((IMainActivity) mContext).getRealActionBar();
		if (actionBar != null) {
			actionBar.setShowStatus(true);
			actionBar.updateTitle("orders".equals(tabType) ? R.string.Orders : R.string.Zones);
			// The tag records which tab last configured the shared action bar. Actions are rebuilt
			// only when the tag changes, which keeps a second resume from adding the edit button
			// twice.
			String tag = tabType == null ? "zones" : tabType;
			if (actionBar.getTag() != tag) {
				actionBar.setTag(tag);
				actionBar.setProgressVisibility(loadingList || loadingCounters);
				actionBar.removeAllActions();
				actionBar.clearHomeAction();
				actionBar.addAction(new IAction() {
					@Override
					public int getDrawable() { return R.drawable.ic_action_edit; }

					@Override
					public void performAction(View view) {
						((IMainActivity) mContext).manageZones(tabType);
					}
				});
				((IMainActivity) mContext).tryToAddMenuButton(Preferences.menuEverywhere);
			}
		}
		// Restarts polling 100 ms after resume, but only once the constructor's runnable has run.
		if (started) {
			stopTask();
			if (mView != null) {
				startTask(100);
			}
		}
	}

	/**
	 * A new period needs a new task, since the period is fixed when the task is scheduled; this
	 * restart waits one second.
	 */
	public void onUpdPeriodChange() {
		stopTask();
		if (mView != null) {
			startTask(1000);
		}
	}

	private void startTask(long delay) {
		// The same period goes to the task and to the schedule. For example, with 5000 ms and
		// delay 100, runs occur at 100 ms, 5100 ms, 10100 ms.
		long updPeriod = ApplicationContext.getUpdPeriodMS();
		XTimer.schedule(mWorkerTask = getNewZonesTimerTask(updPeriod), delay, updPeriod);
	}

	private void stopTask() {
		// Clearing the field also makes a run that has already started see it is stale and stop.
		if (mWorkerTask != null) {
			mWorkerTask.cancel();
			mWorkerTask = null;
			XTimer.purge();
		}
	}

	public void resort() {
		if (mListAdapter != null) mListAdapter.resort();
		if (mGridAdapter != null) mGridAdapter.resort();
	}

	private void setProgressVisibility(boolean visible) {
		// The key given to the base class is "zones" for null tabType, matching the action bar
		// tag.
		super.setProgressVisibility(visible, tabType == null ? "zones" : tabType);
	}

	/**
	 * The generic bound ensures the adapter type matches the AdapterView being set.
	 */
	private static <T extends Adapter> void tryToAssignAdapter(AdapterView<T> list,
	                                                           T adapter) {
		list.setAdapter(adapter);
	}

}
