/* Stand-in for Baidu's location SDK (not available here): the device's position is the fix set
 * with setFix (a Beijing point by default); start() delivers it to the listeners on the main
 * thread, again every scan span while started. */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private static volatile double sLatitude = 39.915119;
	private static volatile double sLongitude = 116.403963;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private final Runnable mDeliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation(sLatitude, sLongitude);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
			if (mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	/** Sets the position that every client reports from its next fix on (bd09ll). */
	public static void setFix(double latitude, double longitude) {
		sLatitude = latitude;
		sLongitude = longitude;
	}

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mHandler.removeCallbacks(mDeliver);
		mHandler.post(mDeliver);
	}

	public void stop() {
		mHandler.removeCallbacks(mDeliver);
	}
}
