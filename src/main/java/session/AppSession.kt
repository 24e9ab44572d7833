package session

import com.priravik.driver.app.ApplicationContext
import com.priravik.remote.dto.AutoCancelInfoResponse

/**
 * What the newer classes read of the driver's session: the current order (the old app's, from the
 * status poll), the screen the analytics events come from, and how the order last assigned is
 * answered (the poll's ASSIGNED entry: the time to answer it before it is cancelled, and whether
 * the driver may refuse it).
 */
object AppSession {

    @JvmStatic
    val analyticsContext: String?
        get() = Session.source

    @JvmStatic
    val currentOrderId: String
        get() = ApplicationContext.currentOrderId

    /** the driver has a current order: its id is neither empty nor "0" */
    @JvmStatic
    val hasCurrentOrder: Boolean
        get() = ApplicationContext.currentOrderId.let { !it.isNullOrEmpty() && it != "0" }

    /** null: the assignment waits for the driver without a countdown */
    @JvmStatic
    @Volatile
    var autoCancelInfo: AutoCancelInfoResponse? = null

    @JvmStatic
    @Volatile
    var cancelDisabled = false
}
