/* Stand-in for Baidu's search SDK (not available here): keyword search among the known places
 * (Places) of a city, ten to a page; the answer comes on the main thread. */
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

public class PoiSearch {
	private static final int PAGE_SIZE = 10;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	/** Places whose name holds the keyword; with none in the city, the cities that have some. */
	public void searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		Set<String> otherCities = new LinkedHashSet<String>();
		for (PoiInfo place : Places.all()) {
			if (place.name.contains(option.keyword)) {
				if (place.city.equals(option.city)) {
					found.add(place);
				} else {
					otherCities.add(place.city);
				}
			}
		}
		int from = Math.min(found.size(), option.pageNum * PAGE_SIZE);
		List<PoiInfo> page = new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + PAGE_SIZE)));
		List<CityInfo> cities = new ArrayList<CityInfo>();
		if (found.isEmpty()) {
			for (String name : otherCities) {
				CityInfo city = new CityInfo();
				city.city = name;
				cities.add(city);
			}
		}
		final PoiResult result = new PoiResult(page, cities);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
	}

	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
	}
}
