package intercity;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.priravik.driver.responses.ZoneResponse;
import com.priravik.driver.ui.activities.OrdersActivity;
import com.priravik.remote.dto.Groups;

import app.AppState;

/**
 * Opens the shared intercity orders of the groups list (a list whose tariff type is
 * "shared-intercity"): the list of that name, found among the groups last loaded, in the old app's
 * orders screen of a zone or list (OrdersActivity, extra "zone").
 */
public class IntercityNavigator {

    public void open(FragmentActivity activity, String name) {
        for (Groups group : AppState.groupsCache.values())
            if (group.items != null)
                for (Groups.Item item : group.items)
                    if (item.name != null && item.name.equals(name)) {
                        final ZoneResponse zone = new ZoneResponse();
                        zone.id = item.id;
                        zone.name = item.name;
                        activity.startActivity(new Intent(activity, OrdersActivity.class).putExtra("zone", zone));
                        return;
                    }
    }
}
