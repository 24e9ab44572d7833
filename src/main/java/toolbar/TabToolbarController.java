package toolbar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Sets up the toolbar of a newer Java screen: its back action, title and menu. */
public class TabToolbarController {

    private final Fragment fragment;

    public TabToolbarController(Fragment fragment, Object dependencies) {
        this.fragment = fragment;
    }

    public void setBackAction(Toolbar toolbar, Function0<Unit> onBack) {
        toolbar.setNavigationIcon(com.priravik.driver.R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBack.invoke());
    }

    public void setTitle(Toolbar toolbar, CharSequence title) {
        toolbar.setTitle(title);
    }

    /** a tab's toolbar: its title comes with the layout, its menu with inflateMenu */
    public void setUp(Toolbar toolbar) {
        toolbar.getMenu().clear();
    }

    public void inflateMenu(Toolbar toolbar, int menu) {
        toolbar.inflateMenu(menu);
    }

    public void setMenu(Toolbar toolbar, int menu) {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menu);
    }

    /** the same as setUp, as the groups tab (GroupsFragment) names it */
    public void attach(Toolbar toolbar) {
        setUp(toolbar);
    }

    /** what a tab leaves to its toolbar: the menu items that are not the tab's own (the tabs' toolbar has none) */
    public MenuHandler getMenuHandler() {
        return id -> false;
    }

    public interface MenuHandler {
        /** false: the item is none of the toolbar's */
        boolean onItemSelected(int id);
    }
}
