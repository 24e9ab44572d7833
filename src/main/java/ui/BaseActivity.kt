package ui

import android.view.View
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment
import com.priravik.driver.R
import navigation.Screen

/**
 * The base of the newer screens that show a navigation graph (com.quararo.menu.CommissionsActivity):
 * base.BaseActivity with the screen's graph in a NavHostFragment as its content.
 */
abstract class BaseActivity : base.BaseActivity() {

    /**
     * Shows the screen's graph from its start, unless it is shown already (after a recreation the
     * framework has brought it back); addToBackStack keeps the screen shown before on the back stack.
     */
    fun showScreen(screen: Screen, addToBackStack: Boolean) {
        if (findViewById<View>(R.id.screen_container) == null)
            setContentView(FragmentContainerView(this).apply { id = R.id.screen_container })
        if (supportFragmentManager.findFragmentByTag(screen.name) != null)
            return
        val host = NavHostFragment.create(screen.graph)
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.screen_container, host, screen.name)
            .setPrimaryNavigationFragment(host)
        if (addToBackStack)
            transaction.addToBackStack(screen.name).commit()
        else
            transaction.commitNow()
    }
}
