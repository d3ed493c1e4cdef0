/* Stand-in for the OverlayManager helper of Baidu's map samples (not available here): an overlay
 * of points on a map that can bring them all into view. */
package com.baidu.mapapi.overlayutil;

import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	final BaiduMap mBaiduMap;

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	abstract List<LatLng> getPoints();

	public void zoomToSpan() {
		if (!getPoints().isEmpty()) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(getPoints()));
		}
	}
}
