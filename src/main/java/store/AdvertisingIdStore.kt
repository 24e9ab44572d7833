package store

import android.content.Context

/**
 * Keeps the advertising id that AdvertisingIdInitializer reads at start (null when Google Play
 * services has none to give) in the app's preferences, with the time it was saved.
 */
class AdvertisingIdStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun save(advertisingId: String?) {
        prefs.edit().putString(KEY_ID, advertisingId).putLong(KEY_SAVED_AT, System.currentTimeMillis()).apply()
    }

    /** The id saved last, or null (none saved, or none to be had). */
    fun get(): String? = prefs.getString(KEY_ID, null)

    /** When the id was saved last (ms), 0 if never. */
    fun savedAt(): Long = prefs.getLong(KEY_SAVED_AT, 0)

    companion object {
        const val PREFS = "Preferences"
        const val KEY_ID = "advertising_id"
        const val KEY_SAVED_AT = "advertising_id_saved_at"
    }
}
