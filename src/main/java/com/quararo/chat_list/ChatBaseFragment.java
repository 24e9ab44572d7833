package com.quararo.chat_list;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import api.RequestManager;
import app.DriverState;
import autoassign.AutoAssignRepository;
import base.BaseFragment;
import chat.ChatRepository;
import javax.inject.Inject;
import location.LocationValidator;
import menus.MenuViewModel;
import navigation.Navigator;
import panic.PanicNavigator;
import toolbaricons.AutoIconViewModel;

import static com.priravik.viewmodel.extensions.ViewModelExtrasFactoryKt.viewModelExtrasFactory;

/**
 * The base of the newer chat screen (ChatFragment): its layout, the factories of its view models,
 * what it sends requests and opens maps with (set by the injector), and the driver's state, taken
 * afresh each time the screen shows.
 */
public abstract class ChatBaseFragment extends BaseFragment {

    @Inject
    public dagger.Lazy<RequestManager> requestManager;
    @Inject
    public PanicNavigator panicNavigator;
    @Inject
    public Navigator autoIconNavigator;
    @Inject
    public ChatRepository chatRepository;
    @Inject
    public AutoAssignRepository autoAssignRepository;

    protected final LocationValidator locationValidator = new LocationValidator();
    /** the chat's toolbar takes nothing from outside */
    protected final Object toolbarDependencies = null;
    protected final Object menuNavigator = null;

    protected ViewModelProvider.Factory viewModelFactory;
    protected ViewModelProvider.Factory menuViewModelFactory;
    protected ViewModelProvider.Factory autoIconViewModelFactory;

    public ChatBaseFragment() {
        super(com.priravik.driver.R.layout.fragment_chat);
    }

    /** the view the screen's content is in */
    public abstract View getContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        final String id = arguments == null ? null : arguments.getString("id");
        viewModelFactory = viewModelExtrasFactory(() -> new ChatViewModel(chatRepository, id));
        menuViewModelFactory = viewModelExtrasFactory(MenuViewModel::new);
        autoIconViewModelFactory = viewModelExtrasFactory(() -> new AutoIconViewModel(autoAssignRepository));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        DriverState.sync();
        super.onResume();
    }
}
