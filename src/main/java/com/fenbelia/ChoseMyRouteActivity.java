/*
 * Shows the user's open trips as a pull-to-refresh list, lets the user mark one row, and returns
 * that row's tripId to the caller. taskInit (on create or on reload) and onRefresh fetch page 1
 * through GetMyRouteTask, which replaces the list; onMore increments pageNo and fetches through
 * GetDataTask, which appends. Every request is built the same way: a SystemUtil base map plus
 * method, page, isClose FALSE, the role extra and the stored session id, then signed and turned
 * into a URL. The shared fields pageNo, myRouteList and mIndex link the tasks to the click
 * handlers, and mIndex is reset whenever the list is replaced.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.SharedPreferences;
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
import com.fenbelia.adapter.ChoseMyRouteAdapter;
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

public class ChoseMyRouteActivity extends Activity implements PullDownView.OnPullDownListener,View.OnClickListener{
	
	private TextView titleMuddleText;
	private Button titleRightButton,back;
	
	private PullDownView mPullDownView; 
	private ListView myRouteListView;
	
	private View mNoDatalayout,loadingLayout;
	private ProgressBar progressBar;
	private Button mReloadBtn;
	
	/**
	 * Rows shown by the adapter, one map per trip with the keys filled in by the two tasks; mIndex
	 * is a position in this list.
	 */
	private LinkedList<Map<String, Object>> myRouteList;
	private ChoseMyRouteAdapter adapter;
	
	private Map<String, Object> paramMap;
	/**
	 * Page last requested. onMore increments it before sending, and GetDataTask rolls it back on
	 * any failure, so the next onMore asks for the same page again.
	 */
	private int pageNo = 1;
	private SharedPreferences sp;
	
	/**
	 * Sent as publisherRole on every request; read from the launching intent in onCreate.
	 */
	private String role = "";
	
	/**
	 * Position of the marked row, or -1 for none; passed to the adapter for display and read by
	 * the confirm button to pick the tripId.
	 */
	private int mIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chose_myroute);
		
		// getStringExtra returns null when the extra is absent, replacing the empty default.
		role = getIntent().getStringExtra("role");
		
		myRouteList = new LinkedList<Map<String,Object>>();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		// initView must run before taskInit, which uses loadingLayout, mPullDownView and the
		// reload button set up there.
		initView();
		taskInit();
	}
	
	public void initView(){
		titleRightButton = (Button) this.findViewById(R.id.title_right_button);
		titleMuddleText = (TextView) this.findViewById(R.id.title_muddle_text);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		titleRightButton.setText("确定");
		titleRightButton.setOnClickListener(this);
		titleMuddleText.setText("选择路线");
		
		mNoDatalayout = findViewById(R.id.nodata_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		loadingLayout = findViewById(R.id.myroute_loading_layout);
		
		mPullDownView = (PullDownView) findViewById(R.id.myroute_listview);
		mPullDownView.setOnPullDownListener(this);
		myRouteListView = mPullDownView.getListView();
		myRouteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
					// Clicking the selected item again clears the selection
					if (position==mIndex) {
						mIndex = -1;
					} else {
						mIndex = position;
					}
					// The adapter takes mIndex in its constructor, so a new adapter is built for
					// each click instead of notifying the old one; setSelection then keeps the
					// clicked row in view.
					adapter = new ChoseMyRouteAdapter(ChoseMyRouteActivity.this, myRouteList,mIndex);
					myRouteListView.setAdapter(adapter);
					myRouteListView.setSelection(position);
				
			}
		});
		myRouteListView.setSelector(R.color.selected_bg);
		
		adapter = new ChoseMyRouteAdapter(ChoseMyRouteActivity.this,myRouteList,mIndex);
		myRouteListView.setAdapter(adapter);
		
		// taskInit calls this again because GetDataTask turns auto fetch off once it asks for a
		// page past totalPages.
		mPullDownView.enableAutoFetchMore(true, 1);
	}
	
	private void taskInit(){
			loadingLayout.setVisibility(View.VISIBLE);
			if (SystemUtil.checkNetState(this)) {
				 // A fresh load restarts paging at 1 and re-enables any auto fetch that an earlier
				 // end of list had switched off.
				 pageNo = 1;
				 mPullDownView.enableAutoFetchMore(true, 1);
				 paramMap = SystemUtil.getBaseMap();
				 paramMap.put("sysMethod", "api.app.trip.findMyTrips");
				 paramMap.put("pageNo", pageNo);
				 paramMap.put("isClose", "FALSE");
				 paramMap.put("publisherRole", role);
	        	 paramMap.put("sysSid", sp.getString("sessionId", ""));
		     	 // The signature is computed from the map as filled so far, so sysSign is put
		     	 // after every other key.
		     	 paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_OSP_SIGN_KEY"));
				 // Type 1 makes the task call notifyDidLoad when it finishes; onRefresh passes 2
				 // so notifyDidRefresh is called instead.
				 new GetMyRouteTask(1).execute(SystemUtil.getUrl(paramMap));
		    } else{
		    	// With no network, no request is sent; the spinner is swapped for the reload
		    	// button, which calls taskInit again.
		    	progressBar.setVisibility(View.GONE);
		        mReloadBtn.setVisibility(View.VISIBLE);
		    	SystemUtil.showToask(this, "网络异常, 请检查网络");
		    }
		}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_right_button:
			String tripId ="";
			// With no row marked, an empty tripId is still returned with RESULT_OK.
			if (mIndex!=-1) {
				tripId = (String) myRouteList.get(mIndex).get("tripId");
			}
			// The extra is put on the intent that started this activity, and that same intent is
			// handed back as the result.
			getIntent().putExtra("tripId", tripId);
			setResult(RESULT_OK, getIntent());
			finish();
			
			break;
		case R.id.back:
			finish();
			break;
		case R.id.reload_button:
			// Restores the spinner hidden by the failed attempt before retrying.
			progressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			taskInit();
			break;
		}
	}
	
	@Override
	protected void onPause() {
		StatService.onPageEnd(this,"我的路线");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		StatService.onPageStart(this,"我的路线");
		super.onResume();
	}

	@Override
	public void onRefresh() {
		if (SystemUtil.checkNetState(this)) {
			pageNo = 1;
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.trip.findMyTrips");
			paramMap.put("pageNo", pageNo);
			paramMap.put("isClose", "FALSE");
			paramMap.put("publisherRole", role);
       	    paramMap.put("sysSid", sp.getString("sessionId", ""));
      	    paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_OSP_SIGN_KEY"));
			new GetMyRouteTask(2).execute(SystemUtil.getUrl(paramMap));
		} else{
			progressBar.setVisibility(View.GONE);
	        mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常, 请检查网络");
			// No task runs here, so the pull view is told directly that the refresh has ended.
			mPullDownView.notifyDidRefresh();
		}
	}


	@Override
	public void onMore() {
		if (SystemUtil.checkNetState(this)) {
			// The offline branch below does not increment pageNo, so a later onMore requests the
			// same page.
			pageNo++;
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.trip.findMyTrips");
			paramMap.put("pageNo", pageNo);
			paramMap.put("isClose", "FALSE");
			paramMap.put("publisherRole", role);
       	    paramMap.put("sysSid", sp.getString("sessionId", ""));
      	    paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_OSP_SIGN_KEY"));
			new GetDataTask().execute(SystemUtil.getUrl(paramMap));
		} else{
			progressBar.setVisibility(View.GONE);
	        mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常, 请检查网络");
			// No task runs here, so the pull view is told directly that the load has ended.
			mPullDownView.notifyDidMore();
		}
	}
	
	/**
	 * Loads the next page of routes
	 *
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			// Stays null on a non-200 status or on any exception; onPostExecute then passes null
			// to doErrorCode.
			String result=null;
			HttpClient httpClient = new DefaultHttpClient();
			try{
			    HttpParams parms = httpClient.getParams();
			    // Connect timeout 6000 ms and socket read timeout 4500 ms.
			    HttpConnectionParams.setConnectionTimeout(parms, 6000);
			    HttpConnectionParams.setSoTimeout(parms, 4500);
			    HttpGet get = new HttpGet(params[0]);
		        HttpResponse httpResponse = httpClient.execute(get);
		        if (httpResponse.getStatusLine().getStatusCode()==200) {
		          	result = EntityUtils.toString(httpResponse.getEntity());
		        }
		        if (result!=null) {
					JSONObject resultObj = new JSONObject(result);
					// When the reply has a code, "21" triggers SystemUtil.checkin and one retry
					// with the session id read again from preferences; any other code replaces
					// result with just that code string for doErrorCode. A reply without a code
					// passes through unchanged.
					if(!resultObj.isNull("code")){
						if("21".equals(resultObj.getString("code"))){         //获取sessionId
			          		SystemUtil.checkin(ChoseMyRouteActivity.this);
			          		Map<String, Object> paramMap = SystemUtil.getBaseMap();
			   	            paramMap.put("sysMethod", "api.app.trip.findMyTrips");
			   	            // pageNo is read from the activity when the retry runs, so it is the
			   	            // value onMore has already incremented.
			   	            paramMap.put("pageNo", pageNo);
			   	            paramMap.put("isClose", "FALSE");
			   	            paramMap.put("publisherRole", role);
			           	    paramMap.put("sysSid", sp.getString("sessionId", ""));
			          	    paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_OSP_SIGN_KEY"));
			          	    HttpGet gets = new HttpGet(SystemUtil.getUrl(paramMap));
					        HttpResponse httpResponses = httpClient.execute(gets);
					        if (httpResponses.getStatusLine().getStatusCode()==200) {
					          	result = EntityUtils.toString(httpResponses.getEntity());
					        }
				    	}else{
			          		result = resultObj.getString("code");
			          	}
				    }
				}
			}catch(Exception e){
			    e.printStackTrace();
			} finally {
				// The connection manager is shut down on every path, including after the retry.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}
		
		/**
		 * Appends the loaded page to the list
		 */
		@Override
		protected void onPostExecute(String result) {
			try{
				// If doErrorCode returns true, nothing is added and pageNo is rolled back.
				if (!SystemUtil.doErrorCode(ChoseMyRouteActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						 JSONObject page = jo.getJSONObject("page");
						 // For example, with totalPages 3, requests for pages 2 and 3 append rows;
						 // the request for page 4 turns auto fetch off and shows the no-more
						 // toast, leaving pageNo at 4 until taskInit or onRefresh resets it.
						 int totalPages = page.getInt("totalPages");
						 //如果返回的分页总数小于当前所取得的pageNo，证明没有更多信息
						 if (totalPages>=pageNo) {
							JSONArray tripList = jo.getJSONArray("trips");
							for (int j = 0; j < tripList.length(); j++) {
			            		// getString and getJSONObject throw on a missing key; the catch
			            		// below then rolls pageNo back.
			            		JSONObject tripInfo = tripList.getJSONObject(j);
			            		Map<String,Object> moreMap = new HashMap<String,Object>();
			            		moreMap.put("tripId", tripInfo.getString("tripId"));
			            		moreMap.put("tripType",tripInfo.getString("tripType"));
		            			moreMap.put("publisher", tripInfo.getString("publisher"));
		            			moreMap.put("userRole", tripInfo.getString("publisherRole"));
		            			moreMap.put("postTime", tripInfo.getString("postTime"));
		            			moreMap.put("seatNum", tripInfo.getString("seatNum"));
		            			moreMap.put("startTime", tripInfo.getString("startTime"));
		            			moreMap.put("price", tripInfo.getString("price"));
		            			moreMap.put("isClose", tripInfo.getString("isClose"));
		            			JSONObject startLocation = tripInfo.getJSONObject("startLocation");
		            			JSONObject endLocation = tripInfo.getJSONObject("endLocation");
		            					
		            			moreMap.put("city", startLocation.getString("city"));
		            			moreMap.put("startAddress",startLocation.getString("address"));
		            			moreMap.put("endAddress", endLocation.getString("address"));
								
								myRouteList.add(moreMap);
							}
							adapter.notifyDataSetChanged();							
						} else {
							// Stops further automatic onMore calls until taskInit re-enables them.
							mPullDownView.enableAutoFetchMore(false, 1);
							SystemUtil.showToask(ChoseMyRouteActivity.this, "没有更多了");
						}
					} else {
						// A result that StringUtil.isShow rejects is shown as a service error, and
						// the page is rolled back.
						pageNo--;
						Toast.makeText(ChoseMyRouteActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
					}
				}else{
					pageNo--;
				}
			}catch(Exception e){
				pageNo--;
				e.printStackTrace();
			}finally{
				// Runs on every path, so the pull view's loading state always ends.
				mPullDownView.notifyDidMore();
			}
		}
		
	}
	/**
	 * Loads the first page of routes, on start or on refresh
	 *
	 */
	private class GetMyRouteTask extends AsyncTask<String, Integer, String>{
		/**
		 * 1 when started by taskInit, 2 when started by onRefresh; it chooses which PullDownView
		 * notify call runs when the task finishes.
		 */
		private int type;
		
		public GetMyRouteTask(int type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {
			// Same request, timeouts and code "21" retry as GetDataTask.doInBackground; pageNo is
			// 1 here because both callers reset it first.
			String result=null;
			HttpClient httpClient = new DefaultHttpClient();
			try{
			    HttpParams parms = httpClient.getParams();
			    HttpConnectionParams.setConnectionTimeout(parms, 6000);
			    HttpConnectionParams.setSoTimeout(parms, 4500);
			    HttpGet get = new HttpGet(params[0]);
		        HttpResponse httpResponse = httpClient.execute(get);
		        if (httpResponse.getStatusLine().getStatusCode()==200) {
		        	result = EntityUtils.toString(httpResponse.getEntity());
		        }
		        if (result!=null) {
					JSONObject resultObj = new JSONObject(result);
					if(!resultObj.isNull("code")){
						if("21".equals(resultObj.getString("code"))){         //获取sessionId
		              		SystemUtil.checkin(ChoseMyRouteActivity.this);
		              		Map<String, Object> paramMap = SystemUtil.getBaseMap();
		       	            paramMap.put("sysMethod", "api.app.trip.findMyTrips");
		       	            paramMap.put("pageNo", pageNo);
		       	            paramMap.put("isClose", "FALSE");
		       	            paramMap.put("publisherRole", role);
		               	    paramMap.put("sysSid", sp.getString("sessionId", ""));
		              	    paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_OSP_SIGN_KEY"));
		              	    HttpGet gets = new HttpGet(SystemUtil.getUrl(paramMap));
		              	    HttpResponse httpResponses = httpClient.execute(gets);
		              	    if (httpResponses.getStatusLine().getStatusCode()==200) {
		              	    	result = EntityUtils.toString(httpResponses.getEntity());
		              	    }
				    	}else{
		              		result = resultObj.getString("code");
		              	}
				    }
				}
			}catch(Exception e){
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}
		
		/**
		 * Replaces the list with the loaded page
		 */
		@Override
		protected void onPostExecute(String result) {
			try{
				if (!SystemUtil.doErrorCode(ChoseMyRouteActivity.this, result)) {
					if (StringUtil.isShow(result)) {
				    	// The list is cleared and mIndex reset only once a result passes the
				    	// checks, so a failed refresh keeps the old rows and selection.
				    	myRouteList.clear();
				    	mIndex = -1;
					    JSONObject jo = new JSONObject(result);
					    JSONArray tripList = jo.getJSONArray("trips");
					 	for (int j = 0; j < tripList.length(); j++) {
					 		JSONObject tripInfo = tripList.getJSONObject(j);
					 		Map<String,Object> tripInfoMap = new HashMap<String,Object>();
					 		tripInfoMap.put("tripId", tripInfo.getString("tripId"));
			            			tripInfoMap.put("tripType",tripInfo.getString("tripType"));
		            				tripInfoMap.put("publisher", tripInfo.getString("publisher"));
		            				tripInfoMap.put("userRole", tripInfo.getString("publisherRole"));
		            				tripInfoMap.put("postTime", tripInfo.getString("postTime"));
		            				tripInfoMap.put("seatNum", tripInfo.getString("seatNum"));
		            				tripInfoMap.put("startTime", tripInfo.getString("startTime"));
		            				tripInfoMap.put("price", tripInfo.getString("price"));
		            				tripInfoMap.put("isClose", tripInfo.getString("isClose"));
		            				JSONObject startLocation = tripInfo.getJSONObject("startLocation");
		            				JSONObject endLocation = tripInfo.getJSONObject("endLocation");
		            				tripInfoMap.put("city", startLocation.getString("city"));
		            				tripInfoMap.put("startAddress",startLocation.getString("address"));
		            				tripInfoMap.put("endAddress", endLocation.getString("address"));
						
							myRouteList.add(tripInfoMap);
						}
					 	// The initial loading layout is hidden only on success; on failure it
					 	// stays visible with the reload button showing.
					 	loadingLayout.setVisibility(View.GONE);
					 	// On an empty result the adapter is not rebuilt; it is notified and the
					 	// no-data layout is shown.
					 	if (myRouteList.size()!=0) {
				    		mNoDatalayout.setVisibility(View.GONE);
				    		adapter = new ChoseMyRouteAdapter(ChoseMyRouteActivity.this,myRouteList,mIndex);
							myRouteListView.setAdapter(adapter);
				    	} else {
				    		mNoDatalayout.setVisibility(View.VISIBLE);
				    		adapter.notifyDataSetChanged();
				    	}
					}else{
						// Result rejected by isShow: the reload button replaces the spinner.
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
					}
				}else{
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
				}
			}catch(Exception e){
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
				e.printStackTrace();
			}finally{
				// Ends the state the caller started: the initial load for taskInit, the pull
				// refresh for onRefresh.
				if (type==1) {
					mPullDownView.notifyDidLoad();
				}else{
					mPullDownView.notifyDidRefresh();
				}
			}
		}
		
	}

}
