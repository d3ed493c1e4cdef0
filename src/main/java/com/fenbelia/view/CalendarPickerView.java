/*
 * LinearLayout that shows one inflated month view per month in range, each a grid of week rows of
 * day TextViews, and keeps the chosen days in a sorted set. init has to be called first, because
 * it sets the bounds and builds every cell. It then returns a FluentInitializer for mode,
 * preselection and display-only. Every change ends in refresh, which sets each cell's enabled
 * state from isSelectable and its selected state from the set. dayOf normalizes all dates to local
 * midnight, so set lookups and comparisons match by day.
 */
package com.fenbelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbelia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * 按月排列的日历。init(min, max) 显示 min 所在月到 max 前一天所在月，这些月中 min 到 max（含，按天）可选：
 * max 为某月最后一天时含该天，为下月 1 日时到本月末；setDateForWork 之后只有其间的周一到周五可选。
 */
public class CalendarPickerView extends LinearLayout implements View.OnClickListener {

	public enum SelectionMode {
		SINGLE, MULTIPLE
	}

	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Dates compare by instant, so only midnight-normalized values are stored. The TreeSet keeps
	 * them in order, so getSelectedDates returns them ascending.
	 */
	private final TreeSet<Date> mSelected = new TreeSet<Date>();
	/**
	 * A flat list of every day cell across all months, walked by refresh.
	 */
	private final List<TextView> mCells = new ArrayList<TextView>();
	/**
	 * A null mWorkStart means there is no weekday restriction.
	 */
	private Date mMin, mMax, mWorkStart, mWorkEnd;
	private SelectionMode mMode = SelectionMode.SINGLE;
	private boolean mDisplayOnly;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public class FluentInitializer {
		public FluentInitializer inMode(SelectionMode mode) {
			// Set the mode before withSelectedDates, because select in SINGLE mode keeps only the
			// last date given.
			mMode = mode;
			return this;
		}

		public FluentInitializer withSelectedDate(Date date) {
			return withSelectedDates(Collections.singletonList(date));
		}

		/** 选中这些日期，null 和不可选的日期跳过 */
		public FluentInitializer withSelectedDates(Collection<Date> dates) {
			if (dates != null) {
				for (Date date : dates) {
					// Uses the bounds from init and any work range already set, so dates outside
					// them are skipped silently.
					if (date != null && isSelectable(dayOf(date))) {
						select(dayOf(date));
					}
				}
				refresh();
			}
			return this;
		}

		/** 只显示，点击日期不改变选择 */
		public FluentInitializer displayOnly() {
			mDisplayOnly = true;
			return this;
		}
	}

	public FluentInitializer init(Date minDate, Date maxDate) {
		mMin = dayOf(minDate);
		mMax = dayOf(maxDate);
		mMode = SelectionMode.SINGLE;
		mDisplayOnly = false;
		mSelected.clear();
		mCells.clear();
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		SimpleDateFormat titleFormat = new SimpleDateFormat(getContext().getString(R.string.month_name_format));
		// last is the day before mMax, and months are built until one starts after it. Min on the
		// 15th of month A and max on the 1st of month A+2 gives last at the end of A+1, so A and
		// A+1 are shown.
		Calendar last = Calendar.getInstance();
		last.setTime(mMax);
		last.add(Calendar.DATE, -1);
		Calendar month = Calendar.getInstance();
		month.setTime(mMin);
		month.set(Calendar.DAY_OF_MONTH, 1);
		while (!month.after(last)) {
			View monthView = inflater.inflate(R.layout.month, this, false);
			((TextView) monthView.findViewById(R.id.title)).setText(titleFormat.format(month.getTime()));
			ViewGroup grid = (ViewGroup) monthView.findViewById(R.id.calendar_grid);
			ViewGroup week = (ViewGroup) inflater.inflate(R.layout.week, grid, false);
			for (int i = 0; i < 7; i++) {
				((TextView) week.getChildAt(i)).setText(WEEK_DAYS[i]);
			}
			grid.addView(week);
			Calendar day = (Calendar) month.clone();
			// Starting at 7 forces a new row for day 1. DAY_OF_WEEK - 1 puts each day under its
			// column, with Sunday at 0 to match WEEK_DAYS, and later rows begin at Sunday.
			int column = 7;
			while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
				if (column == 7) {
					week = (ViewGroup) inflater.inflate(R.layout.week, grid, false);
					grid.addView(week);
					column = day.get(Calendar.DAY_OF_WEEK) - 1;
				}
				TextView cell = (TextView) week.getChildAt(column++);
				cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				// month is cloned from the midnight mMin, so each tag is already a dayOf value
				// that set lookups can match.
				cell.setTag(day.getTime());
				cell.setOnClickListener(this);
				mCells.add(cell);
				day.add(Calendar.DATE, 1);
			}
			addView(monthView);
			month.add(Calendar.MONTH, 1);
		}
		// After the loop month is the 1st of the next month, and one day back is the last day
		// shown. A max on the 1st of the following month is clamped to that day.
		month.add(Calendar.DATE, -1);
		if (mMax.after(month.getTime())) {
			mMax = month.getTime();
		}
		refresh();
		return new FluentInitializer();
	}

	/** 可选日期限于 start 到 end（含）之间的工作日 */
	public void setDateForWork(Date start, Date end) {
		// Both dates must be non-null; the range only narrows what init allows and does not drop
		// selections already made.
		mWorkStart = dayOf(start);
		mWorkEnd = dayOf(end);
		refresh();
	}

	public List<Date> getSelectedDates() {
		return new ArrayList<Date>(mSelected);
	}

	public void clearOldSelections() {
		mSelected.clear();
		refresh();
	}

	@Override
	public void onClick(View v) {
		Date date = (Date) v.getTag();
		// Clicks are ignored on disabled cells and in display-only mode.
		if (mDisplayOnly || !v.isEnabled()) {
			return;
		}
		// In MULTIPLE mode a click toggles the day. In SINGLE mode clicking the selected day keeps
		// it selected, because select clears and re-adds it.
		if (mMode == SelectionMode.MULTIPLE && mSelected.contains(date)) {
			mSelected.remove(date);
		} else {
			select(date);
		}
		refresh();
	}

	private void select(Date day) {
		if (mMode == SelectionMode.SINGLE) {
			mSelected.clear();
		}
		mSelected.add(day);
	}

	private boolean isSelectable(Date day) {
		// Days outside mMin..mMax are never selectable. Inside that range, a work range further
		// limits the choice to Monday to Friday within it, inclusive.
		if (day.before(mMin) || day.after(mMax)) {
			return false;
		}
		if (mWorkStart == null) {
			return true;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		int weekDay = c.get(Calendar.DAY_OF_WEEK);
		return !day.before(mWorkStart) && !day.after(mWorkEnd)
				&& weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY;
	}

	private void refresh() {
		for (TextView cell : mCells) {
			Date day = (Date) cell.getTag();
			cell.setEnabled(isSelectable(day));
			cell.setSelected(mSelected.contains(day));
		}
	}

	private static Date dayOf(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Midnight in the default time zone, so two Dates on the same local day compare equal.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
