package navigation

/** A screen inside an activity that may take the back press first: true when it did. */
interface BackHandler {
    fun onBackPressed(): Boolean
}
