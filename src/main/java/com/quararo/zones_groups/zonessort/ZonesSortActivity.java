/*
 * Lets the user reorder the items of one group from AppState.groups by dragging them in a grid,
 * lock or unlock dragging for zones, and choose whether an auto-filter destination whitelist
 * applies. onCreate reads the group type and lock flag from the intent or the saved bundle, fills
 * ZonesSortAdapter, and keeps its serialized order in savedState. applyFilter compares the current
 * serialization with that snapshot to decide whether to write the order to preferences.
 * WhitelistLoader refills the shared destinationWhitelist set, and WhitelistSaver sends the
 * selection and then closes the activity.
 */
package com.quararo.zones_groups.zonessort;

import kotlin.Unit;

import model.WhitelistResponse;

import ui.ToolbarUtils;

import ui.Messages;

import base.BaseActivity;

import message.MessageEvents;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.remote.dto.Groups;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dialog.AlertDialogBuilder;

import app.AppState;
import com.priravik.driver.app.ApplicationContext;
import app.ViewStyles;

import kotlin.jvm.functions.Function0;

import text.Joiner;

import arrays.ArrayUtils;

import prefs.PrefKeys;

import tracking.EventParams;

import touch.SortItemTouchCallback;

import api.ApiRequest;
import api.ApiResult;

public class ZonesSortActivity extends BaseActivity implements ZonesSortAdapter.ItemMoveListener, ZonesSortAdapter.AdapterHost {

	/**
	 * Intent extra and saved-state key for the group type; the value is the key into
	 * AppState.groups and is compared with "zones" and "orders" throughout.
	 */
	public static final String P_TYPE = "type";

	private static final String P_LOCK = "lock_zones";
	private static final String P_WHITELIST = "whitelist";
	private static final String P_NEED_SEND_ASSIGN_FILTER_OK = "NEED_SEND_ASSIGN_FILTER_OK";

	/**
	 * The adapter receives this same instance, and WhitelistLoader clears and refills it in place
	 * instead of replacing it, so both keep referring to the loaded entries.
	 */
	private Set<String> destinationWhitelist = new HashSet<String>();

	private String sortType;

	private Toolbar toolbar;

	private RecyclerView recyclerView;
	private ZonesSortAdapter adapter;
	private ItemTouchHelper itemTouchHelper;
	private Button applyButton;

	/**
	 * Serialized adapter order from the last load or save; applyFilter treats any difference from
	 * the current serialization as a changed order.
	 */
	private String savedState;

	private CheckBox autoFilterCheckBox;
	private TextView autoFilterHint;

	private boolean zonesLocked;
	/**
	 * Lets markOrderChanged show the save menu item only on the first move; a confirmed reset
	 * clears it.
	 */
	private boolean orderChanged;

