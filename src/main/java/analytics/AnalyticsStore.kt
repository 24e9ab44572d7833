package analytics

/**
 * The last event each screen reported on opening, kept so that the screen reports it again when
 * it is shown again (OrderListActivity: on a resume after a stop).
 */
class AnalyticsStore {

    class Event(val name: String, val params: params.Params)

    private val events = HashMap<Class<*>, Event>()

    fun put(screen: Class<*>, event: Event) {
        events[screen] = event
    }

    fun get(screen: Class<*>): Event? = events[screen]
}
