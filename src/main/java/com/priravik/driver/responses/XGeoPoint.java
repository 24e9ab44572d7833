/*
 * Plain latitude and longitude pair, which AlarmResponse extends with text.
 */
package com.priravik.driver.responses;

public class XGeoPoint {

    public double lat;

    public double lon;
}
