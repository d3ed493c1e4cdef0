/*
 * Drives the app's start screens under Robolectric and checks where each start leads, reading the
 * default shared preferences that those screens write. The first test builds WellcomeActivity
 * twice. The first run's guide pages set the version-keyed "isFirst" flag to false, so the second
 * run shows the splash and, after its delay, opens role choice. Other tests seed preferences or
 * system services before building a screen. ChoseRoleActivity is checked for the date its daily
 * version check stores and for the role number each button stores.
 */
package com.fenbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.fenbelia.utils.SystemUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J1 (the start: guide, splash) and J2 (role choice, daily version check). */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/**
	 * The same default preferences the activities use, so asserts see what the screens committed.
	 */
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void firstRunShowsTheGuideThenRoleChoiceAndLaterRunsTheSplash() {
		AppHost.backend();
		WellcomeActivity first = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		ViewPager pages = (ViewPager) first.findViewById(R.id.guidePages);
		// The guide has four pages, and jumping to index 3 without animation, then idling the main
		// looper, lays out the last page before its children are searched.
		assertEquals(4, pages.getAdapter().getCount());
		pages.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The loop keeps the guide_bottom_image that has a click listener; if none has one, start
		// stays null and the click below throws.
		View start = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			View b = pages.getChildAt(i).findViewById(R.id.guide_bottom_image);
			if (b.hasOnClickListeners()) {
				start = b;
			}
		}
		assertTrue(start.performClick());
		assertEquals(ChoseRoleActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// The key is the app version string followed by "isFirst", and the default true makes the
		// assert fail if the key was never written.
		assertFalse(sp.getBoolean(SystemUtil.getVersion(first) + "isFirst", true));

		// This second build sees the flag the first run wrote, so it gets the splash layout
		// (load_logo) and no guide pages.
		WellcomeActivity later = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		assertNotNull(later.findViewById(R.id.load_logo));
		assertEquals(null, later.findViewById(R.id.guidePages));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(later).getNextStartedActivity();
		assertEquals(ChoseRoleActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void firstRunWithoutPhoneStatePermissionStillShowsTheGuide() {
		// Refusing phone-state reads on the shadow TelephonyManager checks that a first run still
		// builds the guide without them.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false);
		WellcomeActivity first = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		assertNotNull(first.findViewById(R.id.guidePages));
	}

	@Test
	public void aLoggedInUsersLaterStartWithoutNetworkSaysSoAndOpensRoleChoice() {
		// Seeds a later start: "1.0isFirst" is false, which relies on getVersion returning "1.0",
		// and userId 7 with "7isLogined" true marks a logged-in user under the id-prefixed keys.
		sp.edit().putBoolean("1.0isFirst", false).putInt("userId", 7).putBoolean("7isLogined", true).commit();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the later start shows the network-error toast after the delay
		// and opens role choice instead of logging in.
		shadowOf(cm).setActiveNetworkInfo(null);
		WellcomeActivity later = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(ChoseRoleActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void choosingARoleStoresItAndOpensLoginAfterTheDailyVersionCheck() {
		AppHost.backend();
		ChoseRoleActivity choose = Robolectric.buildActivity(ChoseRoleActivity.class).setup().get();
		// Polls until role choice has stored a date under "lastShowVersionDate", which must equal
		// today in the same pattern.
		AppHost.waitFor(() -> sp.getString("lastShowVersionDate", "").length() > 0);
		assertEquals(SystemUtil.getDate("yyyy年MM月dd日"), sp.getString("lastShowVersionDate", ""));

		// The driver button stores role 1 and the passenger button role 0. getNextStartedActivity
		// consumes each intent, so the second assert sees the second start.
		choose.findViewById(R.id.btn_activity_main_driver).performClick();
		assertEquals(1, sp.getInt("role", -1));
		assertEquals(LoginActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		choose.findViewById(R.id.btn_activity_main_passenger).performClick();
		assertEquals(0, sp.getInt("role", -1));
		assertEquals(LoginActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
	}
}
