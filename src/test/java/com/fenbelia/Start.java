package com.fenbelia;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host. Starts the backend stand-in, has Robolectric create the
 * launcher activity and saves what each guide page shows under target/screens/.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() {
		AppHost.backend();
		ActivityController<WellcomeActivity> app = Robolectric.buildActivity(WellcomeActivity.class).setup();
		ViewPager pages = (ViewPager) app.get().findViewById(R.id.guidePages);
		for (int i = 0; i < pages.getAdapter().getCount(); i++) {
			pages.setCurrentItem(i, false);
			AppHost.waitFor(() -> true);
			System.out.println("screen: " + AppHost.shot(app.get(), "start-guide-" + (i + 1)).getAbsolutePath());
		}
	}
}
