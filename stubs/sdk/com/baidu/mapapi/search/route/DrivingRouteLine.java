/* Stand-in for Baidu's search SDK (not available here): a driving route, as its points in order. */
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class DrivingRouteLine {
	private final List<LatLng> mWayPoints;

	DrivingRouteLine(List<LatLng> wayPoints) {
		mWayPoints = wayPoints;
	}

	public List<LatLng> getWayPoints() {
		return mWayPoints;
	}
}
