/* Stand-in for Baidu's map SDK (not available here): makes map moves. */
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status, null);
	}

	/** Centres the map on the points at the largest zoom that shows them all. */
	public static MapStatusUpdate newLatLngBounds(List<LatLng> points) {
		return new MapStatusUpdate(null, points);
	}
}
