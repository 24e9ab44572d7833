package common

import android.content.SharedPreferences
import com.priravik.driver.app.ApplicationContext

/**
 * The alarm the driver follows: the old app's ApplicationContext.currentAlarmID, set and cleared
 * the old app's way (ApplicationContext.newAlarm), so its main screen follows the same alarm.
 */
class AlarmHolder(private val prefs: SharedPreferences) {
    var value: String?
        get() = ApplicationContext.currentAlarmID
        set(value) = ApplicationContext.newAlarm(prefs, value)
}

object UiUtils {

    /** Sets the holder's value (null: the driver no longer follows an alarm). */
    @JvmStatic
    fun update(holder: AlarmHolder, value: String?) {
        holder.value = value
    }
}
