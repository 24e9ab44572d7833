/*
 * Shows the chat channel list together with a toolbar, auto-assign hints and a system-notification
 * warning banner. The warning view model is obtained in onCreate, and onViewCreated builds each
 * view piece before it starts observing the loading and channel streams. Incoming channels get
 * localized titles for the news and notification kinds before they reach the adapter. A click is
 * logged first and then routed by channel kind to one of several navigators, or to a generic chat
 * screen. onResume refreshes the warning state, and onDestroyView drops the list references.
 */
package com.quararo.chat_list;

import adapter.ChannelAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autoassign.AutoAssignTimerBinder;

import base.BaseFragment;
import base.ChannelListFactory;
import base.ChannelsHost;

import menus.AutoIconBinder;
import binding.AutoTitleBinder;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.priravik.driver.feature.systemnotifications.SystemNotificationWarningWidget;
import com.priravik.remote.dto.ChatChannelResponse;

import java.util.List;

import kotlin.Unit;

import navigation.NavigateKt;

import notifications.NotificationCriticality;

import session.Session;

import toolbar.TabToolbarController;

import ui.ViewUtils;

import systemnotifications.SystemNotificationWidgetViewModel;

/**
 * The fragment passes itself as host to ChannelListFactory.createAdapter in setupRecyclerView.
 */
public class ChannelsFragment extends BaseFragment implements ChannelsHost {

    public ChannelsFragment() {
        super(chatlist.R.layout.fragment_channels);
    }

    /**
     * Assigned in onCreate, so it already exists when onViewCreated and onResume use it.
     */
    private SystemNotificationWidgetViewModel viewModel;

    private RecyclerView recyclerView;
    /**
     * Valid only between setupRecyclerView and onDestroyView.
     */
    private ChannelAdapter<ChatChannelResponse> adapter;
    private SystemNotificationWarningWidget warningWidget;

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(chatlist.R.id.channels);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = ChannelListFactory.createAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(ChannelListFactory.createItemDecoration(requireContext()));
    }

    /**
     * Titles are overwritten in place on the received objects, so onItemClick later passes these
     * localized titles to navigators.
     */
    private void updateChannels(List<ChatChannelResponse> channels) {
        for (ChatChannelResponse channel : channels) {
            if (channel.isNews()) channel.title = getString(chat.R.string.news);
            else if (channel.isNotifications()) channel.title = getString(chat.R.string.notifications);
        }

        // onDestroyView clears adapter, so a list that arrives after that is dropped.
        if (adapter != null) adapter.submitList(channels);
    }

    /**
     * The widget callbacks are Kotlin function types, hence the Unit return.
     */
    private Unit onWarningClick() { viewModel.onWarningClicked(); return Unit.INSTANCE; }

    private Unit onWarningClosed() { viewModel.dismissWarning(); return Unit.INSTANCE; }

    /**
     * GONE rather than INVISIBLE, so the hidden banner takes no layout space.
     */
    private void setWarningVisible(Boolean show) {
        warningWidget.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The event payload carries no data and is ignored.
     */
    private void openSystemNotifications(Unit unit) {
        systemNotificationsNavigator.open(requireContext(), true, false);
    }

    private void applyNotificationCriticality(NotificationCriticality criticality) {
        // A null level leaves the widget's current criticality unchanged.
        if (criticality == null) return;
        warningWidget.setNotificationCriticality(criticality.getLevel());
    }

    private void logChannelClick(ChatChannelResponse item) {
        String channelId = item.id;
        // Only the exact string "1" counts as opened; null, "0" or "true" give false.
        boolean isOpened = "1".equals(item.opened);
        // The source is sent only while a session is active, otherwise null.
        String source = Session.active ? Session.source : null;
        channelAnalytics.get().onChannelClick(channelId, isOpened, source);
    }

    private void setLoadingVisible(boolean visible) {
        View root = getView();
        // A loading update that arrives with no view present does nothing.
        if (root == null) return;

        LinearProgressIndicator loadingIndicator = root.findViewById(common.R.id.progress);
        if (visible) loadingIndicator.show();
        else loadingIndicator.hide();
    }

    private void setupHints(View view) {
        AutoAssignTimerBinder.bind(
            this, view, getViewLifecycleOwner(), getAutoAssignTimer(), autoAssignState
        );
    }

    private void setupWarningWidget(View view) {
        warningWidget = view.findViewById(chatlist.R.id.system_notification_warning);
        warningWidget.setOnClick(this::onWarningClick);
        warningWidget.setOnCloseClick(this::onWarningClosed);

        viewModel.getWarningVisible().observe(getViewLifecycleOwner(), this::setWarningVisible);
        viewModel.getOpenSettingsEvent().observe(getViewLifecycleOwner(), this::openSystemNotifications);
        viewModel.getCriticality().observe(getViewLifecycleOwner(), this::applyNotificationCriticality);
    }

    private void setupToolbar(View view) {
        final TabToolbarController toolbarController = new TabToolbarController(this, toolbarActions);
        final Toolbar toolbar = view.findViewById(common.R.id.toolbar);
        toolbarController.setUp(toolbar);
        toolbarController.inflateMenu(toolbar, chatlist.R.menu.channels);

        AutoTitleBinder.bind(this, getToolbarTitle(), toolbar, systemNotificationsNavigator);
        AutoIconBinder.bind(this, getToolbarIcon(), toolbar, autoAssignState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = SystemNotificationWidgetViewModel.provide(this, viewModelFactory).getValue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With adapter null, a channel list delivered later is skipped in updateChannels.
        recyclerView = null;
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the banner is re-evaluated each time.
        viewModel.refresh();
    }

    @Override
    public void onItemClick(View view, ChatChannelResponse channel) {
        final FragmentActivity activity = ViewUtils.findActivity(view);
        // Without an activity nothing is logged or opened.
        if (activity == null) return;

        logChannelClick(channel);
        // Checks run in this order and the first match wins, so a channel matching several kinds
        // goes to the earliest branch.
        if (channel.isSupportChat()) {
            supportChatNavigator.get().open(activity,
                channel.id, channel.title, false, true
            );
        } else if (channel.isNews()) {
            newsNavigator.get().open(activity);
        } else if (channel.isNotifications()) {
            notificationsNavigator.get().open(activity);
        } else if (channel.isWebPage()) {
            webPageNavigator.get().open(activity, channel.title);
        } else {
            // The type arrives as text; -1 when it is missing or not a number.
            int channelType = -1;
            // For example, "12" gives 12, while "" or "abc" keep -1; "-3" also keeps -1 because
            // isDigitsOnly rejects the minus sign.
            if (!TextUtils.isEmpty(channel.type) && TextUtils.isDigitsOnly(channel.type)) {
                channelType = Integer.parseInt(channel.type);
            }
            // The opened flag uses the same "1" test as logChannelClick.
            NavigateKt.navigate(this, ChannelsDirections.Companion.toChat(
                channel.id, channel.title, channelType, "1".equals(channel.opened)
            ));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adapter and warning widget are created here before the observers below, so the first
        // emitted values find their views in place.
        setupToolbar(view);
        setupHints(view);
        setupRecyclerView(view);
        setupWarningWidget(view);

        // Tied to the view lifecycle, so these observers stop when the view is destroyed.
        getChannelsViewModel().getLoading().observe(getViewLifecycleOwner(), this::setLoadingVisible);
        getChannelsViewModel().getChannels().observe(getViewLifecycleOwner(), this::updateChannels);
    }
}
