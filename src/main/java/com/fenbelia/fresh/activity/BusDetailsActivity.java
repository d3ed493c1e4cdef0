/*
 * Shows one bus line for ordering: it loads the line and, when none was handed in, the presale
 * date range, then lets the user pick a seat count, several travel days and a remark, places the
 * order and opens the payment page with the returned order id. Each request goes out through send
 * and post with a request code. Replies come back on a worker thread in onCallBackFromThread, are
 * parsed there, and their UI work is posted to mHandler. Most actions wait on shared state: line
 * for seats and ordering, and dateRangeEntit and fluent for the calendar and the shift page.
 */
package com.fenbelia.fresh.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenbelia.R;
import com.fenbelia.Remark;
import com.fenbelia.SelectShiftActivity;
import com.fenbelia.fresh.base.SessionActivity;
import com.fenbelia.fresh.entity.DateRangeEntity;
import com.fenbelia.fresh.parse.ResponseMessage;
import com.fenbelia.ticket.entity.BusLineTicketEntity;
import com.fenbelia.ticket.parse.BusLineTicketResponse;
import com.fenbelia.utils.DateUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.view.CalendarPickerView;
import com.fenbelia.wxapi.WXPayEntryActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.simple.BaseJson;
import org.json.simple.JSONObject;

/**
 * 班车详情（单程）：线路、预售期内的乘车日期、座位数、备注；预订下单后去支付，或去选择班次
 */
public class BusDetailsActivity extends SessionActivity {

	/**
	 * Network request codes are matched after % RETRY, because a resent request carries its code
	 * plus RETRY; REMARK is a startActivityForResult code on a separate channel, so sharing the
	 * value 1 with GET_LINE causes no clash.
	 */
	private static final int GET_LINE = 1, GET_DATE = 2, ADD_ORDER = 3, REMARK = 1;

	private int lineId;
	/** yyyy-MM-dd */
	private String startDate;
	/**
	 * Presale range, either passed in by the caller or filled by the GET_DATE reply; it is needed
	 * before the calendar or the shift page can be used.
	 */
	private DateRangeEntity dateRangeEntit;
	/**
	 * Line from the GET_LINE reply; null until then, which blocks seat increases and ordering.
	 */
	private BusLineTicketEntity line;
	/**
	 * Seats per day, kept by onClick between 1 and the line's unsold seats.
	 */
	private int seatNum = 1;
	private String remark;
	/**
	 * Set from the ADD_ORDER reply and passed to the payment page.
	 */
	private int orderId;

