/* Stand-in for Baidu's search SDK (not available here): a place's details (the app asks for none). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	private String mName;
	private String mAddress;

	public String getName() {
		return mName;
	}

	public String getAddress() {
		return mAddress;
	}
}
