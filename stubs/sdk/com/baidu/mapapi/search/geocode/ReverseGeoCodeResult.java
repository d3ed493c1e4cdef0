/* Stand-in for Baidu's search SDK (not available here): a point with the address, city and place
 * of the nearest known place. */
package com.baidu.mapapi.search.geocode;

import java.util.Collections;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String city;
	}

	private final LatLng mLocation;
	private final PoiInfo mPlace;
	private final AddressComponent mDetail = new AddressComponent();

	ReverseGeoCodeResult(LatLng location, PoiInfo place) {
		mLocation = location;
		mPlace = place;
		mDetail.city = place.city;
	}

	public String getAddress() {
		return mPlace.address;
	}

	public AddressComponent getAddressDetail() {
		return mDetail;
	}

	public LatLng getLocation() {
		return mLocation;
	}

	public List<PoiInfo> getPoiList() {
		return Collections.singletonList(mPlace);
	}
}
