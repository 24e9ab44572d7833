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
