/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): a map position. */
package com.carto.core;

public class MapPos {
	private final double x, y;

	public MapPos(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MapPos && ((MapPos) o).x == x && ((MapPos) o).y == y;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	@Override
	public String toString() {
		return "MapPos [x=" + x + ", y=" + y + "]";
	}
}
