package prefs

/**
 * The preference keys of the groups' sort order (ZonesSortActivity saves it, GroupsFragment reads
 * it): one per group type ("zones", "orders") and driver (callsign).
 */
object PrefKeys {

    @JvmStatic
    fun sortOrderKey(type: String?, accountId: String?): String = "groups_sort_" + type + "_" + accountId
}

/** The same keys, as GroupsFragment names them (PrefsKeys.build(type, keySuffix)). */
object PrefsKeys {

    @JvmStatic
    fun build(type: String?, suffix: String?): String = PrefKeys.sortOrderKey(type, suffix)
}
