/*
 * Shows the shuttle turns for one line, lets the user pick travel dates over two calendar month
 * pages, and submits a signed order request. onCreate reads the intent extras and builds a list
 * with a header and a footer. The header is the current turn. The footer holds the calendar, the
 * select-all box, the month toggles and the confirm button. GetPresellOtherTask then loads the
 * current turn and an optional other turn, and GetPresellMoreTask can append more turns to the
 * shared datas list that backs the adapter. Confirm merges the dates from both month pages and the
 * chosen turns, then AddBusOrderTask posts the order. Each background task reports back through
 * handler messages, and a successful order opens WXPayEntryActivity.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.adapter.SelectShiftAdapter;
import com.fenbelia.entity.BusInfo;
import com.fenbelia.entity.BusLineTurn;
import com.fenbelia.entity.LineInfo;
import com.fenbelia.entity.LocationInfo;
import com.fenbelia.fresh.entity.DateRangeEntity;
import com.fenbelia.utils.DateUtil;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.view.CalendarPickerView;
import com.fenbelia.wxapi.WXPayEntryActivity;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener. Every view in the header, the footer and the title bar is routed
 * to onClick by view id.
 */
public class SelectShiftActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Falls back to 0 when the intent has no lineId extra. Both presell requests send it as their
	 * "lineId" parameter.
	 */
	private int lineId;
	/**
	 * Shown above the list. Its first ten characters, when it has at least ten, become the
	 * startDate of the "more turns" request.
	 */
	private String selectDate;
	private BusLineTurn turnInfo;
	private ListView listView;
	private Button back;
	private TextView titleMuddleText;
	private View mLoadingLayout;
	private ProgressBar mProgressBar;
	private Button mReloadBtn;
	/**
	 * initView calls getEndDate and getStartDate on it straight away, so the starting intent must
	 * carry this serializable extra.
	 */
	private DateRangeEntity dateRangeEntit;
	private SelectShiftAdapter selectShiftAdapter;
	private TextView tvSelectDate;
	
	private TextView tvCarNumber,
					 tvStartLocation,
					 tvEndLocation,
					 tvStartTime,
					 tvTimelong,
					 tvPrice;
	/**
	 * Parsed from the "currentInfo" object of the first load and null until that load succeeds.
	 * The reload button uses this null check to decide what to retry.
	 */
	private BusLineTurn currentInfo;
	/**
	 * The optional second turn from the first load. It is kept so that one_turn_layout can reduce
	 * the list back to this turn alone.
	 */
	private BusLineTurn otherInfo;
	/**
	 * Set on confirm only when the first entry of datas is checked. Its lineId is then sent as
	 * backLineId.
	 */
	private BusLineTurn backTurnInfo;
	private CheckBox cbBus,cbAll;
	private CalendarPickerView pickerView;
	private CalendarPickerView.FluentInitializer fluent;
	private Calendar  nextMonth,nextMonth2;
	private Date minDate,maxDate;
	private int whichMonth;//当前显示的月份页，1为当前月，2为下一月
	/**
	 * selectAllList holds every date from today to the range end. The this-month and next-month
	 * lists hold the selection of whichever page is not on screen. selectNowPageList is read from
	 * the picker for the visible page.
	 */
	private List<Date> selectAllList,selectThisMonthList,selectNextMonthList,selectNowPageList;
	/**
	 * Shared with the adapter, so additions show up after a rebind or notify. Confirm and the
	 * order-success path treat index 0 as the second turn.
	 */
	private List<BusLineTurn> datas;
	/**
	 * Rebuilt on each confirm, then read by AddBusOrderTask on its background thread.
	 */
	private List<Date> turnDateList;
	private Button btnConfirm;
	private View moreView,oneView;
	private SharedPreferences sp;
	private TextView monthBefore,monthAfter;//当前月和下一月
	/**
	 * Message codes for handler. mHandle uses its own code 10, which the adapter sends.
	 */
	private final int DATA_EXCEPTION=1, SERVICE_UNUSAEBLE=2,DATA_SUCCESS=3,DATA_MORE_SUCCESS=4,ADD_ORDER_SUCCESS=5,
			ADD_ORDER_FAIL=6,ADD_ORDER_ERROR=7,ERROR=8;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_shift);
		// The "sessionId" stored here is sent as sysSid in every request, with an empty string
		// when it is absent.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// initParam must run before initView, because initView reads selectDate and
		// dateRangeEntit. initTask comes last because it needs mLoadingLayout.
		initParam();
		initView();
		initTask();
	}
	private void initParam(){
		Intent intent = getIntent();
		lineId = intent.getIntExtra("lineId", 0);
		selectDate = intent.getStringExtra("selectDate");
		dateRangeEntit = (DateRangeEntity) intent.getSerializableExtra("dateRangeEntit");
	 
	}
	private void initView(){
		 titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		 titleMuddleText.setText("选择班次");
		 back = (Button) findViewById(R.id.back);
		 back.setOnClickListener(this);
		 mLoadingLayout = findViewById(R.id.select_turn_loading_layout);
		 mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
		 mReloadBtn = (Button) findViewById(R.id.reload_button);
		 mReloadBtn.setOnClickListener(this);
		 tvSelectDate = (TextView) findViewById(R.id.tv_select_date);
		 tvSelectDate.setText(selectDate);
		 listView = (ListView) findViewById(R.id.shift_listview);
		 // The current turn is shown as a list header inflated from bus_item. Its fields are
		 // filled only when DATA_SUCCESS arrives.
		 View view = View.inflate(this, R.layout.bus_item, null);
		 tvCarNumber=(TextView) view.findViewById(R.id.text_car_number);
		 tvStartLocation=(TextView) view.findViewById(R.id.start_location_textview);	
		 tvEndLocation=(TextView) view.findViewById(R.id.end_location_textview);		
		 tvStartTime=(TextView) view.findViewById(R.id.start_time_textview);
		 tvTimelong=(TextView) view.findViewById(R.id.time_textview);
		 tvPrice=(TextView) view.findViewById(R.id.price_textview);
		 cbBus = (CheckBox)view.findViewById(R.id.bus_checkbox);
		 cbBus.setOnClickListener(this);
		 listView.addHeaderView(view);
		 // The footer holds the date-picking controls, so they scroll below the turn rows.
		 View view1 = View.inflate(this, R.layout.shift_footview, null);
		 btnConfirm = (Button)view1.findViewById(R.id.btn_confirm);
		 btnConfirm.setOnClickListener(this);
		 cbAll = (CheckBox) view1.findViewById(R.id.cb_select_all);
		 cbAll.setChecked(false);
		 cbAll.setOnClickListener(this);
		 
		 monthBefore = (TextView)view1.findViewById(R.id.tv_month_before);
		 monthBefore.setEnabled(false);
		 monthBefore.setOnClickListener(this);
		 monthAfter = (TextView)view1.findViewById(R.id.tv_month_after);
		 monthAfter.setEnabled(true);
		 monthAfter.setOnClickListener(this);
		 oneView = view1.findViewById(R.id.one_turn_layout);
		 oneView.setOnClickListener(this);
		 moreView = view1.findViewById(R.id.more_turn_layout);
		 moreView.setOnClickListener(this);
		 
		 // nextMonth becomes the first day of next month and nextMonth2 the first day of the month
		 // after. On the 31st of a month, add clamps to the last day of the next month, and
		 // setting DATE to 1 then gives its first day.
		 nextMonth = Calendar.getInstance();
		 nextMonth.add(Calendar.MONTH, 1);
		 nextMonth.set(Calendar.DATE, 1);
		 nextMonth2 = Calendar.getInstance();
		 nextMonth2.add(Calendar.MONTH, 2);
		 nextMonth2.set(Calendar.DATE, 1);
		 minDate = Calendar.getInstance().getTime();
		 maxDate = nextMonth.getTime();
		 whichMonth = 1;
		 selectThisMonthList = new ArrayList<Date>();
		 selectNextMonthList = new ArrayList<Date>();
		 selectNowPageList = new ArrayList<Date>();
		 // The count of this list is compared on confirm with the number of dates selected across
		 // both pages, to decide whether select-all still covers everything.
		 selectAllList = DateUtil.dateDiff(Calendar.getInstance().getTime(), dateRangeEntit.getEndDate());
		 pickerView = (CalendarPickerView) view1.findViewById(R.id.calendar_view);
		 pickerView.setDateForWork(dateRangeEntit.getStartDate(), dateRangeEntit.getEndDate());
		 // The picker starts on page 1 (whichMonth = 1), covering today up to the 1st of next
		 // month, with multiple selection.
		 fluent =  pickerView.init(new Date(), nextMonth.getTime());
		 fluent.inMode(CalendarPickerView.SelectionMode.MULTIPLE);
		 listView.addFooterView(view1);
		 datas = new ArrayList<BusLineTurn>();
		 // The adapter gets mHandle so that it can post code 10 back to this activity.
		 selectShiftAdapter = new SelectShiftAdapter(SelectShiftActivity.this, datas,mHandle);
		 listView.setAdapter(selectShiftAdapter);
	}
	/**
	 * Shows the loading layout for the first load. When offline it swaps the progress bar for the
	 * reload button instead of starting the task.
	 */
	public void initTask(){
		mLoadingLayout.setVisibility(View.VISIBLE);
		if (SystemUtil.checkNetState(this)) {
			new GetPresellOtherTask().execute();
		} else {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}
	}
	/**
	 * Unlike initTask, this leaves the loading layout alone. When offline it only shows a toast.
	 */
	public void initMoreTask(){
		if (SystemUtil.checkNetState(this)) {
			new GetPresellMoreTask().execute();
		} else {
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}
	}
	/**
	 * onPageEnd and onPageStart use the same page name so that the statistics service can pair
	 * them.
	 */
	protected void onPause() {
		StatService.onPageEnd(this, "选择班次"); 
		super.onPause();
	}

	protected void onResume() {
		StatService.onPageStart(this, "选择班次");
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.back:
			finish();
			break;
		case R.id.btn_confirm:
			// Only the visible page is read from the picker. The other page's dates were saved in
			// a list when the month was switched.
			selectNowPageList = pickerView.getSelectedDates();
			if (cbAll.isChecked()==false && selectThisMonthList.isEmpty() && selectNextMonthList.isEmpty()
					&& (selectNowPageList!=null && selectNowPageList.isEmpty())) {				
				SystemUtil.showToask(this, "请选择班次日期");
			}else{
				turnDateList = new ArrayList<Date>();
				// With select-all on, the dates counted are the visible page plus the saved list
				// of the other page. For example, 40 dates in range with 20 selected here and 20
				// saved gives 40, so the whole range is sent. Otherwise only the dates actually
				// selected are sent.
				if(cbAll.isChecked()){
					int size = selectNowPageList.size();
					if (whichMonth==1) {
						size+=selectNextMonthList.size();
					}else {
						size += selectThisMonthList.size();
					}
					if(selectAllList.size()==size){
						turnDateList.addAll(selectAllList);
					}else{
						turnDateList.addAll(selectNowPageList);
						if (whichMonth==1) {
							turnDateList.addAll(selectNextMonthList);
						}else {
							turnDateList.addAll(selectThisMonthList);
						}
						for (int i = 0; i < turnDateList.size(); i++) {
							Log.i("******已选日期=", turnDateList.get(i).toString());
						}
					}
					
				}else{					
					turnDateList.addAll(selectNowPageList);
					if (whichMonth==1) {
						turnDateList.addAll(selectNextMonthList);
					}else {
						turnDateList.addAll(selectThisMonthList);
					}
					for (int i = 0; i < turnDateList.size(); i++) {
						Log.i("******已选日期=", turnDateList.get(i).toString());
					}
				}
				// Both are cleared so that a turn chosen on an earlier confirm is not reused.
				turnInfo = null;
				backTurnInfo = null;
				// When extra turns exist, at least one of the header turn and the first list entry
				// must be checked. Each checked one fills its own slot, turnInfo or backTurnInfo.
				if (datas.size()>0) {
					if (cbBus.isChecked()==false && datas.get(0).isChecked()==false) {					
						SystemUtil.showToask(this, "请选择班次");
						break;
					}else {
						if (cbBus.isChecked()) {
							turnInfo = currentInfo;
						}
						if (datas.get(0).isChecked()) {
							backTurnInfo = datas.get(0);
						}
					}
				}else{
					if (cbBus.isChecked()==false) {
						SystemUtil.showToask(this, "请选择班次");
						break;			
					}else {
						turnInfo = currentInfo;
					}
				}
				// Runs only after turnDateList, turnInfo and backTurnInfo are all set, since the
				// background task reads them.
				initAddTask();
			}
			break;
		case R.id.reload_button:
			// Retries whichever request could not be sent: the initial load, or the order.
			mReloadBtn.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			if (currentInfo == null) {
				initTask();
			} else {
				initAddTask();
			}
			break;
		case R.id.bus_checkbox:
			// Clicking the header box leaves it checked, so the current turn cannot be deselected
			// here.
			cbBus.setChecked(true);
			break;
		case R.id.calendar_view:
			cbAll.setChecked(false);
			break;
		case R.id.cb_select_all:
			// A CheckBox has already toggled when its click listener runs, so isChecked is the new
			// state.
			if (cbAll.isChecked()) {
				fluent.withSelectedDates(selectAllList); 
				cbAll.setChecked(true);
			}else {
				// Unchecking clears the picker and both saved month lists, so no earlier page
				// selection survives.
				cbAll.setChecked(false);
				fluent.withSelectedDates(null);
				pickerView.clearOldSelections();
				selectThisMonthList.clear();
				selectNextMonthList.clear();
			}
			break;
		// Loads the extra turns and swaps the "more" control for the "one" control.
		case R.id.more_turn_layout:
			initMoreTask();
			oneView.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.GONE);
			break;
		case R.id.one_turn_layout:
			// Drops any extra turns loaded by "more" and leaves only otherInfo, if there was one.
			datas.clear();
			if (otherInfo != null) {
				datas.add(otherInfo);
			}
			selectShiftAdapter.notifyDataSetChanged();
			moreView.setVisibility(View.VISIBLE);
			oneView.setVisibility(View.GONE);
			break;
		case R.id.tv_month_before:
			whichMonth=1;
			monthBefore.setEnabled(false);
			monthAfter.setEnabled(true);
			minDate = Calendar.getInstance().getTime();
			maxDate = nextMonth.getTime();
			// The picker's selection is saved before clearOldSelections and init, which reset it,
			// and this month's saved selection is then restored onto the new page.
			selectNextMonthList = pickerView.getSelectedDates();
			pickerView.clearOldSelections();
			fluent=pickerView.init(minDate, maxDate);
			fluent.inMode(CalendarPickerView.SelectionMode.MULTIPLE);
			if(cbAll.isChecked()){
				fluent.withSelectedDates(selectAllList);
			}else{
				fluent.withSelectedDates(selectThisMonthList);
			}
			break;
		case R.id.tv_month_after:
			whichMonth=2;
			monthBefore.setEnabled(true);
			monthAfter.setEnabled(false);
			minDate = nextMonth.getTime();
			maxDate = nextMonth2.getTime();
			// Mirrors tv_month_before. The first-month selection is saved, then the page moves to
			// the range from nextMonth to nextMonth2.
			selectThisMonthList = pickerView.getSelectedDates();
			pickerView.clearOldSelections();
			fluent = pickerView.init(minDate, maxDate);
			fluent.inMode(CalendarPickerView.SelectionMode.MULTIPLE);
			if(cbAll.isChecked()){
				fluent.withSelectedDates(selectAllList);
			}else{
				fluent.withSelectedDates(selectNextMonthList);
			}
			break;
		}
	}
	/**
	 * Shares the offline handling of initTask, so the reload button can retry the order once
	 * currentInfo exists.
	 */
	public void initAddTask(){
		mLoadingLayout.setVisibility(View.VISIBLE);
		if (SystemUtil.checkNetState(this)) {
			new AddBusOrderTask().execute();
		} else {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}
	}
	/**
	 * Runs on the looper of the thread that built the activity. The tasks' onPostExecute methods
	 * post here to update views.
	 */
	private Handler handler =new Handler(){

		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			// A parse failure closes the screen after the toast.
			case DATA_EXCEPTION:
				SystemUtil.showToask(SelectShiftActivity.this, "数据解析异常");
				finish();
				break;
			case SERVICE_UNUSAEBLE:
				mProgressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
				mLoadingLayout.setVisibility(View.GONE);
				Toast.makeText(SelectShiftActivity.this, "服务不可用", Toast.LENGTH_SHORT)
						.show();
				break;
			// Fills the header from currentInfo, then checks and disables its box, so the current
			// turn is always selected.
			case DATA_SUCCESS:
				tvCarNumber.setText(currentInfo.getLineInfo().getBusInfo().getCarNo());
				tvStartLocation.setText(currentInfo.getLineInfo().getStartLocation().getAddress());
				tvEndLocation.setText(currentInfo.getLineInfo().getEndLocation().getAddress());
				tvStartTime.setText(currentInfo.getStartTime()+"   出发");
				tvTimelong.setText("约"+currentInfo.getLineInfo().getTimeLong()+"分钟到");
				tvPrice.setText(String.valueOf(currentInfo.getLineInfo().getPrice()));	
				cbBus.setVisibility(View.VISIBLE);
				cbBus.setChecked(true);
				cbBus.setEnabled(false);
				mLoadingLayout.setVisibility(View.GONE);
				break;
				
			case DATA_MORE_SUCCESS:
				selectShiftAdapter=new SelectShiftAdapter(SelectShiftActivity.this, datas,mHandle);
				listView.setAdapter(selectShiftAdapter);				
				break;
			// The order opens payment only when "success" is the string "true". The turn ids
			// passed on are the current turn's, plus the first list entry's when it is checked.
			case ADD_ORDER_SUCCESS:
				Bundle bundle = msg.getData();
				if(bundle.getString("success").equals("true")){
					 int orderId = bundle.getInt("orderId");
					 bundle.getInt("orderId");
					    Intent mIntent = new Intent(SelectShiftActivity.this, WXPayEntryActivity.class);
						ArrayList<Integer> turnIds = new ArrayList<Integer>();
						turnIds.add(currentInfo.getTurnId());
						if (datas.size()>0 && datas.get(0).isChecked()) {
							 turnIds.add(datas.get(0).getTurnId());
						}
					    mIntent.putExtra("orderId", orderId);
					    mIntent.putExtra("turnIds", turnIds.toArray());
		                startActivity(mIntent);   	
				}else {
					 SystemUtil.showToask(SelectShiftActivity.this, "订单提交失败");
				}
				mLoadingLayout.setVisibility(View.GONE);
				break;
				case ADD_ORDER_FAIL:
					 SystemUtil.showToask(SelectShiftActivity.this, "订单提交失败");
					mLoadingLayout.setVisibility(View.GONE);
					break;
				case ADD_ORDER_ERROR:
					SystemUtil.showToask(SelectShiftActivity.this, data.getString("message"));
					mLoadingLayout.setVisibility(View.GONE);
				case ERROR:
					SystemUtil.showToask(SelectShiftActivity.this, data.getString("message"));
					break;
			}
		}
	};
	
	/**
	 * Sends api.app.bus.order.addOrder with one seat, the chosen line, an optional backLineId and
	 * the selected dates. When the response code is "21", it calls SystemUtil.checkin and retries
	 * once with the session id and signature read again.
	 */
	private class AddBusOrderTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			
			String result="";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				Double allprice = turnInfo.getLineInfo().getPrice();
				if(backTurnInfo!=null){	
					Double.valueOf(allprice+backTurnInfo.getLineInfo().getPrice());
					paramsMap.put("backLineId", backTurnInfo.getLineInfo().getLineId());
				} 
				// The line id comes from the chosen turn's LineInfo, not from the lineId extra.
				paramsMap.put("lineId", turnInfo.getLineInfo().getLineId());
				paramsMap.put("seatNum", 1);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The dates are joined with commas and no trailing comma. Three dates give three
				// yyyy-MM-dd values separated by two commas.
				String turnDates = "";
				int i=0;
				for (Date date : turnDateList) {
						turnDates += sdf.format(date);
						if(i!=turnDateList.size()-1){
							turnDates+=",";
						}
						i++;
					}
				paramsMap.put("turnDate", turnDates);				
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysMethod", "api.app.bus.order.addOrder");
				// sysSign is computed over the whole map, so it must be added after every other
				// parameter.
				paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_SIGN_SECRET"));
				HttpGet httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
				HttpResponse httpResp = httpClient.execute(httpGet);
				// Any status other than 200 leaves result as the empty string. The JSONObject
				// constructor then throws, the catch runs, and the empty string is returned.
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					// 请求和响应都成功了
					HttpEntity entity = httpResp.getEntity();
					result = EntityUtils.toString(entity, "UTF-8");
				}
				if (result != null) {
					JSONObject rs = new JSONObject(result);
					if (rs.isNull("code")==false && "21".equals(rs.getString("code"))){
						SystemUtil.checkin(SelectShiftActivity.this);
						paramsMap.put("sysSid", sp.getString("sessionId", ""));
						// The old sysSign is removed before re-signing so that the new signature
						// does not cover it.
						paramsMap.remove("sysSign");
						paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_SIGN_SECRET"));
						httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
						httpResp = httpClient.execute(httpGet);
						if (httpResp.getStatusLine().getStatusCode() == 200) {
							// 请求和响应都成功了
							HttpEntity entity = httpResp.getEntity();
							result = EntityUtils.toString(entity, "UTF-8");
						}
					}
				
					return result;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shut down in finally, so the client's connections are released on success and on
				// exception alike.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
			
		}
		@Override
		@SuppressLint("SimpleDateFormat")
		protected void onPostExecute(String result) {
			try {
				Message msg;
				if(StringUtil.isShow(result)){
					JSONObject jo = new JSONObject(result);
					if(jo.isNull("code")==false){
						if("9".equals(jo.getString("code"))){
							String message="";
							// subErrors messages are joined, each followed by a space. Without
							// subErrors, the top-level message is used.
							if(jo.isNull("subErrors")==false){
								JSONArray subErrorsJo = jo.getJSONArray("subErrors");
								for(int i=0;i<subErrorsJo.length();i++){
									JSONObject error =subErrorsJo.getJSONObject(i);
									message+=error.getString("message")+" ";
								}
							}else{
								message = jo.getString("message");
							}
							
							msg = Message.obtain();
							Bundle bundle = new Bundle();
							bundle.putString("message", message);
							msg.what = ERROR;
							msg.setData(bundle);
							handler.sendMessage(msg);
						}else{
							msg = Message.obtain();
							msg.what = ADD_ORDER_FAIL;
							handler.sendMessage(msg);
						}
					}else{
						Bundle bundle = new Bundle();
						msg = Message.obtain();
						
						bundle.putString("success", jo.getString("success"));
						bundle.putInt("orderId", jo.getInt("orderId"));			
						msg.what = ADD_ORDER_SUCCESS;
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
					
				} else {
					msg = Message.obtain();
					msg.what = ADD_ORDER_FAIL;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = Message.obtain();
				msg.what = DATA_EXCEPTION;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			// Hides the loading layout whatever the outcome, because the handler messages are
			// processed after this returns.
			mLoadingLayout.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Requests api.app.bus.getPresellMore for the line from the selected start date, and appends
	 * each returned turn to datas unchecked.
	 */
	private class GetPresellMoreTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			
			String result="";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("lineId", lineId);
				String startDate = "";
				// A selectDate shorter than ten characters sends an empty startDate.
				if (selectDate.length() > 9) {
					startDate = selectDate.substring(0, 10);
				}
				paramsMap.put("startDate", startDate);
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysMethod", "api.app.bus.getPresellMore");
				paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_SIGN_SECRET"));
				HttpGet httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
				HttpResponse httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					// 请求和响应都成功了
					HttpEntity entity = httpResp.getEntity();
					result = EntityUtils.toString(entity, "UTF-8");
				}
				if (result != null) {
					JSONObject rs = new JSONObject(result);
					if (rs.isNull("code")==false){
						if("21".equals(rs.getString("code"))){
							SystemUtil.checkin(SelectShiftActivity.this);
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.remove("sysSign");
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_SIGN_SECRET"));
							httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpGet);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								// 请求和响应都成功了
								HttpEntity entity = httpResp.getEntity();
								result = EntityUtils.toString(entity, "UTF-8");
							}
						}else {
							// A code other than "21" replaces the body with the bare code string,
							// which onPostExecute hands to SystemUtil.doErrorCode.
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
		@Override
		@SuppressLint("SimpleDateFormat")
		protected void onPostExecute(String result) {
			try {
				// The result is parsed only when SystemUtil.doErrorCode returns false.
				if (!SystemUtil.doErrorCode(SelectShiftActivity.this, result)){
					Message msg;
					if(StringUtil.isShow(result)){
						JSONObject jo = new JSONObject(result);
						// The turns are appended after anything already in datas, so an otherInfo
						// entry stays at index 0.
						JSONArray moreBusturnJa = jo.getJSONArray("baseBusTurnInfo");
						for(int j = 0;j<moreBusturnJa.length();j++){
							JSONObject moreInfoJo = moreBusturnJa.getJSONObject(j);
							LineInfo moreLineInfo = new LineInfo();
							BusLineTurn moreTurnInfo = new BusLineTurn();
							if(moreInfoJo.isNull("lineInfo")==false){
								JSONObject  lineInfoJo = moreInfoJo.getJSONObject("lineInfo");
								BusInfo busInfo=new BusInfo();
								JSONObject busInfoJo =lineInfoJo.getJSONObject("busInfo");
								busInfo.setCarNo(busInfoJo.getString("carNo"));								
								moreLineInfo.setBusInfo(busInfo);
								LocationInfo startLocation = new LocationInfo();
								JSONObject startLocationInfoJo =lineInfoJo.getJSONObject("startLocation");
								startLocation.setAddress(startLocationInfoJo.getString("address"));
								moreLineInfo.setStartLocation(startLocation);
								LocationInfo endLocation = new LocationInfo();
								JSONObject endLocationInfoJo =lineInfoJo.getJSONObject("endLocation");						
								endLocation.setAddress(endLocationInfoJo.getString("address"));
								moreLineInfo.setEndLocation(endLocation);
								if(lineInfoJo.isNull("price")==false){
									moreLineInfo.setPrice(lineInfoJo.getDouble("price"));
								}
								if(lineInfoJo.isNull("timeLong")==false){
									moreLineInfo.setTimeLong(lineInfoJo.getInt("timeLong"));
								}
								if(lineInfoJo.isNull("lineId")==false){
									moreLineInfo.setLineId(lineInfoJo.getInt("lineId"));
								}
							}
							moreTurnInfo.setLineInfo(moreLineInfo);
							if(moreInfoJo.isNull("startTime")==false){
								// startTime is read as epoch milliseconds in a string and shown as
								// HH:mm in the device's default time zone.
								Timestamp ts = new Timestamp(Long.parseLong(moreInfoJo.getString("startTime")));
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
								String startTime = sdf.format(ts);
								moreTurnInfo.setStartTime(startTime);
							}
							if(moreInfoJo.isNull("turnId")==false){
								moreTurnInfo.setTurnId(moreInfoJo.getInt("turnId"));
							}
							moreTurnInfo.setChecked(false);
							// New entries start unchecked, so confirm ignores them until the
							// adapter marks them.
							datas.add(moreTurnInfo);
						} 
						selectShiftAdapter=new SelectShiftAdapter(SelectShiftActivity.this, datas,mHandle);
						msg = Message.obtain();
						msg.what = DATA_MORE_SUCCESS;
						handler.sendMessage(msg);
					} else {
						msg = Message.obtain();
						msg.what = SERVICE_UNUSAEBLE;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				Message msg = Message.obtain();
				msg.what = DATA_EXCEPTION;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Loads the line's current turn and its optional other turn through
	 * api.app.bus.getPresellOther. The retry on code "21" and the replacement of the body by other
	 * codes work as in GetPresellMoreTask.
	 */
	private class GetPresellOtherTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			
			String result="";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("lineId", lineId);
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysMethod", "api.app.bus.getPresellOther");
				paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_SIGN_SECRET"));
				HttpGet httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
				HttpResponse httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					// 请求和响应都成功了
					HttpEntity entity = httpResp.getEntity();
					result = EntityUtils.toString(entity, "UTF-8");
				}
				if (result != null) {
					JSONObject rs = new JSONObject(result);
					if (rs.isNull("code")==false){
						if("21".equals(rs.getString("code"))){
							SystemUtil.checkin(SelectShiftActivity.this);
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.remove("sysSign");
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_SIGN_SECRET"));
							httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpGet);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								// 请求和响应都成功了
								HttpEntity entity = httpResp.getEntity();
								result = EntityUtils.toString(entity, "UTF-8");
							}
						}else {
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
		@Override
		@SuppressLint("SimpleDateFormat")
		protected void onPostExecute(String result) {
			try {
				if (!SystemUtil.doErrorCode(SelectShiftActivity.this, result)){
					Message msg;
					if(StringUtil.isShow(result)){
						JSONObject jo = new JSONObject(result);
						// getJSONObject throws when "currentInfo" is missing, which ends in
						// DATA_EXCEPTION and closes the screen.
						JSONObject currentInfoJo = jo.getJSONObject("currentInfo");
						currentInfo = new BusLineTurn();
						LineInfo currentLineInfo = new LineInfo();
						if(currentInfoJo.isNull("lineInfo")==false){
							JSONObject  lineInfoJo = currentInfoJo.getJSONObject("lineInfo");
							BusInfo busInfo=new BusInfo();
							JSONObject busInfoJo =lineInfoJo.getJSONObject("busInfo");
							busInfo.setCarNo(busInfoJo.getString("carNo"));
							currentLineInfo.setBusInfo(busInfo);
						
							LocationInfo startLocation = new LocationInfo();
							JSONObject startLocationInfoJo =lineInfoJo.getJSONObject("startLocation");
							startLocation.setAddress(startLocationInfoJo.getString("address"));
							currentLineInfo.setStartLocation(startLocation);
							LocationInfo endLocation = new LocationInfo();
							JSONObject endLocationInfoJo =lineInfoJo.getJSONObject("endLocation");						
							endLocation.setAddress(endLocationInfoJo.getString("address"));
							currentLineInfo.setEndLocation(endLocation);
							if(lineInfoJo.isNull("price")==false){
								currentLineInfo.setPrice(lineInfoJo.getDouble("price"));
							}
							if(lineInfoJo.isNull("timeLong")==false){
								currentLineInfo.setTimeLong(lineInfoJo.getInt("timeLong"));
							}
							if(lineInfoJo.isNull("lineId")==false){
								currentLineInfo.setLineId(lineInfoJo.getInt("lineId"));
							}
						}
						currentInfo.setLineInfo(currentLineInfo);
						if(currentInfoJo.isNull("startTime")==false){
							Timestamp ts = new Timestamp(Long.parseLong(currentInfoJo.getString("startTime")));
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							String startTime = sdf.format(ts);
							currentInfo.setStartTime(startTime);
						}
						if(currentInfoJo.isNull("turnId")==false){
							currentInfo.setTurnId(currentInfoJo.getInt("turnId"));
						}
						
						// "otherInfo" is optional. When present it is appended to datas, which
						// makes it the index 0 entry that confirm checks.
						if(jo.isNull("otherInfo")==false){
							JSONObject otherInfoJo = jo.getJSONObject("otherInfo");
							otherInfo = new BusLineTurn();
							LineInfo otherLineInfo = new LineInfo();
							if(otherInfoJo.isNull("lineInfo")==false){
								JSONObject  lineInfoJo = otherInfoJo.getJSONObject("lineInfo");
								BusInfo busInfo=new BusInfo();
								JSONObject busInfoJo =lineInfoJo.getJSONObject("busInfo");
								busInfo.setCarNo(busInfoJo.getString("carNo"));
								otherLineInfo.setBusInfo(busInfo);
							
								LocationInfo startLocation = new LocationInfo();
								JSONObject startLocationInfoJo =lineInfoJo.getJSONObject("startLocation");
								startLocation.setAddress(startLocationInfoJo.getString("address"));
								otherLineInfo.setStartLocation(startLocation);
								LocationInfo endLocation = new LocationInfo();
								JSONObject endLocationInfoJo =lineInfoJo.getJSONObject("endLocation");						
								endLocation.setAddress(endLocationInfoJo.getString("address"));
								otherLineInfo.setEndLocation(endLocation);
								if(lineInfoJo.isNull("price")==false){
									otherLineInfo.setPrice(lineInfoJo.getDouble("price"));
								}
								if(lineInfoJo.isNull("timeLong")==false){
									otherLineInfo.setTimeLong(lineInfoJo.getInt("timeLong"));
								}
								if(lineInfoJo.isNull("lineId")==false){
									otherLineInfo.setLineId(lineInfoJo.getInt("lineId"));
								}
								if(lineInfoJo.isNull("turnId")==false){
									otherLineInfo.setTurnId(lineInfoJo.getString("turnId"));
								}
							}
							otherInfo.setChecked(false);
							otherInfo.setLineInfo(otherLineInfo);
							if(otherInfoJo.isNull("startTime")==false){
								Timestamp ts = new Timestamp(Long.parseLong(otherInfoJo.getString("startTime")));
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
								String startTime = sdf.format(ts);
								otherInfo.setStartTime(startTime);
							}
							if(otherInfoJo.isNull("turnId")==false){
								otherInfo.setTurnId(otherInfoJo.getInt("turnId"));
							}
							datas.add(otherInfo);
						}
						// The adapter is rebound here on the main thread, and then DATA_SUCCESS
						// fills the header from the currentInfo parsed above.
						selectShiftAdapter=new SelectShiftAdapter(SelectShiftActivity.this, datas,mHandle);
						listView.setAdapter(selectShiftAdapter);
						msg = Message.obtain();
						msg.what = DATA_SUCCESS;
						handler.sendMessage(msg);
					} else {
						msg = Message.obtain();
						msg.what = SERVICE_UNUSAEBLE;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				Message msg = Message.obtain();
				msg.what = DATA_EXCEPTION;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Receives code 10 from SelectShiftAdapter and shows the "more" control again in place of the
	 * "one" control.
	 */
	private Handler mHandle=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				Log.i("*********data.size=", new StringBuilder().append(datas.size()).toString());
				moreView.setVisibility(View.VISIBLE);
				oneView.setVisibility(View.GONE);
				break;
			}
		}
	};
}