	/**
	 * Keeps "cAutoFilterOk" to at most one event per screen, including across recreation, because
	 * it is written to the saved bundle.
	 */
	private boolean needSendFilterOk = true;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_zones_sort);

		// With no groups there is nothing to sort, so the screen posts a message and closes before
		// any view setup.
		if(AppState.groups.isEmpty()){

			messenger.post(new MessageEvents.Text(getString(R.string.groups_not_loaded)));
			finish();
			return;
		}

		if (!isInitialized){
			return;
		}

		if (savedInstanceState == null) {
			sortType = getIntent().getStringExtra(P_TYPE);

			// Dragging starts locked only for zones, when isInHome() is true and the account is
			// not restricted; after recreation the saved flag is used instead, so a toggle
			// survives rotation.
			zonesLocked = isInHome() && "zones".equals(sortType) && !AppState.restricted;
		} else {
			sortType = savedInstanceState.getString(P_TYPE);
			zonesLocked = savedInstanceState.getBoolean(P_LOCK);
			needSendFilterOk = savedInstanceState.getBoolean(P_NEED_SEND_ASSIGN_FILTER_OK);
		}

		toolbar = findViewById(R.id.toolbar);
		setupToolbar();

		recyclerView = findViewById(R.id.list);
		applyButton = findViewById(R.id.apply);

		adapter = new ZonesSortAdapter(this, this, destinationWhitelist, analytics);
		adapter.setLocked(zonesLocked);

		recyclerView.setLayoutManager(new GridLayoutManager(this, getColumnCount()));
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);

		SortItemTouchCallback callback = new SortItemTouchCallback(adapter);
		itemTouchHelper = new ItemTouchHelper(callback);
		// Leaving the touch helper detached is what disables dragging while locked; toggleLock
		// attaches or detaches it later.
		if(!zonesLocked){
			itemTouchHelper.attachToRecyclerView(recyclerView);
		}

		final Groups.Item[] items = getItems();
		if (items != null) {
			adapter.setItems(items);
		}
		// The snapshot is taken after the items are set; if the group has no items, it records the
		// empty adapter's state.
		savedState = adapter.serialize();

		applyButton.setOnClickListener(v -> applyFilter(v));

		// AutoFilter
		autoFilterCheckBox = findViewById(R.id.enable);
		autoFilterHint = findViewById(R.id.hint);
		final View container = findViewById(R.id.container);

		// The auto-filter section is shown unless the type is "orders", the account is restricted,
		// or auto-filter is not allowed; only then is the whitelist loaded.
		if (!"orders".equals(sortType) && !AppState.restricted && AppState.autoFilterAllowed) {
			container.setVisibility(View.VISIBLE);

			autoFilterCheckBox.setEnabled(true);
			autoFilterCheckBox.setVisibility(isInHome() ? View.VISIBLE : View.GONE);
			autoFilterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					adapter.setAutoFilter(isChecked);
					if (isChecked) {
						if (needSendFilterOk) {
							needSendFilterOk = false;
							analytics.logEvent("cAutoFilterOk");
						}
					} else {
						analytics.logEvent("cAutoFilterNo");
					}
				}
			});

			// The checkbox and the hint are mutually exclusive: when isInHome() is true the box is
			// visible and the hint invisible, and the reverse otherwise.
			final int hint = isInHome() ? R.string.auto_filter_hint_away : R.string.auto_filter_hint_home;
			autoFilterHint.setText(getString(hint, getString(R.string.auto_filter_name)));
			autoFilterHint.setVisibility(isInHome() ? View.INVISIBLE : View.VISIBLE);
			autoFilterHint.setGravity(Gravity.CENTER);

			ViewStyles.styleCheckBox(true, autoFilterCheckBox);
			ViewStyles.styleHint(autoFilterHint);

			execute(new WhitelistLoader());
		} else {
			container.setVisibility(View.GONE);
		}

		messenger.events().observe(this, aVoid -> onStateEvent(aVoid));
	}

	@Override
	public View getApplyButton() {
		return applyButton;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(P_TYPE, sortType);
		outState.putBoolean(P_LOCK, zonesLocked);
		outState.putBoolean(P_NEED_SEND_ASSIGN_FILTER_OK, needSendFilterOk);
	}

	private void showMenuItems(){
		ToolbarUtils.setVisible(toolbar, R.id.lock, true);
		ToolbarUtils.setVisible(toolbar, R.id.unlock, true);
	}

	/**
	 * Loads the destination whitelist. On success, only non-empty entries replace the set's
	 * contents; on error the set keeps its previous contents. In both cases, a checked box turns
	 * the adapter's auto-filter on before the loading state is cleared.
	 */
	private class WhitelistLoader extends ApiRequest<List<String>> {

		WhitelistLoader() {
			super("GetDestinationWhitelist");
		}

		@Override
		public boolean onStart() {
			setLoading(true);
			return super.onStart();
		}

		@Override
		public void onResult(final List<String> items, final ApiResult result) {

			// The result can arrive after the activity has been destroyed, and its views must not
			// be touched then.
			if (isDestroyed()) {
				return;
			}

			if (!result.success || items == null) {
				handleError(result);
			} else {
				destinationWhitelist.clear();
				for (int i = 0; i < items.size(); i++) {
					if (!TextUtils.isEmpty(items.get(i))) {
						destinationWhitelist.add(items.get(i));
					}
				}
				// This tests the raw list size, so a response of only empty strings still checks
				// the box while leaving the set empty.
				if (items.size() > 0) {
					autoFilterCheckBox.setChecked(true);
				}
			}

			if (autoFilterCheckBox != null && autoFilterCheckBox.isChecked()) {
				adapter.setAutoFilter(true);
			}

			setLoading(false);
		}
	}

	/**
	 * Sends the joined whitelist as the "zones" parameter. On success or failure alike, it reports
	 * P_WHITELIST as the result and closes the screen, which applyFilter relies on to close it.
	 */
	private class WhitelistSaver extends ApiRequest<WhitelistResponse> {

		private final String whitelist;

		WhitelistSaver(final String whitelist) {
			super("SetDestinationWhitelist");
			this.whitelist = whitelist;
		}

		@Override
		public Map<String, String> getParams() {
			final Map<String, String> map = new HashMap<String, String>();
			map.put("zones", whitelist);
			return map;
		}

		@Override
		public void onResult(final WhitelistResponse response, final ApiResult result) {

			if (isDestroyed()) {
				return;
			}

			setLoading(false);
			if (!result.success || response == null) {
				showError(result, true);
			} else {
				messenger.post(new MessageEvents.Text(TextUtils.isEmpty(response.getMessage()) ? getString(R.string.whitelist_saved) : response.getMessage()));
			}
			setResult(P_WHITELIST);
			finish();
		}

	}

	private Groups.Item[] getItems() {
		final Groups groups = AppState.groups.get(sortType);
		return groups == null ? null : groups.items;
	}

	private int getColumnCount() {
		return getResources().getInteger(R.integer.zones_sort_columns);
	}

	/**
	 * True whenever currentDriverStatus is anything other than "IN_HOME", including null.
	 */
	private static boolean isInHome(){ return !"IN_HOME".equals(ApplicationContext.currentDriverStatus); }

	/**
	 * Starts a whitelist save only for unrestricted zones when isInHome() is true, and saves the
	 * order only if it differs from savedState. Whether the screen closes now or waits for
	 * WhitelistSaver depends on both outcomes.
	 */
	private void applyFilter(final View v) {

		analytics.logEvent("bSaveAutoFilter");

		final String[] whitelist = getSelectedWhitelist();

		boolean needWhitelistUpdate = true;
		String msg = "";
		if("zones".equals(sortType) && isInHome() && !AppState.restricted){
			// An empty or null selection is sent as an empty string; otherwise the entries are
			// joined by Joiner with leading and trailing '|' added.
			final String whitelistText = ArrayUtils.isEmpty(whitelist) ? "" : "|" + Joiner.join('|', new String[][]{whitelist}) + "|";
			execute(new WhitelistSaver(whitelistText));
		} else {
			needWhitelistUpdate = false;
		}

		// An empty savedState counts as unchanged. Changed order gives sort_saved, unchanged with
		// no whitelist request gives sort_not_changed, and unchanged with a request gives no
		// message.
		if(!TextUtils.isEmpty(savedState) && !savedState.equals(adapter.serialize())){
			msg = getString(R.string.sort_saved);
			saveFilter();
		} else if(!needWhitelistUpdate){
			msg = getString(R.string.sort_not_changed);
		}

		// With no whitelist selected or no WhitelistSaver started, the activity closes at once, so
		// the message goes through the messenger. Otherwise it stays open and shows the message in
		// place; the started WhitelistSaver closes it when its result arrives.
		if(ArrayUtils.isEmpty(whitelist) || !needWhitelistUpdate) {
			if (!TextUtils.isEmpty(msg)) {
				messenger.post(new MessageEvents.Text(msg));
			}
			finish();
		} else {
			if (!TextUtils.isEmpty(msg)) {
				Messages.show(this, msg);
			}
		}
	}

	private void onStateEvent(final Unit aVoid){
		updateAutoFilterViews();
	}

	/**
	 * Flips the lock, swaps the lock and unlock menu items, and detaches the drag helper by
	 * attaching it to null when locked.
	 */
	private void toggleLock(){
		zonesLocked = !zonesLocked;
		analytics.logEvent(zonesLocked ? "bLockZone" : "bUnlockZone");

		updateLockMenu();

		itemTouchHelper.attachToRecyclerView(!zonesLocked ? recyclerView : null);
		adapter.setLocked(zonesLocked);
	}

	/**
	 * Runs on each messenger event so the auto-filter views follow driver status changes. For
	 * restricted zones the views are left as they are.
	 */
	private void updateAutoFilterViews() {
		if(isInHome() && "zones".equals(sortType)) {
			if(AppState.restricted) {
				return;
			}

			if(autoFilterCheckBox != null) {
				autoFilterCheckBox.setEnabled(true);
				autoFilterCheckBox.setVisibility(View.VISIBLE);
			}
		} else {
			if(autoFilterCheckBox != null) {
				autoFilterCheckBox.setEnabled(false);
				autoFilterCheckBox.setVisibility(View.INVISIBLE);
			}
			if(autoFilterHint != null) {
				autoFilterHint.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showResetDialog(){

		// Analytics event names for the dialog, its confirm button and its cancel button, chosen
		// by whether zones or orders are shown.
		String eventToSend = "zones".equals(sortType) ? "bResetFunnelZone" : "bResetFunnelOrder";
		String eventToOkButton = "zones".equals(sortType) ? "bResetFunnelZoneOk" : "bResetFunnelOrderOk";
		String eventToNoButton = "zones".equals(sortType) ? "bResetFunnelZoneNo" : "bResetFunnelOrderNo";

		new AlertDialogBuilder.Builder(this)
				.setTitle(R.string.reset_sort_title)
				.setMessage(R.string.reset_sort_message)
				.setPositiveAction(new Function0<Unit>() {
					@Override
					public Unit invoke() {

						// The reset reloads the original group order and saves it at once, so
						// savedState matches and a later apply reports the order as unchanged.
						final Groups.Item[] items = getItems();
						if (items != null) {
							adapter.setItems(items);
						}

						saveFilter();

						ToolbarUtils.setVisible(toolbar, R.id.save, false);
						orderChanged = false;

						return null;
					}
				})
				.setNegativeText(R.string.cancel)
				.setEvent(eventToSend)
				.setOkEvent(eventToOkButton)
				.setNoEvent(eventToNoButton)
				.show();
	}

	private void markOrderChanged(){

		if(orderChanged){
			return;
		}

		orderChanged = true;

		ToolbarUtils.setVisible(toolbar, R.id.save, true);
	}

	/**
	 * Persists the current order under a key built from sortType and accountId. A null
	 * serialization or missing preferences leaves storage and savedState untouched, so the
	 * snapshot is updated only after a write.
	 */
	private void saveFilter(){

		final String newState = adapter.serialize();
		if(newState == null){
			return;
		}

		String key = PrefKeys.sortOrderKey(sortType, accountId);
		SharedPreferences preferences = getPreferences();
		if(preferences == null){
			return;
		}

		preferences.edit().putString(key, newState).apply();
		savedState = newState;
	}

	@Override
	public void onItemMoved(final int from, final int to) {
		markOrderChanged();

		// Logs the destination position as "st" for the zones or orders event.
		analytics.logEventWithParams("zones".equals(sortType) ? "sMovePositionZone" : "sMovePositionOrder", EventParams.of("st", to));
	}

	@Override
	public void onStartDrag(final RecyclerView.ViewHolder viewHolder) {
		itemTouchHelper.startDrag(viewHolder);

		analytics.logEventWithParams("zones".equals(sortType) ? "cPositionZone" : "cPositionOrder", EventParams.of("st", viewHolder.getLayoutPosition()));
	}

	/**
	 * Returns null when the box is unchecked or absent. Otherwise it returns an array copy of the
	 * set, whose order comes from the HashSet and is unspecified.
	 */
	public String[] getSelectedWhitelist() {

		if(autoFilterCheckBox != null && autoFilterCheckBox.isChecked()){
			return destinationWhitelist.toArray(new String[destinationWhitelist.size()]);
		}

		return null;
	}

	private void setupToolbar(){
		int title = "zones".equals(sortType) ? R.string.zones_sort_title : R.string.orders_sort_title;
		ToolbarUtils.setToolbar(toolbar, title, new Function0<Unit>() {
			@Override
			public Unit invoke() {
				onBackPressed();
				return null;
			}
		}, R.color.toolbar_icon);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem item) {
				final int id = item.getItemId();

				if(id == R.id.save){
					showResetDialog();
					return true;
				}

				if(id == R.id.lock){
					toggleLock();
					return true;
				}

				if(id == R.id.unlock){
					toggleLock();
					return true;
				}

				return false;
			}
		});

		// The lock and unlock items appear only for unrestricted zones; updateLockMenu then hides
		// whichever one does not match the current state.
		if("zones".equals(sortType) && !AppState.restricted){
			showMenuItems();
			updateLockMenu();
		}
	}

	/**
	 * Shows "lock" while unlocked and "unlock" while locked, so exactly one of the two is visible.
	 */
	private void updateLockMenu(){
		ToolbarUtils.setVisible(toolbar, R.id.lock, !zonesLocked);
		ToolbarUtils.setVisible(toolbar, R.id.unlock, zonesLocked);
	}
}
