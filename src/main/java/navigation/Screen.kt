package navigation

import com.priravik.driver.R

/** A screen of the newer app that ui.BaseActivity.showScreen shows: its navigation graph. */
enum class Screen(val graph: Int) {
    /** the commissions (com.quararo.menu.CommissionsActivity) */
    COMMISSIONS(R.navigation.commissions_graph)
}
