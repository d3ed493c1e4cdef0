/* Stand-in for Baidu's search SDK (not available here): a place. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String city;
	public String address;
	public LatLng location;
}
