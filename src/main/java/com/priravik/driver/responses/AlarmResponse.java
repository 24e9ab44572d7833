/*
 * Adds a text field to the latitude and longitude inherited from XGeoPoint.
 */
package com.priravik.driver.responses;

public class AlarmResponse extends XGeoPoint {

    public String text;

}
