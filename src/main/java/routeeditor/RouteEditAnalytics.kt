package routeeditor

import tracking.Analytics as Tracker

/** The route editor's events (EditRouteActivity and its drag callback), sent the old app's way. */
class RouteEditAnalytics(private val tracker: Tracker) {

    /** the dialog about unsaved changes is shown (back with the route changed) */
    fun onUnsavedChangesShown() = tracker.track("pUnsavedRoute")

    fun onSaveChangesClicked() = tracker.track("bSaveRoute")

    fun onDiscardChangesClicked() = tracker.track("bDiscardRoute")

    fun onRemoveAddressClicked() = tracker.track("bRemoveMark")

    /** a point's drag started */
    fun onAddressDragged() = tracker.track("cMoveMark")
}
