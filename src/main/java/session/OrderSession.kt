package session

import com.priravik.driver.app.ApplicationContext

/**
 * What the app keeps about the driver's trip to the order's client (the old app's per-order flags:
 * the late warning fired, near the pickup, near the destination); an accept starts them afresh, as a
 * new current order does (DriverService.setOrder).
 */
class OrderSession {

    fun clear() {
        ApplicationContext.firedClientLate = false
        ApplicationContext.wasNearPointOfDeparture = false
        ApplicationContext.wasNearDestination = false
    }
}
