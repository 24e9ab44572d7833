/*
 * Lets the zone and key-value item types expose a string id through one method.
 */
package com.priravik.driver.responses;

public interface IItem {

    String getId();
}
