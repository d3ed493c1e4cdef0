/* Stand-in for Baidu's search SDK (not available here): the places a keyword search found, or
 * the other cities that have some. */
package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiResult extends SearchResult {
	private final List<PoiInfo> mPois;
	private final List<CityInfo> mCities;

	PoiResult(List<PoiInfo> pois, List<CityInfo> cities) {
		mPois = pois;
		mCities = cities;
		error = !pois.isEmpty() ? ERRORNO.NO_ERROR
				: !cities.isEmpty() ? ERRORNO.AMBIGUOUS_KEYWORD : ERRORNO.RESULT_NOT_FOUND;
	}

	public List<PoiInfo> getAllPoi() {
		return mPois;
	}

	public List<CityInfo> getSuggestCityList() {
		return mCities;
	}
}
