/*
 * Shows a scrolling grid of order-type and zone groups, kept up to date by a periodic "GetGroups"
 * request. When the view model's command state is running, the cached groups are shown at once and
 * polling is scheduled; when it is stopped or the fragment stops, polling is cancelled. Each
 * response is re-sorted by the order the user saved, merged into AppState.groupsCache and
 * flattened into allItems as header and item rows. visibleItems is then built from allItems as an
 * orders section and a zones section, filtered by the show-all settings and ordered by the
 * zonesFirst flag. Row clicks, the funnel, the tariff filter and the tab buttons go to the static
 * listener classes or to switchTab.
 */
package com.quararo.zones_groups.groups;

import kotlin.Unit;

import domain.CommandState;
import domain.SystemNotification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quararo.zones_groups.filtertariff.FilterTariffActivity;
import com.quararo.zones_groups.orderlist.OrderListActivity;
import com.quararo.zones_groups.zonessort.ZonesSortActivity;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.priravik.driver.feature.systemnotifications.SystemNotificationWarningWidget;
import com.priravik.remote.dto.Groups;

import analytics.Analytics;
import params.Params;
import api.ApiRequest;
import api.ApiResult;
import app.AppState;
import app.GroupsSettings;
import app.PreferencesOwner;
import appearance.ElementSize;
import autoassign.AutoAssignTimerBinder;
import autoassign.AutoAssignTimerViewModel;
import config.ConfigValue;
import connectivity.ConnectionInfo;
import connectivity.NetworkInfoProvider;
import intercity.IntercityNavigator;
import lifecycle.ScreenVisibility;
import notifications.SystemNotificationViewModel;
import prefs.PrefsKeys;
import scheduling.Schedule;
import scheduling.TimeSpan;
import toolbar.TabToolbarController;
import menus.AutoIconBinder;
import toolbaricons.AutoIconViewModel;
import toolbar.TabsBinder;
import toolbar.TabsViewModel;
import utils.ItemInfoUtils;
import utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import tabs.BaseFragment;
import base.BaseViewModel;

public class GroupsFragment extends BaseFragment {
   /**
    * Recreated each time the element size changes, because item spacing is fixed when the adapter
    * is built; may be null until the first size arrives.
    */
   private GroupsAdapter adapter;
   private BaseViewModel listViewModel;
   private TabsViewModel tabsViewModel;
   private AutoIconViewModel autoIconViewModel;
   private AutoAssignTimerViewModel autoAssignTimerViewModel;
   private SystemNotificationViewModel systemNotificationViewModel;
   private GridLayoutManager layoutManager;
   private SystemNotificationWarningWidget notificationWidget;
   /**
    * Handle of the scheduled polling command, kept so cancelRequest can stop it; null when nothing
    * is scheduled.
    */
   private UUID commandId;
   /**
    * Flat list holding, for each group, one header row and then its item rows. It is cleared and
    * refilled by reloadGroups and by each successful response.
    */
   private List<Groups.ItemInfo> allItems = new ArrayList();
   /**
    * Filtered and reordered copy of allItems; the same list instance is passed to the adapter on
    * every update.
    */
   private List<Groups.ItemInfo> visibleItems = new ArrayList();

   /**
    * Linear search for the first Info whose id equals the item's id; returns null if there is
    * none, and addItem then puts in an empty Info.
    */
   private Groups.Info findInfo(Groups.Item item, Groups.Info[] array) {
      Groups.Info result = null;
      int i = 0;

      for(int length = array.length; i < length; ++i) {
         Groups.Info info = array[i];
         if (item.id.equals(info.id)) {
            result = info;
            break;
         }
      }

      return result;
   }

   private void setProgressVisible(boolean visible) {
      // The view may already be gone when a request starts or finishes, so a null root makes this
      // a no-op.
      View root = this.getView();
      if (root != null) {
         LinearProgressIndicator progress = (LinearProgressIndicator)root.findViewById(core.R.id.progress);
         if (visible) {
            progress.show();
         } else {
            progress.hide();
         }

      }
   }

