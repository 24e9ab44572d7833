/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): the spherical
 * Web Mercator projection (metres), the maps' base projection. */
package com.carto.projections;

import com.carto.core.MapPos;

public class EPSG3857 extends Projection {
	private static final double R = 6378137;

	@Override
	public MapPos fromWgs84(MapPos pos) {
		final double lat = Math.max(-85.0511, Math.min(85.0511, pos.getY()));
		return new MapPos(Math.toRadians(pos.getX()) * R, Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * R);
	}

	@Override
	public MapPos toWgs84(MapPos pos) {
		return new MapPos(Math.toDegrees(pos.getX() / R), Math.toDegrees(2 * Math.atan(Math.exp(pos.getY() / R)) - Math.PI / 2));
	}
}
