/*
 * Process-wide list of the activities added through addActivity; finishActivity removes one and
 * finishes it.
 */
package com.fenbelia.fresh.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已创建的 Activity
 */
public class AppManager {

	private static AppManager instance;

	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	/**
	 * 移出记录，尚未结束的 Activity 同时 finish。
	 */
	public void finishActivity(Activity activity) {
		mActivities.remove(activity);
		// An activity that is already finishing is only removed, not finished again.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
