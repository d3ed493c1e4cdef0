/*
 * Shows an order-details screen whose action button opens TicketDetailsActivity. It also has a
 * calendar in single-selection mode that runs from now to the first day of next month, with today
 * preselected.
 */
package com.fenbelia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.fenbelia.view.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class OrderDetailsActivity extends FragmentActivity{
	private View title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		
		initView();
	}



	private void initView() {
		title = findViewById(R.id.titlebar);
		TextView titleText = (TextView)title.findViewById(R.id.title_muddle_text);
		titleText.setText("订单详情");
		findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent id = new Intent(OrderDetailsActivity.this,TicketDetailsActivity.class);
				startActivity(id);
			}
		});
		
		
		CalendarPickerView pickerView = (CalendarPickerView)findViewById(R.id.calendar_view);
		
		// The end bound moves one month ahead and then to day 1, keeping the current time of day.
		// For example, 15 March becomes 1 April.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, 1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		
		// The start bound and the preselected date are both the current moment.
		pickerView.init(new Date(), cal.getTime())
		.inMode(CalendarPickerView.SelectionMode.SINGLE)
		.withSelectedDate(new Date());
	}
}