   private void bindWidget(View v) {
      this.notificationWidget = (SystemNotificationWarningWidget)v.findViewById(zonesgroups.R.id.system_notification_widget);
      this.notificationWidget.setOnClick(() -> {
         return this.onWidgetClick();
      });
      this.notificationWidget.setOnCloseClick(() -> {
         return this.onWidgetCloseClick();
      });
      // Observers are tied to the view lifecycle, so they stop when the view is destroyed and are
      // added again for a new view.
      this.systemNotificationViewModel.getWidgetVisible().observe(this.getViewLifecycleOwner(), (visible) -> {
         this.setWidgetVisible(visible);
      });
      this.systemNotificationViewModel.getSettingsEvent().observe(this.getViewLifecycleOwner(), (event) -> {
         this.showInfo(event);
      });
      this.systemNotificationViewModel.getNotification().observe(this.getViewLifecycleOwner(), (notification) -> {
         this.onCriticalityChanged(notification);
      });
   }

   private void setupToolbar(View v) {
      TabToolbarController tabToolbarController = new TabToolbarController(this, this.tabNavigation);
      Toolbar groupsToolbar = (Toolbar)v.findViewById(core.R.id.toolbar);
      tabToolbarController.attach(groupsToolbar);
      tabToolbarController.inflateMenu(groupsToolbar, zonesgroups.R.menu.menu_groups);
      // The sort action is handled here; every other menu id goes to the controller's menu handler
      // (see onMenuItemClick).
      groupsToolbar.setOnMenuItemClickListener((item) -> {
         return this.onMenuItemClick(tabToolbarController, item);
      });
      TabsBinder.bind(this, this.tabsViewModel, groupsToolbar, this.navigator);
      AutoIconBinder.bind(this, this.autoIconViewModel, groupsToolbar, this.router);
   }

   /**
    * Reorders group.items in place to match the newline-separated id list the user saved for this
    * group type. Matched saved ids come first in saved order, saved ids with no item are skipped,
    * and unsaved items end up after them. Example: saved "c\nx\na" with items [a,b,c]: "c" swaps
    * 0↔2 to give [c,b,a]; "x" matches nothing, so deltaShift becomes 1; "a" goes to index 2−1=1,
    * giving [c,a,b].
    */
   private void sortItems(Groups group) {
      String orders = this.loadSavedGroups(group.type);
      // An empty string (nothing saved) or null (no host activity) leaves the item order as
      // received.
      if (!TextUtils.isEmpty(orders)) {
         ArrayList<String> ordersArray = new ArrayList(Arrays.asList(orders.split("\n")));
         ordersArray = (ArrayList)this.prependSpecialMarker(group.type, ordersArray);
         Groups.Item[] items = group.items;
         // Counts saved ids that matched no item, so a later match lands at the next free slot and
         // not at its raw index in the saved list.
         int deltaShift = 0;

         for(int i = 0; i < ordersArray.size(); ++i) {
            boolean matchedOrder = false;

            for(int j = 0; j < items.length; ++j) {
               if (ordersArray.get(i).equals(items[j].id)) {
                  matchedOrder = true;
                  int normalizedIndex = i - deltaShift;
                  if (normalizedIndex != j) {
                     try {
                        // Arrays.asList writes through to the array, so this swap reorders
                        // group.items itself.
                        Collections.swap(Arrays.asList(items), normalizedIndex, j);
                     } catch (Exception e) {
                     }
                  }
               }
            }

            if (!matchedOrder) {
               ++deltaShift;
            }
         }

      }
   }

   private void applySorting() {
      this.analytics.logEvent("bSorting");
      // The rebuild and adapter update below read GroupsSettings.zonesFirst after this call has
      // updated the settings. The scroll to position 0 keeps the first section in view after the
      // order changes.
      GroupsSettings.toggleSorting(this.getPreferences());
      this.rebuildVisibleItems(GroupsSettings.zonesFirst);
      this.adapter.setItems(this.visibleItems);
      this.layoutManager.scrollToPosition(0);
   }

   private void rebuildVisibleItems(boolean zonesFirst) {
      // With no rows at all, the previous visible list is left as it was.
      if (this.allItems != null && this.allItems.size() > 0) {
         List<Groups.ItemInfo> orderItems = this.filterOrderItems(this.allItems);
         List<Groups.ItemInfo> zoneItems = this.filterZoneItems(this.allItems);
         this.visibleItems.clear();
         if (zonesFirst) {
            this.visibleItems.addAll(zoneItems);
            this.visibleItems.addAll(orderItems);
         } else {
            this.visibleItems.addAll(orderItems);
            this.visibleItems.addAll(zoneItems);
         }

      }
   }

