package menus;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/** Hands the toolbar menu's item clicks to the screen (Fragment.onOptionsItemSelected). */
public final class MenuBinder {

    private MenuBinder() {
    }

    public static void bind(Fragment fragment, MenuViewModel viewModel, Toolbar toolbar, Object navigator) {
        toolbar.setOnMenuItemClickListener(fragment::onOptionsItemSelected);
    }
}
