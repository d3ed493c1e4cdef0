/*
 * Drives PullDownView with synthetic drags over a 40-row list and counts the onRefresh and onMore
 * callbacks. A refresh needs a long enough pull at the top and fires once until notifyDidRefresh.
 * Load-more needs auto fetch enabled and fires once until notifyDidMore. The main looper is idled
 * after setup and after every gesture so that posted work runs.
 */
package com.fenbelia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PullDownViewTest {

	private PullDownView view;
	private int refreshes, mores;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new PullDownView(activity, null);
		view.getListView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Collections.nCopies(40, "行")));
		view.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				refreshes++;
			}

			public void onMore() {
				mores++;
			}
		});
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 在 view 上从 fromY 拖到 toY 后抬起 */
	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// One down, ten evenly spaced moves 50 ms apart, and an up at 600 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullAtTopRefreshesOnceUntilNotified() {
		// A 40 px pull is too short; the 380 px one below refreshes.
		drag(view, 20, 60);
		assertEquals(0, refreshes);
		drag(view, 20, 400);
		assertEquals(1, refreshes);
		// While a refresh is still pending, another pull is ignored.
		drag(view, 20, 400);
		assertEquals(1, refreshes);
		view.notifyDidRefresh();
		drag(view, 20, 400);
		assertEquals(2, refreshes);
	}

	@Test
	public void reachingTheEndLoadsMoreOnceUntilNotified() {
		drag(view, 400, 20);
		assertEquals(0, mores);
		view.enableAutoFetchMore(true, 1);
		// Several drags are needed to reach the end, yet only one onMore fires.
		for (int i = 0; i < 10; i++) {
			drag(view, 400, 20);
		}
		assertEquals(1, mores);
		view.notifyDidMore();
		// Scrolls back up so that the next drag reaches the end anew.
		drag(view, 20, 200);
		drag(view, 400, 20);
		assertEquals(2, mores);
		view.notifyDidMore();
		view.enableAutoFetchMore(false, 1);
		drag(view, 20, 200);
		drag(view, 400, 20);
		assertEquals(2, mores);
	}
}
