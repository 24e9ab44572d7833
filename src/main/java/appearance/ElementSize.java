package appearance;

/** The size of the items of the zones and orders lists, as the driver set it (the old setting "zone_height"). */
public enum ElementSize {
    SMALL, MODEST, LARGE, REGULAR
}
