package di

import android.app.Application

/**
 * The program's one application-wide component, created by the application class
 * (DriverApplication.component). The newer classes take what they depend on from it through
 * locator.ComponentLocator, and injection.Injector sets their @Inject fields from its bindings.
 */
class AppComponent(val application: Application) : screen.KeepScreenOnDependencies, offer.InAppOrderOfferDependencies,
    com.priravik.advertising_id.AdvertisingIdInitializer.AdvertisingIdStoreProvider {

    /** what an @Inject field of each type is set to */
    private val bindings = HashMap<Class<*>, () -> Any>()

    fun <T : Any> bind(type: Class<T>, provider: () -> T) {
        bindings[type] = provider
    }

    fun get(type: Class<*>): Any = bindings[type]?.invoke() ?: throw IllegalStateException("nothing is bound to " + type.name)

    /** the order review screen (com.quararo.order_review_impl.OrderReviewActivity) and the newer screens' base */
    init {
        bind(com.quararo.order_review_impl.OrderReviewViewModel.Factory::class.java) {
            com.quararo.order_review_impl.OrderReviewViewModel.Factory(
                com.quararo.order_review_impl.OrderReviewRepository(com.priravik.network.client.HttpClient(application)))
        }
        bind(ui.UiHelper::class.java) { ui.UiHelper() }
        bind(tracking.Analytics::class.java) { tracking.Analytics() }
        bind(base.Router::class.java) { base.Router() }
    }

    /** the callsign login (com.quararo.login.callsign.CallsignLoginActivity and its base, BaseLoginActivity) */
    init {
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
        val bubblesManager = bubbles.BubblesManager(application)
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
        val phoneLogin by lazy { login.PhoneLoginRepository(com.priravik.network.client.HttpClient(application)) }
        bind(com.quararo.login.phone.LoginViewModel.LoginViewModelFactory::class.java) {
            com.quararo.login.phone.LoginViewModel.LoginViewModelFactory(phoneLogin)
        }
        bind(callsign.CallsignUseCase::class.java) { callsign.CallsignUseCase(application) }
        bind(password.PasswordUseCase::class.java) { password.PasswordUseCase(application) }
        bind(phone.PhoneUseCase::class.java) { phone.PhoneUseCase(application) }
        bind(logincode.LoginCodeUseCase::class.java) { logincode.LoginCodeUseCase(application) }
        bind(session.SessionDataUseCase::class.java) { session.SessionDataUseCase() }
        bind(sessionfactory.SessionDataFactory::class.java) { sessionfactory.SessionDataFactory() }
        bind(analytics.LoginAction::class.java) { analytics.LoginAction(tracking.Analytics()) }
        bind(analytics.Analytics::class.java) { analytics.Analytics(tracking.Analytics()) }
        bind(sim.SimManager::class.java) { sim.SimManager(application) }
        bind(policy.LoginAction::class.java) { policy.LoginAction() }
        bind(config.ConfigurationApk::class.java) { config.ConfigurationApk() }
        bind(usecase.LoginServerTimeSetter::class.java) { usecase.LoginServerTimeSetter() }
        bind(login.EnterPhoneViewModel::class.java) { login.EnterPhoneViewModel(application, phoneLogin, phone.PhoneUseCase(application)) }
        bind(login.EnterCodeViewModel::class.java) { login.EnterCodeViewModel(phoneLogin) }
    }

    /** the old app's osmdroid map tile cache (com.quararo.preferences.widget.ClearMapCachePreference) */
    private val mapCache by lazy { mapcache.MapCache() }

    fun mapCache(): mapcache.MapCache = mapCache

    /** where the startup initializers run their background work (InstallSourceInitializer) */
    val scope: kotlinx.coroutines.CoroutineScope =
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    /** where the app was installed from (com.quararo.analytics.InstallSourceInitializer) */
    val installSourceStore by lazy { store.InstallSourceStore(application) }

    private val savedAdvertisingId by lazy { store.AdvertisingIdStore(application) }

    override fun getAdvertisingIdStore(): store.AdvertisingIdStore = savedAdvertisingId

    /**
     * Keep-screen-on and in-app order offers (KeepScreenOnInitializer, InAppOrderOfferInitializer):
     * both dependency interfaces declare this one method, so both initializers get this one object,
     * which does both jobs; both register it, and its callbacks are idempotent, so the second
     * registration changes nothing.
     */
    private val orderActivityCallbacks by lazy { com.priravik.driver.ui.activities.OrderActivityCallbacks() }

    override fun getLifecycleCallbacks(): android.app.Application.ActivityLifecycleCallbacks = orderActivityCallbacks
}
