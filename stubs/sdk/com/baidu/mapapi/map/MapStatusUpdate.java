/* Stand-in for Baidu's map SDK (not available here): a move of the map, either to a status or to
 * the span of some points (fitted to the view when the map applies it). */
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final MapStatus status;
	final List<LatLng> span;

	MapStatusUpdate(MapStatus status, List<LatLng> span) {
		this.status = status;
		this.span = span;
	}
}
