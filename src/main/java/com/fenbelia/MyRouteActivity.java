/*
 * Shows the user's open trips in a paged pull-down list, with one tab for passenger trips and one
 * for driver trips. Clicking a tab sets role and calls taskInit, which builds a signed findMyTrips
 * request for page 1 and runs GetMyRouteTask to replace the list. Pull-to-refresh does the same
 * through onRefresh. Reaching the end of the list calls onMore, which advances pageNo and runs
 * GetDataTask to append the next page. Both tasks read pageNo and role when they are constructed,
 * and both resend once after SystemUtil.checkin when the server answers with code "21".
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

public class MyRouteActivity extends Activity implements
		PullDownView.OnPullDownListener, View.OnClickListener {

	private Button titleRightButton;
	private TextView titleMuddleText;
	private Button back;
	private Button mPansengerButton;
	private Button mDriverButton;
	private View mPansengerUnderLine;
	private View mDriverUnderLine;
	private Button mReloadBtn;
	private ProgressBar progressBar;
	private ListView myRouteListView;
	private View loadingLayout;
	private View nodateLayout;
	private PullDownView mPullDownView;
	/**
	 * Backing list shared with the adapter. GetMyRouteTask clears and refills it, and GetDataTask
	 * appends to it, so both change the rows the list view shows.
	 */
	private LinkedList<Map<String, Object>> myRouteList;

	private SharedPreferences sp;
	private MyRouteAdapter adapter;
	/**
	 * Request parameters, rebuilt from SystemUtil.getBaseMap before every request so no key
	 * carries over from the previous one.
	 */
	private Map<String, Object> paramMap;

	/**
	 * Only read in this class, so it stays 1. It is handed to every MyRouteAdapter and passed to
	 * RoadInfoActivity.
	 */
	private int isClose = 1;
	/**
	 * Last page requested. taskInit and onRefresh set it to 1 and onMore increments it.
	 * GetDataTask decrements it when a page fails, so after page 3 fails it is back at 2 and the
	 * next onMore asks for page 3 again.
	 */
	private int pageNo = 1;
	/**
	 * Starts empty, so the first performClick in onCreate passes the same-role check in onClick
	 * and loads data. After that it holds "PASSENGER" or "DRIVER" and is sent as publisherRole.
	 */
	private String role = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myroute);

		myRouteList = new LinkedList<Map<String, Object>>();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		initView();
		if (sp.getInt("role", 0) == 0) {
			mPansengerButton.performClick();
		} else {
			mDriverButton.performClick();
		}
	}

	/**
	 * Binds the views and sets this activity as click and pull-down listener. It also installs an
	 * adapter over the still-empty myRouteList so the list exists before the first load finishes.
	 */
	public void initView() {
		titleRightButton = (Button) findViewById(R.id.title_right_button);
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		titleRightButton.setText("历史路线");
		titleRightButton.setOnClickListener(this);
		titleMuddleText.setText("我的路线");
		titleMuddleText.setOnClickListener(this);
		
		mPansengerButton = (Button) findViewById(R.id.myroutelist_pansenger_route_button);
		mPansengerButton.setOnClickListener(this);
		mDriverButton = (Button) findViewById(R.id.myroutelist_driver_route_button);
		mDriverButton.setOnClickListener(this);
		mPansengerUnderLine = findViewById(R.id.pansenger_underline);
		mDriverUnderLine = findViewById(R.id.driver_underline);
		
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		loadingLayout = findViewById(R.id.myroute_loading_layout);
		nodateLayout = findViewById(R.id.myroute_nodata_layout);
		mPullDownView = (PullDownView) findViewById(R.id.myroute_listview);
		mPullDownView.setOnPullDownListener(this);
		myRouteListView = mPullDownView.getListView();

		// Opens the tapped trip's details with request code 1, which is the code onActivityResult
		// checks. The tripId, isClose and the current role go with it.
		myRouteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyRouteActivity.this,
						RoadInfoActivity.class);

				// The adapter's item is taken to be one of the maps built by the two tasks, so
				// "tripId" holds a String.
				Map<String, Object> map = (Map<String, Object>) parent
						.getAdapter().getItem(position);
				intent.putExtra("tripId", (String) map.get("tripId"));
				intent.putExtra("isClose", isClose);
				intent.putExtra("role", role);
				startActivityForResult(intent, 1);

			}
		});
		myRouteListView.setSelector(R.color.selected_bg);
		adapter = new MyRouteAdapter(MyRouteActivity.this, myRouteList, isClose);
		myRouteListView.setAdapter(adapter);
		mPullDownView.enableAutoFetchMore(true, 1);

	}

	// 数据初始化
	private void taskInit() {
		// The loading layout is shown before the network check. When the device is offline, the
		// progress bar inside it is swapped for the reload button.
		loadingLayout.setVisibility(View.VISIBLE);
		if (SystemUtil.checkNetState(MyRouteActivity.this)) {
			// Resets to page 1 and re-enables auto-fetch, which GetDataTask turns off once the
			// last page has been passed.
			pageNo = 1;
			mPullDownView.enableAutoFetchMore(false, 1);
			mPullDownView.notifyDidMore();
			mPullDownView.enableAutoFetchMore(true, 1);
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.trip.findMyTrips");
			paramMap.put("pageNo", pageNo);
			paramMap.put("isClose", "FALSE");
			paramMap.put("publisherRole", role);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			// sysSign is computed from the map as filled up to this point, so it is put last,
			// after sysSid, which falls back to "" when no "sessionId" is stored.
			paramMap.put(
					"sysSign",
					OSPSignUtil.sign(paramMap,
							"YOUR_API_SECRET"));
			// Type 1 makes the task finish with notifyDidLoad instead of notifyDidRefresh.
			new GetMyRouteTask(1).execute(SystemUtil.getUrl(paramMap));
		} else {
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(MyRouteActivity.this, "网络异常, 请检查网络");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_button:
			startActivity(new Intent(MyRouteActivity.this,
					MyHistoryRouteActivity.class));
			break;
		case R.id.back:
			finish();
			break;
		case R.id.myroutelist_pansenger_route_button:
			if (!"PASSENGER".equals(role)) {
				role = "PASSENGER";
				mPansengerButton.setTextColor(Color.RED);
				mDriverButton.setTextColor(Color.BLACK);
				mPansengerUnderLine.setBackgroundResource(R.color.red);
				mDriverUnderLine.setBackgroundResource(R.color.under_line);
				taskInit();
			}
			break;
		case R.id.myroutelist_driver_route_button:
			if (!"DRIVER".equals(role)) {
				role = "DRIVER";
				mPansengerButton.setTextColor(Color.BLACK);
				mDriverButton.setTextColor(Color.RED);
				mPansengerUnderLine.setBackgroundResource(R.color.under_line);
				mDriverUnderLine.setBackgroundResource(R.color.red);
				taskInit();
			}
			break;
		case R.id.reload_button:
			progressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			taskInit();
			break;
		}
	}

	@Override
	protected void onPause() {
		// The same page name is used in onPageEnd here and in onPageStart in onResume, so the two
		// calls pair up for the statistics.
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

		if (SystemUtil.checkNetState(MyRouteActivity.this)) {
			pageNo = 1;
			mPullDownView.enableAutoFetchMore(true, 1);
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.trip.findMyTrips");
			paramMap.put("pageNo", pageNo);
			paramMap.put("isClose", "FALSE");
			paramMap.put("publisherRole", role);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put(
					"sysSign",
					OSPSignUtil.sign(paramMap,
							"YOUR_API_SECRET"));
			new GetMyRouteTask(2).execute(SystemUtil.getUrl(paramMap));
		} else {
			mPullDownView.notifyDidRefresh();
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(MyRouteActivity.this, "网络异常, 请检查网络");
		}

	}

	@Override
	public void onMore() {
		if (SystemUtil.checkNetState(MyRouteActivity.this)) {
			pageNo++;
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.trip.findMyTrips");
			paramMap.put("pageNo", pageNo);
			paramMap.put("isClose", "FALSE");
			paramMap.put("publisherRole", role);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put(
					"sysSign",
					OSPSignUtil.sign(paramMap,
							"YOUR_API_SECRET"));
			new GetDataTask().execute(SystemUtil.getUrl(paramMap));
		} else {
			mPullDownView.notifyDidMore();
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(MyRouteActivity.this, "网络异常, 请检查网络");
		}
	}
	
	/**
	 * Loads page 1 and replaces the whole list. type chooses the PullDownView completion call. The
	 * field initializers copy pageNo and role when the task is constructed on the UI thread, so a
	 * retry resends the values that belonged to the original request.
	 */
	private class GetMyRouteTask extends AsyncTask<String, Integer, String> {
		private int type;
		private final int reqPageNo = pageNo;
		private final String reqRole = role;

		public GetMyRouteTask(int type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpParams parms = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(parms,
						6000);
				HttpConnectionParams.setSoTimeout(parms,
						4500);
				HttpGet get = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(get);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				if (result != null) {
					JSONObject resultObj = new JSONObject(result);
					if (!resultObj.isNull("code")) {
						// Code "21" means the session has expired: check in again, then rebuild
						// and re-sign the request with the new sessionId and the task's own pageNo.
						// The retry is sent once, and its body is returned without checking its
						// code.
						if ("21".equals(resultObj
								.getString("code"))) {
//							session失效重新签名
							SystemUtil.checkin(MyRouteActivity.this);
							Map<String, Object> retryMap = SystemUtil.getBaseMap();
							retryMap.put("sysMethod",
									"api.app.trip.findMyTrips");
							retryMap.put("pageNo", reqPageNo);
							retryMap.put("isClose", "FALSE");
							retryMap.put("publisherRole", reqRole);
							retryMap.put("sysSid",
									sp.getString("sessionId", ""));
							retryMap.put(
									"sysSign",
									OSPSignUtil.sign(retryMap,
											"YOUR_API_SECRET"));
							HttpGet gets = new HttpGet(
									SystemUtil.getUrl(retryMap));
							HttpResponse httpResponses = httpClient
									.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResponses
										.getEntity());
							}
						} else {
							result = resultObj.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs in finally, so the client's connections are shut down after a retry or an
				// exception as well.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if (SystemUtil.doErrorCode(MyRouteActivity.this, result)) {
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
				} else {
					if (StringUtil.isShow(result)) {

						// The list is cleared before parsing. If a trip is missing a field, the
						// JSONException leaves the entries parsed so far in the list and shows the
						// reload button.
						myRouteList.clear();
						JSONObject jo = new JSONObject(result);
						JSONArray tripList = jo.getJSONArray("trips");
						for (int j = 0; j < tripList.length(); j++) {
							JSONObject tripInfo = tripList.getJSONObject(j);
							Map<String, Object> tripInfoMap = new HashMap<String, Object>();
							// Each trip is flattened into one map. publisherRole is stored as
							// "userRole", and startLocation and endLocation are reduced to city,
							// startAddress and endAddress.
							tripInfoMap.put("tripId",
									tripInfo.getString("tripId"));
							tripInfoMap.put("tripType",
									tripInfo.getString("tripType"));
							tripInfoMap.put("publisher",
									tripInfo.getString("publisher"));
							tripInfoMap.put("userRole",
									tripInfo.getString("publisherRole"));
							tripInfoMap.put("postTime",
									tripInfo.getString("postTime"));
							tripInfoMap.put("seatNum",
									tripInfo.getString("seatNum"));
							tripInfoMap.put("startTime",
									tripInfo.getString("startTime"));
							tripInfoMap
									.put("price", tripInfo.getString("price"));
							tripInfoMap.put("isClose",
									tripInfo.getString("isClose"));
							JSONObject startLocation = tripInfo
									.getJSONObject("startLocation");
							JSONObject endLocation = tripInfo
									.getJSONObject("endLocation");
							tripInfoMap.put("city",
									startLocation.getString("city"));
							tripInfoMap.put("startAddress",
									startLocation.getString("address"));
							tripInfoMap.put("endAddress",
									endLocation.getString("address"));
							myRouteList.add(tripInfoMap);
						}
						// An empty trips array leaves the list empty and shows the no-data layout
						// over it.
						if (myRouteList.size() == 0) {
							nodateLayout.setVisibility(View.VISIBLE);
						} else {
							nodateLayout.setVisibility(View.GONE);
						}
						// A new adapter is set instead of notifying the old one, which also sends
						// the list back to its first row.
						adapter = new MyRouteAdapter(MyRouteActivity.this,
								myRouteList, isClose);
						myRouteListView.setAdapter(adapter);
						loadingLayout.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				// Refreshes the list view so it matches whatever myRouteList holds when the
				// exception was thrown.
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
				e.printStackTrace();
			} finally {
				// Runs in both the success and failure cases, so the pull-down view always leaves
				// its loading or refreshing state.
				if (type == 1) {
					mPullDownView.notifyDidLoad();
				} else {
					mPullDownView.notifyDidRefresh();
				}
			}
		}
	}

	/**
	 * Fetches the page already advanced by onMore and appends its trips. It uses the same request,
	 * timeouts and code "21" retry as GetMyRouteTask.
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		private final int reqPageNo = pageNo;
		private final String reqRole = role;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpParams parms = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(parms,
						6000);
				HttpConnectionParams.setSoTimeout(parms,
						4500);
				HttpGet get = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(get);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				if (result != null) {
					JSONObject resultObj = new JSONObject(result);
					if (!resultObj.isNull("code")) {
						if ("21".equals(resultObj
								.getString("code"))) {
//							session失效重新签名
							SystemUtil.checkin(MyRouteActivity.this);
							Map<String, Object> retryMap = SystemUtil.getBaseMap();
							retryMap.put("sysMethod",
									"api.app.trip.findMyTrips");
							retryMap.put("pageNo", reqPageNo);
							retryMap.put("isClose", "FALSE");
							retryMap.put("publisherRole", reqRole);
							retryMap.put("sysSid",
									sp.getString("sessionId", ""));
							retryMap.put(
									"sysSign",
									OSPSignUtil.sign(retryMap,
											"YOUR_API_SECRET"));
							HttpGet gets = new HttpGet(
									SystemUtil.getUrl(retryMap));
							HttpResponse httpResponses = httpClient
									.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResponses
										.getEntity());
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
				if (SystemUtil.doErrorCode(MyRouteActivity.this, result)) {
					// Undoes the increment from onMore, so a failed page is requested again next
					// time.
					pageNo--;
				} else {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						JSONObject jp = jo.getJSONObject("page");
						int totalPage = jp.getInt("totalPages");
						// Checks that the requested page still exists. With totalPages 3 and
						// pageNo 4, nothing is appended, auto-fetch is turned off and "no more" is
						// shown. pageNo stays at 4 until taskInit or onRefresh resets it.
						if (totalPage >= pageNo) {
							JSONArray tripList = jo.getJSONArray("trips");
							JSONObject tripInfo = null;
							for (int j = 0; j < tripList.length(); j++) {
								tripInfo = tripList.getJSONObject(j);
								Map<String, Object> moreMap = new HashMap<String, Object>();
								moreMap.put("tripId",
										tripInfo.getString("tripId"));
								moreMap.put("tripType",
										tripInfo.getString("tripType"));
								moreMap.put("publisher",
										tripInfo.getString("publisher"));
								moreMap.put("userRole",
										tripInfo.getString("publisherRole"));
								moreMap.put("postTime",
										tripInfo.getString("postTime"));
								moreMap.put("seatNum",
										tripInfo.getString("seatNum"));
								moreMap.put("startTime",
										tripInfo.getString("startTime"));
								moreMap.put("price",
										tripInfo.getString("price"));
								moreMap.put("isClose",
										tripInfo.getString("isClose"));
								JSONObject startLocation = tripInfo
										.getJSONObject("startLocation");
								JSONObject endLocation = tripInfo
										.getJSONObject("endLocation");
								moreMap.put("city",
										startLocation.getString("city"));
								moreMap.put("startAddress",
										startLocation.getString("address"));
								moreMap.put("endAddress",
										endLocation.getString("address"));
								myRouteList.add(moreMap);
							}
							// The same adapter is kept and only notified, so the scroll position
							// is preserved while the new rows appear.
							adapter.notifyDataSetChanged();
						} else {
							mPullDownView.enableAutoFetchMore(false, 1);
							SystemUtil.showToask(MyRouteActivity.this, "没有更多了");
						}
					} else {
						// A result rejected by StringUtil.isShow also rolls pageNo back, and a
						// short toast is shown.
						pageNo--;
						Toast.makeText(MyRouteActivity.this, "服务不可用",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// Any parsing failure rolls pageNo back. Rows appended before the exception stay
				// in myRouteList and are shown by the notify call.
				pageNo--;
				adapter.notifyDataSetChanged();
				e.printStackTrace();
			} finally {
				// Always ends the load-more state, whatever happened to the request.
				mPullDownView.notifyDidMore();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				onRefresh();
			}
			break;
		}
	}
}
