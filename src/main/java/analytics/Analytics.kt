package analytics

import tracking.Analytics as Tracker

/** The login screens' analytics: the events of the phone and code inputs. */
class Analytics(private val tracker: Tracker) {

    /** the driver started typing the phone number */
    fun trackPhoneInputStarted() {
        tracker.track("cPhoneInput")
    }

    /** an input's first change, under its event name */
    fun trackInput(event: String) {
        tracker.track(event)
    }

    /** a screen was opened (the point map) */
    fun trackScreen() {
        tracker.track("pMap")
    }

    fun trackEvent(event: String) {
        tracker.track(event)
    }

    /** an event with its values (TerminateAppActionHandler: bInactive) */
    fun logEvent(event: String, params: params.Params) {
        tracker.logEvent(event, params)
    }

    /** an event with one value (the assigned order's price details opened or closed) */
    fun logEventParam(event: String, name: String, value: Any?) {
        tracker.logEventWithParams(event, tracking.EventParams.of(name, value))
    }

    /** an event with the values made for it (the assigned order refused) */
    fun logEvent(event: String, params: tracking.EventParams) {
        tracker.logEventWithParams(event, params)
    }

    /** an event with its values, as logEvent (OrderListActivity: the stored event of a screen shown again) */
    fun track(event: String, params: params.Params) = logEvent(event, params)

    /** the services' organizations list (com.quararo.services.OrganizationListFragment): a row, the more menu, create, remove */
    fun onOrganizationClick(id: Long) {
        tracker.logEventWithParams("cOrganization", tracking.EventParams.of("id", id))
    }

    fun onMoreClick() {
        tracker.track("cOrganizationsMore")
    }

    fun onCreateClick() {
        tracker.track("cOrganizationCreate")
    }

    fun onRemoveClick() {
        tracker.track("cOrganizationsRemove")
    }

    /** the groups tab's (GroupsFragment) events: without values, with values, and of the screen it is shown in */
    fun logEvent(event: String) {
        tracker.track(event)
    }

    fun logEventWithParams(event: String, params: params.Params) = logEvent(event, params)

    fun logScreenEvent(screen: Class<*>, event: String, params: params.Params) =
        logEvent(event, params.copy().put("screen", screen.simpleName))
}
