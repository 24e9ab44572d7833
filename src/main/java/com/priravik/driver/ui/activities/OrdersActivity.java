/*
 * Shows the orders of one zone, passed in as a Parcelable "zone", and refreshes them on a
 * repeating timer while the screen is resumed. onResume schedules a task through startTask,
 * onPause and onDestroy cancel it through stopTask, and a change of update period restarts it.
 * Each tick either reuses the zone's entry in ApplicationContext.ordersCaches while it is younger
 * than one period, or requests fresh orders. The request's callback normalizes values, plays a
 * sound on new orders, refreshes the cache and updates the adapter. Tapping a row fetches that
 * order and opens OrderActivity with it.
 */
package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.responses.ZoneResponse;
import com.priravik.driver.ui.adapters.OrdersAdapter;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.NormalTimerTask;
import com.priravik.driver.util.XArray;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XTimer;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class OrdersActivity extends BaseActivity {

	@Override
	public boolean ignoreOffers() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fresh launch reads the zone from the intent; a recreated activity reads the copy that
		// onSaveInstanceState stored under the same key.
		if (savedInstanceState == null) {
			mZone = getIntent().getParcelableExtra("zone");
		} else {
			mZone = savedInstanceState.getParcelable("zone");
		}
		
		// валидация
		if (mZone == null || TextUtils.isEmpty(mZone.id)) {
			// Without a zone id there is nothing to request, so the screen closes before any
			// layout is set.
			XToast.show(this, R.string.InvalidZoneTryAgain, false);
			finish();
			return;
		}
		
		// кэшировать заказы или нет
		if (TextUtils.isEmpty(mZone.name)) {
			// The fallback name keeps the action bar title from being empty in onPostCreate.
			mZone.name = getString(R.string.na);
		}
		final String[] cachedZones = ApplicationContext.cachedZones;
		// Only zones listed in ApplicationContext.cachedZones read and write ordersCaches; for
		// other zones every tick goes to the server.
		isZoneCached = XArray.indexOf(cachedZones, mZone.id) >= 0;
		
		// инициализация
		if (tryToSetContentView(R.layout.actionbar_list_indicator)) {
			vNoConnection = findViewById(R.id.noconnection);
			vServerFault = findViewById(R.id.serverfault);
			
			mListView = (ListView) findViewById(R.id.listview);
			mAdapter = new OrdersAdapter<OrdersActivity>(this);
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					final KeyValueResponse order = (KeyValueResponse) parent.getItemAtPosition(position);
					if (order != null) {
						// The helper registers itself in its initializer, so it is tracked before
						// ViewOrder sends the clicked row's key.
						new DriverHelper<KeyValueResponse>(OrdersActivity.this, KeyValueResponse.class) {
							
							{
								registerHelper(this);
							}
							
							@Override
							protected void TaskCompleted(KeyValueResponse response, EventArgs e) {
								// A callback that arrives after the screen is destroyed is
								// dropped.
								if (!isDestroyed) {
									unregisterHelper(this);
									setProgressVisibility(false);
									if (e.Success && response != null && response.v != null) {
										// The value is normalized the same way as the list rows
										// before it is passed on as the "order" extra.
										response.v = response.getNormalValue();
										Intent intent = new Intent(OrdersActivity.this, OrderActivity.class);
										intent.putExtra("zone", mZone == null ? null : mZone.id);
										intent.putExtra("order", response);
										tryToStartActivity(intent);
									} else {
										showError(e);
									}
								}
							}
						}.ViewOrder(order.k);
					}
				}
			});
			
			mListView.setAdapter(mAdapter);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (setContentViewSuccess) {
			stopTask();
			mZone = null;
			mAdapter = null;
			mListView = null;
			vNoConnection = null;
			vServerFault = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// No polling runs while paused; onResume schedules a new task.
		if (setContentViewSuccess)
			stopTask();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (setContentViewSuccess) {
			if (mActionBar != null)
				mActionBar.setShowStatus(true);
			
			if (mZone != null && !TextUtils.isEmpty(mZone.name)) {
				setActionBarTitle(mZone.name);
			} else {
				setActionBarTitle(R.string.Orders);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (setContentViewSuccess) {
			// Stopping first means a resume never leaves two live tasks. The short delay gives an
			// almost immediate first load, and the progress indicator is restored if a request is
			// still pending.
			stopTask();
			startTask(100L);
			setProgressVisibility(loading);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("zone", mZone);
	}
	
	@Override
	public void onUpdPeriodChange() {
		super.onUpdPeriodChange();
		if (setContentViewSuccess) {
			stopTask();
			// The task is rebuilt so that both its repeat interval and the cache lifetime use the
			// new period.
			startTask(1000L);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	
	private boolean loading;
	private boolean isZoneCached;
	private ZoneResponse mZone;
	/**
	 * Stays true until the first server response, so the initial load never plays the new-order
	 * sound.
	 */
	private boolean firstEnter = true;
	/**
	 * Only the first tick of this activity instance may use cached data; every later tick asks the
	 * server.
	 */
	private boolean useCache = true;
	private OrdersAdapter<OrdersActivity> mAdapter;
	
	private ListView mListView;
	/**
	 * The single live task; a scheduled task compares itself to this field to know whether it is
	 * still current.
	 */
	private TimerTask mWorkerTask;
	private View vNoConnection, vServerFault;
	
	private void startTask(long delay) {
		final long updPeriod = getUpdPeriodMS();
		XTimer.schedule(mWorkerTask = getOrdersTimerTask(updPeriod), delay, updPeriod);
	}
	/**
	 * Clearing the field also makes any task still queued cancel itself on its next run.
	 */
	private void stopTask() {
		if (mWorkerTask != null) {
			mWorkerTask.cancel();
			mWorkerTask = null;
			XTimer.purge();
		}
	}
	
	private TimerTask getOrdersTimerTask(long period) {
		return new NormalTimerTask(period) {
			@Override
			public void normalRun() {
				// A task that has been replaced or stopped cancels itself instead of loading.
				if (mWorkerTask != this) {
					cancel();
					XTimer.purge();
				} else {
					KeyValueResponse[] cachedData = null;
					if (isZoneCached && useCache) {
						final Pair<Long, KeyValueResponse[]> cache = ApplicationContext.ordersCaches.get(mZone.id);
						// A cache entry is used only if it has a timestamp and passes
						// validateCache.
						if (cache != null && cache.first != null && validateCache(cache.first, cache.second))
							cachedData = cache.second;
					}
					
					if (cachedData == null) {
						final DriverHelper<KeyValueResponse[]> helper = new DriverHelper<KeyValueResponse[]>(OrdersActivity.this, KeyValueResponse[].class) {
							
							@Override
							protected void TaskCompleted(KeyValueResponse[] response, EventArgs e) {
								// если закрыли, то ничего не выполняем
								if (!isDestroyed) {
									unregisterHelper(this);
									
									// The flag is captured before it is cleared, so the sound
									// check can still tell whether this was the first response.
									final boolean firstEnterCopy = firstEnter;
									firstEnter = false;
									loading = false;
									setProgressVisibility(false);
									
									// Only a successful call touches the data. The sound fires
									// when this is not the first response and the adapter, still
									// holding the previous list, reports new orders.
									if (e.Success) {
										// преобразуем значения
										if (response != null && response.length > 0) {
											for (int i = 0; i < response.length; i++) {
												final KeyValueResponse item = response[i];
												if (item != null && !TextUtils.isEmpty(item.v)) {
													item.v = item.getNormalValue();
												}
											}
										}
										
										// алерт при новом заказе
										if (!firstEnterCopy &&
												mAdapter != null &&
												mAdapter.hasNewOrders(response) &&
												mService != null)
												mService.fireSoundEvent(6, false);
										
										// кэш
										if (isZoneCached && mZone != null) {
											// The entry is stamped with elapsedRealtime, the same
											// clock that validateCache compares against.
											final Pair<Long, KeyValueResponse[]> pair = Pair.create(SystemClock.elapsedRealtime(), response);
											ApplicationContext.ordersCaches.put(mZone.id, pair);
											try {
												final String id = mZone.id;
												// One second after the period ends, the entry is
												// removed, but only if the map still holds this
												// exact pair, so a newer entry stays. If the pair
												// has already been collected, nothing happens.
												XHandler.postDelayed(new Runnable() {
													
													final WeakReference<Pair<Long, KeyValueResponse[]>> ref = new WeakReference<Pair<Long,KeyValueResponse[]>>(pair);
													
													@Override
													public void run() {
														final Pair<Long, KeyValueResponse[]> pair = ref.get();
														if (pair != null && pair == ApplicationContext.ordersCaches.get(id)) {
															ApplicationContext.ordersCaches.remove(id);
														}
													}
												}, getUpdPeriodMS() + 1000);
											} catch (Throwable th) {}
										}
										
										// обновление
										if (mAdapter != null) {
											// The adapter is updated after the new-order check, so
											// that check compares against the old list.
											mAdapter.updateData(response, true);
											mAdapter.notifyDataSetChanged();
										}
									}
									
									// индикация
									indicate(OrdersActivity.this, vNoConnection, vServerFault, !e.Success, e.ServerFault, R.string.ConnectionErrorText, R.string.ServerFaultIndicatorText);
								}
							}
						};
						
						// If a request is already pending (loading is true), this tick only shows
						// progress and sends nothing, so at most one orders request is in flight.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								final boolean trigger = !loading;
								loading = true;
								setProgressVisibility(true);
								if (trigger && mZone != null) {
									registerHelper(helper);
									helper.Orders(mZone.id);
								}
							}
						});
					} else {
						// The cached branch sends no request and leaves loading unchanged.
						final KeyValueResponse[] finalCachedData = cachedData;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mAdapter != null) {
									mAdapter.updateData(finalCachedData, true);
									mAdapter.notifyDataSetChanged();
								}
							}
						});
					}
					
					if (useCache)
						useCache = false;
				}
			}
		};
	}
	
	/**
	 * Example with a period of 10000: an entry stamped at 50000 is valid for now from 50000 up to
	 * 59999 and stale from 60000 on. A stamp later than now, or a stamp of 0, is rejected.
	 */
	private boolean validateCache(long time, KeyValueResponse[] data) {
		final long now = SystemClock.elapsedRealtime();
		return data != null && time != 0L && now >= time && now < time + getUpdPeriodMS();
	}
}
