/*
 * Holds the zone list from the server and merges per-zone entries into it. update pairs each zone
 * with the entry whose k equals its id, copies values and flags onto the zone, evicts stale order
 * caches and reports whether any flag newly became set; restoreOrder refills a caller's collection
 * in server order.
 */
package com.priravik.driver.responses;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.priravik.driver.util.XArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ZonesResponse {

    @SerializedName("c")
    public ZoneResponse[] content;

    @SerializedName("hasAnyMyTariff")
    public boolean hasAnyMyTariff;

    public boolean hadOtherOrganization;

    /**
     * Static, so it is shared by every instance and, once set by update, stays true for all of
     * them.
     */
    public static boolean hadAnyUrgent;

    public void restoreOrder(Collection<ZoneResponse> newList){
        // With a null collection or no zones, the collection is left exactly as it was.
        if(newList != null && content!= null && content.length>0){
            newList.clear();
            Collections.addAll(newList, content);
        }
    }

    public boolean update(KeyValueResponse[] zones,
                          String[] cachedZones,
                          Map<String, Pair<Long, KeyValueResponse[]>> ordersCaches) {
        boolean isHasChange = false;
        boolean anyZoneHadMyTariffs = false;
        // If either array is null or empty nothing runs: hasAnyMyTariff keeps its old value and
        // the result is false.
        if (content != null && content.length > 0 && zones != null && zones.length > 0) {
            // Works on a copy so matched entries can be removed without touching the caller's
            // array; nulls are dropped first.
            List<KeyValueResponse> data = new ArrayList<>(zones.length);
            Collections.addAll(data, zones);
            for (int i = data.size() - 1; i >= 0; i--) {
                if (data.get(i) == null)
                    data.remove(i);
            }
            for (int i = 0; i < content.length; i++) {
                ZoneResponse currentZone = content[i];
                if (currentZone != null) {
                    String drivers = null;
                    String orders = null;
                    boolean hadUrgent = false;
                    boolean myTariff = false;
                    boolean otherOrg = false;
                    // Searches from the end, so with two entries for one key the later is used and
                    // the other stays for another zone with that id.
                    for (int y = data.size() - 1; y >= 0; y--) {
                        KeyValueResponse item = data.get(y);
                        if (item.k != null && item.k.equals(currentZone.id)) {
                            // Blank or "0" leaves drivers null; otherwise the untrimmed text is
                            // kept, so " 3 " is stored as " 3 ".
                            if (!TextUtils.isEmpty(item.d)) {
                                String itemString = item.d.trim();
                                if (itemString.length() > 0 && !"0".equals(itemString)) {
                                    drivers = item.d;
                                }
                            }

                            if (!TextUtils.isEmpty(item.v)) {
                                String itemString = item.v.trim();
                                if (itemString.length() > 0 && !"0".equals(itemString)) {
                                    orders = item.v;
                                }
                            }
                            hadUrgent = item.isUrgent();
                            // Only "1" marks this tariff and only "2" the other organization; any
                            // other s sets neither.
                            if ("1".equals(item.s)) {
                                myTariff = true;
                            }

                            if ("2".equals(item.s)) {
                                otherOrg = true;
                            }

                            data.remove(y);
                            break;
                        }
                    }

                    try{
                        // Runs before the zone is overwritten, so it compares old values with new;
                        // only ids listed in cachedZones lose their cache.
                        if (ordersCaches != null && XArray.indexOf(cachedZones, currentZone.id) >= 0
                                && ((currentZone.hasUrgent ^ hadUrgent) || (currentZone.hasMyTariff ^ myTariff)
                                || (currentZone.hasOtherOrganization ^ otherOrg)
                                || (currentZone.orders == null && orders != null) || (currentZone.orders != null && !currentZone.orders.equals(orders)))) {
                            ordersCaches.remove(currentZone.id);
                        }
                    }catch (Throwable ignore){}

                    // A zone with no matching entry ends with null values and all three flags
                    // false.
                    currentZone.orders = orders;
                    currentZone.drivers = drivers;

                    // only a flag that became set counts as a change
                    if (currentZone.hasUrgent ^ hadUrgent) {
                        currentZone.hasUrgent = hadUrgent;
                        if (hadUrgent) {
                            isHasChange = true;
                        }
                    }

                    if (currentZone.hasMyTariff ^ myTariff) {
                        currentZone.hasMyTariff = myTariff;
                        if (myTariff) {
                            isHasChange = true;
                        }
                    }

                    if (currentZone.hasOtherOrganization ^ otherOrg) {
                        currentZone.hasOtherOrganization = otherOrg;
                        if (otherOrg) {
                            isHasChange = true;
                        }
                    }

                    if (hadUrgent && !hadAnyUrgent) {
                        hadAnyUrgent = true;
                    }

                    if(otherOrg && !hadOtherOrganization){
                        hadOtherOrganization = true;
                    }

                    if(myTariff && !anyZoneHadMyTariffs){
                        anyZoneHadMyTariffs = true;
                    }


                }
            }
            // Set from this pass only, so it becomes false when no zone matched an entry with s
            // "1".
            this.hasAnyMyTariff = anyZoneHadMyTariffs;
        }
        return isHasChange;
    }
}
