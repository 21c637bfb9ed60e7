package com.zenvora.map.point;

// the point in map with one level
public class MapPoint {
	public int level;
	public int x;
	public int y;
	/**
	 * Without arguments, level, x and y all default to -1.
	 */
	public MapPoint() {
		this(-1);
	}
	public MapPoint(int level) {
		this(level, -1, -1);
	}
	public MapPoint(int level, int x, int y) {
		this.level = level;
		this.x = x;
		this.y = y;
	}
	// @dest:source of copy
	public void copy(MapPoint dest) {
		level = dest.level;
		x = dest.x;
		y = dest.y;
	}
	// @dest:destination of check;@return:same or not
	public boolean valueEqual(MapPoint dest) {
		// A null argument compares unequal.
		if (dest != null) {
			if (dest.x == x && dest.y == y && dest.level == level) {
				return true;
			}
		}
		return false;
	}
}
