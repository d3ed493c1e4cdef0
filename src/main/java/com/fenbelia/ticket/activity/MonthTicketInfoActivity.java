/*
 * Shows a user's monthly bus tickets for one line, chosen by the lineId intent extra. onCreate
 * binds the views and starts GetBusTicketDetailTask, which calls the ticket API off the main
 * thread and retries once after checking in again when the server answers code 21. onPostExecute
 * turns the JSON into MonthTicketInfo objects in monthTickets and calls loadTicketInfo with -1,
 * which picks the ticket for the current month. The before and after arrows move currentDateIndex
 * through monthTickets and reload from it. The date bar opens a read-only calendar that marks the
 * shown ticket's turn dates.
 */
package com.fenbelia.ticket.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.fenbelia.R;
import com.fenbelia.ticket.entity.BusLineWithTicket;
import com.fenbelia.ticket.entity.MonthTicketInfo;
import com.fenbelia.utils.GenerateQrCode;
import com.fenbelia.utils.JSONParser;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MonthTicketInfoActivity extends Activity implements View.OnClickListener
{

	private RelativeLayout rlHeader;
	private ImageView btnLeft;
	private TextView tvTitle;
	private TextView tvDateDisplay, tvDayBefore, tvDayAfter;
	public View selectDateView;
	private View calenderView;
	private ImageView selectDateArrow;
	private CalendarPickerView dialogView;
	private RelativeLayout rlLineInfo;
	private TextView tvCarNo, tvStartPosition, tvEndPosition, tvStartTime;
	private TextView tvTimeLong, tvPrice;
	TextView tvOrderId, tvUserName, tvDate;
	ImageView ivQrcode;
	public ScrollView svContent;
	public View loadingView;
	/**
	 * Line key sent to the API, read once in onCreate; it is null if the intent carries no such
	 * extra.
	 */
	private String lineId;
	/**
	 * Default preferences; the request reads the session from the sessionId key, falling back to
	 * an empty string.
	 */
	private SharedPreferences sp;

	private Date minDate, maxDate;
	/**
	 * Turn dates of the ticket last shown; null until a ticket is displayed, and the calendar
	 * toggle does nothing while it is null.
	 */
	private List<Date> dates;
	/**
	 * Position in monthTickets of the shown ticket; each arrow click moves it one step and reloads
	 * from it.
	 */
	private int currentDateIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_ticket_info);
		lineId = getIntent().getStringExtra("lineId");
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Views must be bound before the task starts, because its onPostExecute writes into them.
		initView();
		new GetBusTicketDetailTask().execute();

	}

	private void initView()
	{
		loadingView = findViewById(R.id.single_ticket_loading_layout);
		svContent = (ScrollView) findViewById(R.id.sv_content);
		rlHeader = (RelativeLayout) findViewById(R.id.title_layout);
		btnLeft = (ImageView) rlHeader.findViewById(R.id.image_back);
		btnLeft.setOnClickListener(this);
		tvTitle = (TextView) rlHeader.findViewById(R.id.title_muddle_text);
		tvTitle.setText("票据");

		tvDayBefore = (TextView) findViewById(R.id.tv_before);
		tvDayBefore.setOnClickListener(this);
		tvDayAfter = (TextView) findViewById(R.id.tv_after);
		tvDayAfter.setOnClickListener(this);
		tvDateDisplay = (TextView) findViewById(R.id.tv_date_show);
		selectDateView = findViewById(R.id.ll_select_date);
		selectDateView.setOnClickListener(this);
		calenderView = findViewById(R.id.view_calendar);
		dialogView = (CalendarPickerView) findViewById(R.id.calendar_view);
		selectDateArrow = (ImageView) findViewById(R.id.iv_date_arrow);

		rlLineInfo = (RelativeLayout) findViewById(R.id.layout_line_info);
		tvCarNo = (TextView) rlLineInfo.findViewById(R.id.text_car_number);
		tvStartPosition = (TextView) rlLineInfo
				.findViewById(R.id.tv_start_location);
		tvEndPosition = (TextView) rlLineInfo
				.findViewById(R.id.tv_end_location);
		tvStartTime = (TextView) rlLineInfo.findViewById(R.id.tv_start_time);
		tvTimeLong = (TextView) rlLineInfo.findViewById(R.id.tv_arrive_time);
		tvPrice = (TextView) rlLineInfo.findViewById(R.id.tv_price);
		tvOrderId = (TextView) findViewById(R.id.tv_order_id);
		ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);
		tvUserName = (TextView) findViewById(R.id.tv_username);
		tvDate = (TextView) findViewById(R.id.tv_date);
	}

	/**
	 * Fills the route rows from a line; a null line leaves them unchanged.
	 */
	public void loadContent(BusLineWithTicket lineInfo)
	{
		if (lineInfo != null)
		{
			tvStartPosition.setText(new StringBuilder()
					.append(lineInfo.getStartAddr()).toString());
			tvEndPosition.setText(new StringBuilder().append(lineInfo
					.getEndAddr()).toString());
			// startTime is cut at its last colon, so "07:30:00" shows as "07:30 发车"; a value
			// without a colon makes substring throw, and loadTicketInfo does not catch that here.
			String startTime = lineInfo.getStartTime();
			tvStartTime.setText(new StringBuilder(startTime.substring(0,
					startTime.lastIndexOf(":"))).append(" 发车").toString());
			tvTimeLong.setText("约" + lineInfo.getTimeLong() + "分钟到");
			tvPrice.setText(lineInfo.getPrice() + "");
		}
	}

	/**
	 * Tickets parsed from the response, in server order; onPostExecute appends to it, and every
	 * index used by loadTicketInfo and the arrows refers to it.
	 */
	List<MonthTicketInfo> monthTickets = new ArrayList<MonthTicketInfo>();

	/**
	 * With one ticket both arrows are hidden and it is shown. With several, an index of -1 or past
	 * the end selects the ticket whose takeMonth equals the current month, and any other index
	 * shows that position directly.
	 */
	public void loadTicketInfo(List<MonthTicketInfo> tickets, int index)
	{
		// This runs before the list check, so a null or empty list still replaces the loading view
		// with content whose fields keep their layout values.
		loadingView.setVisibility(View.GONE);
		svContent.setVisibility(View.VISIBLE);
		if (tickets != null && tickets.size() > 0)
		{
			try
			{
				if (tickets.size() > 1)
				{
					// current month as yyyyMM
					Calendar c = Calendar.getInstance();
					// The month is padded to two digits after the four-digit year, so March gives
					// the year followed by 03, matching takeMonth's yyyyMM form.
					int takeMonth = Integer.valueOf(new StringBuilder("")
							.append(c.get(Calendar.YEAR))
							.append(c.get(Calendar.MONTH) + 1 > 9 ? c.get(Calendar.MONTH) + 1
									: ("0" + (c.get(Calendar.MONTH) + 1))).toString());
					// If no ticket matches the current month, the loop ends without showing
					// anything, and currentDateIndex and the fields stay as they were.
					if (index == -1 || index >= tickets.size())
					{
						int i = 0;
						for (MonthTicketInfo busTicket : tickets)
						{
							if (busTicket.getTakeMonth() == takeMonth)
							{
								// The first four digits of takeMonth become the year before 年 and
								// the rest the month before 月, keeping any leading zero.
								tvDateDisplay.setText(new StringBuilder(
										new StringBuilder(
												busTicket.getTakeMonth() + "")
												.toString().substring(0, 4))
										.append("年")
										.append((busTicket.getTakeMonth() + "")
												.substring(4)).append("月")
										.toString());
								currentDateIndex = i;
								tvOrderId.setText("订单号: "
										+ busTicket.getOrderId());
								// If Create2DCode throws WriterException, the fields set above
								// stay updated and those below keep their old values.
								ivQrcode.setImageBitmap(GenerateQrCode
										.Create2DCode(busTicket
												.getMonthTicketId()));
								tvUserName.setText(busTicket.getNickName());
								tvDate.setText(busTicket.getCreatTime() + "");
								tvCarNo.setText(busTicket.getCarNo() + "");
								loadContent(busTicket.getBusLine());
								dates = busTicket.getTurnDate();
								// Arrows are only hidden at the ends here; making them visible
								// again is left to the click handler.
								if (i == 0)
								{
									tvDayBefore.setVisibility(View.INVISIBLE);
								}
								if (i == tickets.size() - 1)
								{
									tvDayAfter.setVisibility(View.INVISIBLE);
								}
								// Stops at the first match, so the search never chooses a later
								// ticket with the same takeMonth.
								return;
							}
							i++;
						}

					} else
					{
						// Arrow visibility is not touched on this path; the click handler sets it
						// before calling.
						currentDateIndex = index;
						MonthTicketInfo busTicket = tickets.get(index);
						tvDateDisplay.setText(new StringBuilder(
								new StringBuilder(busTicket.getTakeMonth() + "")
										.toString().substring(0, 4)).append(
								"年")
								.append((busTicket.getTakeMonth() + "")
										.substring(4)).append("月")
								.toString());
						tvOrderId.setText("订单号: " + busTicket.getOrderId());
						ivQrcode.setImageBitmap(GenerateQrCode
								.Create2DCode(busTicket.getMonthTicketId()));
						tvUserName.setText(busTicket.getNickName());
						tvDate.setText(busTicket.getCreatTime() + "");
						tvCarNo.setText(busTicket.getCarNo() + "");
						loadContent(busTicket.getBusLine());
						dates = busTicket.getTurnDate();
					}
				} else
				{
					tvDayBefore.setVisibility(View.INVISIBLE);
					tvDayAfter.setVisibility(View.INVISIBLE);
					MonthTicketInfo busTicket = tickets.get(0);
					tvDateDisplay.setText(new StringBuilder(new StringBuilder(
							busTicket.getTakeMonth() + "").toString()
							.substring(0, 4)).append("年")
							.append((busTicket.getTakeMonth() + "")
									.substring(4)).append("月").toString());
					tvOrderId.setText("订单号: " + busTicket.getOrderId());
					ivQrcode.setImageBitmap(GenerateQrCode.Create2DCode(busTicket.getMonthTicketId()));
					tvUserName.setText(busTicket.getNickName());
					tvDate.setText(busTicket.getCreatTime());
					tvCarNo.setText(busTicket.getCarNo() + "");
					loadContent(busTicket.getBusLine());
					dates = busTicket.getTurnDate();
				}

			} catch (WriterException e)
			{
				// A QR failure only prints the trace, and the screen keeps whatever was already
				// set.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Month numbers from Date.getMonth, zero-based, and -1 while unset. Each calendar opening
	 * reads them again from the shown ticket's dates.
	 */
	private int minMonth = -1, maxMonth = -1;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.image_back:
			finish();
			break;
		case R.id.ll_select_date:
			// The date bar does nothing until a shown ticket has set dates.
			if (dates != null)
			{
				if (calenderView.getVisibility() == View.GONE)
				{
					calenderView.setVisibility(View.VISIBLE);
					selectDateArrow.setImageResource(R.drawable.icon_top);
					dialogView.setVisibility(View.VISIBLE);
					// Reset on each opening so that a previously shown ticket's months do not
					// carry over.
					minMonth = -1;
					maxMonth = -1;
					// minMonth takes the first date's month and maxMonth the month of the last
					// date that differs from it, so December then January dates give 11 and 0.
					for (Date d : dates)
					{
						if (minMonth == -1)
						{
							minMonth = d.getMonth();
						} else
						{
							if (d.getMonth() != minMonth)
							{
								maxMonth = d.getMonth();
							}
						}

					}
					// Needs at least one date, since dates.get(0) below throws on an empty list.
					Calendar calendar = Calendar.getInstance();
					// The range starts on day 1 of minMonth in the first date's year.
					calendar.setTime(dates.get(0));
					calendar.set(Calendar.MONTH, minMonth);
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					minDate = calendar.getTime();
					// Worked range: March and April dates give minMonth 2 and maxMonth 3, so the
					// calendar moves from March 1 by (3-2+12)%12 = 1 to April 1, then to May 1 and
					// back one day to April 30. December and January also give (0-11+12)%12 = 1,
					// crossing the year. A single month advances by one month as well, so the
					// range covers that month and the next.
					if (maxMonth == -1 || minMonth == maxMonth)
					{
						calendar.add(Calendar.MONTH, 1);
					} else
					{
						calendar.add(Calendar.MONTH, (maxMonth - minMonth + 12) % 12);
					}
					// last day of the final month
					calendar.add(Calendar.MONTH, 1);
					calendar.add(Calendar.DATE, -1);
					maxDate = calendar.getTime();
					// Display-only multiple selection marks every turn date without letting the
					// user change them.
					dialogView
							.init(minDate, maxDate)
							.inMode(CalendarPickerView.SelectionMode.MULTIPLE)
							.displayOnly().withSelectedDates(dates);
				} else
				{
					calenderView.setVisibility(View.GONE);
					dialogView.setVisibility(View.GONE);
					selectDateArrow
							.setImageResource(R.drawable.icon_date_arrow);
				}
			}
			break;
		case R.id.tv_before:
			try
			{
				// Stepping back from 0 reaches -1, which loadTicketInfo treats as a request to
				// find the current month; lower values make tickets.get throw, which is caught
				// below.
				currentDateIndex--;
				if (currentDateIndex == 0)
				{
					tvDayBefore.setVisibility(View.INVISIBLE);
				}
				if (currentDateIndex < monthTickets.size() - 1)
				{
					tvDayAfter.setVisibility(View.VISIBLE);
				}
				loadTicketInfo(monthTickets, currentDateIndex);
			} catch (IndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
			break;
		case R.id.tv_after:
			try
			{
				// An index past the end likewise falls back to the current-month search instead of
				// throwing.
				currentDateIndex++;
				if (currentDateIndex > 0)
				{
					tvDayBefore.setVisibility(View.VISIBLE);
				}
				if (currentDateIndex == monthTickets.size() - 1)
				{
					tvDayAfter.setVisibility(View.INVISIBLE);
				}
				loadTicketInfo(monthTickets, currentDateIndex);
			} catch (IndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Fetches the month tickets for lineId off the main thread and hands the response text to
	 * onPostExecute.
	 */
	class GetBusTicketDetailTask extends AsyncTask<Integer, Integer, String>
	{
		/**
		 * Response text shared by the first request and the retry; it stays null if neither
		 * returns status 200.
		 */
		String result;

		@Override
		protected String doInBackground(Integer... params)
		{
			HttpClient httpClient = new DefaultHttpClient();
			try
			{
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysMethod",
						"api.app.bus.ticket.getMonthTicketByLineId");
				paramsMap.put("lineId", lineId);
				// The signature is computed over the map before sysSign itself is added.
				String sign = OSPSignUtil.sign(paramsMap,
						"YOUR_APP_SECRET");
				paramsMap.put("sysSign", sign);
				String url = SystemUtil.getUrl(paramsMap);
				HttpPost httpPost = new HttpPost(url);
				HttpResponse httpResp = httpClient.execute(httpPost);

				// Any other status leaves result null, which skips the JSON checks and returns
				// null.
				if (httpResp.getStatusLine().getStatusCode() == 200)
				{
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null)
				{
					JSONObject resultObj = new JSONObject(result);
					// A response without a code, or with a null code, is returned whole for
					// onPostExecute to parse.
					if (!resultObj.isNull("code"))
					{
						// code 21: session expired, check in again and retry
						if ("21".equals(resultObj.getString("code")))
						{
							// The retry map is built fresh after checkin, so sessionId is read
							// again from preferences.
							SystemUtil.checkin(MonthTicketInfoActivity.this);
							Map<String, Object> paramMap = SystemUtil
									.getBaseMap();
							paramMap.put("sysMethod",
									"api.app.bus.ticket.getMonthTicketByLineId");
							paramMap.put("lineId", lineId);
							paramMap.put("sysSid",
									sp.getString("sessionId", ""));
							paramMap.put("sysSign", OSPSignUtil.sign(paramMap,
									"YOUR_APP_SECRET"));
							String url2 = SystemUtil.getUrl(paramMap);
							// The retry is sent as GET where the first call was POST, and its body
							// replaces result without its code being examined.
							HttpGet gets = new HttpGet(url2);
							HttpResponse httpResponses = httpClient
									.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200)
							{
								result = EntityUtils
										.toString(httpResponses.getEntity(), "UTF-8");
							}
						} else
						{
							// Any other code is returned alone in place of the body, so
							// onPostExecute receives only that code string.
							return resultObj.getString("code");
						}
					}
				}
			} catch (Exception e)
			{
				// Network or JSON failures are only printed, and whatever result held by then is
				// returned.
				e.printStackTrace();
			} finally
			{
				// Runs on every exit, including the early return of a code, and releases the
				// client's connections.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				// Parsing goes on only when doErrorCode returns false; if StringUtil.isShow then
				// rejects the text, a toast reports the service as unavailable.
				if (!SystemUtil.doErrorCode(MonthTicketInfoActivity.this,
						result))
				{
					if (StringUtil.isShow(result))
					{
						JSONArray jsonArr = JSONParser.getDataArray(result,
								"monthTicket");
						for (int i = 0; i < jsonArr.length(); i++)
						{
							MonthTicketInfo mti = new MonthTicketInfo();
							BusLineWithTicket blwt = new BusLineWithTicket();
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							mti.setMonthTicketId(jsonObj
									.getString("monthTicketId"));
							// creatTime arrives as epoch milliseconds in a string and is stored
							// already formatted as yyyy-MM-dd HH:mm in the device's time zone.
							Timestamp ts = new Timestamp(Long.parseLong(jsonObj
									.getString("creatTime")));
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							String createTime = sdf.format(ts);
							mti.setCreatTime(createTime);
							mti.setTakeMonth(jsonObj.getInt("takeMonth"));
							mti.setCarNo(jsonObj.getString("carNo"));
							mti.setNickName(jsonObj.getString("nickName"));
							mti.setOrderId(jsonObj.getInt("orderId"));
							// turnDate is an array of epoch milliseconds, each turned into a Date
							// for the calendar.
							JSONArray ja = jsonObj.getJSONArray("turnDate");
							List<Date> turnDate = new ArrayList<Date>();
							for (int j = 0; j < ja.length(); j++)
							{
								turnDate.add(new Date(ja.getLong(j)));
							}
							mti.setTurnDate(turnDate);
							JSONObject line = jsonObj.getJSONObject("busLine");
							blwt.setLineId(line.getInt("lineId"));
							blwt.setEndAddr(line.getString("endAddr"));

							// line.get throws when a key is missing, so both price keys must
							// exist; a value that isShow rejects leaves that price unset.
							if (StringUtil.isShow(line.get("orgiPrice") + ""))
							{
								blwt.setOrgiPrice(line.getDouble("orgiPrice"));
							}
							if (StringUtil.isShow(line.get("price") + ""))
							{
								blwt.setPrice(line.getDouble("price"));
							}
							blwt.setStartAddr(line.getString("startAddr"));
							blwt.setStartTime(line.getString("startTime"));
							blwt.setTimeLong(line.getInt("timeLong"));
							mti.setBusLine(blwt);
							// A JSON error in any ticket jumps to the outer catch: tickets already
							// appended stay in monthTickets, but loadTicketInfo is never called
							// and the loading view stays visible.
							monthTickets.add(mti);
						}
						// Passing -1 makes loadTicketInfo open on the current month's ticket.
						loadTicketInfo(monthTickets, -1);
					} else
					{
						SystemUtil
								.showToask(MonthTicketInfoActivity.this, "服务不可用");
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}
}
