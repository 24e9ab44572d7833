package citymaps

/** An online map source in the city maps' list: id is the source as the preferences keep it ("osm", ...). */
data class OnlineMapItem(val id: String, val name: String, val isSelected: Boolean)
