package logincode

import android.content.Context

/** Stores the code the last login was confirmed with ("login_code" in the app's preferences). */
class LoginCodeUseCase(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)

    operator fun invoke(code: String) {
        prefs.edit().putString("login_code", code).commit()
    }
}
