package di

/** Gives a new instance each time it is asked (a screen's view model, made with the application's parts). */
fun interface ApplicationHolderProvider<T> {
    fun get(): T
}