	private TextView tvCarNo, tvStart, tvEnd, tvOldPrice, tvMoney, tvStartTime, tvTimeLong,
			tvSeat, tvPrice, tvRemark;
	private View oldPriceLayout;
	private CheckBox cbAll;
	private CalendarPickerView calendarView;
	/**
	 * Set only by initCalendar, so a non-null value means dateRangeEntit is present.
	 */
	private CalendarPickerView.FluentInitializer fluent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_details);
		initProcedure();
	}

	@Override
	public void initParam() {
		lineId = getIntent().getIntExtra("lineId", 0);
		startDate = getIntent().getStringExtra("startDate");
		// BusOrderDetailsActivity 可能带 " 星期X" 后缀
		if (startDate != null && startDate.length() > 10) {
			// Keeps the first 10 characters, the length of a yyyy-MM-dd date.
			startDate = startDate.substring(0, 10);
		}
		dateRangeEntit = (DateRangeEntity) getIntent().getSerializableExtra("dateRangeEntit");
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title_muddle_text)).setText("班车详情");
		tvCarNo = (TextView) findViewById(R.id.text_car_number);
		tvStart = (TextView) findViewById(R.id.start_location_textview);
		tvEnd = (TextView) findViewById(R.id.end_location_textview);
		oldPriceLayout = findViewById(R.id.yuanjia_layout);
		tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
		// ORs the strike-through flag into the current paint flags, so the other flags stay set.
		tvOldPrice.getPaint().setFlags(tvOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tvMoney = (TextView) findViewById(R.id.tv_bus_money);
		tvStartTime = (TextView) findViewById(R.id.start_time_textview);
		tvTimeLong = (TextView) findViewById(R.id.time_textview);
		tvSeat = (TextView) findViewById(R.id.seat_textview);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvRemark = (TextView) findViewById(R.id.tv_remark);
		cbAll = (CheckBox) findViewById(R.id.cb_select_all);
		calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);
	}

	@Override
	public void initListener() {
		findViewById(R.id.plus_seatnum).setOnClickListener(this);
		findViewById(R.id.add_seatnum).setOnClickListener(this);
		findViewById(R.id.note_layout).setOnClickListener(this);
		findViewById(R.id.yuding).setOnClickListener(this);
		findViewById(R.id.btn_select_shift).setOnClickListener(this);
		cbAll.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void initValue() {
		// GET_LINE and GET_DATE may run together under one loading dialog; whichever reply arrives
		// first closes it.
		showLoadingDialog();
		send(GET_LINE);
		if (dateRangeEntit == null) {
			send(GET_DATE);
		} else {
			initCalendar();
		}
	}

	@Override
	protected void send(int requestCode) {
		Map<String, Object> m = getBaseParams();
		switch (requestCode % RETRY) {
		case GET_LINE:
			m.put("lineId", lineId);
			m.put("startDate", startDate);
			m.put("sysMethod", "api.app.bus.getLine");
			break;
		case GET_DATE:
			m.put("sysMethod", "api.app.bus.getPresellDate");
			break;
		// Reached for ADD_ORDER, which onClick sends only after at least one day is selected.
		default:
			m.put("lineId", lineId);
			m.put("seatNum", seatNum);
			// Joins the selected days as yyyy-MM-dd with commas and no trailing comma, so two days
			// give two dates separated by a single comma.
			StringBuilder turnDate = new StringBuilder();
			for (Date date : calendarView.getSelectedDates()) {
				if (turnDate.length() > 0) {
					turnDate.append(',');
				}
				turnDate.append(new SimpleDateFormat("yyyy-MM-dd").format(date));
			}
			m.put("turnDate", turnDate.toString());
			// Left null when no remark was entered; buildUrl then drops the parameter.
			m.put("remark", remark);
			m.put("sysMethod", "api.app.bus.order.addOrder");
		}
		post(m, requestCode);
	}

	@Override
	public void onCallBackFromThread(String result, final int requestCode) {
		// Strips RETRY so that a resent reply is handled like the first one.
		final int code = requestCode % RETRY;
		// GET_LINE uses BusLineTicketResponse; the other codes use an anonymous parser that writes
		// dateRangeEntit or orderId from this worker thread before the UI step reads them.
		final ResponseMessage resp = code == GET_LINE ? new BusLineTicketResponse() : new ResponseMessage() {
			@Override
			protected void parseBody(JSONObject obj) {
				if (code == GET_DATE && obj.get("dateRange") != null) {
					dateRangeEntit = (DateRangeEntity) BaseJson.parser(new TypeToken<DateRangeEntity>() {},
							obj.get("dateRange").toString());
				} else if (code == ADD_ORDER && obj.get("orderId") != null) {
					orderId = Integer.parseInt(obj.get("orderId").toString());
				}
			}
		};
		resp.parse(result);
		// When the session expired, resent has queued a retry, and the loading dialog stays up
		// until the retried reply arrives.
		if (resent(resp, requestCode)) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				closeLoadingDialog();
				if (!resp.isSuccess()) {
					// A failed presale request gets its own toast text; the other requests use the
					// general unavailable message.
					showError(resp, code == GET_DATE ? "获取预售期失败" : "服务不可用");
				} else if (code == GET_LINE) {
					showLine(((BusLineTicketResponse) resp).getResult());
				} else if (code == GET_DATE) {
					// A successful reply without dateRange leaves the field null, so the calendar
					// is not built.
					if (dateRangeEntit == null) {
						showToast("获取预售期失败");
					} else {
						initCalendar();
					}
				} else {
					// A successful order opens the payment page with orderId.
					Intent intent = new Intent(mContext, WXPayEntryActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
				}
			}
		});
	}

	private void showLine(BusLineTicketEntity item) {
		line = item;
		// line is stored even when null, which keeps seat increases and ordering disabled.
		if (line == null) {
			return;
		}
		tvCarNo.setText(line.getCarNo());
		tvStart.setText(line.getStartLocation().getAddress());
		tvEnd.setText(line.getEndLocation().getAddress());
		tvOldPrice.setText(String.valueOf(line.getOrgiPrice()));
		// The old-price row shows only when the current price differs from the original price.
		oldPriceLayout.setVisibility(line.getPrice() == line.getOrgiPrice() ? View.GONE : View.VISIBLE);
		tvMoney.setText(String.valueOf(line.getPrice()));
		// "07:30:00" 显示为 "07:30 出发"
		String time = line.getStartTime();
		// A time without ':' is shown unchanged before the suffix.
		tvStartTime.setText((time.lastIndexOf(':') > 0 ? time.substring(0, time.lastIndexOf(':')) : time) + " 出发");
		tvTimeLong.setText("约" + line.getTimeLong() + "分钟到");
		showSeat();
	}

	private void showSeat() {
		tvSeat.setText(String.valueOf(seatNum));
		if (line != null) {
			// The total per day is price times seats; for example, a price of 5.0 and 3 seats give
			// 15.0.
			tvPrice.setText("共" + line.getPrice() * seatNum + "元/天");
		}
	}

	/** 日历：今天到预售期末，只有预售期内的工作日可选，先选中进来时的日期 */
	private void initCalendar() {
		// Requires dateRangeEntit; both callers reach this only after it is set.
		fluent = calendarView.init(new Date(), dayAfterEnd());
		fluent.inMode(CalendarPickerView.SelectionMode.MULTIPLE);
		calendarView.setDateForWork(dateRangeEntit.getStartDate(), dateRangeEntit.getEndDate());
		try {
			fluent.withSelectedDate(new SimpleDateFormat("yyyy-MM-dd").parse(startDate));
		} catch (Exception e) {
			// 没有或无法解析的日期不预选
		}
	}

	private Date dayAfterEnd() {
		Calendar end = Calendar.getInstance();
		end.setTime(dateRangeEntit.getEndDate());
		// Calendar.add rolls over the month and year, so the last day of a month becomes the first
		// day of the next.
		end.add(Calendar.DATE, 1);
		return end.getTime();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plus_seatnum:
			// Decrements, never going below one seat.
			if (seatNum > 1) {
				seatNum--;
				showSeat();
			}
			break;
		case R.id.add_seatnum:
			// Caps the count at the unsold seats: 40 seats with 37 sold allow at most 3.
			if (line != null && seatNum < line.getSeatCount() - line.getSoldCount()) {
				seatNum++;
				showSeat();
			}
			break;
		case R.id.cb_select_all:
			// Before the calendar exists there are no dates to select, so the box is unchecked
			// again.
			if (fluent == null) {
				cbAll.setChecked(false);
			} else if (cbAll.isChecked()) {
				// Selects the dates DateUtil.dateDiff returns for the span from now to the day
				// after the presale end.
				fluent.withSelectedDates(DateUtil.dateDiff(new Date(), dayAfterEnd()));
			} else {
				// Unchecking drops every selected day.
				calendarView.clearOldSelections();
			}
			break;
		case R.id.note_layout:
			Intent remarkIntent = new Intent(this, Remark.class);
			remarkIntent.putExtra("remark", tvRemark.getText().toString());
			remarkIntent.putExtra("myinfo", tvRemark.getText().toString());
			// The result is handled in onActivityResult under REMARK.
			startActivityForResult(remarkIntent, REMARK);
			break;
		case R.id.yuding:
			// Ignored until the line has loaded.
			if (line == null) {
				break;
			}
			if (calendarView.getSelectedDates().isEmpty()) {
				showToast("请选择乘车日期");
			} else {
				showLoadingDialog();
				send(ADD_ORDER);
			}
			break;
		case R.id.btn_select_shift:
			// The shift page needs the presale range, so without it only a toast is shown.
			if (dateRangeEntit == null) {
				showToast("获取预售期失败");
				break;
			}
			Bundle param = new Bundle();
			param.putInt("lineId", lineId);
			param.putString("selectDate", startDate);
			param.putSerializable("dateRangeEntit", dateRangeEntit);
			launchActivity(SelectShiftActivity.class, param);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result that StringUtil.isShow accepts replaces the remark; otherwise the earlier
		// remark and its text stay.
		if (requestCode == REMARK && resultCode == RESULT_OK && StringUtil.isShow(data.getStringExtra("remark"))) {
			remark = data.getStringExtra("remark");
			tvRemark.setText(remark);
		}
	}
}
