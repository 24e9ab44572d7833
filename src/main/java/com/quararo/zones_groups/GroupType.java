package com.quararo.zones_groups;

/**
 * Kind of group shown in the zones/orders lists; OrderListArgs parcels it by name.
 */
public enum GroupType {
    ORDERS,
    ZONES
}
