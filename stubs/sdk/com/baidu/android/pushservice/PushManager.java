/* Stand-in for Baidu's push SDK (not available here): records the calls in calls. */
package com.baidu.android.pushservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class PushManager {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void startWork(Context context, int loginType, String apiKey) {
		calls.add("startWork " + loginType + " " + apiKey);
	}

	public static void stopWork(Context context) {
		calls.add("stopWork");
	}
}
