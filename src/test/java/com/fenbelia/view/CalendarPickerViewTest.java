/*
 * Drives CalendarPickerView through its fluent init, its selection modes, display-only mode and
 * the work-day limit, then checks getSelectedDates. Taps find a day cell by its text and click it.
 * Selected dates come back at midnight, so the times given to init and withSelectedDate(s) drop
 * out of the comparisons.
 */
package com.fenbelia.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CalendarPickerViewTest {

	private CalendarPickerView calendar;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		calendar = new CalendarPickerView(activity, null);
	}

	/**
	 * clear() zeroes every field not set, so two calls with the same day give equal Dates.
	 */
	private static Date march(int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2015, Calendar.MARCH, day, hour, 30);
		return c.getTime();
	}

	private static Date march(int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2015, Calendar.MARCH, day);
		return c.getTime();
	}

	private void tap(int day) {
		tap(calendar, String.valueOf(day));
	}

	/**
	 * Searches the view tree depth first and clicks only the first TextView whose text matches;
	 * true stops the search.
	 */
	private static boolean tap(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (tap(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void tapsFollowSelectionModeAndDisplayOnly() {
		calendar.init(march(1), march(31, 12)).inMode(CalendarPickerView.SelectionMode.SINGLE);
		tap(3);
		// In SINGLE mode the second tap replaces the first.
		tap(5);
		assertEquals(Arrays.asList(march(5)), calendar.getSelectedDates());

		calendar.init(march(1), march(31, 12)).inMode(CalendarPickerView.SelectionMode.MULTIPLE);
		tap(3);
		tap(5);
		tap(9);
		// A second tap on the 3rd deselects it.
		tap(3);
		assertEquals(Arrays.asList(march(5), march(9)), calendar.getSelectedDates());
		calendar.clearOldSelections();
		assertEquals(Collections.emptyList(), calendar.getSelectedDates());

		calendar.init(march(1), march(31, 12)).inMode(CalendarPickerView.SelectionMode.MULTIPLE)
				.displayOnly().withSelectedDate(march(10, 8));
		tap(12);
		tap(10);
		assertEquals(Arrays.asList(march(10)), calendar.getSelectedDates());
	}

	@Test
	public void withSelectedDatesSkipsNullAndUnselectableDates() {
		CalendarPickerView.FluentInitializer fluent = calendar.init(march(2, 10), march(31, 8))
				.inMode(CalendarPickerView.SelectionMode.MULTIPLE);
		// The 1st falls before the min day and is dropped, and null is skipped; the 2nd at 18:30
		// and the 31st at 01:30 lie within the min and max days.
		fluent.withSelectedDates(Arrays.asList(march(1, 23), null, march(2, 18), march(30, 9), march(31, 1)));
		// A null list leaves the earlier selection as it was.
		fluent.withSelectedDates(null);
		// 以月末为 max 时含月末那天
		assertEquals(Arrays.asList(march(2), march(30), march(31)), calendar.getSelectedDates());

		// 以下月 1 日为 max 时只显示并可选到本月末
		Calendar april = Calendar.getInstance();
		april.setTime(march(31));
		april.add(Calendar.DATE, 1);
		calendar.init(march(1), april.getTime()).inMode(CalendarPickerView.SelectionMode.MULTIPLE)
				.withSelectedDates(Arrays.asList(march(31), april.getTime()));
		assertEquals(Arrays.asList(march(31)), calendar.getSelectedDates());
		// Only one month is built when max is April 1 at midnight.
		assertEquals(1, calendar.getChildCount());

		// 工作日限于 9 日（周一）到 20 日（周五）
		calendar.clearOldSelections();
		calendar.setDateForWork(march(9, 15), march(20, 15));
		// Only the 9th and 20th survive: the 6th and 23rd lie outside the work range, and the 14th
		// is a Saturday.
		fluent.withSelectedDates(Arrays.asList(march(6), march(9), march(14), march(20), march(23)));
		tap(16);
		tap(15);
		// The 16th was added last yet sits in the middle, so the list comes back in date order;
		// the Sunday 15th tap is ignored.
		assertEquals(Arrays.asList(march(9), march(16), march(20)), calendar.getSelectedDates());
	}
}
