package com.quararo.login.country

import android.content.Context
import android.content.SharedPreferences
import model.Country

/**
 * The countries offered on the login screens and the one the driver picked (PickCountryActivity),
 * kept in the app's preferences ("login_country", its code); none until one is picked.
 */
class CountryStore(context: Context) {

    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)

    val countries: List<Country> = listOf(
        Country("GE", "+995"),
        Country("UA", "+380"),
        Country("AM", "+374"),
        Country("AZ", "+994"),
        Country("KZ", "+7"),
        Country("UZ", "+998"),
        Country("RU", "+7"),
        Country("BY", "+375")
    )

    var selected: Country?
        get() = prefs.getString(KEY, null)?.let { code -> countries.firstOrNull { it.code == code } }
        set(value) {
            prefs.edit().putString(KEY, value?.code).apply()
        }

    /** Calls listener with the picked country each time it changes; the returned handle stops it. */
    fun listen(listener: (Country?) -> Unit): AutoCloseable {
        val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY)
                listener(selected)
        }
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
        return AutoCloseable { prefs.unregisterOnSharedPreferenceChangeListener(prefsListener) }
    }

    private companion object {
        const val KEY = "login_country"
    }
}
