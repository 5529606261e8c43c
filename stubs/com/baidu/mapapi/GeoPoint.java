// Stand-in for the Baidu map SDK: a point in microdegrees.
package com.baidu.mapapi;

public class GeoPoint {
	private final int mLat, mLon;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLat = latitudeE6;
		mLon = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLat;
	}

	public int getLongitudeE6() {
		return mLon;
	}
}
