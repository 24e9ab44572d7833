package geo

/** A WGS84 position. */
data class GeoPoint(val latitude: Double, val longitude: Double)
