package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import injection.Injector
import javax.inject.Inject

/**
 * The newer screens' base: their @Inject fields (and this class's) are set from the application's
 * component before the activity is created, so onCreate and the view models it makes can use them.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** opens the login screen when the server no longer knows the session */
    @Inject
    lateinit var router: dagger.Lazy<Router>

    override fun onCreate(savedInstanceState: Bundle?) {
        Injector.inject(this)
        super.onCreate(savedInstanceState)
    }

    /** the old app's preferences, where its login state (callsign, token, ...) is kept */
    val appSettings: android.content.SharedPreferences
        get() = getSharedPreferences("Preferences", MODE_PRIVATE)

    /** the screens' dialogs (dialog.AlertDialogBuilder), dismissed with the screen */
    val dialogController by lazy { dialog.DialogController(this) }

    /** opens the screen that follows the login (the old main screen) */
    val nextScreenNavigator: dagger.Lazy<NextScreenNavigator> = dagger.Lazy { NextScreenNavigator() }

    /** A login made on this screen has opened the session: the screen moves on to what follows. */
    open fun onSessionStart() {
    }

    /**
     * The login is stored (login screens): the driver is logged in as after the old login, and the
     * main screen gets the login reply as its "login" extra.
     */
    fun onLoginSuccess() {
        com.priravik.driver.app.DriverApplication.isLoggedIn = true
        app.AppState.login?.let { intent.putExtra("login", it) }
        onSessionStart()
    }

    /** The server opened the session but does not let the driver work: said, and the screen stays. */
    fun onLoginRejected() {
        android.widget.Toast.makeText(this, com.priravik.driver.R.string.login_rejected, android.widget.Toast.LENGTH_LONG).show()
    }

    /** The layout could not be made (the content binding said so and closed the screen). */
    fun onInflateFailed() {
    }

    /** Back as the framework does it, past an override of onBackPressed. */
    @Suppress("DEPRECATION")
    fun defaultOnBackPressed() {
        super.onBackPressed()
    }

    /** Starts the activity; false when no activity can take the intent. */
    fun startActivitySafely(intent: android.content.Intent): Boolean = try {
        startActivity(intent)
        true
    } catch (e: android.content.ActivityNotFoundException) {
        false
    }
}
