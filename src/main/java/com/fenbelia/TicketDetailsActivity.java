/*
 * Shows a read-only single-selection calendar under a ticket title, running from today to the
 * first day of next month with today selected, and resets its page scroll to the top shortly after
 * setup.
 */
package com.fenbelia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenbelia.view.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class TicketDetailsActivity extends FragmentActivity {
	 
	private View title;
	private ScrollView scroll;
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_ticket_details);
		initView();
	}

	private void initView() {
		//标题
		title = findViewById(R.id.titlebar);
		((TextView) title.findViewById(R.id.title_muddle_text)).setText("票据");
		//日期
		final CalendarPickerView calendarView = (CalendarPickerView)findViewById(R.id.calendar_view);
        final Calendar nextYear = Calendar.getInstance();
        // Adding one month and then setting day 1 turns any day of a month into the 1st of the
        // following month, the calendar's end bound.
        nextYear.add(Calendar.MONTH, 1);
        nextYear.set(Calendar.DAY_OF_MONTH, 1);
        Date today = new Date();
        calendarView.init( today ,nextYear.getTime()) .inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date()).displayOnly();
        //滚动到顶部
        scroll = (ScrollView) findViewById(R.id.scroll); 
        // The 100 ms delay lets the reset run after onCreate returns, once the views have been
        // laid out.
        scroll.postDelayed(new Runnable(){

			@Override
			public void run() {
				scroll.scrollTo(0, 0);
			}
        	
        }, 100);
        
	}
}
