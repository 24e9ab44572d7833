/*
 * Holds a city's id, name and region, read by Gson from keys spelled exactly like the fields.
 */
package com.priravik.driver.responses;

import com.google.gson.annotations.SerializedName;

public class CityResponse {

    @SerializedName("ID")
    public int ID;

    @SerializedName("Name")
    public String Name;

    @SerializedName("Region")
    public String Region;
}
