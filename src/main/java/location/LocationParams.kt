package location

import android.net.Uri
import com.priravik.driver.data.StaticHelper

/** The driver's last position as request arguments (latitude, longitude, ...), as the old client sends it (StaticHelper.locationParams). */
object LocationParams {

    @JvmStatic
    fun locationParamsMap(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        for (pair in StaticHelper.locationParams().split('&')) {
            val eq = pair.indexOf('=')
            if (eq > 0)
                map[pair.substring(0, eq)] = Uri.decode(pair.substring(eq + 1))
        }
        return map
    }
}
