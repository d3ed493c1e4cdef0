/* Stand-in for the DrivingRouteOverlay helper of Baidu's map samples (not available here): draws a
 * driving route as a line with a start and an end marker. */
package com.baidu.mapapi.overlayutil;

import java.util.Collections;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine mRouteLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	/** The start marker's image; null draws none. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** The end marker's image; null draws none. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	List<LatLng> getPoints() {
		return mRouteLine == null ? Collections.<LatLng>emptyList() : mRouteLine.getWayPoints();
	}

	public void addToMap() {
		List<LatLng> points = getPoints();
		if (points.isEmpty()) {
			return;
		}
		mBaiduMap.addOverlay(null, points.toArray(new LatLng[0]));
		mBaiduMap.addOverlay(getStartMarker(), points.get(0));
		mBaiduMap.addOverlay(getTerminalMarker(), points.get(points.size() - 1));
	}
}
