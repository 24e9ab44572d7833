/*
 * Carries a success flag, boxed so it stays null when absent, and a message.
 */
package com.priravik.driver.responses;

import com.google.gson.annotations.SerializedName;

public class SuccessMessageResponse {

    @SerializedName("s")
    public Boolean Success;

    @SerializedName("m")
    public String Message;
}
