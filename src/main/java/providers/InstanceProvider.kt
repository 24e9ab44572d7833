package providers

/** The same as di.ViewModelProviderFactory: gives the instance the application's component makes. */
typealias InstanceProvider<T> = di.ViewModelProviderFactory<T>
