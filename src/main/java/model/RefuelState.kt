package model

/** A refuel as its screen shows it: the header (the station, loaded yet), whether it can be confirmed, its rows. */
data class RefuelState(val header: Header, val canRefuel: Boolean, val items: List<Info>) {
    data class Header(val title: String, val isLoaded: Boolean)

    /** a row: what and its value */
    data class Info(val title: String, val value: String)
}
