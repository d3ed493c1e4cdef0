/* Stand-in for Baidu's mobile stats SDK (not available here): records the calls in calls. */
package com.baidu.mobstat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class StatService {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void setAppKey(String appKey) {
		calls.add("setAppKey " + appKey);
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
		calls.add("setSendLogStrategy " + strategy + " " + interval);
	}

	public static void onPageStart(Context context, String page) {
		calls.add("onPageStart " + page);
	}

	public static void onPageEnd(Context context, String page) {
		calls.add("onPageEnd " + page);
	}
}
