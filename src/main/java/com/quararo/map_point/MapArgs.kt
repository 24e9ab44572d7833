package com.quararo.map_point

import android.location.Location
import android.os.Bundle

/** The point map's argument (map_graph's location_map): the position to show. */
class MapLocationArgs(val location: Location?) {

    fun toBundle(): Bundle = Bundle().apply { putParcelable("location", location) }

    companion object {
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): MapLocationArgs = MapLocationArgs(bundle.getParcelable("location"))
    }
}

/** The panic map's argument (map_graph's panic_map): the alarm's id. */
class MapPanicArgs(val panicId: String?) {

    fun toBundle(): Bundle = Bundle().apply { putString("panic_id", panicId) }
}
