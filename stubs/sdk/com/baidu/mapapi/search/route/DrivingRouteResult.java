/* Stand-in for Baidu's search SDK (not available here): the routes a driving search found. */
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
	private final List<DrivingRouteLine> mLines;

	DrivingRouteResult(List<DrivingRouteLine> lines) {
		mLines = lines;
	}

	public List<DrivingRouteLine> getRouteLines() {
		return mLines;
	}
}
