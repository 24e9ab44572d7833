/*
 * Holds a map from class to provider lambda, filled at construction by init blocks grouped by
 * screen. get runs the provider each time, so a binding yields one shared object only where its
 * lambda returns a captured val or lazy value, and a new object otherwise. Several bindings reach
 * others through get inside their lambdas. This works whatever the order of the binds, since a
 * lambda runs only when its type is resolved. Besides the map, the component implements the
 * dependency interfaces of startup initializers and delegates RequestCommandDependencies to one
 * OrderCommands built from the application.
 */
package di

import analytics.Analytics
import analytics.LoginAction
import analytics.SortZonesAnalytics
import android.app.Application
import analytics.ProfileAnalytics
import analytics.AnalyticsTracker
import analytics.GasStationsAnalytics

/**
 * The program's one application-wide component, created by the application class
 * (DriverApplication.component). The newer classes take what they depend on from it through
 * locator.ComponentLocator, and injection.Injector sets their @Inject fields from its bindings.
 */
open class AppComponent(val application: Application) : screen.KeepScreenOnDependencies, offer.InAppOrderOfferDependencies,
    com.priravik.advertising_id.AdvertisingIdInitializer.AdvertisingIdStoreProvider,
    request.RequestCommandDependencies by OrderCommands(application) {

    /** what an @Inject field of each type is set to */
    private val bindings = HashMap<Class<*>, () -> Any>()

    /**
     * Replaces any provider already bound to the same class, so the last bind of a type wins.
     * Classes with equal simple names in different packages are separate keys.
     */
    fun <T : Any> bind(type: Class<T>, provider: () -> T) {
        bindings[type] = provider
    }

    /**
     * The provider runs on every call, and nothing is cached here: get of AutoAssignRepository
     * twice yields two repositories, while get of ChatRepository twice yields one. An unbound type
     * throws IllegalStateException naming the class, so callers that may find nothing should check
     * has first.
     */
    fun get(type: Class<*>): Any = bindings[type]?.invoke() ?: throw IllegalStateException("nothing is bound to " + type.name)

    /**
     * Property initializers and init blocks run in the order written. The bindings map, declared
     * above, therefore exists before any init block below calls bind; declared after them, it
     * would still be null there. This call runs before every binding block.
     */
    init {
        app.AppContextProvider.init(application)
    }

    /**
     * True as soon as a type is bound, even if its provider has never run.
     */
    fun has(type: Class<*>): Boolean = bindings.containsKey(type)

    /** the support and social pages screens (com.priravik.screen.support_impl, social_pages_impl) */
    init {
        // Each resolution builds a new view model over its own repository and HttpClient.
        bind(com.priravik.screen.support_impl.SupportViewModel::class.java) {
            com.priravik.screen.support_impl.SupportViewModel(support.SupportRepository(com.priravik.network.client.HttpClient(application)))
        }
        // A new navigator on every get, as with each binding whose lambda constructs its object.
        bind(support.SupportNavigator::class.java) { support.SupportNavigator() }
        bind(com.priravik.screen.social_pages_impl.SocialPagesViewModel::class.java) {
            com.priravik.screen.social_pages_impl.SocialPagesViewModel(socialpages.SocialPagesRepository(com.priravik.network.client.HttpClient(application)))
        }
    }

    /** the order address and navigator pickers (com.quararo.navigator) */
    init {
        // Local lazy delegate: the repository is built when the first factory is created and is
        // then shared by both factories below.
        val navigatorsRepository by lazy {
            com.quararo.navigator.NavigatorsRepository(com.priravik.network.client.HttpClient(application),
                application.getSharedPreferences("Preferences", android.content.Context.MODE_PRIVATE))
        }
        bind(com.quararo.navigator.PickAddressViewModel.Factory::class.java) { com.quararo.navigator.PickAddressViewModel.Factory(navigatorsRepository) }
        bind(com.quararo.navigator.NavigatorViewModel.Factory::class.java) { com.quararo.navigator.NavigatorViewModel.Factory(navigatorsRepository) }
    }

    /** the route editor of the current order (com.quararo.edit_route.EditRouteActivity) */
    init {
        // Each factory gets its own HttpClient and repository chain, shared with nothing in the
        // address search bindings.
        bind(com.quararo.edit_route.EditRouteViewModel.Factory::class.java) {
            val http = com.priravik.network.client.HttpClient(application)
            com.quararo.edit_route.EditRouteViewModel.Factory(
                com.quararo.edit_route.EditRouteRepository(com.quararo.address_search.OrderRouteRepository(http)))
        }
        bind(com.quararo.edit_route.EditRouteNavigator::class.java) { com.quararo.edit_route.EditRouteNavigator() }
        // Wraps a fresh tracking.Analytics instead of resolving the bound one.
        bind(routeeditor.RouteEditAnalytics::class.java) { routeeditor.RouteEditAnalytics(tracking.Analytics()) }
    }

    /** the feedback to the support service (com.quararo.feedback: the subjects and a conversation, in feedback.FeedbackActivity) */
    init {
        // The types and chat factories share this one repository, built when either is first made.
        val feedbackRepository by lazy { feedback.FeedbackRepository(com.priravik.network.client.HttpClient(application)) }
        bind(com.quararo.feedback.types.FeedbackTypesViewModel.Factory::class.java) {
            com.quararo.feedback.types.FeedbackTypesViewModel.Factory(feedbackRepository)
        }
        bind(com.quararo.feedback.chat.FeedbackChatViewModel.Factory::class.java) {
            com.quararo.feedback.chat.FeedbackChatViewModel.Factory(application, feedbackRepository)
        }
        // routing.Navigator is a separate key from the navigation.Navigator bound with the
        // notifications.
        bind(routing.Navigator::class.java) { routing.Navigator() }
    }

    /** the order review screen (com.quararo.order_review_impl.OrderReviewActivity) and the newer screens' base */
    init {
        bind(com.quararo.order_review_impl.OrderReviewViewModel.Factory::class.java) {
            com.quararo.order_review_impl.OrderReviewViewModel.Factory(
                com.quararo.order_review_impl.OrderReviewRepository(com.priravik.network.client.HttpClient(application)))
        }
        // These base-screen helpers are built anew on each get.
        bind(ui.UiHelper::class.java) { ui.UiHelper() }
        // The bound tracking.Analytics; many bindings here wrap a fresh one of their own instead.
        bind(tracking.Analytics::class.java) { tracking.Analytics() }
        bind(base.Router::class.java) { base.Router() }
    }

    /** the order detail (com.priravik.driver.feature.order.detail.OrderDetailActivity and its fragment) */
    init {
        // A new repository and HttpClient for every factory made.
        bind(com.priravik.driver.feature.order.detail.OrderDetailViewModel.Factory::class.java) {
            com.priravik.driver.feature.order.detail.OrderDetailViewModel.Factory(
                com.priravik.driver.feature.order.detail.OrderDetailRepository(com.priravik.network.client.HttpClient(application)))
        }
        // analytics.OrderAnalytics is keyed by its own class and wraps a new tracking.Analytics
        // each time.
        bind(analytics.OrderAnalytics::class.java) { analytics.OrderAnalytics(tracking.Analytics()) }
        bind(navigation.NavigatorsInteractor::class.java) { navigation.NavigatorsInteractor() }
        bind(web.WebFeature::class.java) { web.WebFeature() }
        bind(appevent.AppEvent::class.java) { appevent.AppEvent() }
        bind(review.OrderReviewFeature::class.java) { review.OrderReviewFeature() }
    }

    /** the assigned-order controller (com.priravik.driver.feature.order.assign), made by its Factory for the screen that shows the order */
    init {
        // The bound value is a factory object, not the controller. Its create builds one
        // controller per order, bound to the caller's coroutine scope, with its own HttpClients
        // for cancelling and for price details.
        bind(com.priravik.driver.feature.order.assign.AssignedOrderController.Factory::class.java) {
            object : com.priravik.driver.feature.order.assign.AssignedOrderController.Factory {
                override fun create(scope: kotlinx.coroutines.CoroutineScope, orderInfo: com.priravik.remote.dto.order.OrderFullInfo) =
                    com.priravik.driver.feature.order.assign.AssignedOrderController(scope, orderInfo, getOrderActionsInvoker(),
                        cancellation.CancelOrderInteractor(com.priravik.network.client.HttpClient(application)), Analytics(tracking.Analytics()),
                        pricedetails.PriceDetailsRepository(com.priravik.network.client.HttpClient(application)), getToastController(),
                        arrival.GetArrivalTime())
            }
        }
    }

    /** the order's actions popup (com.priravik.driver.feature.order.actions.OrderActionsPopupFragment) */
    init {
        // This view model takes the HttpClient directly, with one new client per resolution.
        bind(com.priravik.driver.feature.order.actions.OrderActionsViewModel::class.java) {
            com.priravik.driver.feature.order.actions.OrderActionsViewModel(com.priravik.network.client.HttpClient(application))
        }
    }

    /** the callsign login (com.quararo.login.callsign.CallsignLoginActivity and its base, BaseLoginActivity) */
    init {
        // Shared lazily by the view model factory and LoginSuccessHandler, so both work on the
        // same repository object.
        val callsignLogin by lazy {
            com.quararo.login.callsign.CallsignRepository(application, com.priravik.network.client.HttpClient(application))
        }
        bind(com.quararo.login.callsign.CallsignViewModel.Factory::class.java) {
            com.quararo.login.callsign.CallsignViewModel.Factory(application, callsignLogin,
                com.quararo.login.country.CountryStore(application), com.quararo.login.callsign.LoginLinks(application))
        }
        bind(com.quararo.login.callsign.LoginSuccessHandler::class.java) { com.quararo.login.callsign.LoginSuccessHandler(callsignLogin) }
        bind(com.quararo.login.callsign.LoginAnalytics::class.java) { com.quararo.login.callsign.LoginAnalytics(tracking.Analytics()) }
        bind(branding.LoginSettings::class.java) { branding.LoginSettings(application) }
        bind(links.TermsLinkFormatter::class.java) { links.TermsLinkFormatter() }
    }

    /** the permissions wizard (com.quararo.permission_wizard.PermissionsWizardActivityNew) */
    init {
        // Built eagerly at construction, unlike the lazy locals elsewhere. The binding and
        // PermissionPreviewsFactory always get this same instance.
        val bubblesManager = bubbles.BubblesManager(application)
        // Likewise one instance for every resolution of PermissionAnalytics.
        val permissionAnalytics = permissions.PermissionAnalytics()
        bind(permissions.IgnoreShowPolicy::class.java) { permissions.IgnoreShowPolicy(application) }
        bind(permissions.PermissionAnalytics::class.java) { permissionAnalytics }
        bind(location.LocationAccess::class.java) { location.LocationAccess(application) }
        bind(bubbles.BubblesManager::class.java) { bubblesManager }
        bind(com.quararo.permission_wizard.PermissionPreviewsFactory::class.java) {
            com.quararo.permission_wizard.PermissionPreviewsFactory(bubblesManager)
        }
        bind(app.ApplicationHolder::class.java) { app.ApplicationHolder() }
    }

    /** the phone login (com.quararo.login.phone: PhoneLoginActivity and its fragments) */
    init {
        // One repository shared by the phone login factory and by the phone and code view models.
        val phoneLogin by lazy { login.PhoneLoginRepository(com.priravik.network.client.HttpClient(application)) }
        bind(com.quararo.login.phone.LoginViewModel.LoginViewModelFactory::class.java) {
            com.quararo.login.phone.LoginViewModel.LoginViewModelFactory(phoneLogin)
        }
        // The use cases each get the application and are made anew on every resolution.
        bind(callsign.CallsignUseCase::class.java) { callsign.CallsignUseCase(application) }
        bind(password.PasswordUseCase::class.java) { password.PasswordUseCase(application) }
        bind(phone.PhoneUseCase::class.java) { phone.PhoneUseCase(application) }
        bind(logincode.LoginCodeUseCase::class.java) { logincode.LoginCodeUseCase(application) }
        bind(session.SessionDataUseCase::class.java) { session.SessionDataUseCase() }
        bind(sessionfactory.SessionDataFactory::class.java) { sessionfactory.SessionDataFactory() }
        // analytics.LoginAction, imported by simple name; policy.LoginAction and
        // commissions.LoginAction are other keys, bound separately.
        bind(LoginAction::class.java) { LoginAction(tracking.Analytics()) }
        // analytics.Analytics, wrapping a fresh tracking.Analytics; it is a different key from the
        // tracking.Analytics binding itself.
        bind(Analytics::class.java) { Analytics(tracking.Analytics()) }
        bind(sim.SimManager::class.java) { sim.SimManager(application) }
        bind(policy.LoginAction::class.java) { policy.LoginAction() }
        bind(config.ConfigurationApk::class.java) { config.ConfigurationApk() }
        bind(usecase.LoginServerTimeSetter::class.java) { usecase.LoginServerTimeSetter() }
        // Takes a fresh PhoneUseCase directly, not the one bound above, next to the shared
        // repository.
        bind(login.EnterPhoneViewModel::class.java) { login.EnterPhoneViewModel(application, phoneLogin, phone.PhoneUseCase(application)) }
        bind(login.EnterCodeViewModel::class.java) { login.EnterCodeViewModel(phoneLogin) }
    }

    /** the commissions (com.quararo.menu: CommissionsActivity and its graph; com.quararo.commission.info) */
    init {
        // Bound itself as well, so get of CommissionsRepository returns the very object the
        // commission view models use.
        val commissionsRepository by lazy { commissions.CommissionsRepository(com.priravik.network.client.HttpClient(application)) }
        bind(commissions.CommissionsRepository::class.java) { commissionsRepository }
        bind(commissions.LoginAction::class.java) { commissions.LoginAction(application, commissionsRepository) }
        bind(tariff.ChangeTariffViewModel::class.java) { tariff.ChangeTariffViewModel(commissionsRepository) }
        bind(menuscreen.ChangeDriverAutoViewModel::class.java) { menuscreen.ChangeDriverAutoViewModel(commissionsRepository) }
        bind(com.quararo.commission.info.CommissionListViewModel::class.java) {
            com.quararo.commission.info.CommissionListViewModel(application, commissionsRepository)
        }
    }

    /** the ringtones, font size, city maps and system permissions screens (com.quararo.preferences.*) */
    init {
        // These view models are new per get; the offline maps one also gets its own repository and
        // HttpClient.
        bind(ringtones.SettingsViewModel::class.java) { ringtones.SettingsViewModel(application) }
        bind(com.quararo.preferences.fontscale.FontScaleViewModel::class.java) {
            com.quararo.preferences.fontscale.FontScaleViewModel(application)
        }
        bind(onlinemaps.OnlineMapsViewModel::class.java) { onlinemaps.OnlineMapsViewModel(application) }
        bind(offlinemaps.OfflineMapsViewModel::class.java) {
            offlinemaps.OfflineMapsViewModel(application,
                offlinemaps.OfflineMapsRepository(application, com.priravik.network.client.HttpClient(application)))
        }
    }

    /** the newer money transfers (com.quararo.money_transfer_to_client, com.priravik.screen.money_transfer_to_driver) */
    init {
        // Both transfer directions share one repository.
        val transfers by lazy { moneytransfer.MoneyTransferRepository(com.priravik.network.client.HttpClient(application)) }
        bind(com.quararo.money_transfer_to_client.MoneyTransferToClientViewModel.Factory::class.java) {
            com.quararo.money_transfer_to_client.MoneyTransferToClientViewModel.Factory(transfers)
        }
        bind(com.priravik.screen.money_transfer_to_driver.MoneyTransferToDriverViewModel::class.java) {
            com.priravik.screen.money_transfer_to_driver.MoneyTransferToDriverViewModel(transfers)
        }
        // core.AnalyticsTracker; the imported analytics.AnalyticsTracker is bound under its own
        // class in the maps block.
        bind(core.AnalyticsTracker::class.java) { core.AnalyticsTracker() }
        bind(currency.CurrencySymbolProvider::class.java) {
            // The lambda reads currencySymbol on every call, so a symbol set after binding is
            // still seen; null becomes an empty string.
            currency.CurrencySymbolProvider { com.priravik.driver.app.ApplicationContext.currencySymbol.orEmpty() }
        }
    }

    /** the newer chat (com.quararo.chat_list): its messages, requests and the maps it opens */
    init {
        // Both are lazy and then shared: every ChatRepository or RequestManager resolution, and
        // the channels view model, get the same object.
        val chatRepository by lazy { chat.ChatRepository(application) }
        val requestManager by lazy { api.RequestManager(application) }
        bind(chat.ChatRepository::class.java) { chatRepository }
        bind(api.RequestManager::class.java) { requestManager }
        bind(panic.PanicNavigator::class.java) { panic.PanicNavigator() }
        // No lazy here: every get of AutoAssignRepository makes a new repository and HttpClient.
        bind(autoassign.AutoAssignRepository::class.java) { autoassign.AutoAssignRepository(com.priravik.network.client.HttpClient(application)) }
        // the channel list (ChannelsFragment, through base.ChannelsHost) and its toolbar icons, timer and banner
        bind(chat.ChannelsViewModel::class.java) { chat.ChannelsViewModel(chatRepository) }
        // Because get runs that provider, each icon view model and each timer view model has its
        // own repository.
        bind(toolbaricons.AutoIconViewModel::class.java) { toolbaricons.AutoIconViewModel(get(autoassign.AutoAssignRepository::class.java) as autoassign.AutoAssignRepository) }
        bind(autoassign.AutoAssignTimerViewModel::class.java) { autoassign.AutoAssignTimerViewModel(get(autoassign.AutoAssignRepository::class.java) as autoassign.AutoAssignRepository) }
        bind(toolbaricons.SystemNotificationIconViewModel::class.java) {
            // A separate notifications repository, not the shared one from the system
            // notifications block.
            toolbaricons.SystemNotificationIconViewModel(notifications.SystemNotificationsRepository(com.priravik.network.client.HttpClient(application)))
        }
    }

    /** the cash-out through the payment provider (com.quararo.kaspro.cashout) */
    init {
        val cashOut by lazy { kaspro.CashOutRepository(com.priravik.network.client.HttpClient(application)) }
        // Lazy, and shared by every resolution of the cash-out view model.
        bind(viewmodel.CashOutKasproViewModel::class.java) { viewmodel.CashOutKasproViewModel(cashOut) }
    }

    /** the system notifications (notifications.SystemNotificationsActivity, com.quararo.system_notifications) and their banner */
    init {
        // The list, the details factory and the widget share this repository; the banner, tabs and
        // toolbar icon bindings build their own.
        val systemNotifications by lazy { notifications.SystemNotificationsRepository(com.priravik.network.client.HttpClient(application)) }
        bind(notifications.SystemNotificationsAnalytics::class.java) { notifications.SystemNotificationsAnalytics(tracking.Analytics()) }
        bind(notifications.SystemNotificationListViewModel::class.java) { notifications.SystemNotificationListViewModel(systemNotifications) }
        bind(com.quararo.system_notifications.SystemNotificationDetailsViewModel.Factory::class.java) {
            com.quararo.system_notifications.SystemNotificationDetailsViewModel.Factory(application, systemNotifications)
        }
        bind(systemnotifications.SystemNotificationWidgetViewModel::class.java) { systemnotifications.SystemNotificationWidgetViewModel(systemNotifications) }
        bind(navigation.Navigator::class.java) { navigation.Navigator() }
    }
    /** the groups and zones screens (com.quararo.zones_groups) */
    init {
        // One lazy repository behind the tariff filter, zone sorting, advertising onboarding,
        // order groups and order list bindings.
        val zonesGroups by lazy { com.quararo.zones_groups.ZonesGroupsRepository(com.priravik.network.client.HttpClient(application)) }
        bind(com.quararo.zones_groups.filtertariff.FilterTariffViewModel::class.java) { com.quararo.zones_groups.filtertariff.FilterTariffViewModel(zonesGroups) }
        bind(com.quararo.zones_groups.zonessort.SortZonesViewModel.SortZonesViewModelFactory::class.java) {
            com.quararo.zones_groups.zonessort.SortZonesViewModel.SortZonesViewModelFactory(zonesGroups)
        }
        bind(SortZonesAnalytics::class.java) { SortZonesAnalytics(tracking.Analytics()) }
        bind(com.quararo.zones_groups.advertising.UniversalAdvertisingOnboardingViewModel::class.java) {
            com.quararo.zones_groups.advertising.UniversalAdvertisingOnboardingViewModel(zonesGroups)
        }
        bind(com.quararo.auto_assign_filters.advertising.AdvertisingViewModel::class.java) { com.quararo.auto_assign_filters.advertising.AdvertisingViewModel() }
        bind(autoassignfilters.AutoAssignFiltersFeature::class.java) { autoassignfilters.AutoAssignFiltersFeature() }
        // the groups tab (GroupsFragment, through tabs.BaseFragment): its state, banner and toolbar icon, what its rows open
        bind(base.BaseViewModel::class.java) { base.BaseViewModel(application) }
        bind(notifications.SystemNotificationViewModel::class.java) {
            notifications.SystemNotificationViewModel(notifications.SystemNotificationsRepository(com.priravik.network.client.HttpClient(application)))
        }
        bind(toolbar.TabsViewModel::class.java) {
            toolbar.TabsViewModel(notifications.SystemNotificationsRepository(com.priravik.network.client.HttpClient(application)))
        }
        bind(intercity.IntercityNavigator::class.java) { intercity.IntercityNavigator() }
        // RemoteConfig keeps no fields and reads ApplicationContext on each get call, so a new
        // instance per resolution gives the same answers.
        bind(config.RemoteConfig::class.java) { config.RemoteConfig() }
        // the order groups tab (OrderGroupsFragment)
        bind(com.quararo.zones_groups.groups.OrderGroupsViewModel::class.java) {
            // Gets the shared zones repository but, through get, a new AutoAssignRepository per
            // view model.
            com.quararo.zones_groups.groups.OrderGroupsViewModel(zonesGroups,
                get(autoassign.AutoAssignRepository::class.java) as autoassign.AutoAssignRepository, tracking.Analytics())
        }
        // the orders of a group (OrderListActivity)
        val analyticsStore = analytics.AnalyticsStore()
        // analyticsStore is built once at construction; this binding and each order list factory
        // get that same store.
        bind(analytics.AnalyticsStore::class.java) { analyticsStore }
        // Each factory gets a new order list repository and AutoAssignRepository, the shared zones
        // repository and store, and the OrderListActivity class.
        bind(com.quararo.zones_groups.orderlist.OrderListViewModel.Factory::class.java) {
            com.quararo.zones_groups.orderlist.OrderListViewModel.Factory(
                com.quararo.zones_groups.orderlist.OrderListRepository(com.priravik.network.client.HttpClient(application)), zonesGroups,
                get(autoassign.AutoAssignRepository::class.java) as autoassign.AutoAssignRepository, Analytics(tracking.Analytics()), analyticsStore,
                com.quararo.zones_groups.orderlist.OrderListActivity::class.java
            )
        }
        bind(recommendations.OrdersRecommendationViewModel::class.java) {
            recommendations.OrdersRecommendationViewModel(com.priravik.network.client.HttpClient(application))
        }
    }

    /** the driver's profile (com.priravik.screen.profile_impl: DriverInfoActivity and the screens it opens) */
    init {
        // Bound itself too, so it and the profile view model share one repository.
        val profileRepository by lazy { com.priravik.screen.profile_impl.DriverInfoRepository(com.priravik.network.client.HttpClient(application)) }
        bind(com.priravik.screen.profile_impl.DriverInfoRepository::class.java) { profileRepository }
        bind(com.priravik.screen.profile_impl.DriverInfoViewModel::class.java) { com.priravik.screen.profile_impl.DriverInfoViewModel(profileRepository) }
        bind(ProfileAnalytics::class.java) { ProfileAnalytics(tracking.Analytics()) }
        bind(profile.ProfileNavigator::class.java) { profile.ProfileNavigator() }
    }

    /** the point and panic maps, the address search, the gas stations (com.quararo.map_point, address_search, gas_stations) */
    init {
        // One lazy HttpClient shared by every repository built in this block.
        val http by lazy { com.priravik.network.client.HttpClient(application) }
        // A lambda, so the preferences are fetched each time a search view model is built.
        val prefs = { application.getSharedPreferences("Preferences", android.content.Context.MODE_PRIVATE) }
        // Subscribed once, at construction, before the map fills further. Every AlarmEvent.Message
        // posted on this bus shows its text as a long toast; other events are ignored.
        val eventBus = getEventBus().apply {
            subscribe { event ->
                if (event is messages.AlarmEvent.Message)
                    android.widget.Toast.makeText(application, event.text, android.widget.Toast.LENGTH_LONG).show()
            }
        }
        // Always the same bus, the one that holds the toast subscriber.
        bind(events.AppEventBus::class.java) { eventBus }
        // The imported analytics.AnalyticsTracker, a different key from core.AnalyticsTracker.
        bind(AnalyticsTracker::class.java) { AnalyticsTracker(tracking.Analytics()) }
        bind(com.quararo.map_point.PanicMapViewModel.Factory::class.java) {
            // The string is looked up each time the lambda is called, not when the binding is
            // made.
            com.quararo.map_point.PanicMapViewModel.Factory(com.quararo.map_point.PanicRepository(http)) {
                application.getString(com.priravik.driver.R.string.AlarmIsCanceled)
            }
        }
        bind(com.quararo.address_search.AddressSearchViewModel.Factory::class.java) {
            // Its own OrderRouteRepository over the block's shared client, separate from the route
            // editor's chain.
            com.quararo.address_search.AddressSearchViewModel.Factory(com.quararo.address_search.OrderRouteRepository(http))
        }
        // Each view model gets a new AddressRepository over the shared client.
        bind(search.AddressSearchViewModel::class.java) { search.AddressSearchViewModel(search.AddressRepository(http), prefs()) }
        bind(searchmap.SearchMapViewModel::class.java) { searchmap.SearchMapViewModel(search.AddressRepository(http), prefs()) }
        bind(searchmap.SearchMapAnalytics::class.java) { searchmap.SearchMapAnalytics(tracking.Analytics()) }
        // The map, station and refuel bindings share this repository.
        val gasStations by lazy { com.quararo.gas_stations.logic.GasStationsRepository(http) }
        bind(GasStationsAnalytics::class.java) { GasStationsAnalytics(tracking.Analytics()) }
        bind(com.quararo.gas_stations.map.GasStationsMapViewModel::class.java) {
            // Builds its own GasStationsAnalytics rather than resolving the bound one.
            com.quararo.gas_stations.map.GasStationsMapViewModel(gasStations, GasStationsAnalytics(tracking.Analytics()))
        }
        bind(com.quararo.gas_stations.station.GasStationViewModel.Factory::class.java) {
            com.quararo.gas_stations.station.GasStationViewModel.Factory(gasStations)
        }
        // GetCurrencySymbol reads ApplicationContext on each invoke, like the
        // CurrencySymbolProvider binding, so both give the same symbol.
        bind(currency.GetCurrencySymbol::class.java) { currency.GetCurrencySymbol() }
        bind(com.quararo.gas_stations.refuel.GasRefuelViewModel.Factory::class.java) {
            com.quararo.gas_stations.refuel.GasRefuelViewModel.Factory(gasStations, application)
        }
    }

    /** the current order (CurrentOrderOldFragment), the panels of its state (ControlGroup) and its accept button */
    init {
        // One repository for the view model and the arrival notice factory, so both read the same
        // status.
        val currentOrder by lazy { currentorder.CurrentOrderRepository(com.priravik.network.client.HttpClient(application)) }
        bind(currentorder.CurrentOrderRepository::class.java) { currentOrder }
        // A new view model per resolution; each starts its own polling loop in its init, over the
        // shared repository.
        bind(currentorder.CurrentOrderViewModel::class.java) { currentorder.CurrentOrderViewModel(currentOrder) }
        bind(com.priravik.driver.feature.main.ArrivalNotificationViewModel.Factory::class.java) {
            com.priravik.driver.feature.main.ArrivalNotificationViewModel.Factory(currentOrder)
        }
        bind(recommendationfeature.OrdersRecommendationFeature::class.java) { recommendationfeature.OrdersRecommendationFeature() }
        bind(tabtoolbar.TabToolbarViewModel::class.java) { tabtoolbar.TabToolbarViewModel() }
    }

    /** the services' organizations (com.quararo.services: the list, an organization's details, their priority) */
    init {
        // The list, the details factory and the priority view model share one repository.
        val organizationsRepository by lazy { com.quararo.services.OrganizationsRepository(com.priravik.network.client.HttpClient(application)) }
        bind(com.quararo.services.OrganizationListViewModel::class.java) { com.quararo.services.OrganizationListViewModel(organizationsRepository) }
        bind(com.quararo.services.OrganizationViewModel.Factory::class.java) { com.quararo.services.OrganizationViewModel.Factory(organizationsRepository) }
        bind(com.quararo.services.OrganizationPriorityViewModel::class.java) { com.quararo.services.OrganizationPriorityViewModel(organizationsRepository) }
    }

    /** the old app's osmdroid map tile cache (com.quararo.preferences.widget.ClearMapCachePreference) */
    private val mapCache by lazy { mapcache.MapCache() }

    /**
     * Always returns the one lazily built cache.
     */
    fun mapCache(): mapcache.MapCache = mapCache

    /** where the startup initializers run their background work (InstallSourceInitializer) */
    val scope: kotlinx.coroutines.CoroutineScope =
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    /** where the app was installed from (com.quararo.analytics.InstallSourceInitializer) */
    val installSourceStore by lazy { store.InstallSourceStore(application) }

    /**
     * Lazy, so the store is made at the first getAdvertisingIdStore call.
     */
    private val savedAdvertisingId by lazy { store.AdvertisingIdStore(application) }

    override fun getAdvertisingIdStore(): store.AdvertisingIdStore = savedAdvertisingId

    /**
     * Keep-screen-on and in-app order offers (KeepScreenOnInitializer, InAppOrderOfferInitializer):
     * both dependency interfaces declare this one method, so both initializers get this one object,
     * which does both jobs; both register it, and its callbacks are idempotent, so the second
     * registration changes nothing.
     */
    private val orderActivityCallbacks by lazy { com.priravik.driver.ui.activities.OrderActivityCallbacks() }

    /**
     * The lazy object is made at the first call; later calls return it unchanged.
     */
    override fun getLifecycleCallbacks(): android.app.Application.ActivityLifecycleCallbacks = orderActivityCallbacks
}
