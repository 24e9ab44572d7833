package password

import android.content.Context

/** Stores the login password ("password" in the app's preferences); null removes the saved one. */
class PasswordUseCase(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)

    operator fun invoke(password: String?) {
        if (password == null)
            prefs.edit().remove("password").commit()
        else
            prefs.edit().putString("password", password).commit()
    }
}
