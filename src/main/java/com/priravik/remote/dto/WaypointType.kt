package com.priravik.remote.dto

/** What an address of the search is: a point to go to, a street (a house is still wanted), a city, ... */
enum class WaypointType {
    ENDPOINT,
    LAT_LON,
    INTERCITY_ENDPOINT,
    STREET,
    CITY,
    DUMMY,
}
