/*
 * Holds one keyed entry read by Gson, with string fields plus a price and a coordinate, and can
 * travel in an Android Parcel; ZonesResponse.update matches these entries to zones by k.
 */
package com.priravik.driver.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeyValueResponse implements Parcelable, IItem {

    /**
     * Shared zero-length array, usable wherever an empty result is needed without allocating a new
     * one.
     */
    public final static KeyValueResponse[] EMPTY_ARRAY = new KeyValueResponse[0];

    @SerializedName("k")
    public String k;

    @SerializedName("v")
    public String v;

    @SerializedName("d")
    public String d;

    @SerializedName("s")
    public String s;

    @SerializedName("u")
    public String u;

    @SerializedName("price")
    public int price;

    @SerializedName("lat")
    public double lat;

    @SerializedName("lon")
    public double lon;

    public KeyValueResponse() {
    }

    /**
     * Leaves u null, so an item built this way is never urgent.
     */
    public KeyValueResponse(String k, String v, String s) {
        this(k, v, s, null);
    }

    public KeyValueResponse(String k, String v, String s, String u) {
        super();
        this.k = k;
        this.v = v;
        this.s = s;
        this.u = u;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getId() {
        return k;
    }


    /**
     * Trims v and turns each "->" into an arrow, so " A->B " becomes "A→B"; a null v throws.
     */
    public String getNormalValue() {
        return v.trim().replace("->", "→");
    }

    /**
     * Only a null u or exactly "0" means not urgent; any other string, even an empty one, counts
     * as urgent.
     */
    public boolean isUrgent() {
        return u != null && !"0".equals(u);
    }

    /**
     * The Parcel constructor reads these fields back in this same order, so both must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.k);
        dest.writeString(this.v);
        dest.writeString(this.d);
        dest.writeString(this.s);
        dest.writeString(this.u);
        dest.writeInt(this.price);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
    }

    public KeyValueResponse(Parcel in) {
        this.k = in.readString();
        this.v = in.readString();
        this.d = in.readString();
        this.s = in.readString();
        this.u = in.readString();
        this.price = in.readInt();
        this.lat = in.readDouble();
        this.lon = in.readDouble();
    }

    public static final Parcelable.Creator<KeyValueResponse> CREATOR = new Parcelable.Creator<KeyValueResponse>() {
        @Override
        public KeyValueResponse createFromParcel(Parcel source) {
            return new KeyValueResponse(source);
        }

        @Override
        public KeyValueResponse[] newArray(int size) {
            return new KeyValueResponse[size];
        }
    };
}
