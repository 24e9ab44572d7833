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
}
