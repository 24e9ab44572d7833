package org.osmdroid.views.util;

import android.location.Location;

public class MyMath {

	/**
	 * Calculates bearing from (lat01,lon01) to (lat02-lon02).
	 * @param lat01	Starting latitude
	 * @param lon01	Starting longitued
	 * @param lat02	Finish latitude
	 * @param lon02	Finish longitude
	 * @return Bearing in radians
	 */
	public static double bearing(final double lat01, final double lon01, final double lat02, final double lon02) {
		double lat1 = Math.toRadians (lat01);
		double long1 = Math.toRadians (lon01);
		double lat2 = Math.toRadians (lat02);
		double long2 = Math.toRadians(lon02);
		
        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2)
                - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
 
        // atan2 gives a value in (-π, π]. 0 is due north and positive values turn east, so callers
        // that need 0..2π must wrap it.
        double bearing = Math.atan2(y, x);
		
		return bearing;
	}
	
	public static double distance(Location a, double lat2, double lon2) {
		// A null location yields 0 metres rather than an error.
		if (a==null) return 0;
		final double myradius=6371.0*1000;
    	double distance_ortho=0;
        double lat1rad=Math.toRadians(a.getLatitude());
        double lat2rad=Math.toRadians(lat2);
        // These longitudes stay in degrees and are converted only inside the formulas below.
        double lon1rad=a.getLongitude();
        double lon2rad=lon2;
        distance_ortho=myradius*(Math.acos(Math.min(1.0, Math.max(-1.0, Math.sin(lat1rad)*Math.sin(lat2rad)+Math.cos(lat1rad)*Math.cos(lat2rad)*Math.cos(Math.toRadians(lon2rad-lon1rad))))));
        // short distances are also computed with the haversine formula, which is more precise there
        if(!(distance_ortho>1000))
        {
        	         	double dLat   = lat2rad-lat1rad;
        	         	double dLong = Math.toRadians(lon2rad)-Math.toRadians(lon1rad);
        	         	
        	         	double a2 = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(lat1rad) * Math.cos(lat2rad) * Math.sin(dLong/2) * Math.sin(dLong/2);
        	         	double c = 2 * Math.atan2(Math.sqrt(a2), Math.sqrt(1-a2));
        	         	double d = myradius * c;
        	         	
        	         	// The larger of the two results is kept.
        	         	distance_ortho=Math.max(distance_ortho, d);
        }
		return distance_ortho;		
	}

    /*
     * Returns how many times 1 has to be doubled to exceed the given float
     */
    public static int getNextSquareNumberAbove(float pNumber) {
		int out = 0;
		int cur = 1;
		int i = 1;
		// Counts doublings until the value exceeds pNumber. For 5, the values 1, 2 and 4 pass, so
		// 3 is returned (2^3 = 8). Anything below 1 returns 0.
		while (!(cur > pNumber)) {
			out = i;
			cur *= 2;
			i++;
		}
    	
    	return out;
    }
}
