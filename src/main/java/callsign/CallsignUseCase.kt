package callsign

import android.content.Context
import com.priravik.driver.app.DriverApplication

/**
 * Stores the callsign the driver is logged in with, where the old login keeps it ("callsign" in
 * the app's preferences). Another driver's callsign resets the profile first, as the old login does.
 */
class CallsignUseCase(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)

    operator fun invoke(callsign: String) {
        if (callsign != prefs.getString("callsign", null))
            DriverApplication.resetProfile(prefs)
        prefs.edit().putString("callsign", callsign).commit()
    }
}
