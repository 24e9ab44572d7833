package phone

import android.content.Context

/** The phone number the driver logs in with ("phone" in the app's preferences), offered again next time. */
class PhoneUseCase(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)

    operator fun invoke(phone: String) {
        prefs.edit().putString("phone", phone).commit()
    }

    fun get(): String? = prefs.getString("phone", null)
}
