package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import injection.Injector
import javax.inject.Inject

/**
 * The newer screens' base: their @Inject fields (and this class's) are set from the application's
 * component before the activity is created, so onCreate and the view models it makes can use them.
 */
abstract class BaseActivity : AppCompatActivity(), app.PreferencesOwner {

    companion object {
        init {
            // The old app's classes are wired by the static initializer of its launcher, LoginActivity
            // (the driver service's push service, preferences screen, ...). A process that starts on a
            // newer screen (one restored on the callsign or phone login) has not run it: it runs here.
            Class.forName("com.priravik.driver.activities.LoginActivity")
        }
    }

    /** opens the login screen when the server no longer knows the session */
    @Inject
    lateinit var router: dagger.Lazy<Router>

    override fun onCreate(savedInstanceState: Bundle?) {
        Injector.inject(this)
        accountId = appSettings.getString("callsign", null)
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

    /** the screen's dialogs (dialog.ListDialog): the same as dialogController */
    val dialogs: dialog.DialogController
        get() = dialogController

    /** where a settings screen leaves the message it ends with (shown after the screen is gone) */
    val settingsStoreProvider: javax.inject.Provider<messages.SettingsStore> =
        javax.inject.Provider { messages.SettingsStore(applicationContext) }

    /**
     * Sets the layout as the content. When it cannot be inflated (as the old screens'
     * tryToSetContentView) the screen says so and closes, and false is returned.
     */
    fun trySetContentView(layout: Int): Boolean = try {
        setContentView(layout)
        true
    } catch (e: android.view.InflateException) {
        android.widget.Toast.makeText(this, com.priravik.driver.R.string.ErrorTryAgain, android.widget.Toast.LENGTH_LONG).show()
        finish()
        false
    }

    /** The layout as the content (trySetContentView); with edgeToEdge it draws under the system bars. */
    fun setContentLayout(layout: Int, edgeToEdge: Boolean) {
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, !edgeToEdge)
        trySetContentView(layout)
    }

    /**
     * Attaches the screen to its context; with fontScale its texts in sp are sized by the driver's
     * font size as well (the "font_scale_3" preference, as the old screens scale their texts).
     */
    fun attachContext(base: android.content.Context, fontScale: Boolean) {
        if (!fontScale)
            return super.attachBaseContext(base)
        val scale = base.getSharedPreferences("Preferences", MODE_PRIVATE).getFloat("font_scale_3", 1f)
        val config = android.content.res.Configuration(base.resources.configuration)
        config.fontScale *= scale
        super.attachBaseContext(base.createConfigurationContext(config))
    }

    /** The screen is closing (finish): a screen sets the result it closes with here. */
    open fun onCloseRequested() {
    }

    override fun finish() {
        onCloseRequested()
        super.finish()
    }

    /** the content is set (setContentLayout); false when its layout could not be made */
    @JvmField
    protected var isInitialized = false

    /** The layout as the content (trySetContentView); isInitialized tells whether it could be set. */
    fun setContentLayout(layout: Int) {
        isInitialized = trySetContentView(layout)
    }

    /** the alarm the driver follows (the old app's ApplicationContext.currentAlarmID) */
    fun stateHolder(): common.AlarmHolder = common.AlarmHolder(appSettings)

    /** the view a screen's messages (snackbars) are shown above; null: the screen's bottom */
    open fun getAnchorView(): android.view.View? = null

    private val snackBar by lazy { snackbar.SnackBar(this) }

    /** the screen's snackbars (snackbar.SnackBar) */
    fun getSnackBarManager(): javax.inject.Provider<snackbar.SnackBar?> = javax.inject.Provider { snackBar }

    /** shows messages to the driver, also after this screen has closed */
    val messageDispatcher: dagger.Lazy<message.MessageDispatcher> = dagger.Lazy { message.MessageDispatcher(this) }

    /** the screen's messages to the driver (shown also after it has closed) and the driver's state events */
    @JvmField
    protected val messenger = message.Messenger(this)

    /** Sends the request to the server; its result comes on the main thread while the screen lives. */
    fun execute(request: api.ApiRequest<*>) {
        lifecycleScope.launch {
            request.execute(this@BaseActivity)
        }
    }

    /** Shows or hides the screen's progress indicator (the view "progress"). */
    fun setLoading(loading: Boolean) {
        findViewById<android.view.View>(com.priravik.driver.R.id.progress)?.visibility =
            if (loading) android.view.View.VISIBLE else android.view.View.GONE
    }

    /** Tells the driver why a request failed. */
    fun handleError(result: api.ApiResult) {
        result.error?.let { extensions.showMessage(this, extensions.errorMessage(this, it)) }
    }

    /** Tells the driver why a request failed (long: the message stays on longer; both are long here). */
    fun showError(result: api.ApiResult, long: Boolean) = handleError(result)

    /** The screen closes with RESULT_OK, telling what it changed (an extra of the name, true). */
    fun setResult(changed: String) {
        setResult(RESULT_OK, android.content.Intent().putExtra(changed, true))
    }

    /** the driver logged in when the screen was made (the old login's callsign) */
    @JvmField
    protected var accountId: String? = null

    /** the app's preferences, where the newer screens keep the driver's settings */
    override fun getPreferences(): android.content.SharedPreferences = appSettings

    /** the view kept clear of the system bars (their insets added to its padding); null: none */
    open val viewToAddMargins: android.view.View?
        get() = null

    /** the screen's bottom container (its save button), kept clear of the system bars as viewToAddMargins; null: none */
    open val saveContainer: android.view.View?
        get() = null

    /** Shows or hides the screen's progress indicator (setLoading). */
    fun setProgressVisibility(visible: Boolean) = setLoading(visible)

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (!isFinishing) {
            viewToAddMargins?.let { insets.EdgeToEdge.applyInsets(it) }
            saveContainer?.let { insets.EdgeToEdge.applyInsets(it) }
        }
    }
}
