package utils;

import com.priravik.remote.dto.Groups;

/** The counts of a row of the groups list (GroupsFragment). */
public final class ItemInfoUtils {

    private ItemInfoUtils() {
    }

    /** no order waits there (a row without its counts counts none) */
    public static boolean isEmpty(Groups.ItemInfo info) {
        return getOrdersCount(info) == 0;
    }

    public static int getOrdersCount(Groups.ItemInfo info) {
        return info.getInfo() == null ? 0 : info.getInfo().ordersCount;
    }
}
