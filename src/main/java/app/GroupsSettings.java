package app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How the groups list (GroupsFragment) shows its groups, kept in the app's preferences: the zones
 * before the orders, and all items of each group or only those with orders.
 */
public final class GroupsSettings {

    private static final String ZONES_FIRST = "groups_zones_first";
    private static final String SHOW_ALL_ORDERS = "groups_show_all_orders";
    private static final String SHOW_ALL_ZONES = "groups_show_all_zones";

    public static boolean zonesFirst;
    public static boolean showAllOrders;
    public static boolean showAllZones;

    static {
        final SharedPreferences prefs = AppContextProvider.getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        zonesFirst = prefs.getBoolean(ZONES_FIRST, false);
        showAllOrders = prefs.getBoolean(SHOW_ALL_ORDERS, true);
        showAllZones = prefs.getBoolean(SHOW_ALL_ZONES, true);
    }

    private GroupsSettings() {
    }

    /** Puts the zones before the orders, or back after them. */
    public static void toggleSorting(SharedPreferences prefs) {
        zonesFirst = !zonesFirst;
        prefs.edit().putBoolean(ZONES_FIRST, zonesFirst).apply();
    }

    /** Shows all items of the orders (or the zones), or only those with orders. */
    public static void toggleShowAll(Context context, boolean orders) {
        final SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
        if (orders) {
            showAllOrders = !showAllOrders;
            editor.putBoolean(SHOW_ALL_ORDERS, showAllOrders);
        } else {
            showAllZones = !showAllZones;
            editor.putBoolean(SHOW_ALL_ZONES, showAllZones);
        }
        editor.apply();
    }
}
