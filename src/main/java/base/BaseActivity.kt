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
}
