/*
 * Lets the driver reorder the zones list or the orders list by drag and drop, in a single-column
 * list or a multi-column grid. For zones while on shift, it also edits a destination whitelist
 * filter. onCreate posts a task that fills three shared lists, `original`, `data` and `dataGrid`,
 * from ApplicationContext or the saved Bundle, then attaches adapters 100 ms later. SaveClick
 * writes each changed order to SharedPreferences and to a SparseArray in ApplicationContext keyed
 * by column count, and sends the whitelist to the server when on shift. onDriverStatus swaps the
 * filter widgets and fetches the whitelist the first time the driver is seen on shift.
 */
package com.priravik.driver.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.IAction;
import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.app.SimpleDialogBuilder;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.SuccessMessageResponse;
import com.priravik.driver.responses.ZoneResponse;
import com.priravik.driver.ui.adapters.ManageZonesAdapter;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.dragndrop.ListDragListener;
import com.priravik.driver.widgets.PriravikActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ManageZonesActivity extends BaseActivity {
	/**
	 * Order as restoreOrder returns it; SaveClick compares `data` and `dataGrid` against it with
	 * element-wise List.equals to decide whether an order changed.
	 */
	private final List<ZoneResponse> original = new ArrayList<ZoneResponse>(0);
	/**
	 * Backing list of the single-column adapter, which reorders it in place; sorted for 1 column.
	 */
	private final List<ZoneResponse> data = new ArrayList<ZoneResponse>(0);
	/**
	 * Backing list of the grid adapter; sorted for mGridViewColumns columns.
	 */
	private final List<ZoneResponse> dataGrid = new ArrayList<ZoneResponse>(0);
	/**
	 * Zone ids in the destination whitelist, shared by both adapters so a change shows in either
	 * layout; replaced by the server result or restored from the Bundle.
	 */
	private final Set<String> filter = new HashSet<String>(0);

	private ListView mListView;
	private GridView mGridView;
	private View mGridSplit;
	private ManageZonesAdapter<ManageZonesActivity> mListAdapter;
	private ManageZonesAdapter<ManageZonesActivity> mGridAdapter;
	/**
	 * "orders" selects the orders lists; null selects zones with the lock action; any other value
	 * behaves as zones without the lock action.
	 */
	private String type;
	private String cityId;
	/**
	 * Used as the grid's sort column count, its adapter column count, the preference key suffix
	 * and the SparseArray key for the grid order; the list layout always uses 1.
	 */
	private int mGridViewColumns;

	private CheckBox vFilter;
	private TextView vFilterDesc;

	private Button vSave;

	/**
	 * Given to the adapters only when type is null; flipped by the lock/unlock action and kept
	 * across recreation.
	 */
	private boolean lockZones;
	/**
	 * Set the first time onDriverStatus sees an on-shift status and never cleared, so the
	 * whitelist is fetched once per activity instance.
	 */
	private boolean wasOnShift;
	/**
	 * Generation counter: each scheduleEnableSave and each onDestroy increments it, so older
	 * delayed re-enable runnables see a mismatch and do nothing.
	 */
	private int enableSaveTag = 1;

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean grid = false;
		try {
			grid = getResources().getBoolean(R.bool.zones_orders_grid);
		} catch (final Throwable e) {
		}
		if (mListView != null) {
			mListView.setVisibility(grid ? View.GONE : View.VISIBLE);
		}
		if (mGridView != null) {
			mGridView.setVisibility(grid ? View.VISIBLE : View.GONE);
		}
		if (mGridSplit != null) {
			mGridSplit.setVisibility(grid ? View.VISIBLE : View.GONE);
		}
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
		if (mGridAdapter != null) {
			mGridAdapter.notifyDataSetChanged();
		}
		if (vFilterDesc != null) {
			vFilterDesc.setGravity((grid ? Gravity.LEFT : Gravity.CENTER) | Gravity.CENTER_VERTICAL);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGridViewColumns = getGridNumColumns();

		final boolean onShift = isOnShift();
		String type;
		boolean lockZones;
		if (savedInstanceState == null) {
			type = null;
			final Intent intent = getIntent();
			if (intent != null) {
				type = intent.getStringExtra("type");
			}
			// On a fresh start zones are locked only when the driver is already on shift; orders
			// are never locked. On recreation the saved flag wins.
			lockZones = (type == null ? onShift : false);
		} else {
			type = savedInstanceState.getString("type");
			lockZones = savedInstanceState.getBoolean("lock_zones");
		}
		this.type = type;
		this.lockZones = lockZones;
		tryToSetContentView(R.layout.manage_zones);
		
		// Set by tryToSetContentView; when the layout failed to inflate, the rest of setup is
		// skipped.
		if (setContentViewSuccess) {
			if (mListView != null) {
				mListView.setAdapter(new ArrayAdapter<Object>(this, 0));
			}
			if (mGridView != null) {
				mGridView.setAdapter(new ArrayAdapter<Object>(this, 0));
			}
			
			final ListView mListView = (ListView) findViewById(R.id.listview);
			final GridView mGridView = (GridView) findViewById(R.id.gridview);
			this.mListView = mListView;
			this.mGridView = mGridView;
			
			final List<ZoneResponse> data = this.data;
			final List<ZoneResponse> dataGrid = this.dataGrid;
			final Set<String> filter = this.filter;
			// Both adapters wrap the same list and set objects the posted task refills in place,
			// so nothing needs to be rebound once loading finishes.
			final ManageZonesAdapter<ManageZonesActivity> listAdapter = new ManageZonesAdapter<ManageZonesActivity>(
					this, data, filter, 1, false);
			final ManageZonesAdapter<ManageZonesActivity> gridAdapter = new ManageZonesAdapter<ManageZonesActivity>(
					this, dataGrid, filter, mGridViewColumns, Preferences.listsTwoColumnsOrder != 0);
			this.mListAdapter = listAdapter;
			this.mGridAdapter = gridAdapter;
			// View.setOnDragListener exists only from Honeycomb on, so older devices get no drag
			// listener.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mListView.setOnDragListener(new ListDragListener(listAdapter, ManageZonesAdapter.DRAG_MIME_TYPE, true, false));
				mGridView.setOnDragListener(new ListDragListener(gridAdapter, ManageZonesAdapter.DRAG_MIME_TYPE, true, false));
			}
			
			if (type == null) {
				listAdapter.setLockZones(lockZones);
				gridAdapter.setLockZones(lockZones);
			}
			
			mGridSplit = findViewById(R.id.grid_splitter);
			final String typeFinal = type;
			// Runs after onCreate returns and clears every list first, so a repeated run can't
			// append duplicates.
			XHandler.post(new Runnable() {
				@Override
				public void run() {
					final List<ZoneResponse> data = ManageZonesActivity.this.data;
					final List<ZoneResponse> dataGrid = ManageZonesActivity.this.dataGrid;
					final List<ZoneResponse> original = ManageZonesActivity.this.original;
					final Set<String> filter = ManageZonesActivity.this.filter;
					cityId = null;
					data.clear();
					dataGrid.clear();
					original.clear();
					filter.clear();
					final Bundle savedState = savedInstanceState;
					// Fresh start: an empty `original` shows a toast and closes the screen;
					// otherwise both working lists start as copies and are sorted with the stored
					// cityId, one for 1 column and one for the grid.
					if (savedState == null) {
						final String type = typeFinal;
						if ("orders".equals(type)) {
							ApplicationContext.ordersResponse.restoreOrder(original);
						} else {
							ApplicationContext.zonesResponse.restoreOrder(original);
						}
						if (original.isEmpty()) {
							XToast.show(ManageZonesActivity.this, R.string.ListIsEmpty, false);
							finish();
							return;
						} else {
							data.addAll(original);
							dataGrid.addAll(original);
							final String cityId = getPrefs().getString("cityid", null);
							ManageZonesActivity.this.cityId = cityId;
							ApplicationContext.sort(type, data, cityId, 1);
							ApplicationContext.sort(type, dataGrid, cityId, mGridViewColumns);
						}
					} else {
						// Recreation: each list comes back from its Bundle key;
						// onSaveInstanceState skips empty collections, so a missing key just
						// leaves that list empty.
						final String[] savedFilter = savedState.getStringArray("filter");
						if (savedFilter != null && savedFilter.length > 0) {
							Collections.addAll(filter, savedFilter);
						}
						tryToRestoreZones(savedState, "original", original);
						tryToRestoreZones(savedState, "data", data);
						tryToRestoreZones(savedState, "dataGrid", dataGrid);
						cityId = savedState.getString("cityid");
					}
					// Adapters are attached only after the lists are filled, and only if the
					// activity isn't destroyed and onDestroy hasn't cleared the views.
					XHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							final ListView listView = ManageZonesActivity.this.mListView;
							if (!ManageZonesActivity.this.isDestroyed &&
									listView != null && listAdapter != null) {
								listView.setAdapter(listAdapter);
							}
							final GridView gridView = ManageZonesActivity.this.mGridView;
							if (!ManageZonesActivity.this.isDestroyed &&
									gridView != null && gridAdapter != null) {
								gridView.setAdapter(gridAdapter);
							}
						}
					}, 100L);
				}
			});
			final Resources r = getResources();
			boolean grid = false;
			try {
				grid = r.getBoolean(R.bool.zones_orders_grid);
			} catch (final Throwable e) {
			}
			// Only one of list or grid is visible; the splitter appears with the grid.
			if (grid) {
				mListView.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				mGridSplit.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				mGridSplit.setVisibility(View.GONE);
			}
			
			// Orders have no filter, so vFilter and vFilterDesc stay null; the null checks
			// elsewhere then skip them, and getFilterIds returns null.
			if ("orders".equals(type)) {
				findViewById(R.id.filter).setVisibility(View.GONE);
				findViewById(R.id.filter_desc).setVisibility(View.GONE);
			} else {
				final CheckBox vFilter = (CheckBox) findViewById(R.id.filter);
				final TextView vFilterDesc = (TextView) findViewById(R.id.filter_desc);
				this.vFilter = vFilter;
				this.vFilterDesc = vFilterDesc;
				
				vFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
						if (ManageZonesActivity.this.mListAdapter != null) {
							ManageZonesActivity.this.mListAdapter.setDisplayFilter(isChecked);
						}
						if (ManageZonesActivity.this.mGridAdapter != null) {
							ManageZonesActivity.this.mGridAdapter.setDisplayFilter(isChecked);
						}
					}
				});
				// Checkbox and description swap: the checkbox shows on shift, the description off
				// shift, as onDriverStatus also does.
				vFilter.setVisibility(onShift ? View.VISIBLE : View.INVISIBLE);
				
				final int descResrouce;
				// The description format depends on whether the status is IN_HOME and takes the
				// DestinationWhitelist label as its argument.
				if ("IN_HOME".equals(ApplicationContext.currentDriverStatus)) {
					descResrouce = R.string.DestinationWhitelistDescFmt1;
				} else {
					descResrouce = R.string.DestinationWhitelistDescFmt2;
				}
				final String zones = r.getString(R.string.DestinationWhitelist);
				final String fmt = r.getString(descResrouce, zones);
				vFilterDesc.setText(fmt);
				vFilterDesc.setVisibility(onShift ? View.INVISIBLE : View.VISIBLE);
				vFilterDesc.setGravity((grid ? Gravity.LEFT : Gravity.CENTER) | Gravity.CENTER_VERTICAL);
				DriverApplication.setNormalTypeface(true, new TextView[] { vFilter });
				DriverApplication.setNormalTypeface(false, true, new TextView[] { vFilterDesc });
			}
			
			final Button vSave = (Button) findViewById(R.id.save);
			this.vSave = vSave;
			// SaveClick keeps the button so it can disable it on click and re-enable it later.
			vSave.setOnClickListener(new SaveClick(vSave));
			DriverApplication.setBoldTypeface(new TextView[] { vSave });
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mListView = null;
		mGridView = null;
		mGridSplit = null;
		mListAdapter = null;
		mGridAdapter = null;
		
		enableSaveTag++;
	}

	@Override
	public void onDragNDropError() {
		if (mListAdapter != null) {
			mListAdapter.setDragNDropError(true);
		}
		if (mGridAdapter != null) {
			mGridAdapter.setDragNDropError(true);
		}
	}

	@Override
	public void onDriverStatus() {
		super.onDriverStatus();
		final CheckBox vFilter = this.vFilter;
		final TextView vFilterDesc = this.vFilterDesc;
		final boolean onShift = isOnShift();
		if (onShift) {
			boolean display = false;
			if (vFilter != null) {
				vFilter.setEnabled(true);
				vFilter.setVisibility(View.VISIBLE);
				display = vFilter.isChecked();
			}
			if (vFilterDesc != null) {
				vFilterDesc.setVisibility(View.INVISIBLE);
			}
			if (wasOnShift) {
				if (mListAdapter != null) {
					mListAdapter.setDisplayFilter(display);
					mListAdapter.setEnableFilter(true);
				}
				if (mGridAdapter != null) {
					mGridAdapter.setDisplayFilter(display);
					mGridAdapter.setEnableFilter(true);
				}
			} else {
				wasOnShift = true;
				setProgressVisibility(true);
				final DestinationWhiteListHelper helper = new DestinationWhiteListHelper();
				helper.GetDestinationWhitelist();
			}
		} else {
			if (vFilter != null) {
				vFilter.setEnabled(false);
				vFilter.setVisibility(View.INVISIBLE);
			}
			if (vFilterDesc != null) {
				vFilterDesc.setVisibility(View.VISIBLE);
			}
			if (mListAdapter != null) {
				mListAdapter.setDisplayFilter(false);
			}
			if (mGridAdapter != null) {
				mGridAdapter.setDisplayFilter(false);
			}
		}
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (setContentViewSuccess) {
			setActionBarTitleRaw("orders".equals(type) ? R.string.OrdersLists : R.string.ZonesList);
			final PriravikActionBar actionBar = mActionBar;
			if (actionBar != null) {
				if (type == null) {
					addLockUnlockAction(actionBar);
				}
				actionBar.addAction(new IAction() {
					@Override
					public void performAction(final View view) {
						hideCurrentDialog();
						final int title = R.string.RestoreOrderQst;
						final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// Only the list of the visible layout is reset; the other layout
								// keeps its current order.
								boolean grid = false;
								try {
									grid = getResources().getBoolean(R.bool.zones_orders_grid);
								} catch (final Throwable e) {
								}
								final List<ZoneResponse> data = (grid ? dataGrid : ManageZonesActivity.this.data);
								final ManageZonesActivity listenerActivity = ManageZonesActivity.this;
								if ("orders".equals(type)) {
									ApplicationContext.ordersResponse.restoreOrder(data);
								} else {
									ApplicationContext.zonesResponse.restoreOrder(data);
								}
								if (grid) {
									if (mGridAdapter != null) {
										// A new adapter is built from the old one over the
										// restored list, and the drag listener is rebound, because
										// the old listener still points at the old adapter.
										final ManageZonesAdapter<ManageZonesActivity> gridAdapter = new ManageZonesAdapter<ManageZonesActivity>(
												mGridAdapter, data);
										listenerActivity.mGridAdapter = gridAdapter;
										final GridView mGridView = listenerActivity.mGridView;
										if (mGridView != null) {
											mGridView.setAdapter(gridAdapter);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
												mGridView.setOnDragListener(new ListDragListener(gridAdapter,
														ManageZonesAdapter.DRAG_MIME_TYPE, true, false));
											}
										}
									}
								} else {
									if (mListAdapter != null) {
										final ManageZonesAdapter<ManageZonesActivity> listAdapter = new ManageZonesAdapter<ManageZonesActivity>(
												mListAdapter, data);
										listenerActivity.mListAdapter = listAdapter;
										final ListView mListView = listenerActivity.mListView;
										if (mListView != null) {
											mListView.setAdapter(listAdapter);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
												mListView.setOnDragListener(new ListDragListener(listAdapter,
														ManageZonesAdapter.DRAG_MIME_TYPE, true, false));
											}
										}
									}
								}
								continueShowingDialogs();
							}
						};
						final ManageZonesActivity rootActivity = ManageZonesActivity.this;
						final SimpleDialogBuilder builder = new SimpleDialogBuilder(
								rootActivity, 0, title, listener, new ContinueShowingDialogsClick());
						try {
							// A null dialog means nothing was shown, so the dialog queue continues
							// at once; otherwise the dialog is kept as mServiceDialog.
							final AlertDialog dialog = builder.tryToShow();
							if (dialog == null) {
								continueShowingDialogs();
							} else {
								XDialog.tryToHideTopPanel(dialog);
								rootActivity.mServiceDialog = dialog;
							}
						} catch (final SimpleDialogBuilder.Dead e) {
						}
					}
					@Override
					public int getDrawable() {
						return R.drawable.ic_action_reset;
					}
				});
			}
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		
		final Set<String> filter = this.filter;
		if (!filter.isEmpty()) {
			outState.putStringArray("filter", filter.toArray(new String[filter.size()]));
		}

		final List<ZoneResponse> original = this.original;
		if (!original.isEmpty()) {
			outState.putParcelableArray("original", original.toArray(new ZoneResponse[original.size()]));
		}
		
		final List<ZoneResponse> data = this.data;
		if (!data.isEmpty()) {
			outState.putParcelableArray("data", data.toArray(new ZoneResponse[data.size()]));
		}
		
		final List<ZoneResponse> dataGrid = this.dataGrid;
		if (!dataGrid.isEmpty()) {
			outState.putParcelableArray("dataGrid", dataGrid.toArray(new ZoneResponse[dataGrid.size()]));
		}

		outState.putString("type", type);
		outState.putBoolean("lock_zones", lockZones);
		outState.putString("cityid", cityId);
	}

	@Override
	public void resetDragNDropError() {
		if (mListAdapter != null) {
			mListAdapter.setDragNDropError(false);
		}
		if (mGridAdapter != null) {
			mGridAdapter.setDragNDropError(false);
		}
	}
	
	/**
	 * Inserted at index 0. Pressing it flips lockZones, removes itself and re-adds a fresh copy so
	 * the icon follows the new state: when locked it shows the unlock icon, when unlocked the lock
	 * icon.
	 */
	private void addLockUnlockAction(final PriravikActionBar actionBar) {
		actionBar.addAction(new IAction() {
			@Override
			public void performAction(final View view) {
				final boolean lockZones = !ManageZonesActivity.this.lockZones;
				ManageZonesActivity.this.lockZones = lockZones;
				final PriravikActionBar act = actionBar;
				act.removeActionAt(0);
				final ManageZonesActivity rootActivity = ManageZonesActivity.this;
				rootActivity.addLockUnlockAction(act);
				if (rootActivity.mListAdapter != null) {
					rootActivity.mListAdapter.setLockZones(lockZones);
				}
				if (rootActivity.mGridAdapter != null) {
					rootActivity.mGridAdapter.setLockZones(lockZones);
				}
			}
			@Override
			public int getDrawable() {
				return (lockZones ? R.drawable.ic_action_unlock
						: R.drawable.ic_action_lock);
			}
		}, 0);
	}
	
	private void scheduleEnableSave(final View save) {
		// Example: the counter becomes 5 and the runnable fires 1 s later. It enables the button
		// only if the counter is still 5, so a second Save or onDestroy within that second cancels
		// it.
		final int tag = ++enableSaveTag;
		XHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (tag == enableSaveTag) {
					save.setEnabled(true);
				}
			}
		}, 1000L);
	}
	
	/**
	 * Appends to `list` without clearing it and skips entries that aren't ZoneResponse; a missing
	 * or empty array adds nothing.
	 */
	private static void tryToRestoreZones(final Bundle savedInstanceState, final String key, final List<ZoneResponse> list) {
		final Parcelable[] saved = savedInstanceState.getParcelableArray(key);
		if (saved != null && saved.length > 0) {
			for (int i = 0; i < saved.length; i++) {
				if (saved[i] instanceof ZoneResponse) {
					list.add((ZoneResponse) saved[i]);
				}
			}
		}
	}
	
	/**
	 * Returns null when the checkbox is absent or unchecked, or an array of every filter id
	 * otherwise; that array is empty when the checkbox is checked but the set is empty.
	 */
	private String[] getFilterIds() {
		String[] ids = null;
		final CheckBox vFilter = this.vFilter;
		if (vFilter != null && vFilter.isChecked()) {
			final Set<String> filter = this.filter;
			ids = filter.toArray(new String[filter.size()]);
		}
		return ids;
	}

	/**
	 * Only EMPTY, PAUSED and CHANGE_ZONE count as on shift; any other status, including IN_HOME or
	 * null, does not.
	 */
	private static boolean isOnShift() {
		final String status = ApplicationContext.currentDriverStatus;
		return ("EMPTY".equals(status)
				|| "PAUSED".equals(status)
				|| "CHANGE_ZONE".equals(status));
	}

	private class SaveClick implements View.OnClickListener {
		private final View save;
		
		private SaveClick(final View save) {
			this.save = save;
		}
		@Override
		public void onClick(final View v) {
			final String cityId = ManageZonesActivity.this.cityId;
			final boolean emptyCityId = TextUtils.isEmpty(cityId);				
			save.setEnabled(false);
			
			final ManageZonesActivity activity = ManageZonesActivity.this;
			final boolean isOrders = "orders".equals(activity.type);
			boolean setDestinationWhitelist;
			if (isOrders || !isOnShift()) {
				setDestinationWhitelist = false;
				scheduleEnableSave(save);
			} else {
				setDestinationWhitelist = true;
				setProgressVisibility(true);
				final DriverHelper<SuccessMessageResponse> helper = new DriverHelper<SuccessMessageResponse>(
						ManageZonesActivity.this, SuccessMessageResponse.class) {
					@Override
					protected void TaskCompleted(final SuccessMessageResponse result, final EventArgs e) {
						final ManageZonesActivity rootActivity = ManageZonesActivity.this;
						if (!rootActivity.isDestroyed) {
							rootActivity.unregisterHelper(this);
							rootActivity.setProgressVisibility(false);
							rootActivity.scheduleEnableSave(save);
							// On success the server's Message is shown, or ServerFaultText if it
							// is empty; in both cases the service is then told to refresh.
							if (e.Success && result != null) {
								String error = result.Message;
								if (TextUtils.isEmpty(error)) {
									error = rootActivity.getString(R.string.ServerFaultText);
								}
								XToast.show(rootActivity, error, false);
							} else {
								showError(e);
							}
							final IDriverService service = rootActivity.mService;
							if (service != null) {
								service.forceUpdate();
							}
						}
					}
				};
				activity.registerHelper(helper);
				helper.SetDestinationWhitelist(getFilterIds());
			}
			
			boolean orderSaved = false;
			final SharedPreferences prefs = getPrefs();
			final String keySrc = isOrders ? "orders_order" : "zones_order";
			SparseArray<String[]> container = (isOrders ? ApplicationContext.ordersOrders : ApplicationContext.zonesOrders);
			final List<ZoneResponse> data = activity.data;
			final List<ZoneResponse> original = activity.original;
			// An order is stored only when it differs from `original`. It is cityId first, if
			// known, then each non-empty id, joined by newlines: cityId "7" with ids a, b gives
			// "7\na\nb" and the array ["7","a","b"]. The preference is written only when the text
			// changed, but SparseArray key 1 is always updated. An unchanged order deletes any
			// stored one, and that counts as saved.
			if (!data.isEmpty() && !data.equals(original)) {
				final List<String> newOrderList = new ArrayList<String>(data.size() + 1);
				final StringBuilder builder = new StringBuilder();
				
				// first element - cityId, if known
				if (!emptyCityId) {
					builder.append(cityId);
					newOrderList.add(cityId);
				}
				for (final ZoneResponse x : data) {
					if (x != null) {
						final String id = x.id;
						if (!TextUtils.isEmpty(id)) {
							if (builder.length() > 0) {
								builder.append('\n');
							}
							builder.append(id);
							newOrderList.add(id);
						}
					}
				}
				
				final String newOrder = builder.toString();
				if (!newOrder.equals(prefs.getString(keySrc, ""))) {
					orderSaved = true;
					prefs.edit().putString(keySrc, builder.toString()).commit();
				}
				
				// Created on first use and published to ApplicationContext so later readers see
				// the saved order.
				if (container == null) {
					container = new SparseArray<String[]>(1);
					if (isOrders) {
						ApplicationContext.ordersOrders = container;
					} else {
						ApplicationContext.zonesOrders = container;
					}
				}
				container.put(1, newOrderList.toArray(new String[newOrderList.size()]));
			} else if (prefs.contains(keySrc)) {
				orderSaved = true;
				if (container != null) {
					container.remove(1);
				}
				
				prefs.edit().remove(keySrc).commit();
			}
			
			final int numColumns = mGridViewColumns;
			// The grid key adds the column count: with 3 columns, zones use "zones_order3" and
			// SparseArray key 3, keeping each column count's order apart.
			final String keyGrid = keySrc + numColumns;
			final List<ZoneResponse> dataGrid = activity.dataGrid;
			if (!dataGrid.isEmpty() && !dataGrid.equals(original)) {
				final List<String> newOrderList = new ArrayList<String>(data.size() + 1);
				final StringBuilder builder = new StringBuilder();
				
				// first element - cityId, if known
				if (!emptyCityId) {
					builder.append(cityId);
					newOrderList.add(cityId);
				}
				for (final ZoneResponse x : dataGrid) {
					if (x != null) {
						final String id = x.id;
						if (!TextUtils.isEmpty(id)) {
							if (builder.length() > 0) {
								builder.append('\n');
							}
							builder.append(id);
							newOrderList.add(id);
						}
					}
				}
				
				final String newOrder = builder.toString();
				if (!newOrder.equals(prefs.getString(keyGrid, ""))) {
					orderSaved = true;
					prefs.edit().putString(keyGrid, builder.toString()).commit();
				}
				
				if (container == null) {
					container = new SparseArray<String[]>(1);
					if (isOrders) {
						ApplicationContext.ordersOrders = container;
					} else {
						ApplicationContext.zonesOrders = container;
					}
				}
				container.put(numColumns, newOrderList.toArray(new String[newOrderList.size()]));
			} else if (prefs.contains(keyGrid)) {
				orderSaved = true;
				if (container != null) {
					container.remove(numColumns);
				}
				
				prefs.edit().remove(keyGrid).commit();
			}
			
			// RESULT_OK and "saved" follow any preference change. "Unchanged" is shown only when
			// no whitelist request was sent, because that request's reply shows its own toast.
			if (orderSaved) {
				XToast.show(activity, R.string.OrderIsSaved, false);
				activity.setResult(Activity.RESULT_OK);
			} else if (!setDestinationWhitelist) {
				XToast.show(activity, R.string.OrderIsUnchanged, false);
			}
		}
	}
	
	/**
	 * Fetches the destination whitelist; it registers itself with the activity on construction and
	 * unregisters when the result arrives.
	 */
	private class DestinationWhiteListHelper extends DriverHelper<String[]> {
		public DestinationWhiteListHelper() {
			super(ManageZonesActivity.this, String[].class);
			ManageZonesActivity.this.registerHelper(this);
		}
		@Override
		protected void TaskCompleted(final String[] result, final EventArgs e) {
			final ManageZonesActivity rootActivity = ManageZonesActivity.this;
			if (!rootActivity.isDestroyed) {
				rootActivity.unregisterHelper(this);
				// A successful result replaces the filter with its non-empty ids. If there is any
				// id, the checkbox is checked, and its listener turns on filter display;
				// onDriverStatus then reapplies the shift state.
				if (e.Success && result != null) {
					final Set<String> filter = rootActivity.filter;
					filter.clear();
					for (int i = 0; i < result.length; i++) {
						if (!TextUtils.isEmpty(result[i])) {
							filter.add(result[i]);
						}
					}
					final CheckBox vFilter = rootActivity.vFilter;
					if (vFilter != null && filter.size() > 0 && !vFilter.isChecked()) {
						vFilter.setChecked(true);
					}
				} else {
					showError(e);
				}
				rootActivity.onDriverStatus();
				rootActivity.setProgressVisibility(false);
			}
		}
	}
}
