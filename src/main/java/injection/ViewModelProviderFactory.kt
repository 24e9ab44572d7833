package injection

/** The same as di.ViewModelProviderFactory (injection.Injector sets fields of either name). */
typealias ViewModelProviderFactory<T> = di.ViewModelProviderFactory<T>