   /**
    * Called from the tab buttons. It updates the show-all setting for the chosen tab, rebuilds the
    * visible rows and logs the new show-all state of that tab.
    */
   private void switchTab(boolean showOrders) {
      GroupsSettings.toggleShowAll(this.requireContext(), showOrders);
      this.rebuildVisibleItems(GroupsSettings.zonesFirst);
      this.adapter.setItems(this.visibleItems);
      Params params;
      if (showOrders) {
         // The logged status is read after toggleShowAll, so it reflects the new value.
         params = Params.of("status", GroupsSettings.showAllOrders ? "1" : "0").put("order_type", "orders");
      } else {
         params = Params.of("status", GroupsSettings.showAllZones ? "1" : "0").put("order_type", "zones");
      }

      this.analytics.logEventWithParams("bShowOrders", params);
   }

   private void cancelRequest() {
      // Nulling the id keeps a second call from cancelling the same command again; the progress
      // bar is hidden in every case.
      if (this.commandId != null) {
         this.commandExecutor.get().cancel(this.commandId);
         this.commandId = null;
      }

      this.setProgressVisible(false);
   }

   private GroupsAdapter createAdapter(boolean hideDriversCount, int spacing) {
      return new GroupsAdapter(new TabClickListener(), new FunnelClickListener(this.analytics), new TariffFilterClickListener(this.analytics), new ItemClickListener(this.analytics, this.intercityNavigator), hideDriversCount, spacing);
   }

   private void startRequest(CommandState state, long readDelay) {
      GroupsRequest request = new GroupsRequest();
      Schedule requestConfig = this.createRequestConfig(state, readDelay);
      // The returned id is kept in commandId so onCommandState and onStop can cancel this command.
      this.commandId = this.commandExecutor.get().schedule(request, "groups_command", requestConfig, true);
   }

   /**
    * Returns the index of the first "-12" entry, or -1 if there is none.
    */
   private int indexOfOrdersMarker(List<String> ids) {
      int result = -1;

      int i;
      for(i = 0; i < ids.size(); ++i) {
         if ("-12".equals(ids.get(i))) {
            result = i;
            break;
         }
      }

      return result;
   }

   private Schedule createRequestConfig(CommandState state, long readDelay) {
      // The period comes from the command state's interval and the first delay from the caller,
      // both in milliseconds.
      TimeSpan readTimeout = new TimeSpan(state.getInterval(), TimeUnit.MILLISECONDS);
      TimeSpan delayTimeout = new TimeSpan(readDelay, TimeUnit.MILLISECONDS);
      return new Schedule.Periodic(readTimeout, delayTimeout);
   }

   private int getItemSpacing(ElementSize spacingSize) {
      Resources res = this.getResources();
      int toReturn;
      // Any size without its own case gets zero spacing.
      switch(spacingSize) {
      case SMALL:
         toReturn = res.getDimensionPixelSize(zonesgroups.R.dimen.groups_spacing_small);
         break;
      case MODEST:
         toReturn = res.getDimensionPixelSize(zonesgroups.R.dimen.groups_spacing_modest);
         break;
      case LARGE:
         toReturn = res.getDimensionPixelSize(zonesgroups.R.dimen.groups_spacing_large);
         break;
      case REGULAR:
         toReturn = res.getDimensionPixelSize(core.R.dimen.spacing_regular);
         break;
      default:
         toReturn = 0;
      }

      return toReturn;
   }

   private int getSpanCount() {
      return this.getResources().getInteger(core.R.integer.groups_span_count);
   }

   /**
    * Returns the orders section: the rows from the header whose id is "orders" up to the "zones"
    * header or the end of the list. Headers are always kept; other rows are kept when all orders
    * are shown, when they are not empty, or when their tariff type is "shared-intercity". If there
    * is no "orders" header, the result is empty.
    */
   private List<Groups.ItemInfo> filterOrderItems(List<Groups.ItemInfo> allItems) {
      List<Groups.ItemInfo> toReturn = new ArrayList();

      int i;
      // The empty-bodied loop only moves i forward to the "orders" header.
      for(i = 0; i < allItems.size() && !allItems.get(i).getItem().id.equals("orders"); ++i) {
      }

      while(i < allItems.size() && !allItems.get(i).getItem().id.equals("zones")) {
         Groups.ItemInfo currentItem = allItems.get(i);
         Groups.Info info = currentItem.getInfo();
         if (currentItem.isHeader() || GroupsSettings.showAllOrders || !ItemInfoUtils.isEmpty(currentItem) || info != null && "shared-intercity".equals(info.tariffType)) {
            toReturn.add(currentItem);
         }

         ++i;
      }

      return toReturn;
   }

