package foreground

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.priravik.driver.app.ApplicationContext
import com.priravik.driver.service.DriverService
import com.priravik.driver.app.IDriverService

/**
 * The driver service's foreground notification: update() shows the driver's current status in it
 * again, as the old accept does (IDriverService.displayForegroundNotification), if the service runs.
 */
class ForegroundNotificationController(context: Context) {

    private val context = context.applicationContext

    private var pendingConnection: ServiceConnection? = null

    fun update() {
        ApplicationContext.updateCurrentDriverStatusText(context)
        pendingConnection?.let { context.unbindService(it) }
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                (binder as? IDriverService.LocalBinder)?.service?.displayForegroundNotification()
                context.unbindService(this)
                if (pendingConnection === this) pendingConnection = null
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        // flags 0: the service is not created for this; only a running one is updated
        pendingConnection = connection
        context.bindService(Intent(context, DriverService::class.java), connection, 0)
    }
}
