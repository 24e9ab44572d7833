/*
 * Holds the server's login reply as read by Gson, made of ints, strings and nested key-value
 * lists, and can be passed between Android components as a Parcel. writeToParcel and the Parcel
 * constructor must touch every field in exactly the same order and with the same types, since a
 * Parcel carries no field names; one mismatch shifts every later read. Fields without an
 * annotation, such as cityLat and cityLon, are matched by Gson under their own names.
 */
package com.priravik.driver.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LoginResponse implements Parcelable {

    @SerializedName("s")
    public int success;

    @SerializedName("u")
    public int updateInterval;

    @SerializedName("p")
    public int minPrice;

    @SerializedName("t")
    public String feedTimes;

    @SerializedName("m")
    public String message;

    @SerializedName("ul")
    public String updateLink;

    @SerializedName("ui")
    public String updateInfo;

    @SerializedName("ro")
    public int restrictOrders;

    @SerializedName("rd")
    public int restrictDrivers;

    @SerializedName("dp")
    public int disablePaused;

    @SerializedName("bs")
    public int buySmenaAllowed;

    @SerializedName("place")
    public int placeId;

    @SerializedName("req")
    public KeyValueResponse messageReq;

    @SerializedName("reqs")
    public KeyValueResponse[] messageReqs;

    /**
     * Gson builds the object through the no-arg constructor, so this 1 stays when the JSON has no
     * "loc" key.
     */
    @SerializedName("loc")
    public int enableLocation = 1;

    @SerializedName("ulrp0")
    public int unlockRoutePoint0;

    @SerializedName("chatBan")
    public int chatBan;

    @SerializedName("ordctl")
    public KeyValueResponse[] cancelData;

    @SerializedName("ordrtl")
    public KeyValueResponse[] reviewData;

    /**
     * These four fields keep -1 when their keys are absent, for the same reason as enableLocation.
     */
    @SerializedName("gp")
    public int  gpsPeriod = -1;

    @SerializedName("gd")
    public int gpsDistance = -1;

    @SerializedName("ltw")
    public int locationTimeWindow = -1;

    @SerializedName("lmr")
    public int locationMaxRadius = -1;

    @SerializedName("adm")
    public int administrator;

    public double cityLat;

    public double cityLon;

    @SerializedName("cz")
    public String[] cachedZones;

    @SerializedName("b")
    public int base;

    @SerializedName("c")
    public String currency;

    @SerializedName("o")
    public String organization;

    @SerializedName("pu")
    public int push;

    @SerializedName("pb")
    public int availablePanic;

    @SerializedName("vcd")
    public int validCloseDistance;

    @SerializedName("ts")
    public long timestamp;

    @SerializedName("gpsReq")
    public int gpsReq;

    @SerializedName("umi")
    public String nameMenuItemWebActivity;

    @SerializedName("uri")
    public String urlAddressInMainMenu;


    @SerializedName("agreementurl")
    public String agreementUrl;

    public LoginResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // placeId, messageReqs, cancelData, reviewData, validCloseDistance and timestamp are
        // written after agreementUrl, before cityLat and cityLon.
        dest.writeInt(this.success);
        dest.writeInt(this.updateInterval);
        dest.writeInt(this.minPrice);
        dest.writeString(this.feedTimes);
        dest.writeString(this.message);
        dest.writeString(this.updateLink);
        dest.writeString(this.updateInfo);
        dest.writeInt(this.restrictOrders);
        dest.writeInt(this.restrictDrivers);
        dest.writeInt(this.disablePaused);
        dest.writeInt(this.buySmenaAllowed);
        // Writes the item's class name before its fields and accepts null; the constructor reads
        // it back with readParcelable.
        dest.writeParcelable(this.messageReq, flags);
        dest.writeInt(this.enableLocation);
        dest.writeInt(this.unlockRoutePoint0);
        dest.writeInt(this.chatBan);
        // gpsDistance comes before gpsPeriod here, unlike the declaration order; the constructor
        // follows this order.
        dest.writeInt(this.gpsDistance);
        dest.writeInt(this.gpsPeriod);
        dest.writeInt(this.locationMaxRadius);
        dest.writeInt(this.locationTimeWindow);
        dest.writeInt(administrator);
        // A null array and an empty one both write a count of 0 and come back as null; ["a","b"]
        // writes 2, then the array.
        if(cachedZones != null && cachedZones.length > 0){
            dest.writeInt(cachedZones.length);
            dest.writeStringArray(cachedZones);        }
        else {
            dest.writeInt(0);
        }

        dest.writeInt(base);
        dest.writeString(currency);
        dest.writeString(organization);
        dest.writeInt(push);
        dest.writeInt(availablePanic);
        dest.writeInt(gpsReq);

        dest.writeString(nameMenuItemWebActivity);
        dest.writeString(urlAddressInMainMenu);

        dest.writeString(agreementUrl);

        dest.writeInt(placeId);
        // writeTypedArray accepts a null array, and createTypedArray in the constructor returns
        // null for it.
        dest.writeTypedArray(messageReqs, flags);
        dest.writeTypedArray(cancelData, flags);
        dest.writeTypedArray(reviewData, flags);
        dest.writeInt(validCloseDistance);
        dest.writeLong(timestamp);

        dest.writeDouble(cityLat);
        dest.writeDouble(cityLon);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them.
     */
    public LoginResponse(Parcel in) {
        this.success = in.readInt();
        this.updateInterval = in.readInt();
        this.minPrice = in.readInt();
        this.feedTimes = in.readString();
        this.message = in.readString();
        this.updateLink = in.readString();
        this.updateInfo = in.readString();
        this.restrictOrders = in.readInt();
        this.restrictDrivers = in.readInt();
        this.disablePaused = in.readInt();
        this.buySmenaAllowed = in.readInt();
        // Uses this class's loader so the stored class name can be resolved to KeyValueResponse.
        this.messageReq = in.readParcelable(getClass().getClassLoader());
        this.enableLocation = in.readInt();
        this.unlockRoutePoint0 = in.readInt();
        this.chatBan = in.readInt();
        this.gpsDistance = in.readInt();
        this.gpsPeriod = in.readInt();
        this.locationMaxRadius = in.readInt();
        this.locationTimeWindow = in.readInt();
        this.administrator = in.readInt();
        //cachedZones
        int cachedZonesCount = in.readInt();
        if(cachedZonesCount > 0){
            this.cachedZones = new String[cachedZonesCount];
            // Sized from the count, this array matches the length writeStringArray stored, which
            // readStringArray checks.
            in.readStringArray(cachedZones);
        }
        this.base = in.readInt();
        this.currency = in.readString();
        this.organization = in.readString();
        this.push = in.readInt();
        this.availablePanic = in.readInt();
        this.gpsReq = in.readInt();
        this.nameMenuItemWebActivity = in.readString();
        this.urlAddressInMainMenu = in.readString();
        this.agreementUrl = in.readString();
        this.placeId = in.readInt();
        // KeyValueResponse.CREATOR rebuilds each element through its Parcel constructor.
        this.messageReqs = in.createTypedArray(KeyValueResponse.CREATOR);
        this.cancelData = in.createTypedArray(KeyValueResponse.CREATOR);
        this.reviewData = in.createTypedArray(KeyValueResponse.CREATOR);
        this.validCloseDistance = in.readInt();
        this.timestamp = in.readLong();
        this.cityLat = in.readDouble();
        this.cityLon = in.readDouble();
    }

    /**
     * Lets Android recreate LoginResponse objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<LoginResponse> CREATOR = new Parcelable.Creator<LoginResponse>() {
        @Override
        public LoginResponse createFromParcel(Parcel source) {
            return new LoginResponse(source);
        }

        @Override
        public LoginResponse[] newArray(int size) {
            return new LoginResponse[size];
        }
    };
}
