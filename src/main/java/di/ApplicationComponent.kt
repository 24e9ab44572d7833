package di

import android.app.Application
import com.priravik.driver.feature.inactive.TerminateAppActionHandler
import com.priravik.driver.feature.nextaddress.AddressStatesService

/**
 * The component the application creates: AppComponent with the background handlers' dependencies
 * (Java interfaces whose getters, getAnalytics and getNavigator, would otherwise stand as properties
 * named like the packages AppComponent's bindings name).
 */
class ApplicationComponent private constructor(application: Application, handlers: BackgroundHandlers) :
    AppComponent(application),
    TerminateAppActionHandler.InactiveDependencies by handlers,
    AddressStatesService.AddressStatesDependencies by handlers {

    constructor(application: Application) : this(application, BackgroundHandlers(application))
}
