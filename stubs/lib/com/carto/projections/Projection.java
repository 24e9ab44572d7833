/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): a map projection. */
package com.carto.projections;

import com.carto.core.MapPos;

public abstract class Projection {
	/** x = longitude, y = latitude → this projection's units */
	public abstract MapPos fromWgs84(MapPos pos);

	public abstract MapPos toWgs84(MapPos pos);
}
