package com.priravik.remote.dto

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An address of the address search (SearchAddresses, NearAddresses): its kind, its name and full
 * address, the text that searches on from it (a street: its name, for the house), its city, its
 * position, and its key on the order's route (the hardway). On a route being edited, id tells its
 * points apart (kept when a point's address is replaced; not sent or received).
 */
@Serializable
data class WaypointResponse(
    val type: WaypointType = WaypointType.ENDPOINT,
    val name: String = "",
    val address: String = "",
    val query: String = "",
    @SerialName("city") val cityId: Int = 0,
    @SerialName("lat") val latitude: Double? = null,
    @SerialName("lon") val longitude: Double? = null,
    val key: String? = null,
    @kotlinx.serialization.Transient val id: Int = 0,
) : Parcelable {

    /** where it is; null for an address without a position */
    val location: Location?
        get() = if (latitude == null || longitude == null) null else Location("").also {
            it.latitude = latitude
            it.longitude = longitude
        }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeString(name)
        dest.writeString(address)
        dest.writeString(query)
        dest.writeInt(cityId)
        dest.writeValue(latitude)
        dest.writeValue(longitude)
        dest.writeString(key)
        dest.writeInt(id)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WaypointResponse> {
            override fun createFromParcel(source: Parcel) = WaypointResponse(
                WaypointType.valueOf(source.readString()!!), source.readString()!!, source.readString()!!,
                source.readString()!!, source.readInt(), source.readValue(null) as Double?,
                source.readValue(null) as Double?, source.readString(), source.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<WaypointResponse>(size)
        }
    }
}
