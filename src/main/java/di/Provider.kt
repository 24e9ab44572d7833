package di

/** The same as javax.inject.Provider (injection.Injector sets fields of either name). */
typealias Provider<T> = javax.inject.Provider<T>
