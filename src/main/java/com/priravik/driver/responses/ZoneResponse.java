/*
 * Holds one zone's id and name from Gson plus order and driver values and three flags that
 * ZonesResponse.update fills in, and can travel in an Android Parcel.
 */
package com.priravik.driver.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ZoneResponse implements Parcelable, IItem {

    public final static ZoneResponse[] EMPTY_ARRAY = new ZoneResponse[0];

    /**
     * Compared with KeyValueResponse.k in ZonesResponse.update to find this zone's entry.
     */
    @SerializedName("i")
    public String id;

    @SerializedName("n")
    public String name;

    /**
     * These strings stay null when the zone's entry is missing, blank or "0".
     */
    public String orders;
    public String drivers;

    public boolean hasUrgent;

    public boolean hasMyTariff;
    public boolean hasOtherOrganization;

    public ZoneResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.orders);
        dest.writeString(this.drivers);
        // Each flag takes one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.hasUrgent ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasMyTariff ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasOtherOrganization ? (byte) 1 : (byte) 0);
    }

    /**
     * Must read the fields in the order writeToParcel wrote them.
     */
    public ZoneResponse(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.orders = in.readString();
        this.drivers = in.readString();
        this.hasUrgent = in.readByte() != 0;
        this.hasMyTariff = in.readByte() != 0;
        this.hasOtherOrganization = in.readByte() != 0;
    }

    public static final Creator<ZoneResponse> CREATOR = new Creator<ZoneResponse>() {
        @Override
        public ZoneResponse createFromParcel(Parcel source) {
            return new ZoneResponse(source);
        }

        @Override
        public ZoneResponse[] newArray(int size) {
            return new ZoneResponse[size];
        }
    };

    @Override
    public String getId() {
        return id;
    }
}
