// Stand-in for the Baidu map SDK's PoiInfo: one named place that the reverse geocoder
// stand-in (GeoCoder) finds near a point.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public String address;
	public LatLng location;
}