   private SharedPreferences getPreferences() {
      PreferencesOwner settings = (PreferencesOwner)this.getActivity();
      return settings == null ? null : settings.getPreferences();
   }

   private String loadSavedGroups(String groups_type) {
      String key = PrefsKeys.build(groups_type, this.keySuffix);
      SharedPreferences preferences = this.getPreferences();
      return preferences != null ? preferences.getString(key, "") : null;
   }

   /**
    * Returns the zones section the same way, from the "zones" header up to the "orders" header or
    * the end. Headers and non-empty rows are kept, and every row is kept when all zones are shown.
    * Example: [H zones, z1, z2, H orders, o1] gives [H zones, z1, z2] if z1 and z2 are not empty.
    */
   private List<Groups.ItemInfo> filterZoneItems(List<Groups.ItemInfo> allItems) {
      List<Groups.ItemInfo> toReturn = new ArrayList();

      int i;
      for(i = 0; i < allItems.size() && !allItems.get(i).getItem().id.equals("zones"); ++i) {
      }

      while(i < allItems.size() && !allItems.get(i).getItem().id.equals("orders")) {
         Groups.ItemInfo currentItem = allItems.get(i);
         if (currentItem.isHeader() || GroupsSettings.showAllZones || !ItemInfoUtils.isEmpty(currentItem)) {
            toReturn.add(currentItem);
         }

         ++i;
      }

      return toReturn;
   }

