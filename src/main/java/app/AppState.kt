package app

import com.priravik.driver.responses.LoginResponse

/** The login's state in this process: set when a newer login screen has stored the session. */
object AppState {

    /** the credentials and session data of the last login are stored */
    @JvmStatic
    var isLoginCompleted = false

    /** the last login's reply, in the old Auth reply's form, for the main screen (its "login" extra) */
    @JvmStatic
    var login: LoginResponse? = null

    /** the groups of the groups list by type ("orders", "zones"), as GetGroups last gave them (GroupsFragment) */
    @JvmField
    val groupsCache = java.util.concurrent.ConcurrentHashMap<String, com.priravik.remote.dto.Groups>()

    /** the same groups, as the sort screen (ZonesSortActivity) reads them */
    @JvmField
    val groups: Map<String, com.priravik.remote.dto.Groups> = groupsCache

    /** the driver's current order (ApplicationContext.currentOrderId) as it is when read: the groups tab's analytics value */
    @JvmField
    val orderId: Any = object {
        override fun toString(): String = com.priravik.driver.app.ApplicationContext.currentOrderId ?: ""
    }

    /** the newer server's restricted mode (no sorting lock, no auto filter); the stand-in has none */
    @JvmField
    var restricted = false

    /** the newer server lets the driver's auto-assigned orders follow the destination whitelist */
    @JvmField
    var autoFilterAllowed = true
}
