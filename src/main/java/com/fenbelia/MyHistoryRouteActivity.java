/*
 * Shows the signed-in user's closed trips as a paged, pull-to-refresh list with a passenger tab
 * and a driver tab. Picking a tab sets role and calls taskInit, which signs a findMyTrips request
 * and runs GetMyRouteTask to replace the list. A pull-down runs onRefresh, which does the same,
 * and reaching the end runs onMore, which requests the next page through GetDataTask and appends
 * to it. Both tasks share myRouteList, adapter and the pageNo counter with the activity. On the
 * response code "21" a task calls SystemUtil.checkin and retries the same request once.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.adapter.MyRouteAdapter;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.view.PullDownView;

import java.util.HashMap;
import java.util.LinkedList;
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

public class MyHistoryRouteActivity extends Activity implements PullDownView.OnPullDownListener, View.OnClickListener {

	private TextView titleMuddleText;
	private Button back;
	private Button mPansengerButton,mDriverButton,mReloadBtn;
	private View mPansengerUnderLine,mDriverUnderLine,loadingLayout,nodateLayout;
	private ListView myRouteListView;
	private ProgressBar progressBar;
	/**
	 * Passed unchanged to every MyRouteAdapter and to the detail screen as the "isClose" extra; no
	 * code in this class assigns it again.
	 */
	private int isClose = 0;
	/**
	 * Page to request next. It is set back to 1 by taskInit and onRefresh, raised by onMore, and
	 * lowered again by GetDataTask when a page fails, so the next onMore asks for the same page.
	 */
	private int pageNo = 1;
	/**
	 * Starts empty so that the first tab click in onCreate always differs from it and triggers a
	 * load.
	 */
	private String role = "";
	
	private LinkedList<Map<String, Object>> myRouteList;
	private MyRouteAdapter adapter;
	private PullDownView mPullDownView;
	private SharedPreferences sp;
	
	private Map<String, Object> paramMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myroute);

		myRouteList = new LinkedList<Map<String, Object>>();
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		initView();
		// A stored role of 0, or no stored role, opens the passenger tab; any other value opens
		// the driver tab. performClick runs onClick, which sets role and calls taskInit, so this
		// is also what starts the first load.
		if(sp.getInt("role", 0) == 0){
			mPansengerButton.performClick();
		}else{
			mDriverButton.performClick();
		}
	}

	public void initView() {
		//titlebar
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		titleMuddleText.setText("历史路线");
		titleMuddleText.setOnClickListener(this);
		//button
		mPansengerButton = (Button) findViewById(R.id.myroutelist_pansenger_route_button);
		mPansengerButton.setOnClickListener(this);
		mDriverButton = (Button) findViewById(R.id.myroutelist_driver_route_button);
		mDriverButton.setOnClickListener(this);
		mPansengerUnderLine = findViewById(R.id.pansenger_underline);
		mDriverUnderLine = findViewById(R.id.driver_underline);
		//progressbar
		progressBar =  (ProgressBar) findViewById(R.id.loading_progress);
		
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		
		loadingLayout = findViewById(R.id.myroute_loading_layout);
		nodateLayout = findViewById(R.id.myroute_nodata_layout);
		mPullDownView = (PullDownView) findViewById(R.id.myroute_listview);
		mPullDownView.setOnPullDownListener(this);
		myRouteListView = mPullDownView.getListView();
		
		myRouteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyHistoryRouteActivity.this,HistoryRoadInfoActivity.class);
				// Each adapter item is one of the maps built in onPostExecute, so its "tripId" is
				// the trip's id as a string.
				intent.putExtra("tripId", (String) ((Map<String, Object>) parent.getAdapter().getItem(position)).get("tripId"));
				intent.putExtra("isClose", isClose);
				startActivity(intent);
			}
		});
		myRouteListView.setSelector(R.color.selected_bg);
		adapter = new MyRouteAdapter(this,myRouteList,isClose);
		myRouteListView.setAdapter(adapter);
		// This is re-enabled on each fresh load and refresh because GetDataTask switches it off
		// once a page past the last one is requested.
		mPullDownView.enableAutoFetchMore(true, 1);
	}

	private void taskInit(){
		// If there is no network, this loading layout stays visible and only the spinner is
		// swapped for the reload button.
		loadingLayout.setVisibility(View.VISIBLE);
		if(SystemUtil.checkNetState(this)){
			pageNo = 1;
			mPullDownView.enableAutoFetchMore(true, 1);
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.trip.findMyTrips");
			paramMap.put("pageNo", pageNo);
			// Only closed trips are requested, for the selected role.
			paramMap.put("isClose", "TRUE");
			paramMap.put("publisherRole", role);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			// The signature is computed last, over the map that already holds every other
			// parameter, so an entry added after this line would not be covered by it.
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "SIGN_SECRET_PLACEHOLDER"));
			// Type 1 makes the task report to the pull view through notifyDidLoad rather than
			// notifyDidRefresh.
			new GetMyRouteTask(1).execute(SystemUtil.getUrl(paramMap));
		}else{
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常, 请检查网络");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.myroutelist_pansenger_route_button:
			// Clicking the tab that is already selected does nothing, so it never starts a
			// duplicate load. Switching tabs recolours both buttons and underlines and reloads
			// from page 1.
			if(!"PASSENGER".equals(role)){
				role = "PASSENGER";
				mPansengerButton.setTextColor(Color.RED);
				mDriverButton.setTextColor(Color.BLACK);
				mPansengerUnderLine.setBackgroundResource(R.color.red);
				mDriverUnderLine.setBackgroundResource(R.color.under_line);
				taskInit();
			}
			break;
		case R.id.myroutelist_driver_route_button:
			if(!"DRIVER".equals(role)){
				role = "DRIVER";
				mPansengerButton.setTextColor(Color.BLACK);
				mDriverButton.setTextColor(Color.RED);
				mPansengerUnderLine.setBackgroundResource(R.color.under_line);
				mDriverUnderLine.setBackgroundResource(R.color.red);
				taskInit();
			}
			break;
		case R.id.reload_button:
			// Puts the spinner back before retrying, undoing what the failure paths did.
			progressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			taskInit();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Pairs with onPageStart in onResume under the same page name so the statistics service
		// can match the start and end of each visit.
		StatService.onPageEnd(this, "我的路线");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "我的路线");
		super.onResume();
	}
	
	@Override
	public void onRefresh() {
		// Same request as taskInit but with task type 2, and the pull view is told the refresh
		// finished even when there is no network, so it does not stay in its refreshing state.
		if(SystemUtil.checkNetState(this)){
			pageNo = 1;
			mPullDownView.enableAutoFetchMore(true, 1);
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.trip.findMyTrips");
			paramMap.put("pageNo", pageNo);
			paramMap.put("isClose", "TRUE");
			paramMap.put("publisherRole", role);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "SIGN_SECRET_PLACEHOLDER"));
			new GetMyRouteTask(2).execute(SystemUtil.getUrl(paramMap));
		}else{
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常, 请检查网络");
			mPullDownView.notifyDidRefresh();
		}
	}

	@Override
	public void onMore() {
		if(SystemUtil.checkNetState(this)){
			// Raised before the request is sent, e.g. from 2 to 3; GetDataTask lowers it back to 2
			// if page 3 fails.
			pageNo++;
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.trip.findMyTrips");
			paramMap.put("pageNo", pageNo);
			paramMap.put("isClose", "TRUE");
			paramMap.put("publisherRole", role);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "SIGN_SECRET_PLACEHOLDER"));
			new GetDataTask().execute(SystemUtil.getUrl(paramMap));
		}else{
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常, 请检查网络");
			// Ends the pull view's load-more state when no request is sent.
			mPullDownView.notifyDidMore();
		}
	}
	
	private class GetDataTask extends AsyncTask<String, Integer, String> {

		/**
		 * Field initialisers run when the task is built on the UI thread, so the retry after
		 * checkin uses the page and role of this request even if the user changes tab or pages on
		 * while it runs.
		 */
		private final int reqPageNo = pageNo;
		private final String reqRole = role;

		@Override
		protected String doInBackground(String... param) {
			
			String _result = null;
			
			// Each task owns its own client and shuts its connection manager down in finally,
			// whether or not the request succeeded.
			HttpClient _httpClient = new DefaultHttpClient();
			try {
				HttpParams _params = _httpClient.getParams();
				// Connection timeout 6000 ms and read timeout 4500 ms; a timeout throws, is caught
				// below, and leaves the result null.
				HttpConnectionParams.setConnectionTimeout(_params, 6000);
				HttpConnectionParams.setSoTimeout(_params, 4500);
				HttpGet _httpGet = new HttpGet(param[0]);
				HttpResponse _httpResponse = _httpClient.execute(_httpGet);
				// Any status other than 200 leaves the result null, which onPostExecute handles as
				// a failure.
				if(_httpResponse.getStatusLine().getStatusCode() == 200){
					_result = EntityUtils.toString(_httpResponse.getEntity());
				}
				if(_result != null){
					JSONObject jo = new JSONObject(_result);
					// With no "code" field the full body is returned. With a code other than "21"
					// only the code string is returned, not the body.
					if(!jo.isNull("code")){
						if("21".equals(jo.getString("code"))){
							SystemUtil.checkin(MyHistoryRouteActivity.this);
							Map<String, Object> _retryMap = SystemUtil.getBaseMap();
							_retryMap.put("sysMethod", "api.app.trip.findMyTrips");
							_retryMap.put("pageNo", reqPageNo);
							_retryMap.put("isClose", "TRUE");
							_retryMap.put("publisherRole", reqRole);
							// sessionId is read from preferences again after checkin instead of
							// reusing the value that was in the original request.
							_retryMap.put("sysSid", sp.getString("sessionId", ""));
							_retryMap.put("sysSign", OSPSignUtil.sign(_retryMap, "SIGN_SECRET_PLACEHOLDER"));
							_httpGet = new HttpGet(SystemUtil.getUrl(_retryMap));
							_httpResponse = _httpClient.execute(_httpGet);
							if(_httpResponse.getStatusLine().getStatusCode() == 200){
								_result = EntityUtils.toString(_httpResponse.getEntity());
							}
						}else{
							_result = jo.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				_httpClient.getConnectionManager().shutdown();
			}
			return _result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The result, whether full body, bare code or null, goes to SystemUtil.doErrorCode
				// first; when that returns true the page counter is rolled back and nothing is
				// appended.
				if(!SystemUtil.doErrorCode(MyHistoryRouteActivity.this, result)){
					if(StringUtil.isShow(result)){
						JSONObject jo = new JSONObject(result);
						int totalPages = jo.getJSONObject("page").getInt("totalPages");
						// Compares against the shared pageNo. With totalPages 3, requests for
						// pages 1 to 3 are appended; a request for page 4 shows the no-more toast
						// and turns auto fetch-more off until the next load or refresh.
						if(totalPages >= pageNo){
							JSONArray tripsArray = jo.getJSONArray("trips");
							for(int i = 0 ; i < tripsArray.length() ; i++){
								JSONObject tripObject = tripsArray.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("tripId", tripObject.getString("tripId"));
								map.put("tripType", tripObject.getString("tripType"));
								map.put("publisher", tripObject.getString("publisher"));
								// The server's publisherRole is stored under "userRole", and the
								// city is taken from the start location only.
								map.put("userRole", tripObject.getString("publisherRole"));
								//路线信息
								map.put("postTime", tripObject.getString("postTime"));
								map.put("seatNum", tripObject.getString("seatNum"));
								map.put("startTime", tripObject.getString("startTime"));
								map.put("price", tripObject.getString("price"));
								map.put("isClose",tripObject.getString("isClose"));
								JSONObject _startLocation = tripObject.getJSONObject("startLocation");
								JSONObject _endLocation = tripObject.getJSONObject("endLocation");
								map.put("city", _startLocation.getString("city"));
								map.put("startAddress", _startLocation.getString("address"));
								map.put("endAddress", _endLocation.getString("address"));
								myRouteList.add(map);
							}
							// Items are appended to the list the adapter already holds, so only a
							// notify is needed here, unlike the full reload, which builds a new
							// adapter.
							adapter.notifyDataSetChanged();
						}else{
							mPullDownView.enableAutoFetchMore(false, 1);
							SystemUtil.showToask(MyHistoryRouteActivity.this, "没有更多了");
						}
					}else{
						pageNo--;
						Toast.makeText(MyHistoryRouteActivity.this, "服务不可用", 0).show();
					}
				}else{
					pageNo--;
				}
			} catch (Exception e) {
				// A parse error also rolls back the page counter, so the page can be requested
				// again.
				pageNo--;
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.VISIBLE);
				mReloadBtn.setVisibility(View.GONE);
				e.printStackTrace();
			}finally{
				// Runs on every outcome so the pull view always leaves its loading-more state.
				mPullDownView.notifyDidMore();
			}
		}
		
	}
	
	private class GetMyRouteTask extends AsyncTask<String, Integer, String> {

		/**
		 * 1 when started by taskInit, 2 when started by onRefresh; it only chooses which pull view
		 * callback runs at the end.
		 */
		private int type;
		private final int reqPageNo = pageNo;
		private final String reqRole = role;
		
		public GetMyRouteTask(int type) {
			this.type = type;
		}
		
		@Override
		protected String doInBackground(String... param) {
			
			String _result = null;
			
			HttpClient _httpClient = new DefaultHttpClient();
			try {
				HttpParams _params = _httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(_params, 6000);
				HttpConnectionParams.setSoTimeout(_params, 4500);
				HttpGet _httpGet = new HttpGet(param[0]);
				HttpResponse _httpResponse = _httpClient.execute(_httpGet);
				if(_httpResponse.getStatusLine().getStatusCode() == 200){
					_result = EntityUtils.toString(_httpResponse.getEntity());
				}
				if(_result != null){
					JSONObject jo = new JSONObject(_result);
					if(!jo.isNull("code")){
						if("21".equals(jo.getString("code"))){
							SystemUtil.checkin(MyHistoryRouteActivity.this);
							Map<String, Object> _retryMap = SystemUtil.getBaseMap();
							_retryMap.put("sysMethod", "api.app.trip.findMyTrips");
							_retryMap.put("pageNo", reqPageNo);
							_retryMap.put("isClose", "TRUE");
							_retryMap.put("publisherRole", reqRole);
							_retryMap.put("sysSid", sp.getString("sessionId", ""));
							_retryMap.put("sysSign", OSPSignUtil.sign(_retryMap, "SIGN_SECRET_PLACEHOLDER"));
							_httpGet = new HttpGet(SystemUtil.getUrl(_retryMap));
							_httpResponse = _httpClient.execute(_httpGet);
							if(_httpResponse.getStatusLine().getStatusCode() == 200){
								_result = EntityUtils.toString(_httpResponse.getEntity());
							}
						}else{
							_result = jo.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				_httpClient.getConnectionManager().shutdown();
			}
			return _result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if(!SystemUtil.doErrorCode(MyHistoryRouteActivity.this, result)){
					if(StringUtil.isShow(result)){
						//刷新要先清空列表
						myRouteList.clear();
						JSONObject jo = new JSONObject(result);
						JSONArray tripsArray = jo.getJSONArray("trips");
						for(int i = 0 ; i < tripsArray.length() ; i++){
							JSONObject tripObject = tripsArray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("tripId", tripObject.getString("tripId"));
							map.put("tripType", tripObject.getString("tripType"));
							map.put("publisher", tripObject.getString("publisher"));
							map.put("userRole", tripObject.getString("publisherRole"));
							//路线信息
							map.put("postTime", tripObject.getString("postTime"));
							map.put("seatNum", tripObject.getString("seatNum"));
							map.put("startTime", tripObject.getString("startTime"));
							map.put("price", tripObject.getString("price"));
							map.put("isClose",tripObject.getString("isClose"));
							JSONObject _startLocation = tripObject.getJSONObject("startLocation");
							JSONObject _endLocation = tripObject.getJSONObject("endLocation");
							map.put("city", _startLocation.getString("city"));
							map.put("startAddress", _startLocation.getString("address"));
							map.put("endAddress", _endLocation.getString("address"));
							myRouteList.add(map);
						}
						
						// An empty trips array shows the no-data layout over the list.
						if(myRouteList.size() == 0){
							nodateLayout.setVisibility(View.VISIBLE);
						}else{
							nodateLayout.setVisibility(View.GONE);
						}
						// A new adapter is set on every successful full load, which replaces the
						// one that GetDataTask notifies on later pages.
						adapter = new MyRouteAdapter(MyHistoryRouteActivity.this,myRouteList,isClose);
						myRouteListView.setAdapter(adapter);
						// The loading layout is hidden only on success; the failure branches keep
						// it and show the reload button instead.
						loadingLayout.setVisibility(View.GONE);
					}else{
						// When the result is not displayable, the spinner is hidden and the reload
						// button is shown.
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
					}
				}else{
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// Any JSON error, such as a missing field in one trip, fails the whole load; rows
				// added before the error remain in myRouteList, and this notify shows them.
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
				e.printStackTrace();
			}finally{
				// Runs even after an exception, so the pull view is always told the initial load
				// or refresh has ended.
				if(type == 1){
					mPullDownView.notifyDidLoad();
				}else{
					mPullDownView.notifyDidRefresh();
				}
			}
		}
		
	}
	
}
