/*
 * Loads one bus order by the "orderId" intent extra and shows its details, route rows and trip
 * dates on a display-only calendar. initTask starts GetBusOrderTask, which sends a signed GET and
 * retries once after SystemUtil.checkin when the server answers code "21". Its onPostExecute fills
 * busOrderInfo, lineInfoList and backLineInfoList, then posts DATA_SUCCESS so handler renders
 * them. The action button runs GetPresellDateTask, whose DATERANGE_SUCCESS message opens a
 * follow-up screen with the parsed dateRange. Both tasks report only through handler messages, and
 * the handler reads the fields the tasks set, so each task must assign its fields before it posts.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.fenbelia.entity.BusOrderInfo;
import com.fenbelia.entity.LineInfo;
import com.fenbelia.fresh.activity.BusDetailsActivity;
import com.fenbelia.fresh.entity.DateRangeEntity;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.view.CalendarPickerView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.BaseJson;

public class BusOrderDetailsActivity extends Activity implements View.OnClickListener {

	private View title;
	private SharedPreferences sp;
	/**
	 * monthBefore and monthAfter switch the calendar between this month's page and next month's
	 * page; onClick keeps exactly one of them enabled.
	 */
	private TextView tvOrderNo, tvTime, tvSeatNum, tvPayment,
					monthBefore, monthAfter;
	private LayoutInflater inflater;
	private BusOrderInfo busOrderInfo;
	private View mLoadingLayout;
	/**
	 * lineInfoList is built from the response's "lines" array and backLineInfoList from
	 * "backLines"; both are replaced on every successful parse and are null until then.
	 */
	private List<LineInfo> lineInfoList, backLineInfoList;
	private ProgressBar mProgressBar;
	private Button btnAction, btnBack, mReloadBtn;
	private CalendarPickerView pickerView;
	private View choseMonthView;
	/**
	 * nextMonth is the 1st of next month and nextMonth2 the 1st of the month after; they bound the
	 * two pages the month buttons show.
	 */
	private Calendar nextMonth, nextMonth2;
	private Date maxDate, minDate;
	/**
	 * Distinct trip dates to highlight; containsDate is checked before each add so equal
	 * timestamps are stored once.
	 */
	private List<Date> selectedDate;
	/**
	 * Initializer returned by the first pickerView.init in initView; the month buttons and the
	 * non-month-ticket render path apply mode and selected dates through it.
	 */
	private CalendarPickerView.FluentInitializer fluent;
	/**
	 * Values for Message.what, posted by the two tasks and dispatched in handler.handleMessage.
	 */
	private final int DATA_EXCEPTION = 0x01;
	private final int SERVICE_UNUSAEBLE = 0x02;
	private final int DATA_SUCCESS = 0x03;
	private final int ERROR = 0x04;
	private final int DATERANGE_SUCCESS = 0x05;
	private final int DATERANGE_ERROR = 0x06;
	/**
	 * Order to fetch; 0 when the launching intent carries no "orderId" extra.
	 */
	private int orderId;
	private DateRangeEntity dateRange;
	/**
	 * Zero-based months (Date.getMonth) of outbound trip dates, -1 meaning none seen yet; filled
	 * in the DATA_SUCCESS case and used to size the month-ticket calendar.
	 */
	private int minMonth = -1;
	private int maxMonth = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_order_details);
		orderId = getIntent().getIntExtra("orderId", 0);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		inflater = LayoutInflater.from(this);
		// initView must run first because initTask and the handler use mLoadingLayout,
		// mProgressBar and mReloadBtn found there.
		initView();
		initTask();
	}

	private void initView() {
		choseMonthView = findViewById(R.id.chose_month_layout);
		title = findViewById(R.id.titlebar);
		TextView title_name = (TextView) title.findViewById(R.id.title_muddle_text);
		title_name.setText("订单详情");
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		btnAction = (Button)findViewById(R.id.btn_action);
		btnAction.setOnClickListener(this);
		tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvSeatNum = (TextView) findViewById(R.id.tv_seat_num);
		tvPayment = (TextView) findViewById(R.id.tv_payment);
		monthBefore = (TextView) findViewById(R.id.tv_month_before);
		// The calendar opens on the current month, so only the "after" toggle starts enabled.
		monthBefore.setEnabled(false);
		monthBefore.setOnClickListener(this);
		monthAfter = (TextView) findViewById(R.id.tv_month_after);
		monthAfter.setEnabled(true);
		monthAfter.setOnClickListener(this);
		mLoadingLayout = findViewById(R.id.bus_order_detail_loading_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button)findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		pickerView = (CalendarPickerView)findViewById(R.id.calendar_view);
		//获取下个月的起始日期
		nextMonth = Calendar.getInstance();
		// The month is added before DATE is set to 1 so Calendar's clamping cannot skip a month:
		// on the 31st, with a 30-day next month, add gives the 30th of that month and setting DATE
		// 1 then gives its 1st.
		nextMonth.add(Calendar.MONTH, 1);
		nextMonth.set(Calendar.DATE, 1);
		nextMonth2 = Calendar.getInstance();
		nextMonth2.add(Calendar.MONTH, 2);
		nextMonth2.set(Calendar.DATE, 1);
		maxDate = nextMonth.getTime();
		//获取这个月的起始日期
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, 1);
		// minDate is the 1st of this month; with maxDate as the 1st of next month the first page
		// covers the current month only.
		minDate = cal.getTime();
		// displayOnly keeps the calendar as a viewer; dates are highlighted from selectedDate, not
		// chosen by the user.
		fluent = pickerView.init(minDate, maxDate).displayOnly();
		fluent.inMode(CalendarPickerView.SelectionMode.MULTIPLE);
		selectedDate =  new ArrayList<Date>();
	}
	
	public void initTask() {
		if (SystemUtil.checkNetState(this) == true) {
			// The loading layout covers the screen until the handler hides it or swaps its spinner
			// for the reload button.
			mLoadingLayout.setVisibility(View.VISIBLE);
			new GetBusOrderTask().execute();
		} else {
			// Offline, the same layout shows the reload button in place of the spinner, so
			// reload_button in onClick can retry.
			mLoadingLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}
	}
	
	/**
	 * Fetches the order in the background; its result is the raw JSON body, a bare error code
	 * string, or an empty string.
	 */
	private class GetBusOrderTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet;
			HttpResponse httpResp;
			// Stays empty when the status is not 200 or an exception is thrown, which
			// onPostExecute then treats as an unusable result.
			String result = "";
			try {
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("orderId", orderId);
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysMethod", "api.app.bus.order.getOrder");
				// The signature is computed after every other parameter is in the map so it covers
				// all of them.
				paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_APP_SECRET"));
				httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
				httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject rs = new JSONObject(result);
					if (!rs.isNull("code")) {
						// Code "21": SystemUtil.checkin runs, the session id is re-read from
						// preferences, the request is re-signed and sent once more, and the second
						// body becomes the result without further code checks.
						if ("21".equals(rs.getString("code"))) {
							SystemUtil.checkin(BusOrderDetailsActivity.this);
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							// sysSid has changed, so the old signature is dropped and a new one
							// computed over the updated map.
							paramsMap.remove("sysSign");
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_APP_SECRET"));
							httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpGet);
							if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
							}
						} else {
							// Any other code reduces result to just that code for
							// SystemUtil.doErrorCode; a body with no "code" key is kept whole as
							// the order payload.
							result = rs.getString("code");
						}
					}
				}
			} catch (Exception e) {
				// Failures are only logged; whatever result holds at that point is returned.
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			try {
				// Runs on the main thread; a result that doErrorCode flags is reported as the
				// service being unavailable.
				if (SystemUtil.doErrorCode(BusOrderDetailsActivity.this, result)) {
					Message msg = Message.obtain();
					msg.what = SERVICE_UNUSAEBLE;
					handler.sendMessage(msg);
				} else {
					// A result StringUtil.isShow rejects, such as the empty string left by a
					// failed request, also ends in SERVICE_UNUSAEBLE.
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						JSONObject orderJo = jo.getJSONObject("order");
						busOrderInfo = new BusOrderInfo();
						// Each field is copied only when its key is present and not JSON null, so
						// absent keys leave BusOrderInfo's defaults.
						if (!orderJo.isNull("orderId")) {
							busOrderInfo.setOrderId(orderJo.getInt("orderId"));
						}
						if (!orderJo.isNull("isMonthTicket")) {
							busOrderInfo.setIsMonthTicket(orderJo.getInt("isMonthTicket"));
						}
						if (!orderJo.isNull("lineId")) {
							busOrderInfo.setLineId(orderJo.getInt("lineId"));
						}
						if (!orderJo.isNull("money")) {
							busOrderInfo.setMoney(orderJo.getDouble("money"));
						}
						if (!orderJo.isNull("userId")) {
							busOrderInfo.setUserId(orderJo.getInt("userId"));
						}
						if (!orderJo.isNull("seatNum")) {
							busOrderInfo.setSeatNum(orderJo.getInt("seatNum"));
						}
						if (!orderJo.isNull("createTime")) {
							busOrderInfo.setCreateTime(orderJo.getString("createTime"));
						}
						if (!orderJo.isNull("orderStatus")) {
							busOrderInfo.setOrderStatus(orderJo.getString("orderStatus"));
						}
						if (!orderJo.isNull("couponNum")) {
							busOrderInfo.setCouponNum(orderJo.getString("couponNum"));
						}
						if (!orderJo.isNull("payMent")) {
							busOrderInfo.setPayMent(orderJo.getInt("payMent"));
						}
						if (!orderJo.isNull("payType")) {
							busOrderInfo.setPayType(orderJo.getString("payType"));
						}
						if (!orderJo.isNull("serialNum")) {
							busOrderInfo.setSerialNum(orderJo.getString("serialNum"));
						}
						if (!orderJo.isNull("payTime")) {
							busOrderInfo.setPayTime(orderJo.getString("payTime"));
						}
						// "lines" is required: getJSONArray throws when it is missing, the catch
						// below posts DATA_EXCEPTION and the activity finishes.
						JSONArray linesArray = jo.getJSONArray("lines");
						JSONObject lineInfoJo;
						LineInfo lineInfo;
						lineInfoList = new ArrayList<LineInfo>();
						Timestamp ts;
						SimpleDateFormat sdf;
						String startTime;
						for (int i = 0; i < linesArray.length(); i++) {
							lineInfoJo = linesArray.getJSONObject(i);
							lineInfo = new LineInfo();
							if (!lineInfoJo.isNull("turnId")) {
								lineInfo.setTurnId(lineInfoJo.getString("turnId"));
							}
							if (!lineInfoJo.isNull("startAddress")) {
								lineInfo.setStartAddress(lineInfoJo.getString("startAddress"));
							}
							if (!lineInfoJo.isNull("endAddress")) {
								lineInfo.setEndAddress(lineInfoJo.getString("endAddress"));
							}
							if (!lineInfoJo.isNull("lineType")) {
								lineInfo.setLineType(lineInfoJo.getString("lineType"));
							}
							if (!lineInfoJo.isNull("price")) {
								lineInfo.setPrice(lineInfoJo.getDouble("price"));
							}
							if (!lineInfoJo.isNull("turnDate")) {
								lineInfo.setTurnDate(lineInfoJo.getString("turnDate"));
							}
							if (!lineInfoJo.isNull("timeLong")) {
								lineInfo.setTimeLong(lineInfoJo.getInt("timeLong"));
							}
							if (!lineInfoJo.isNull("startTime")) {
								// startTime is epoch milliseconds sent as a string, formatted as
								// HH:mm in the device time zone; 3600000 gives "01:00" when that
								// zone is UTC.
								ts = new Timestamp(Long.parseLong(lineInfoJo.getString("startTime")));
								sdf = new SimpleDateFormat("HH:mm");
								startTime = sdf.format(ts);
								lineInfo.setStartTime(startTime);
							} else {
								// This placeholder text is what the handler compares against to
								// decide whether to append the departure suffix.
								lineInfo.setStartTime("未设置");
							}
							lineInfoList.add(lineInfo);
						}
						
						// Month-ticket orders hide the action button and both month toggles, since
						// their calendar range is computed from the trip dates instead.
						if (busOrderInfo.getIsMonthTicket() == 1) {
							btnAction.setVisibility(View.GONE);
							monthBefore.setVisibility(View.GONE);
							monthAfter.setVisibility(View.GONE);
						}
						
						// Created before the check so it is empty, not null, when "backLines" is
						// missing or null.
						backLineInfoList = new ArrayList<LineInfo>();
						if (!jo.isNull("backLines")) {
							JSONArray backlinesArray = jo.getJSONArray("backLines");
							JSONObject backLineInfoJo;
							LineInfo backLineInfo;
							for ( int i = 0; i < backlinesArray.length(); i++ ) {
								backLineInfoJo = backlinesArray.getJSONObject(i);
								backLineInfo = new LineInfo();
								if (!backLineInfoJo.isNull("turnId")) {
									backLineInfo.setTurnId(backLineInfoJo.getString("turnId"));
								}
								if (!backLineInfoJo.isNull("startAddress")) {
									backLineInfo.setStartAddress(backLineInfoJo.getString("startAddress"));
								}
								if (!backLineInfoJo.isNull("endAddress")) {
									backLineInfo.setEndAddress(backLineInfoJo.getString("endAddress"));
								}
								if (!backLineInfoJo.isNull("lineType")) {
									backLineInfo.setLineType(backLineInfoJo.getString("lineType"));
								}
								if (!backLineInfoJo.isNull("price")) {
									backLineInfo.setPrice(backLineInfoJo.getDouble("price"));
								}
								if (!backLineInfoJo.isNull("turnDate")) {
									backLineInfo.setTurnDate(backLineInfoJo.getString("turnDate"));
								}
								if (!backLineInfoJo.isNull("timeLong")) {
									backLineInfo.setTimeLong(backLineInfoJo.getInt("timeLong"));
								}
								if (!backLineInfoJo.isNull("startTime")) {
									ts = new Timestamp(Long.parseLong(backLineInfoJo.getString("startTime")));
									sdf = new SimpleDateFormat("HH:mm");
									startTime = sdf.format(ts);
									backLineInfo.setStartTime(startTime);
								} else {
									backLineInfo.setStartTime("未设置");
								}
								backLineInfoList.add(backLineInfo);
							}
						}
						
						// Rendering happens in handler's DATA_SUCCESS case, which needs both lists
						// and busOrderInfo set first.
						Message msg = Message.obtain();
						msg.what = DATA_SUCCESS;
						handler.sendMessage(msg);
						
					} else {
						Message msg = Message.obtain();
						msg.what = SERVICE_UNUSAEBLE;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// Any parse failure, such as a non-numeric startTime or a missing "order" object,
				// posts DATA_EXCEPTION, which toasts and closes the activity.
				Message msg = Message.obtain();
				msg.what = DATA_EXCEPTION;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Parsing failed, so the screen cannot be shown and the activity closes.
			case DATA_EXCEPTION:
				SystemUtil.showToask(BusOrderDetailsActivity.this, "数据解析异常");
				finish();
				break;
			case SERVICE_UNUSAEBLE:
				// The loading layout stays visible; only the spinner gives way to the reload
				// button.
				mProgressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
				Toast.makeText(BusOrderDetailsActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
				break;
			case DATA_SUCCESS:
				tvOrderNo.setText(String.valueOf(busOrderInfo.getOrderId()));
				// createTime is epoch milliseconds as a string; sdf is also reused below for the
				// trip dates.
				Timestamp ts = new Timestamp(Long.parseLong(busOrderInfo.getCreateTime()));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String createTime = sdf.format(ts);
				tvTime.setText(createTime);
				tvSeatNum.setText(String.valueOf(busOrderInfo.getSeatNum()) + "座");
				tvPayment.setText(String.valueOf(busOrderInfo.getPayMent()));
				// Counts outbound lines so that only the first one gets a row on screen, while
				// every line still adds its date.
				int i = 0;
				for (LineInfo lineInfo : lineInfoList) {
					Timestamp turnTs = new Timestamp(Long.parseLong(lineInfo.getTurnDate()));
					String turnDateStr = sdf.format(turnTs);
					Date date = new Date();
					date = turnTs;
					// The first outbound date fixes minMonth; each later date in another month
					// overwrites maxMonth, so months 0, 0, 1 give minMonth 0 and maxMonth 1.
					if (minMonth == -1) {
						minMonth = date.getMonth();
					} else {
						if (date.getMonth() != minMonth) {
							maxMonth = date.getMonth();
						}
					}
					// Date.equals compares exact millisecond values, so two trips on the same day
					// at different times are both added.
					if (containsDate(date) == false) {
						selectedDate.add(date);
					}
					if ( i == 0 ) {
						LinearLayout lin = (LinearLayout) findViewById(R.id.bus_order_item_layout);
						// The item layout is inflated without a parent, its inner bus_order_layout
						// is looked up and appended to bus_order_item_layout.
						LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.activity_bus_order_item, null).findViewById(R.id.bus_order_layout);
						TextView tvStart = (TextView) layout.findViewById(R.id.tv_start);
						TextView tvEnd = (TextView) layout.findViewById(R.id.tv_end);
						TextView tvMoney = (TextView) layout.findViewById(R.id.tv_money);
						TextView tvTimeLong = (TextView) layout.findViewById(R.id.tv_timelong);
						TextView tvStartTime = (TextView) layout.findViewById(R.id.tv_start_time);
						tvStart.setText(lineInfo.getStartAddress());
						tvEnd.setText(lineInfo.getEndAddress());
						// The row shows the order's total money, not the line's own price.
						tvMoney.setText(String.valueOf(busOrderInfo.getMoney()));
						if (lineInfo.getStartTime().equals("未设置")) {
							tvStartTime.setText(lineInfo.getStartTime());
						} else {
							tvStartTime.setText(String.valueOf(lineInfo.getStartTime()) + "  出发");
						}
						// timeLong is shown as a duration in minutes.
						tvTimeLong.setText("约" + String.valueOf(lineInfo.getTimeLong()) + "分钟到" );
						lin.addView(layout);
					}
					i++;
				}
				
				int j = 0;
				// Return lines add their dates and at most one row like the outbound loop, but do
				// not change minMonth or maxMonth.
				for (LineInfo lineInfo : backLineInfoList) {
					Timestamp turnTs = new Timestamp(Long.parseLong(lineInfo.getTurnDate()));
					String turnDateStr = sdf.format(turnTs);
					Date date = new Date();
					date = turnTs;
					if (containsDate(date) == false) {
						selectedDate.add(date);
					}
					if ( j == 0 ) {
						LinearLayout lin = (LinearLayout) findViewById(R.id.bus_order_item_layout);
						LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.activity_bus_order_item, null).findViewById(R.id.bus_order_layout);
						TextView tvStart = (TextView) layout.findViewById(R.id.tv_start);
						TextView tvEnd = (TextView) layout.findViewById(R.id.tv_end);
						TextView tvMoney = (TextView) layout.findViewById(R.id.tv_money);
						TextView tvTimeLong = (TextView) layout.findViewById(R.id.tv_timelong);
						TextView tvStartTime = (TextView) layout.findViewById(R.id.tv_start_time);
						tvStart.setText(lineInfo.getStartAddress());
						tvEnd.setText(lineInfo.getEndAddress());
						tvMoney.setText(String.valueOf(busOrderInfo.getMoney()));
						if (lineInfo.getStartTime().equals("未设置")) {
							tvStartTime.setText(lineInfo.getStartTime());
						} else {
							tvStartTime.setText(String.valueOf(lineInfo.getStartTime()) + "  出发");
						}
						tvTimeLong.setText("约" + String.valueOf(lineInfo.getTimeLong()) + "分钟到" );
						lin.addView(layout);
					}
					j++;
				}
				
				// For a month ticket the calendar spans the 1st of minMonth to the last day of
				// maxMonth, from the first date's year. For example, minMonth 2 and maxMonth 3 give
				// minDate on the 1st of month 2. Moving on to month 3, adding a month and subtracting
				// a day then gives the last day of month 3.
				if (busOrderInfo.getIsMonthTicket() == 1) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(selectedDate.get(0));
					calendar.set(Calendar.MONTH, minMonth);
					calendar.set(Calendar.DATE, 1);
					minDate = calendar.getTime();
					// With one month only, the month toggle area is hidden; otherwise the calendar
					// moves forward by the month gap, wrapped by 12 so a gap across a year end
					// counts forward: minMonth 11 and maxMonth 0 give (0 - 11 + 12) % 12 = 1.
					if (maxMonth == -1 || minMonth == maxMonth) {
						choseMonthView.setVisibility(View.GONE);
					} else {
						calendar.add(Calendar.MONTH, (maxMonth - minMonth + 12) % 12);
					}
					calendar.add(Calendar.MONTH, 1);
					calendar.add(Calendar.DATE, -1);
					maxDate = calendar.getTime();
					// The picker is initialized again with the computed range, replacing the range
					// set in initView.
					pickerView.init(minDate, maxDate).inMode(CalendarPickerView.SelectionMode.MULTIPLE).displayOnly().withSelectedDates(selectedDate);
				} else {
					// Other orders keep the current-month range from initView and just highlight
					// the collected dates.
					fluent.withSelectedDates(selectedDate);
				}
				mLoadingLayout.setVisibility(View.GONE);
				break;
			case ERROR:
				// ERROR carries its text in the "message" bundle entry built by GetPresellDateTask
				// for code "9".
				SystemUtil.showToask(BusOrderDetailsActivity.this, msg.getData().getString("message"));
				mLoadingLayout.setVisibility(View.GONE);
				break;
			case DATERANGE_ERROR:
				SystemUtil.showToask(getApplicationContext(), "获取预售期失败");
				mLoadingLayout.setVisibility(View.GONE);
				break;
			case DATERANGE_SUCCESS: 
				// Route choice: with both directions the shift picker gets the full string
				// returned by getStartDate; with outbound only the details screen gets its first
				// 10 characters, the yyyy-MM-dd part; with return only it gets the full string.
				String selectDate = getStartDate();
				if (lineInfoList.size() > 0 && backLineInfoList.size() > 0 ) {
					Intent selectShiftIntent = new Intent(BusOrderDetailsActivity.this, SelectShiftActivity.class);
					Bundle param = new Bundle();
					param.putInt("lineId", busOrderInfo.getLineId());
					param.putString("selectDate", selectDate);
					// The "dateRangeEntit" key is spelled as shown; the receiving screens must
					// read the same key.
					param.putSerializable("dateRangeEntit", dateRange);
					selectShiftIntent.putExtras(param);
					startActivity(selectShiftIntent);
				} else if (lineInfoList.size() > 0) {
					Intent busDetailsIntent = new Intent(BusOrderDetailsActivity.this, BusDetailsActivity.class);
					Bundle param = new Bundle();
					param.putInt("lineId", busOrderInfo.getLineId());
					param.putString("startDate", selectDate.substring(0, 10));
					param.putSerializable("dateRangeEntit", dateRange);
					busDetailsIntent.putExtras(param);
					startActivity(busDetailsIntent);
				} else if (backLineInfoList.size() > 0) {
					Intent busDetailsIntent = new Intent(BusOrderDetailsActivity.this, BusDetailsActivity.class);
					Bundle param = new Bundle();
					param.putInt("lineId", busOrderInfo.getLineId());
					param.putString("startDate", selectDate);
					param.putSerializable("dateRangeEntit", dateRange);
					busDetailsIntent.putExtras(param);
					startActivity(busDetailsIntent);
				}
				mLoadingLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Returns today's date as yyyy-MM-dd plus a weekday label, moved to the next Monday on
	 * weekends; DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so week runs from 0 for Sunday to 6
	 * for Saturday.
	 */
	private String getStartDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		String weekSuffix = "";
		int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		switch (week) {
		case 0:
			// Sunday moves one day ahead and Saturday (case 6) two days, both landing on Monday;
			// weekdays keep today and its own label.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			weekSuffix = " 星期一";
			break;
		case 1:
			weekSuffix = " 星期一";
			break;
		case 2:
			weekSuffix = " 星期二";
			break;
		case 3:
			weekSuffix = " 星期三";
			break;
		case 4:
			weekSuffix = " 星期四";
			break;
		case 5:
			weekSuffix = " 星期五";
			break;
		case 6:
			calendar.add(Calendar.DAY_OF_MONTH, 2);
			weekSuffix = " 星期一";
			break;
		default:
			break;
		}
		
		return sdf.format(calendar.getTime()) + weekSuffix;
	}
	
	/**
	 * Linear scan that returns true at the first entry equal to newDate and false otherwise, so
	 * each add costs one pass over selectedDate.
	 */
	private boolean containsDate(Date newDate){
		boolean flag = false;
		for(Date date:selectedDate){
			if (date.equals(newDate)) {
				return true;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_month_before:
			// Back to the current month: the range returns to the 1st of this month through the
			// 1st of next month, and the selected dates are applied again.
			monthBefore.setEnabled(false);
			monthAfter.setEnabled(true);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DATE, 1);
			minDate = cal.getTime();
			maxDate = nextMonth.getTime();
			pickerView.init(minDate, maxDate).displayOnly();
			fluent.inMode(CalendarPickerView.SelectionMode.MULTIPLE);
			fluent.withSelectedDates(selectedDate);
			break;
		case R.id.tv_month_after:
			// Forward: the range becomes the 1st of next month through the 1st of the month after.
			monthBefore.setEnabled(true);
			monthAfter.setEnabled(false);
			minDate = nextMonth.getTime();
			maxDate = nextMonth2.getTime();
			pickerView.init(minDate, maxDate).displayOnly();
			fluent.inMode(CalendarPickerView.SelectionMode.MULTIPLE);
			fluent.withSelectedDates(selectedDate);
			break;
		case R.id.btn_action:
			// The action button fetches the presell date range; navigation happens only when it
			// arrives.
			initPresellDateTask();
			break;
		case R.id.back:
			finish();
			break;
		// Reload reruns the order fetch, or the presell fetch once the order has loaded.
		case R.id.reload_button:
			mLoadingLayout.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			if (busOrderInfo != null) {
				initPresellDateTask();
			} else {
				initTask();
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Online, the task starts without showing the loading layout; offline, it shows the same
	 * reload state as initTask.
	 */
	public void initPresellDateTask() {
		if (SystemUtil.checkNetState(this) == true) {
			new GetPresellDateTask().execute();
		} else {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}
	}
	
	/**
	 * Fetches the presell date range with the same signing and single "21" retry as
	 * GetBusOrderTask.
	 */
	private class GetPresellDateTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet;
			HttpResponse httpResp;
			String result = "";
			try {
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("sysMethod", "api.app.bus.getPresellDate");
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_APP_SECRET"));
				httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
				httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject rs = new JSONObject(result);
					if (!rs.isNull("code")) {
						if ("21".equals(rs.getString("code"))) {
							SystemUtil.checkin(BusOrderDetailsActivity.this);
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.remove("sysSign");
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_APP_SECRET"));
							httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpGet);
							if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
							}
						} else if (!"9".equals(rs.getString("code"))) {
							result = rs.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			try {
				// A body still holding "code" here is one of the code "9" responses kept above;
				// other codes in it are ignored and no message is posted.
				if (SystemUtil.doErrorCode(BusOrderDetailsActivity.this, result)) {
					Message msg = Message.obtain();
					msg.what = SERVICE_UNUSAEBLE;
					handler.sendMessage(msg);
				} else if (StringUtil.isShow(result)) {
					JSONObject jo = new JSONObject(result);
					if (!jo.isNull("code")) {
						if ("9".equals(jo.getString("code"))) {
							// Each subErrors message is followed by a space, so messages "A" and
							// "B" give "A B "; without subErrors the top-level message is used.
							String message = "";
							JSONArray subErrorsJo;
							JSONObject error;
							if (!jo.isNull("subErrors")) {
								subErrorsJo = jo.getJSONArray("subErrors");
								for ( int i = 0; i < subErrorsJo.length(); i++ ) {
									error = subErrorsJo.getJSONObject(i);
									message += error.getString("message") + " ";
								}
							} else {
								message = jo.getString("message");
							}
							Message msg = Message.obtain();
							Bundle bundle = new Bundle();
							bundle.putString("message", message);
							msg.what = ERROR;
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					} else {
						// Without a code the body should carry "dateRange", parsed with
						// BaseJson.parser into the dateRange field that the DATERANGE_SUCCESS case
						// passes on.
						if (!jo.isNull("dateRange")) {
							dateRange = (DateRangeEntity) BaseJson.parser(new TypeToken<DateRangeEntity>() {},jo.get("dateRange").toString());
							Message msg = Message.obtain();
							msg.what = DATERANGE_SUCCESS;
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = DATERANGE_ERROR;
							handler.sendMessage(msg);
						}
					}
				} else {
					// An empty or rejected result, for example from a failed request, shows the
					// reload state.
					Message msg = Message.obtain();
					msg.what = SERVICE_UNUSAEBLE;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Parse failures close the activity through DATA_EXCEPTION, the same as a failed
				// order load.
				Message msg = Message.obtain();
				msg.what = DATA_EXCEPTION;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
