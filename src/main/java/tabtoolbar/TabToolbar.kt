package tabtoolbar

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.priravik.driver.R
import javax.inject.Provider

/** The toolbar of a tab of the main screen: its title; the tab's own menu items are the tab's (others are none of its). */
class TabToolbarViewModel : ViewModel() {

    val title = R.string.groups_title

    /** A menu item the tab left to the toolbar; the tabs' toolbar has none of its own. */
    fun onMenuItemClick(id: Int): Boolean = false
}

/** Sets a tab's toolbar up: its title, and its menu. */
class TabToolbarHelper(private val fragment: Fragment, private val provider: Provider<TabToolbarViewModel>) {

    val viewModel: TabToolbarViewModel by lazy {
        ViewModelProvider(fragment, com.priravik.viewmodel.extensions.viewModelExtrasFactory { provider.get() })[TabToolbarViewModel::class.java]
    }

    fun setup(toolbar: Toolbar) {
        toolbar.setTitle(viewModel.title)
    }

    fun setMenu(toolbar: Toolbar, menu: Int) {
        toolbar.menu.clear()
        toolbar.inflateMenu(menu)
    }

    /** a tab's toolbar as the tab starts it: no menu items of another tab (its title is the tab's: setTitle) */
    fun setupToolbar(toolbar: Toolbar) {
        toolbar.menu.clear()
    }

    /** the toolbar's menu items that the tab left to it go to the toolbar's model */
    fun observeToolbar(toolbar: Toolbar) {
        toolbar.setOnMenuItemClickListener { viewModel.onMenuItemClick(it.itemId) }
    }

    /** the tabs' toolbar loads nothing of its own: its progress line stays hidden */
    fun observeProgress(indicator: android.view.View) {
        indicator.visibility = android.view.View.GONE
    }

    fun setTitle(toolbar: Toolbar, title: Int) {
        toolbar.setTitle(title)
    }
}
