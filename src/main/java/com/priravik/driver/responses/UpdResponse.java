/*
 * Holds a command string with its arguments and two routes, each as rows of doubles, read by Gson.
 */
package com.priravik.driver.responses;

import com.google.gson.annotations.SerializedName;

public class UpdResponse {

    @SerializedName("c")
    public String command;

    @SerializedName("a")
    public String[] arguments;

    @SerializedName("r")
    public double[][] route;

    @SerializedName("rt")
    public double[][] routeTo;
}
