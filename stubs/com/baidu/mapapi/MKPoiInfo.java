// Stand-in for the Baidu map SDK: a named place.
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	public GeoPoint pt;
}
