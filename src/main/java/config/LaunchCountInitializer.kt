package config

import android.content.Context
import androidx.startup.Initializer

/** A startup initializer (manifest meta-data): counts this start of the app in its preferences, into Counters.launchCount. */
class LaunchCountInitializer : Initializer<Int> {

    override fun create(context: Context): Int {
        val prefs = context.getSharedPreferences("counters", Context.MODE_PRIVATE)
        val count = prefs.getInt("launch_count", 0) + 1
        prefs.edit().putInt("launch_count", count).apply()
        Counters.launchCount = count
        return count
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
