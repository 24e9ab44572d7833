package sim

import android.content.Context
import android.telephony.TelephonyManager

/** The phone's SIM card: its own number, when the system gives it. */
class SimManager(context: Context) {

    private val context = context.applicationContext

    fun phoneNumber(): String? = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.line1Number?.takeIf { it.isNotBlank() }
    } catch (e: SecurityException) {
        null
    }
}
