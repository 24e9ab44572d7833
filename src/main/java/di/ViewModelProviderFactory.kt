package di

/** Makes a screen's view model from the application's parts (di.AppComponent binds the view model's class). */
fun interface ViewModelProviderFactory<T> {
    fun get(): T
}
