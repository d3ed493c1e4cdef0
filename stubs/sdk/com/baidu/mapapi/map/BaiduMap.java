/* Stand-in for Baidu's map SDK (not available here): the map of a MapView. Keeps its status and
 * overlays; tells the listeners, on the main thread, when it has loaded and when its status
 * changes (by setMapStatus or by a drag on the view). */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	/** Markers here take no clicks, so this has nothing to tell. */
	public interface OnMarkerClickListener {
	}

	static final int START = 0, CHANGE = 1, FINISH = 2;

	static class Overlay {
		final BitmapDescriptor icon;
		final LatLng[] points;

		Overlay(BitmapDescriptor icon, LatLng[] points) {
			this.icon = icon;
			this.points = points;
		}
	}

	private final MapView mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnMapStatusChangeListener mStatusListener;
	MapStatus mStatus = new MapStatus(new LatLng(39.915119, 116.403963), 12);
	final List<Overlay> mOverlays = new ArrayList<Overlay>();

	BaiduMap(MapView view) {
		mView = view;
	}

	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	/** The app gives no location data, so there is no location layer to show. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setMapStatus(final MapStatusUpdate update) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				MapStatus status = update.status != null ? update.status : fit(update.span);
				move(START, mStatus);
				move(CHANGE, status);
				move(FINISH, status);
			}
		});
	}

	/** Draws a line through the points, and the icon (when not null) at the first point. */
	public void addOverlay(BitmapDescriptor icon, LatLng... points) {
		mOverlays.add(new Overlay(icon, points));
		mView.invalidate();
	}

	void move(int phase, MapStatus status) {
		mStatus = status;
		mView.invalidate();
		OnMapStatusChangeListener listener = mStatusListener;
		if (listener == null) {
			return;
		}
		if (phase == START) {
			listener.onMapStatusChangeStart(status);
		} else if (phase == CHANGE) {
			listener.onMapStatusChange(status);
		} else {
			listener.onMapStatusChangeFinish(status);
		}
	}

	/** Pixels per degree at a zoom. */
	double scale(float zoom) {
		return mView.getResources().getDisplayMetrics().density * 256 * Math.pow(2, zoom) / 360;
	}

	private MapStatus fit(List<LatLng> points) {
		double south = 90, north = -90, west = 180, east = -180;
		for (LatLng p : points) {
			south = Math.min(south, p.latitude);
			north = Math.max(north, p.latitude);
			west = Math.min(west, p.longitude);
			east = Math.max(east, p.longitude);
		}
		int width = mView.getWidth() > 0 ? mView.getWidth() : 480;
		int height = mView.getHeight() > 0 ? mView.getHeight() : 480;
		double perDegree = 0.8 * Math.min(width / (east - west), height / (north - south));
		double zoom = Math.log(perDegree / scale(0)) / Math.log(2);
		return new MapStatus(new LatLng((south + north) / 2, (west + east) / 2), (float) Math.max(3, Math.min(19, zoom)));
	}

	void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		mStatusListener = null;
		mOverlays.clear();
	}
}
