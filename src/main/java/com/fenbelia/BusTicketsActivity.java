/*
 * Lists the user's bus tickets, paged from the findMyTickets API, with day and month tabs selected
 * through ticketType (1 or 2). taskInit and onRefresh load page 1 through GetBusTicketsTask, which
 * replaces the list, while PullDownView's onMore asks for the next page through GetDataTask, which
 * appends to it. All three build requests in the shared paramMap from the shared pageNo, orderId
 * and ticketType fields, and each task ends by notifying mPullDownView so its loading state stops.
 * A nonzero OrderId extra marks arrival after a purchase: the tabs are hidden, a success tip
 * shows, and leaving opens CarworkMainActivity.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelia.adapter.BusTicketAdapter;
import com.fenbelia.entity.BusTicket;
import com.fenbelia.ticket.activity.MonthTicketInfoActivity;
import com.fenbelia.utils.JSONParser;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.view.PullDownView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班车车票
 */
public class BusTicketsActivity extends Activity implements View.OnClickListener, PullDownView.OnPullDownListener {

	public boolean isPullRefreshing = false;
	public boolean isLoadingMore = false;
	/**
	 * 下拉刷新listview
	 */
	private PullDownView mPullDownView;
	/**
	 * Backs ticketsAdapter directly; the tasks change this list on the UI thread in onPostExecute
	 * and then call notifyDataSetChanged.
	 */
	private ArrayList<BusTicket> busTicketList;
	/**
	 * Set only from the launching intent and forwarded unchanged to whichever detail screen a
	 * tapped ticket opens.
	 */
	private int[] turnIds;
	private BusTicketAdapter ticketsAdapter;
	private Map<String, Object> paramMap;
	/**
	 * titlebar相关
	 */
	public View rlHeader;
	private ImageView btnLeft;
	private TextView tvTitle;
	private ListView lvBusTickets;
	/**
	 * Zero means the screen was opened normally; a nonzero value is sent as orderId with every
	 * request and switches the screen into post-purchase mode.
	 */
	private int orderId = 0;
	/**
	 * Current page; onMore raises it before requesting and GetDataTask lowers it again when that
	 * page fails, so the next attempt asks for the same page.
	 */
	private int pageNo = 1;
	/**
	 * 1 selects day tickets and 2 month tickets; besides the intent extra, only the tab buttons in
	 * onClick change it.
	 */
	private int ticketType = 1;
	
	public View loadingLayout;
	public View nodataLayout;
	public ProgressBar progressBar;
	public Button mReloadBtn;
	private SharedPreferences sp;
	public View llSuccessTip;
	public View mChoseLayout;
	
