/*
 * Shows, read-only, the dates passed as an Object[] of Date under the "Dates" extra, marked in a
 * multi-select calendar. The visible range is built from the months of those dates. The before and
 * after header buttons replace the range with windows based on the current month, while keeping
 * the same marked dates.
 */
package com.fenbelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbelia.view.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderSelectedDatesActivity extends Activity implements
		View.OnClickListener {
	private List<Date> dates;
	/**
	 * Zero-based month of the first date; -1 means no dates were passed.
	 */
	private int minMonth = -1; // select min month
	/**
	 * -1 when every date falls in the first date's month.
	 */
	private int maxMonth = -1; // select max month
	private Date minDate;
	private Date maxDate;
	private CalendarPickerView calendarView;
	private ImageView btnLeft;
	private TextView tvTitle;
	private RelativeLayout rlHeader;
	private TextView tvMonthBefore;
	private TextView tvMonthAfter;
	private View choseMonthView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_selected_dates);
		
		dates = new ArrayList<Date>();
		Object[] objDate = (Object[]) getIntent().getSerializableExtra("Dates");
		if(objDate != null && objDate.length > 0 ){
			for (int i = 0; i < objDate.length; i++) {
				if(minMonth == -1){
					minMonth = ((Date)objDate[i]).getMonth();
				}else{
					if(((Date)objDate[i]).getMonth() != minMonth){
						// Each later date whose month differs from minMonth overwrites this, so it
						// holds the last such month, not the largest. Months 5,7,6 give 6.
						maxMonth = ((Date)objDate[i]).getMonth();
					}
				}
				dates.add((Date)objDate[i]);
			}
		}
		initView();
	}

	public void initView() {
		choseMonthView = (View) findViewById(R.id.chose_month_layout);
		rlHeader = (RelativeLayout) findViewById(R.id.custom_titlebar);
		btnLeft = (ImageView) rlHeader.findViewById(R.id.image_back);
		btnLeft.setOnClickListener(this);
		tvTitle = (TextView) rlHeader
				.findViewById(R.id.title_muddle_text);
		tvTitle.setText("车票日期");
		calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);
		Calendar calendar = Calendar.getInstance();
		// With no dates minMonth stays -1, and the lenient Calendar turns that into December of
		// the previous year. The year is the first date's, or the current one with no dates.
		if (!dates.isEmpty()) calendar.setTime(dates.get(0));
		calendar.set(Calendar.MONTH, minMonth); // set min month
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		minDate = calendar.getTime();
		// With a single month the header month switcher is hidden.
		if(maxMonth == -1 || minMonth == maxMonth){
			calendar.add(Calendar.MONTH, 1);
			choseMonthView.setVisibility(View.GONE);
		}else{
			// Adding 12 before the modulo handles a range across the year end. For example,
			// minMonth 11 and maxMonth 0 give (0-11+12)%12 = 1 month.
			calendar.add(Calendar.MONTH, (maxMonth - minMonth + 12) % 12);
		}
		// Moving one month on and back one day gives the last day of that month. For example,
		// starting at June 1 with one month: +1 gives July 1, +1 gives August 1, and -1 day gives
		// July 31.
		calendar.add(Calendar.MONTH, 1);
		calendar.add(Calendar.DATE, -1);
		maxDate = calendar.getTime();
		calendarView.init(minDate, maxDate).inMode(CalendarPickerView.SelectionMode.MULTIPLE)
				.displayOnly().withSelectedDates(dates);
		tvMonthBefore = (TextView) findViewById(R.id.tv_month_before);
		// The before button starts disabled, and the two buttons toggle each other.
		tvMonthBefore.setEnabled(false);
		tvMonthBefore.setOnClickListener(this);
		tvMonthAfter = (TextView) findViewById(R.id.tv_month_after);
		tvMonthAfter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_month_before:
			tvMonthBefore.setEnabled(false);
			tvMonthAfter.setEnabled(true);
			Calendar calendar = Calendar.getInstance();
			// The range is the first day of the current month to the same day next month, keeping
			// the current time of day.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			minDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 1);
			maxDate = calendar.getTime();
			calendarView.init(minDate, maxDate).inMode(CalendarPickerView.SelectionMode.MULTIPLE)
					.displayOnly().withSelectedDates(dates);
			break;
		case R.id.tv_month_after:
			tvMonthBefore.setEnabled(true);
			tvMonthAfter.setEnabled(false);
			Calendar calendar2 = Calendar.getInstance();
			calendar2.set(Calendar.DAY_OF_MONTH, 1);
			// The range runs from the first of next month to two months after that. In June, that
			// is July 1 to September 1.
			calendar2.add(Calendar.MONTH, 1);
			minDate = calendar2.getTime();
			calendar2.add(Calendar.MONTH, 2);
			maxDate = calendar2.getTime();
			calendarView.init(minDate, maxDate).inMode(CalendarPickerView.SelectionMode.MULTIPLE)
					.displayOnly().withSelectedDates(dates);
			break;
		case R.id.image_back:
			finish();
			break;
		default:
			break;
		}
	}

}