   private void setupRecycler(View v) {
      final RecyclerView groupsList = (RecyclerView)v.findViewById(zonesgroups.R.id.groups_list);
      this.layoutManager = new GridLayoutManager(this.getActivity(), this.getSpanCount());
      this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
         @Override
         public int getSpanSize(int position) {
            // Header rows span the whole grid width; every other row takes a single cell.
            return GroupsFragment.this.adapter.isHeader(position) ? GroupsFragment.this.layoutManager.getSpanCount() : 1;
         }
      });
      groupsList.setLayoutManager(this.layoutManager);
      ConfigValue hideCountDriversConfig = this.remoteConfig.get("hideCountDriversInList");
      // Driver counts are hidden only when the remote value is exactly "1"; a missing key counts
      // as false.
      final boolean hideDriversCount = hideCountDriversConfig != null && "1".equals(hideCountDriversConfig.getValue());
      // Each emitted element size builds a new adapter with the matching spacing.
      this.listViewModel.getElementSize().observe(this.getViewLifecycleOwner(), (elementSize) -> {
         this.applyAdapter(hideDriversCount, groupsList, elementSize);
      });
   }

   /**
    * Rebuilds the rows from AppState.groupsCache with no network call, so cached data can show
    * before the first response arrives.
    */
   public void reloadGroups() {
      this.allItems.clear();
      // Iterates over a copy of the cache, so changes made to it while this runs do not affect the
      // loop. Groups come in the copy's iteration order; the filter methods find each section by
      // its header id, not by its position.
      ConcurrentHashMap<String, Groups> groups = new ConcurrentHashMap(AppState.groupsCache);
      Iterator iterator = groups.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<String, Groups> currentEntry = (Map.Entry)iterator.next();
         this.addGroupHeader(currentEntry.getValue().name, currentEntry.getValue().type);
         Groups currentGroup = groups.get(currentEntry.getValue().type);
         if (currentGroup != null) {
            // sortItems reorders the cached group's array in place, so the cache keeps the sorted
            // order.
            this.sortItems(currentGroup);
            Groups.Item[] items = currentGroup.items;
            int length = items.length;

            for(int i = 0; i < length; ++i) {
               Groups.Item item = items[i];
               Groups.Info groupsInfo = this.findInfo(item, currentEntry.getValue().infos);
               this.addItem(item, groupsInfo);
            }
         }
      }

      this.rebuildVisibleItems(GroupsSettings.zonesFirst);
      // The adapter is absent until the element-size observer in setupRecycler has fired.
      if (this.adapter != null) {
         this.adapter.setItems(this.visibleItems);
      }

   }

   private void addGroupHeader(String name, String id) {
      // Header rows get type 0 and use the group type as their id; the section filters and the
      // funnel listener look for that id ("orders", "zones").
      Groups.ItemInfo headerRow = new Groups.ItemInfo();
      Groups.Item header = new Groups.Item();
      header.id = id;
      header.name = name;
      headerRow.setItem(header);
      headerRow.setType(0);
      this.allItems.add(headerRow);
   }

   private void addItem(Groups.Item item, Groups.Info groupsInfo) {
      Groups.ItemInfo regular = new Groups.ItemInfo();
      regular.setItem(item);
      // An empty Info stands in for a missing one, so click handlers can read getInfo() without a
      // null check.
      regular.setInfo(groupsInfo == null ? new Groups.Info() : groupsInfo);
      this.allItems.add(regular);
   }

   private void applyAdapter(boolean hideDriversCount, RecyclerView groupsList, ElementSize spacingSize) {
      int spacing = this.getItemSpacing(spacingSize);
      // The new adapter is given the current visible rows before it is attached, so the list is
      // not blank after a spacing change.
      GroupsAdapter newAdapter = this.createAdapter(hideDriversCount, spacing);
      newAdapter.setItems(this.visibleItems);
      this.adapter = newAdapter;
      groupsList.setAdapter(this.adapter);
   }

   private Unit onOrderTabOpened() {
      this.trackTabOpened();
      return Unit.INSTANCE;
   }

   private void onCommandState(CommandState state) {
      // A stopped state cancels polling. Otherwise the cached groups are shown first, and then
      // polling is scheduled with a 100 ms first delay.
      if (state.isStopped()) {
         this.cancelRequest();
      } else {
         this.reloadGroups();
         this.startRequest(state, 100L);
      }
   }

   private Unit onWidgetClick() {
      this.systemNotificationViewModel.onClick();
      return Unit.INSTANCE;
   }

   private Unit onWidgetCloseClick() {
      this.systemNotificationViewModel.onCloseClick();
      return Unit.INSTANCE;
   }

   private void setWidgetVisible(Boolean visible) {
      // The Boolean from LiveData is unboxed here.
      this.notificationWidget.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   private void showInfo(Unit unit) {
      this.navigator.openSettings(this.requireContext(), true, false);
   }

   private void onCriticalityChanged(SystemNotification notification) {
      if (notification != null) {
         this.notificationWidget.setNotificationCriticality(notification.getCriticality());
      }
   }

   private boolean onMenuItemClick(TabToolbarController controller, MenuItem item) {
      if (item.getItemId() == zonesgroups.R.id.action_sort) {
         this.applySorting();
      } else {
         controller.getMenuHandler().onItemSelected(item.getItemId());
      }

      // Returning true marks every menu click as handled.
      return true;
   }

   // The "orders" group always starts with the "-12" entry.
   private List<String> prependSpecialMarker(String groups_type, ArrayList<String> ids) {
      // Other group types pass through unchanged. For "orders", the first existing "-12" is
      // removed before one is put at index 0, so that entry is not listed twice.
      if ("orders".equals(groups_type)) {
         int index = this.indexOfOrdersMarker(ids);
         if (index != -1) {
            ids.remove(index);
         }

         ids.add(0, "-12");
      }

      return ids;
   }

   private void trackTabOpened() {
      // Show-all flags are logged as "1" or "0".
      String showOrders = GroupsSettings.showAllOrders ? "1" : "0";
      String showZones = GroupsSettings.showAllZones ? "1" : "0";
      Params params = Params.of("id_order", AppState.orderId).put("show_orders", showOrders).put("show_zones", showZones);
      this.analytics.logEventWithParams("pListOrderTabOpen", params);
      // The same event and parameters go to both the general analytics and the screen analytics.
      this.screenAnalytics.logScreenEvent(this.requireActivity().getClass(), "pListOrderTabOpen", params);
   }

   @Override
   public void onCreate(Bundle state) {
      super.onCreate(state);
      this.listViewModel = this.getViewModel();
      this.tabsViewModel = TabsViewModel.provide(this, this.tabsViewModelFactory).getValue();
      this.autoIconViewModel = AutoIconViewModel.provide(this, this.autoIconViewModelFactory).getValue();
      this.autoAssignTimerViewModel = AutoAssignTimerViewModel.provide(this, this.autoAssignTimerViewModelFactory).getValue();
      this.systemNotificationViewModel = (SystemNotificationViewModel)SystemNotificationViewModel.provide(this, this.systemNotificationViewModelFactory).getValue();
      // onOrderTabOpened is registered to run through ScreenVisibility.doOnShown, so the tab-open
      // event is logged from there rather than directly in onCreate.
      ScreenVisibility.doOnShown(this, () -> {
         return this.onOrderTabOpened();
      });
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Only the list is set up here; the toolbar, the timer, the notification widget and the
      // command-state observer are bound in onViewCreated.
      View root = inflater.inflate(zonesgroups.R.layout.fragment_groups, container, false);
      this.setupRecycler(root);
      return root;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The adapter may never have been created if no element size was emitted.
      if (this.adapter != null) {
         this.adapter.release();
      }

   }

   @Override
   public void onStart() {
      super.onStart();
      // Reloading the view model leads to a new command state, which onCommandState turns into
      // showing cached rows and starting polling.
      this.listViewModel.reload();
      this.systemNotificationViewModel.refresh();
   }

   @Override
   public void onStop() {
      super.onStop();
      // Polling stops whenever the fragment is no longer visible.
      this.cancelRequest();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.setupToolbar(view);
      AutoAssignTimerBinder.bind(this, view, this.getViewLifecycleOwner(), this.autoAssignTimerViewModel, this.router);
      this.bindWidget(view);
      this.listViewModel.getCommandState().observe(this.getViewLifecycleOwner(), (state) -> {
         this.onCommandState(state);
      });
   }

   private static class ItemClickListener implements GroupsAdapter.OnItemClickListener {
      private final Analytics analytics;
      private final IntercityNavigator intercityNavigator;
      // Must stay sorted for Arrays.binarySearch.
      private final String[] intercityTypes = new String[]{"shared-intercity", "tariff-type-1172"};

      private ItemClickListener(Analytics analytics, IntercityNavigator intercityNavigator) {
         this.analytics = analytics;
         this.intercityNavigator = intercityNavigator;
      }

      @Override
      public void onItemClick(View v, Groups.ItemInfo info) {
         // Ids starting with "-" are logged as order types, and for them the driver count is left
         // out; all other ids are logged as zones with "qd".
         String event = info.getItem().id.startsWith("-") ? "bTypeOrderID" : "bZoneID";
         Params params = Params.of("id", info.getItem().id).put("qy", info.getInfo().ordersCount);
         if (!info.getItem().id.startsWith("-")) {
            params.put("qd", info.getInfo().driversCount);
         }

         this.analytics.logEventWithParams(event, params);
         FragmentActivity activity = ViewUtils.getActivity(v);
         if (activity != null) {
            String type = info.getInfo().tariffType;
            // When the tariff type is null, which is the case for the empty Info added by addItem,
            // only the analytics event is sent and no screen opens.
            if (type != null) {
               // Tariff types in intercityTypes open the intercity screen by item name; any other
               // type opens the order list for this row.
               if (Arrays.binarySearch(this.intercityTypes, type) >= 0) {
                  this.intercityNavigator.open(activity, info.getItem().name);
               } else {
                  OrderListActivity.Companion.start(activity, GroupItem.GroupInfo.of(info));
               }
            }
         }

      }
   }

   private static class TariffFilterClickListener implements View.OnClickListener {
      private final Analytics analytics;

      private TariffFilterClickListener(Analytics analytics) {
         this.analytics = analytics;
      }

      @Override
      public void onClick(View v) {
         this.analytics.logEvent("bTariffFilter");
         Context context = ViewUtils.getActivity(v);
         if (context != null) {
            context.startActivity(new Intent(context, FilterTariffActivity.class));
         }

      }
   }

   private static class FunnelClickListener implements GroupsAdapter.OnFunnelClickListener {
      private final Analytics analytics;

      private FunnelClickListener(Analytics analytics) {
         this.analytics = analytics;
      }

      @Override
      public void onFunnelClick(View v, Groups.ItemInfo info) {
         // The funnel reports the zones group when the row id is "zones" and the orders group for
         // any other id; that id is also passed as the "type" extra.
         this.analytics.logEvent("zones".equals(info.getItem().id) ? "bFunnelZone" : "bFunnelOrder");
         Context context = ViewUtils.getActivity(v);
         if (context != null) {
            // Brings a running ZonesSortActivity forward instead of stacking another.
            Intent intent = new Intent(context, ZonesSortActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("type", info.getItem().id);
            context.startActivity(intent);
         }

      }
   }

   private class TabClickListener implements View.OnClickListener {
      @Override
      public void onClick(View v) {
         // The tab view's tag must hold a Boolean, true for the orders tab; it is unboxed here.
         boolean showOrders = (Boolean)v.getTag();
         GroupsFragment.this.switchTab(showOrders);
      }
   }

   private class GroupsRequest extends ApiRequest<List<Groups>> {
      GroupsRequest() {
         super("GetGroups");
      }

      @Override
      public Map<String, String> getParams() {
         Map<String, String> params = new HashMap();
         // Full info is requested only while the cache is empty, that is, before any group has
         // been cached.
         if (AppState.groupsCache.isEmpty()) {
            params.put("fullinfo", "1");
         }

         return params;
      }

      private boolean isBusy() {
         // The request is treated as stale once the fragment is detached or being removed.
         return GroupsFragment.this.isDetached() || GroupsFragment.this.isRemoving();
      }

      @Override
      public boolean onStart() {
         // When the fragment is going away, this returns false and the progress bar is not shown.
         if (this.isBusy()) {
            return false;
         } else {
            GroupsFragment.this.setProgressVisible(true);
            return super.onStart();
         }
      }

      @Override
      public void onResult(List<Groups> list, ApiResult result) {
         // Results that arrive after the fragment has gone are dropped before any row or view
         // state changes.
         if (this.isBusy()) {
            return;
         }

         GroupsFragment.this.setProgressVisible(false);
         // A failed result or a null list leaves the current rows and the cache unchanged; only
         // the progress bar is hidden.
         if (result.success && list != null) {
            GroupsFragment.this.allItems.clear();
            Iterator iterator = list.iterator();

            while(true) {
               while(iterator.hasNext()) {
                  Groups g = (Groups)iterator.next();
                  // A group that comes with items is sorted and replaces the cached group of its
                  // type. A group without items reuses the cached items of its type, if any,
                  // together with this response's infos.
                  if (g.items != null) {
                     GroupsFragment.this.sortItems(g);
                     AppState.groupsCache.put(g.type, g);
                  }

                  // A header is added even when no cached group of this type exists, in which case
                  // it has no item rows.
                  GroupsFragment.this.addGroupHeader(g.name, g.type);
                  Groups cachedGroup = AppState.groupsCache.get(g.type);
                  if (cachedGroup != null) {
                     Groups.Item[] items = cachedGroup.items;
                     int length = items.length;

                     for(int i = 0; i < length; ++i) {
                        Groups.Item item = items[i];
                        Groups.Info groupsInfo = GroupsFragment.this.findInfo(item, g.infos);
                        GroupsFragment.this.addItem(item, groupsInfo);
                     }

                     // Keeps the latest infos on the cached group so reloadGroups shows current
                     // counts; for a group that was just cached this is the same object.
                     cachedGroup.infos = g.infos;
                  }
               }

               GroupsFragment.this.rebuildVisibleItems(GroupsSettings.zonesFirst);
               GroupsFragment.this.adapter.setItems(GroupsFragment.this.visibleItems);
               // Adds up the orders count over the zones section as filtered for display, headers
               // included, and logs it with the network type when known.
               int count = 0;
               Iterator zoneIterator = GroupsFragment.this.filterZoneItems(GroupsFragment.this.allItems).iterator();

               while(zoneIterator.hasNext()) {
                  Groups.ItemInfo info = (Groups.ItemInfo)zoneIterator.next();
                  count += ItemInfoUtils.getOrdersCount(info);
               }

               ConnectionInfo networkType = NetworkInfoProvider.get(GroupsFragment.this.requireContext());
               Params params = Params.of("all_count", count);
               if (networkType != null) {
                  params.put("net_type", networkType.getTypeName());
               }

               GroupsFragment.this.analytics.logEventWithParams("sCountListOrders", params);
               // The outer loop only runs once: the inner loop uses up the list, and this break
               // ends the loop after logging.
               break;
            }
         }

      }
   }
}