	public Button mTicketDayButton;
	public Button mTicketMonthButton;
	public View mTicketDayUnderline;
	public View mTicketMonthUnderline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_tickets);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		if(getIntent().getIntExtra("OrderId", 0) != 0){
			orderId = getIntent().getIntExtra("OrderId", 0);
		}

		if (getIntent().getIntArrayExtra("turnIds") != null) {
			turnIds = getIntent().getIntArrayExtra("turnIds");
		}
		
		ticketType = getIntent().getIntExtra("ticketType", 1);
		
		busTicketList = new ArrayList<BusTicket>();
		initView();
		taskInit();
		
	}

	public void initView() {
		mChoseLayout = findViewById(R.id.ticket_title_button);
		/* init titlebar */
		rlHeader = (RelativeLayout) findViewById(R.id.custom_titlebar);
		btnLeft = (ImageView) rlHeader.findViewById(R.id.image_back);
		btnLeft.setOnClickListener(this);
		tvTitle = (TextView) rlHeader.findViewById(R.id.title_muddle_text);
		tvTitle.setText("我的车票");
		
		llSuccessTip = (LinearLayout)findViewById(R.id.ll_pay_success);
		// Post-purchase mode hides the day/month chooser, so ticketType keeps the value taken from
		// the intent.
		if(orderId != 0){
			llSuccessTip.setVisibility(View.VISIBLE);
			mChoseLayout.setVisibility(View.GONE);
		}
		
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		loadingLayout = findViewById(R.id.myroute_loading_layout);
		nodataLayout = findViewById(R.id.myroute_nodata_layout);
		mPullDownView = (PullDownView) findViewById(R.id.myticket_listview);
		mPullDownView.setOnPullDownListener(this);
		lvBusTickets = mPullDownView.getListView();
		lvBusTickets.setDivider(null);
		lvBusTickets.setSelector(R.color.selected_bg);
		ticketsAdapter = new BusTicketAdapter(getApplicationContext(), busTicketList);
		lvBusTickets.setAdapter(ticketsAdapter);
		
		mTicketDayButton = (Button)findViewById(R.id.ticket_day_button);
		mTicketMonthButton = (Button)findViewById(R.id.ticket_month_button);
		mTicketDayUnderline = findViewById(R.id.ticket_day_underline);
		mTicketMonthUnderline = findViewById(R.id.ticket_month_underline);
		mTicketDayButton.setOnClickListener(this);
		mTicketMonthButton.setOnClickListener(this);

		lvBusTickets.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BusTicket busTicket = busTicketList.get(position);
				
				Intent intent = null;
				// Day tickets open SingleBillActivity; any other type opens
				// MonthTicketInfoActivity, which also receives the line id as a string. Both
				// receive the BusTicket itself further down.
				if(ticketType == 1){
					intent = new Intent(getApplicationContext(), SingleBillActivity.class);
				}else{
					intent = new Intent(getApplicationContext(), MonthTicketInfoActivity.class);
					intent.putExtra("lineId", busTicket.getLineId() + "");
				}
				if (BusTicketsActivity.this.turnIds != null) {
					intent.putExtra("turnIds", turnIds);
				}

				intent.putExtra("BusTicket", busTicket);
				startActivity(intent);
			}
		});
		mPullDownView.enableAutoFetchMore(true, 1);
	}

	private void taskInit() {
		loadingLayout.setVisibility(View.VISIBLE);
		if (SystemUtil.checkNetState(this)) {
			// Resetting to page 1 and then turning auto fetch off, notifying and on again restores
			// paging after GetDataTask has switched auto fetch off on passing the last page, so a
			// tab switch or reload can page again.
			pageNo = 1;
			mPullDownView.enableAutoFetchMore(false, 1);
			mPullDownView.notifyDidMore();
			mPullDownView.enableAutoFetchMore(true, 1);

			// paramMap is built here and then reused by onRefresh and onMore.
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysMethod", "api.app.bus.ticket.findMyTickets");
			paramMap.put("pageNo", pageNo);
			paramMap.put("orderId", orderId);
			paramMap.put("ticketType", ticketType);
			// The signature is added last, after every other parameter, because OSPSignUtil.sign
			// is given the map as it stands at that moment.
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_APP_SECRET"));

			// Type 1 makes the task finish with notifyDidLoad rather than notifyDidRefresh.
			new GetBusTicketsTask(1).execute(SystemUtil.getUrl(paramMap));
		} else {
			// Without network the loading layout stays up with its spinner swapped for the reload
			// button, whose click runs taskInit again.
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常, 请检查网络");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ticket_day_button:{
			// Switching tabs restyles both buttons and underlines, then reloads page 1 of the new
			// type; a reply still in flight for the old tab is dropped by the ticket type check in
			// GetBusTicketsTask.
			ticketType = 1;
			mTicketDayButton.setTextColor(Color.RED);
			mTicketMonthButton.setTextColor(Color.BLACK);
			mTicketDayUnderline.setBackgroundResource(R.color.red);
			mTicketMonthUnderline.setBackgroundResource(R.color.under_line);
			taskInit();
			break;
		}
		case R.id.ticket_month_button:{
			ticketType = 2;
			mTicketDayButton.setTextColor(Color.BLACK);
			mTicketMonthButton.setTextColor(Color.RED);
			mTicketDayUnderline.setBackgroundResource(R.color.under_line);
			mTicketMonthUnderline.setBackgroundResource(R.color.red);
			taskInit();
			break;
		}
		case R.id.image_back:
			if(orderId != 0){
				//已购票跳转
				Intent intent = new Intent(getApplicationContext(), CarworkMainActivity.class);
				intent.putExtra("mine", "mine");
				startActivity(intent);
			}
			finish();
			break;
		case R.id.reload_button:
			progressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			taskInit();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches page 1 and, in onPostExecute, replaces the whole list with it. Type 1 is the first
	 * load and 2 a pull-to-refresh; type only decides which PullDownView callback ends the load.
	 */
	private class GetBusTicketsTask extends AsyncTask<String, Integer, String> {
		private int type;
		/**
		 * Set when the task is built on the UI thread, so it records the tab that was active when
		 * the request was made.
		 */
		private final int reqTicketType = ticketType;

		public GetBusTicketsTask(int type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpParams parms = httpClient.getParams();
				// Waits up to 6000 ms to connect and 4500 ms for data; a timeout lands in the
				// catch and leaves result null.
				HttpConnectionParams.setConnectionTimeout(parms, 6000);
				HttpConnectionParams.setSoTimeout(parms, 4500);

				HttpGet get = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(get);
				// Any status other than 200 leaves result null, which onPostExecute receives
				// unchanged.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}

				if (result != null) {
					JSONObject resultObj = new JSONObject(result);
					if (!resultObj.isNull("code")) {
						// Code "21" triggers SystemUtil.checkin and then one retry, signed afresh
						// from the current fields and the stored sessionId. The retry's body
						// replaces result without its own code being checked.
						if ("21".equals(resultObj.getString("code"))) {
							SystemUtil.checkin(BusTicketsActivity.this);
							Map<String, Object> retryMap = SystemUtil.getBaseMap();
							retryMap.put("sysSid", sp.getString("sessionId",""));
							retryMap.put("sysMethod", "api.app.bus.ticket.findMyTickets");
							retryMap.put("ticketType", ticketType);
							retryMap.put("pageNo", pageNo);
							retryMap.put("orderId", orderId);
							retryMap.put("sysSign",OSPSignUtil.sign(retryMap, "YOUR_APP_SECRET"));
							HttpGet gets = new HttpGet(SystemUtil.getUrl(retryMap));
							HttpResponse httpResponses = httpClient.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResponses.getEntity());
							}
						} else {
							// For any other code only the code string goes on to onPostExecute for
							// doErrorCode; a body whose code is absent or null goes on whole.
							result = resultObj.getString("code");
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shuts down this request's own client whether the call succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			try {
				// A reply for a tab the user has left is not shown.
				if (reqTicketType != ticketType) {
					return;
				}
				// When doErrorCode returns true, the list and layouts are left as they are and
				// only the finally block acts.
				if (!SystemUtil.doErrorCode(BusTicketsActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						// Cleared only after the reply passed the checks above, so a failed
						// refresh keeps the tickets already shown.
						busTicketList.clear();//数据重置
						JSONArray jsonArr = JSONParser.getDataArray(result, "myTickets");
						// startTime comes as epoch milliseconds and is shown as hour and minute in
						// the device's default time zone.
						SimpleDateFormat df = new SimpleDateFormat("HH:mm");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jObj = jsonArr.getJSONObject(i);
							BusTicket ticket = new BusTicket();
							ticket.setCarNo(jObj.getString("carNo"));
							JSONObject lineJson = jObj.getJSONObject("busLine");
							ticket.setLineId(lineJson.getInt("lineId"));
							ticket.setStartAddr(lineJson.getString("startAddr"));
							ticket.setEndAddr(lineJson.getString("endAddr"));
							ticket.setMoney(jObj.getDouble("money"));
							ticket.setTimeLong(lineJson.getInt("timeLong") + "");
							java.sql.Date startDate = new java.sql.Date(jObj.getLong("startTime"));
							ticket.setStartTime(df.format(startDate));
							busTicketList.add(ticket);
						}
						
						// An empty reply shows the no-data layout; loadingLayout is hidden only on
						// this success path.
						if(busTicketList.size()==0){
							nodataLayout.setVisibility(View.VISIBLE);
						}else{
							nodataLayout.setVisibility(View.GONE);
						}
						ticketsAdapter.notifyDataSetChanged();
						loadingLayout.setVisibility(View.GONE);

					} else {
						// A failed or unusable reply swaps the spinner for the reload button,
						// leaving the old list in place.
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
					}
				}

			} catch (Exception e) {//解析异常//加载失败
				// A missing JSON key or a wrong value type in any ticket ends parsing here, after
				// some tickets may already have been added to the cleared list.
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
				e.printStackTrace();
			}finally{
		    	if (type == 1) {
		    		mPullDownView.notifyDidLoad();
				} else {
					mPullDownView.notifyDidRefresh();
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		if (SystemUtil.checkNetState(this)) {
			// Restarting at page 1 and re-enabling auto fetch lets paging resume after an earlier
			// last page; the shown list stays until the reply replaces it.
			pageNo = 1;
			mPullDownView.enableAutoFetchMore(true, 1);
			// paramMap can still be null here if taskInit found no network on first load.
			if (paramMap == null) {
				paramMap = SystemUtil.getBaseMap();
			}
			paramMap.put("sysSid", sp.getString("sessionId",""));
			paramMap.put("sysMethod", "api.app.bus.ticket.findMyTickets");
			paramMap.put("pageNo", pageNo);
			paramMap.put("orderId", orderId);
			paramMap.put("ticketType", ticketType);
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_APP_SECRET"));

			new GetBusTicketsTask(2).execute(SystemUtil.getUrl(paramMap));
		} else {
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常, 请检查网络");
			// Ends the pull-to-refresh state even though no request was sent.
			mPullDownView.notifyDidRefresh();
		}
		
	}

	/**
	 * Fetches the page named by pageNo for onMore and appends its tickets to the list. Unlike
	 * GetBusTicketsTask, it does not check whether the tab changed while the request was in
	 * flight.
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpParams parms = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(parms, 6000);
				HttpConnectionParams.setSoTimeout(parms, 4500);

				HttpGet get = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(get);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}

				if (result != null) {
					JSONObject resultObj = new JSONObject(result);
					if (!resultObj.isNull("code")) {
						if ("21".equals(resultObj.getString("code"))) {
							SystemUtil.checkin(BusTicketsActivity.this);
							Map<String, Object> retryMap = SystemUtil.getBaseMap();
							retryMap.put("sysSid", sp.getString("sessionId",""));
							retryMap.put("sysMethod", "api.app.bus.ticket.findMyTickets");
							retryMap.put("pageNo", pageNo);
							retryMap.put("orderId", orderId);
							retryMap.put("ticketType", ticketType);
							retryMap.put("sysSign",OSPSignUtil.sign(retryMap, "YOUR_APP_SECRET"));
							HttpGet gets = new HttpGet(SystemUtil.getUrl(retryMap));
							HttpResponse httpResponses = httpClient.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResponses.getEntity());
							}
						} else {
							result = resultObj.getString("code");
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
		protected void onPostExecute(String result) {
			try {
				if(!SystemUtil.doErrorCode(BusTicketsActivity.this,result)){
					if (StringUtil.isShow(result)) {
						JSONObject jsonObj = new JSONObject(result); 
						JSONObject pageObj = jsonObj.getJSONObject("page");
						int totalPage = pageObj.getInt("totalPages");
						
						// Example: totalPages 3 with pageNo 4 adds nothing, turns auto fetch off
						// and shows a "no more" toast; taskInit later turns it back on.
						if(totalPage >= pageNo){
							JSONArray jsonArr = JSONParser.getDataArray(result, "myTickets");
							SimpleDateFormat df = new SimpleDateFormat("HH:mm");
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject jObj = jsonArr.getJSONObject(i);
								BusTicket ticket = new BusTicket();
								ticket.setCarNo(jObj.getString("carNo"));
								JSONObject lineJson = jObj.getJSONObject("busLine");
								ticket.setLineId(lineJson.getInt("lineId"));
								ticket.setStartAddr(lineJson.getString("startAddr"));
								ticket.setEndAddr(lineJson.getString("endAddr"));
								ticket.setMoney(jObj.getDouble("money"));
								ticket.setTimeLong(lineJson.getInt("timeLong") + "");
								java.sql.Date startDate = new java.sql.Date(jObj.getLong("startTime"));
								ticket.setStartTime(df.format(startDate));
								busTicketList.add(ticket);
							}
							// Only the adapter is notified here; the no-data and loading layouts
							// are left as they were.
							ticketsAdapter.notifyDataSetChanged();
						}else{
							mPullDownView.enableAutoFetchMore(false, 1);
							SystemUtil.showToask(BusTicketsActivity.this, "没有更多了");
						}
	
					} else {
						// Every failure path rolls pageNo back by one. If onMore moved it from 2
						// to 3 and the request failed, the next onMore asks for page 3 again.
						pageNo--;
						Toast.makeText(BusTicketsActivity.this, "服务不可用",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					pageNo--;
				}
			} catch (Exception e) {
				pageNo--;
				e.printStackTrace();
			}finally{
			   	// Always ends PullDownView's load-more state, whatever the outcome.
			   	mPullDownView.notifyDidMore();
			}
		}
	}

	@Override
	public void onMore() {
		if (SystemUtil.checkNetState(this)) {
			// Raised before the request, so GetDataTask compares the new page against totalPages
			// and can roll it back on failure.
			pageNo = pageNo + 1;
			if (paramMap == null) {
				paramMap = SystemUtil.getBaseMap();
			}
			paramMap.put("sysSid", sp.getString("sessionId",""));
			paramMap.put("sysMethod", "api.app.bus.ticket.findMyTickets");
			paramMap.put("pageNo", pageNo);
			paramMap.put("orderId", orderId);
			paramMap.put("ticketType", ticketType);
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_APP_SECRET"));
			new GetDataTask().execute(SystemUtil.getUrl(paramMap));
		} else {
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常, 请检查网络");
			// Ends the load-more state even though pageNo was not changed and no request was sent.
			mPullDownView.notifyDidMore();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Matches the title bar back button: post-purchase mode first opens CarworkMainActivity
		// with the "mine" extra, then the normal back handling finishes this screen.
		if(orderId != 0){
			//已购票跳转
			Intent intent = new Intent(getApplicationContext(), CarworkMainActivity.class);
			intent.putExtra("mine", "mine");
			startActivity(intent);
		}
		super.onBackPressed();
	}
}
