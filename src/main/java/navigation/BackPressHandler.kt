package navigation

/** A destination of a nav host that may take the back press first: true when it did. */
interface BackPressHandler {
    fun handleBackPressed(): Boolean
}
