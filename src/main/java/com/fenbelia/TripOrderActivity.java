/*
 * Shows a paginated list of the orders for the trip whose id arrives in the Intent extra "tripId",
 * and opens an order's detail screen when a row is tapped. The first page is loaded by taskInit
 * (on create and from the reload button) or by onRefresh (pull-down, or return from the detail
 * screen with RESULT_OK); each builds a signed parameter map and runs GetOrderListTask, which
 * replaces the contents of mOrderList. onMore bumps pageNo and runs GetDataTask, which appends to
 * the same list. Both tasks share pageNo, mTripId, the "sessionId" preference and the list the
 * adapter displays.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.adapter.OrderListAdapter;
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

@SuppressLint("NewApi")
public class TripOrderActivity extends Activity implements View.OnClickListener, PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	
	private PullDownView mPullDownView;
    private ListView mMsgListView;
    /**
     * Backing list shared with the adapter; each map holds orderId, orderTime, orderStatus, both
     * confirm flags, user fields and trips, and carModel, carNo and carColor only when the order's
     * user has a car.
     */
    private LinkedList<Map<String, Object>> mOrderList;
    private Button mReloadBtn, mBack;
    private OrderListAdapter adapter;
    /**
     * Last page requested. taskInit and onRefresh reset it to 1, and onMore raises it before
     * sending. GetDataTask lowers it again when a page fails, so the next pull-up asks for the
     * same page.
     */
    private int pageNo = 1;
    private SharedPreferences sp;
    private TextView titleMuddleText;
    /**
     * Rebuilt from SystemUtil.getBaseMap() for every request, so no parameter carries over between
     * calls.
     */
    private Map<String, Object> paramMap;
    /**
     * loadingLayout covers the list until a first page succeeds; nodataLayout replaces the list
     * when that page holds no orders.
     */
    private View loadingLayout, nodataLayout;
    private ProgressBar progressBar;
    private String mTripId = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_order);
    	// Null if the extra is absent; it is sent unchanged as the tripId parameter.
    	mTripId = getIntent().getStringExtra("tripId");
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setOnClickListener(this);
		titleMuddleText.setText("路线相关订单");
		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		loadingLayout = findViewById(R.id.order_loading_layout);	//加载页面布局
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
        nodataLayout = findViewById(R.id.order_nodata_layout);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mOrderList = new LinkedList<Map<String, Object>>();
        
        mPullDownView = (PullDownView) findViewById(R.id.order_listview);
		mPullDownView.setOnPullDownListener(this);
		mMsgListView = mPullDownView.getListView();
		mMsgListView.setSelector(R.color.selected_bg);
		mMsgListView.setOnItemClickListener(this);
        // This adapter is swapped out by GetOrderListTask after each successful first-page load,
        // but it always wraps the same mOrderList.
        adapter = new OrderListAdapter(this, mOrderList);
        mMsgListView.setAdapter(adapter);
        // Starts the first-page load as soon as the views are wired.
        taskInit(); 
	}
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                TripOrderActivity.this.finish();
                break;
            case R.id.reload_button:
                // Replaces the reload button with the spinner so the user sees the retry in
                // progress.
                mReloadBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                taskInit();
                break;
        }
    }
	
	// 进入页面初始化任务
    private void taskInit() {
    	// Shown before the network check, so when offline the loading layout stays up with the
    	// reload button in place of the spinner.
    	loadingLayout.setVisibility(View.VISIBLE);
    	if(SystemUtil.checkNetState(this)) {
    		pageNo = 1;
			// Turns auto fetch back on, because GetDataTask switches it off once the server has no
			// more pages.
			mPullDownView.enableAutoFetchMore(true, 1);
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.order.findTripOrders");
			paramMap.put("tripId", mTripId);
			paramMap.put("pageNo", pageNo);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			// The signature is added after all other entries, so it is computed over the full
			// parameter set; an entry put in afterwards would not be covered by it.
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_SIGN_SECRET"));
			// Type 1 makes the task finish with notifyDidLoad rather than notifyDidRefresh.
			new GetOrderListTask(1).execute(SystemUtil.getUrl(paramMap));
    	} else {
    		progressBar.setVisibility(View.GONE);
    		mReloadBtn.setVisibility(View.VISIBLE);
    		SystemUtil.showToask(TripOrderActivity.this, "网络异常,请检查网络");
    	}
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent orderInfo = new Intent(this, Orderdetail.class);
		// The row map is read back from the adapter, and its orderId is passed on; request code 1
		// is matched in onActivityResult.
		Map<String, Object> paramsMap = (Map<String, Object>)((Adapter)parent.getAdapter()).getItem(position);
		orderInfo.putExtra("orderId", (String)paramsMap.get("orderId"));
		startActivityForResult(orderInfo, 1);
	}
	
	@Override
	public void onRefresh() {
		// Sends the same request as taskInit but runs the task with type 2. When offline, it must
		// still call notifyDidRefresh so the pull view leaves its refreshing state.
		if (SystemUtil.checkNetState(TripOrderActivity.this)) {
			pageNo = 1;
			mPullDownView.enableAutoFetchMore(true, 1);
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("tripId", mTripId);
			paramMap.put("pageNo", pageNo);
			paramMap.put("sysMethod", "api.app.order.findTripOrders");
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_SIGN_SECRET"));
			new GetOrderListTask(2).execute(SystemUtil.getUrl(paramMap));
		} else {
			mPullDownView.notifyDidRefresh();
			Toast.makeText(TripOrderActivity.this, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onMore() {
		if (SystemUtil.checkNetState(this)) {
			// Raised before the request. For example, after page 1 a pull-up asks for page 2, and
			// if that fails GetDataTask sets pageNo back to 1.
			pageNo += 1;
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("tripId", mTripId);
			paramMap.put("sysMethod", "api.app.order.findTripOrders");
			paramMap.put("pageNo", pageNo);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_SIGN_SECRET"));
			new GetDataTask().execute(SystemUtil.getUrl(paramMap));
		} else {
			// Ends the load-more state even though no request was sent.
			mPullDownView.notifyDidMore();
			Toast.makeText(TripOrderActivity.this, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
		}
	}
	
//==========================================================获取表单任务类
	private class GetOrderListTask extends AsyncTask<String, Integer, String> {
		private int type;
		/**
		 * Captured when the task is built, so a re-sent request asks for the page this task was
		 * created for even if pageNo changes meanwhile.
		 */
		private final int reqPageNo = pageNo;
		
		public GetOrderListTask(int type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpParams httpParams = httpClient.getParams();
				// Limits are 6000 ms to connect and 4500 ms to read; a non-200 status leaves
				// result null.
				HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
				HttpConnectionParams.setSoTimeout(httpParams, 4500);
				HttpGet get = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(get);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				if (result != null) {
					JSONObject resultObj = new JSONObject(result);
					if(!resultObj.isNull("code")) {
						// On code "21", SystemUtil.checkin is called, and then the request is
						// rebuilt with the session id now held in preferences, signed again and
						// sent on the same client. If that second reply is not 200, result still
						// holds the first body.
						if("21".equals(resultObj.getString("code"))) {
							SystemUtil.checkin(TripOrderActivity.this);
							Map<String, Object> retryMap = SystemUtil.getBaseMap();
				            retryMap.put("sysMethod", "api.app.order.findTripOrders");
				            retryMap.put("tripId", mTripId);
							retryMap.put("pageNo", reqPageNo);
							retryMap.put("sysSid", sp.getString("sessionId", ""));
			    			retryMap.put("sysSign", OSPSignUtil.sign(retryMap, "YOUR_SIGN_SECRET"));
							HttpGet gets = new HttpGet(SystemUtil.getUrl(retryMap));
			                HttpResponse httpResponses = httpClient.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResponses.getEntity());
			                }
						} else {
							// Any other code replaces the body with just the code string, which
							// onPostExecute passes to SystemUtil.doErrorCode. A body without
							// "code" passes through whole.
							result = resultObj.getString("code");
						}
					}
				}
			} catch (Exception e) {
				// The exception is only logged, and result keeps whatever value it had reached.
				e.printStackTrace();
			} finally {
				// Runs on every path, so the client's connections are released whether or not the
				// request threw.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A result that SystemUtil.doErrorCode reports as handled, or that
				// StringUtil.isShow rejects, ends in the reload-button state.
				if (!SystemUtil.doErrorCode(TripOrderActivity.this, result)) {
					if(StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						JSONArray orderList = jo.getJSONArray("orders");
						// Cleared before parsing, so a refresh replaces the old rows instead of
						// adding to them.
						mOrderList.clear();
						Map<String, Object> orderInfoMap;
						JSONObject orderInfo;
						JSONObject userInfo;
						JSONObject carInfo;
						for(int i = 0; i < orderList.length(); i++) {
							orderInfo = orderList.getJSONObject(i);
							userInfo = orderInfo.getJSONObject("user");
							// The car object is optional; without it, the car keys are left out of
							// the row map.
							if(!userInfo.isNull("car")) {
								carInfo = userInfo.getJSONObject("car");
							} else {
								carInfo = null;
							}
							orderInfoMap = new HashMap<String, Object>();
							orderInfoMap.put("orderId", orderInfo.getString("orderId"));
							orderInfoMap.put("orderTime", orderInfo.getString("createTime"));
							orderInfoMap.put("orderStatus", orderInfo.getString("orderStatus"));
							orderInfoMap.put("isAskerConfirm", orderInfo.getString("isAskerConfirm"));
							orderInfoMap.put("isAnswerConfirm", orderInfo.getString("isAnswerConfirm"));
							orderInfoMap.put("nickname", userInfo.getString("nickname"));
							orderInfoMap.put("age", userInfo.getString("age"));
							orderInfoMap.put("sex", userInfo.getString("sex"));
							orderInfoMap.put("headIcon", userInfo.getString("headIcon"));
							orderInfoMap.put("role", userInfo.getString("userRole"));
							orderInfoMap.put("answerTrip", orderInfo.getString("answerTrip"));
							orderInfoMap.put("askerTrip", orderInfo.getString("askerTrip"));
							if(carInfo != null) {
								orderInfoMap.put("carModel", carInfo.getString("carModel"));
								orderInfoMap.put("carNo", carInfo.getString("carNo"));
								orderInfoMap.put("carColor", carInfo.getString("carColor"));
							}
							mOrderList.add(orderInfoMap);
						}
						// Zero orders hides the list and shows the no-data layout; any orders
						// reverse that.
						if(mOrderList.size() == 0) {
							nodataLayout.setVisibility(View.VISIBLE);
							mPullDownView.setVisibility(View.GONE);
						} else {
							nodataLayout.setVisibility(View.GONE);
							mPullDownView.setVisibility(View.VISIBLE);
						}
						adapter = new OrderListAdapter(TripOrderActivity.this, mOrderList);
						mMsgListView.setAdapter(adapter);
						loadingLayout.setVisibility(View.GONE);
						// Skips the failure branches below; the finally block still runs and ends
						// the pull view's state.
						return;
					} else {
						progressBar.setVisibility(View.GONE);
			    		mReloadBtn.setVisibility(View.VISIBLE);
					}
				} else {
					progressBar.setVisibility(View.GONE);
		    		mReloadBtn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// A malformed body (for example a missing "orders" or "user") lands here, and
				// mOrderList may already have been cleared or partly refilled, so the adapter is
				// notified before the reload button is shown.
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
	    		mReloadBtn.setVisibility(View.VISIBLE);
				e.printStackTrace();
			} finally {
				// Type 1 came from taskInit and type 2 from onRefresh; each needs its own notify
				// call to end the matching pull-view state.
				if(type == 1) {
					mPullDownView.notifyDidLoad();
		    	} else {
		    		mPullDownView.notifyDidRefresh();
		    	}
			}
		}
	}

	private class GetDataTask extends AsyncTask<String, Integer, String> {
		/**
		 * Same page capture as GetOrderListTask, used for the re-sent request after code "21".
		 */
		private final int reqPageNo = pageNo;
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet get = new HttpGet(params[0]);
				HttpParams httpParams = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
				HttpConnectionParams.setSoTimeout(httpParams, 4500);
				HttpResponse httpResponse = httpClient.execute(get);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				if (result != null) {
					JSONObject error = new JSONObject(result);
					if(!error.isNull("code")) {
						if("21".equals(error.getString("code"))) {
							SystemUtil.checkin(TripOrderActivity.this);
							Map<String, Object> retryMap = SystemUtil.getBaseMap();
				            retryMap.put("sysMethod", "api.app.order.findTripOrders");
				            retryMap.put("tripId", mTripId);
							retryMap.put("pageNo", reqPageNo);
							retryMap.put("sysSid", sp.getString("sessionId", ""));
			    			retryMap.put("sysSign", OSPSignUtil.sign(retryMap, "YOUR_SIGN_SECRET"));
							HttpGet gets = new HttpGet(SystemUtil.getUrl(retryMap));
			                HttpResponse httpResponses = httpClient.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResponses.getEntity());
			                }
						}
					}
				}
			} catch (Exception e) {
				// Any exception drops the body, so a partly read reply never reaches
				// onPostExecute.
				result = null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (!SystemUtil.doErrorCode(TripOrderActivity.this, result)) {
					if(StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						JSONObject page = jo.getJSONObject("page");
						// A page is only added while pageNo is within totalPages. For example,
						// with totalPages 3 and pageNo 4, auto fetch is switched off and pageNo
						// stays 4 until taskInit or onRefresh resets it to 1.
						if (page.getInt("totalPages") >= pageNo) {
							JSONArray orderList = jo.getJSONArray("orders");
							Map<String, Object> orderInfoMaps;
							JSONObject orderInfo;
							JSONObject userInfo;
							JSONObject carInfo;
							for(int j = 0; j < orderList.length(); j++) {
								orderInfo = orderList.getJSONObject(j);
								userInfo = orderInfo.getJSONObject("user");
								if(!userInfo.isNull("car")) {
									carInfo = userInfo.getJSONObject("car");
								} else {
									carInfo = null;
								}
								orderInfoMaps = new HashMap<String, Object>();
								orderInfoMaps.put("orderId", orderInfo.getString("orderId"));
								orderInfoMaps.put("orderTime", orderInfo.getString("createTime"));
								orderInfoMaps.put("orderStatus", orderInfo.getString("orderStatus"));
								orderInfoMaps.put("isAskerConfirm", orderInfo.getString("isAskerConfirm"));
								orderInfoMaps.put("isAnswerConfirm", orderInfo.getString("isAnswerConfirm"));
								orderInfoMaps.put("nickname", userInfo.getString("nickname"));
								orderInfoMaps.put("age", userInfo.getString("age"));
								orderInfoMaps.put("sex", userInfo.getString("sex"));
								orderInfoMaps.put("headIcon", userInfo.getString("headIcon"));
								orderInfoMaps.put("role", userInfo.getString("userRole"));
								orderInfoMaps.put("answerTrip", orderInfo.getString("answerTrip"));
								orderInfoMaps.put("askerTrip", orderInfo.getString("askerTrip"));
								if(carInfo != null) {
									orderInfoMaps.put("carModel", carInfo.getString("carModel"));
									orderInfoMaps.put("carNo", carInfo.getString("carNo"));
									orderInfoMaps.put("carColor", carInfo.getString("carColor"));
								}
								// Appended after the rows already shown, and then the adapter is
								// notified once after the loop.
								mOrderList.add(orderInfoMaps);
							}
							adapter.notifyDataSetChanged();
						} else {
							mPullDownView.enableAutoFetchMore(false, 1);
							SystemUtil.showToask(TripOrderActivity.this, "没有更多了");
						}
					} else {
						// The page was not usable, so pageNo is stepped back and the next pull-up
						// asks for it again.
						pageNo -= 1;
						Toast.makeText(TripOrderActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
					}
				} else {
					pageNo -= 1;
				}
			} catch (Exception e) {
				pageNo -= 1;
				adapter.notifyDataSetChanged();
				e.printStackTrace();
			} finally {
				// Always ends the load-more state, whatever the outcome above.
				mPullDownView.notifyDidMore();
			}
			super.onPostExecute(result);
		}
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        	// Code 1 comes from onItemClick. RESULT_OK from the detail screen reloads page 1 so
        	// changed orders are shown.
        	case(1):
        		if(resultCode == RESULT_OK) {
        			onRefresh();
        		}
        		break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onPause() {
		// This page name must match the one passed to onPageStart in onResume so StatService pairs
		// the start and end of the visit.
		StatService.onPageEnd(this, "路线相关订单");
		super.onPause();
	}
	
	@Override
	public void onResume() {
		StatService.onPageStart(this, "路线相关订单");
		super.onResume();
	}
}
