package arrival

import com.priravik.driver.app.ApplicationContext

/**
 * When the driver is to be at the client of the current order: the end of the drive to the client
 * as the status poll gives it (server time, seconds; 0 while the order has none).
 */
class GetArrivalTime {

    fun execute(): Long = ApplicationContext.currentOrderDriveEnd
}
