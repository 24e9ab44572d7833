package items

/** A row of a list whose rows are told apart by their id (the feedback conversation). */
interface ListItem {
    val id: String
}
