/*
 * Holds one chat message as read by Gson, whose annotations map one-letter JSON keys onto readable
 * field names.
 */
package com.priravik.driver.responses;

import com.google.gson.annotations.SerializedName;

public class ChatMessageResponse {

    @SerializedName("i")
    public int id;

    @SerializedName("m")
    public String message;

    @SerializedName("a")
    public boolean adm;

    @SerializedName("d")
    public String date;

    @SerializedName("n")
    public String nickname;


    @SerializedName("c")
    public String callsign;

    /**
     * With no annotation, Gson matches this field and forMe by their own names.
     */
    public boolean following;

    @SerializedName("to")
    public String to;

    @SerializedName("city")
    public String city;

    @SerializedName("panic")
    public String panicID;

    public boolean forMe;
}
