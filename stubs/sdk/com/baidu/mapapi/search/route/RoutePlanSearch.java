/* Stand-in for Baidu's search SDK (not available here): a driving search answers with one line,
 * in one step from start to end, on the main thread. */
package com.baidu.mapapi.search.route;

import java.util.Arrays;
import java.util.Collections;

import android.os.Handler;
import android.os.Looper;

public class RoutePlanSearch {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public void drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(
				new DrivingRouteLine(Arrays.asList(option.from.location, option.to.location))));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(result);
				}
			}
		});
	}

	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
	}
}
