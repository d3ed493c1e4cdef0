/* Stand-in for Baidu's search SDK (not available here): reverse geocoding against the known
 * places (Places); the answer comes on the main thread. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

public class GeoCoder {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** Drops the listener; answers still on their way are not delivered. */
	public void destroy() {
		mListener = null;
	}

	/** Answers with the point and the nearest known place. */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng point = option.location;
		PoiInfo nearest = null;
		for (PoiInfo place : Places.all()) {
			if (nearest == null || distance(place.location, point) < distance(nearest.location, point)) {
				nearest = place;
			}
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(point, nearest);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	private static double distance(LatLng a, LatLng b) {
		double east = (a.longitude - b.longitude) * Math.cos(Math.toRadians(a.latitude));
		return Math.hypot(east, a.latitude - b.latitude);
	}
}
