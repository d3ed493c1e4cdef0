/*
 * Shows a paged list of custom bus lines fetched from a signed HTTP API, with pull-down refresh
 * and automatic load-more. onCreate builds the views and calls customTaskInit for page 1, and
 * onRefresh also reloads page 1, while onMore asks for the next page. Each request fills a map
 * from SystemUtil.getBaseMap, signs it and runs on an AsyncTask: GetCustomListTask replaces the
 * whole list and resets the adapter, and GetDataTask appends to the shared mCustomList. pageNo is
 * shared state: the page-1 paths reset it, onMore advances it before sending, and GetDataTask
 * rolls it back on most failures.
 */
package com.fenbelia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelia.adapter.CustomListAdapter;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.view.PullDownView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, pull-down and item listener, so onClick tells its buttons apart
 * by view id.
 */
public class CustomListActivity extends Activity implements View.OnClickListener,PullDownView.OnPullDownListener,AdapterView.OnItemClickListener{

	private int userId;
	private TextView titleText;
	private Button btnBack,mReloadBtn,titleRightButton;
	private ImageView tipClose;
	private Map<String, Object> paramMap;
	private PullDownView mPullDownView;
	private ListView mMsgListView;
	private ProgressDialog dialog;
	private CustomListAdapter adapter;
	private LinkedList<Map<String, Object>> mCustomList;
	private LinearLayout tipLayout;
	private View loadingLayout,nodataLayout;
	private ProgressBar progressBar;
	/**
	 * Holds the page most recently requested, not the last one loaded, because onMore raises it
	 * before its response arrives.
	 */
	private int pageNo = 1;
	private SharedPreferences sp;
	/**
	 * COMMIT_SUCCESS and COMMIT_FAIL are the only message codes that handler acts on; any other
	 * what value is ignored.
	 */
	private final int COMMIT_SUCCESS = 1;
	private final int COMMIT_FAIL = 2;
	
	//报名结果处理
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case COMMIT_SUCCESS:
				Toast.makeText(CustomListActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
				customTaskInit();
				mPullDownView.notifyDidRefresh();
				break;
			case COMMIT_FAIL:
				Toast.makeText(CustomListActivity.this, "报名失败", Toast.LENGTH_SHORT).show();
				mPullDownView.notifyDidRefresh();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_custom_list);
		 // initView must run first, since customTaskInit uses loadingLayout, mPullDownView and sp,
		 // which it assigns.
		 initView();
		 customTaskInit();
	}
	private void initView() {
		tipLayout = (LinearLayout) findViewById(R.id.tip_layout);
		titleText = (TextView) findViewById(R.id.title_muddle_text);
		titleText.setText("定制排行");
		tipClose = (ImageView) findViewById(R.id.tip_close);
		tipClose.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		//加载布局
		loadingLayout = findViewById(R.id.custom_loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		//无数据布局
		nodataLayout = findViewById(R.id.custom_nodata_layout);
		//标题右侧按钮
		titleRightButton = (Button) findViewById(R.id.title_right_button);
		titleRightButton.setOnClickListener(this);
		titleRightButton.setText("定制路线");
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to 0 when no userId is stored; the value goes to every adapter built here.
		userId = sp.getInt("userId", 0);
		// The single row list handed to the adapter; both tasks change it in place rather than
		// replacing it.
		mCustomList = new LinkedList<Map<String, Object>>();
		//listview
		mPullDownView = (PullDownView)findViewById(R.id.custom_listview);
		mPullDownView.setOnPullDownListener(this);
		mMsgListView = mPullDownView.getListView();
		mMsgListView.setSelector(R.color.selected_bg);
		adapter = new CustomListAdapter(this, mCustomList,userId,mMsgListView);
		mMsgListView.setOnItemClickListener(this);
		mMsgListView.setAdapter(adapter);
		mPullDownView.enableAutoFetchMore(true, 1);
	}
	/**
	 * Shows the loading layout and requests page 1 as type 1. When offline it swaps the spinner
	 * for the reload button and leaves the loading layout visible so that button can be reached.
	 */
	private void customTaskInit() {
		loadingLayout.setVisibility(View.VISIBLE);
		if(SystemUtil.checkNetState(this)){
			pageNo = 1;
			// Turning auto-fetch off, calling notifyDidMore and turning it back on ends any
			// pending load-more footer before a fresh first page.
			mPullDownView.enableAutoFetchMore(false, 1);
			mPullDownView.notifyDidMore();// 取消上拉刷新
			mPullDownView.enableAutoFetchMore(true, 1);
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.bus.customeline.findCustomeLines");
			paramMap.put("pageNo", pageNo);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			// sign is given the map as filled so far, so sysSign is put last; any key added after
			// it would not be covered.
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap,"YOUR_APP_SECRET"));
			new GetCustomListTask(1).execute(new String[]{SystemUtil.getUrl(paramMap)});
		} else {
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this,"网络异常,请检查网络");
		}
	}
   @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_right_button:
			Intent intent = new Intent(this, DiyPathActivity.class);
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.tip_close:
			tipLayout.setVisibility(View.GONE);
			break;
		// Restores the spinner and hides the button before retrying, so a second offline failure
		// flips them back the same way.
		case R.id.reload_button:
			progressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			customTaskInit();
			break;
		}
	}
	/**
	 * Same request as customTaskInit but with type 2, so the finished task calls notifyDidRefresh;
	 * offline it closes the header at once so it does not keep spinning.
	 */
	@Override
	public void onRefresh() {
		if (SystemUtil.checkNetState(this)) {
			pageNo = 1;
			mPullDownView.enableAutoFetchMore(true, 1);
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("pageNo", pageNo);
			paramMap.put("sysMethod", "api.app.bus.customeline.findCustomeLines");
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap,"YOUR_APP_SECRET"));
			new GetCustomListTask(2).execute(new String[]{SystemUtil.getUrl(paramMap)});
		} else {
			mPullDownView.notifyDidRefresh();
			Toast.makeText(this, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Example: with pages 1 and 2 loaded, pageNo is 2, this sets it to 3 and sends; if GetDataTask
	 * fails it returns to 2, so the next call asks for page 3 again. Offline, pageNo is untouched
	 * and only the footer is closed.
	 */
	@Override
	public void onMore() {
		if (SystemUtil.checkNetState(this)) {
			pageNo = pageNo + 1;
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.bus.customeline.findCustomeLines");
			paramMap.put("pageNo", pageNo);
			paramMap.put("sysSid",  sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap,"YOUR_APP_SECRET"));
			new GetDataTask().execute(new String[]{SystemUtil.getUrl(paramMap)});
		} else {
			mPullDownView.notifyDidMore(); // 取消上拉刷新
			Toast.makeText(this, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	 /**
	  * type 1 comes from customTaskInit and type 2 from onRefresh; it only decides which
	  * PullDownView notify call ends the load.
	  */
	 private class GetCustomListTask extends AsyncTask<String, Integer, String>{
			
		    private int type;
		    /**
		     * Captured when the task is built, after the caller set pageNo, so a retry asks for
		     * the same page even if pageNo changes meanwhile.
		     */
		    private final int page = pageNo;
		    
			public GetCustomListTask(int type){
				this.type = type;
			}

			/**
			 * One HttpClient serves the request and its possible retry, with a 6000 ms connect and
			 * 4500 ms read timeout; a non-200 status leaves result null.
			 */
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
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils.toString(httpResponse.getEntity());
					}
					if(result!= null){
						JSONObject resultObj = new JSONObject(result);
						if (!resultObj.isNull("code")) {
							// On code "21" it calls SystemUtil.checkin, then signs a new map that
							// re-reads sessionId and retries once; a non-200 retry keeps the first
							// body as result.
							if ("21".equals(resultObj.getString("code"))) {
								SystemUtil.checkin(CustomListActivity.this);
								
								Map<String, Object> retryMap = SystemUtil.getBaseMap();
								retryMap.put("sysMethod", "api.app.bus.customeline.findCustomeLines");
								retryMap.put("pageNo", page);
								retryMap.put("sysSid", sp.getString("sessionId", ""));
								retryMap.put("sysSign", OSPSignUtil.sign(retryMap,"YOUR_APP_SECRET"));
								
								HttpGet gets = new HttpGet(SystemUtil.getUrl(retryMap));
								HttpResponse httpResponses = httpClient.execute(gets);
								if (httpResponses.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									result = EntityUtils.toString(httpResponses.getEntity());
								}
							}else{
								// Any other non-null code replaces the body with just the code
								// string, which onPostExecute hands to doErrorCode.
								result = resultObj.getString("code");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager here covers both the first request and
					// the retry.
					httpClient.getConnectionManager().shutdown();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					if (!SystemUtil.doErrorCode(CustomListActivity.this, result)) {
						if (StringUtil.isShow(result)) {
							// Cleared before parsing so a refresh replaces rows; if parsing fails
							// midway the partial list stays, and the catch block refreshes the
							// adapter to show it.
							mCustomList.clear();
							JSONArray customeList = new JSONObject(result).getJSONArray("customeLines");
							for (int j = 0; j < customeList.length(); j++) {
								JSONObject customeInfo = customeList.getJSONObject(j);
								Map<String, Object> customeMap = new HashMap<String, Object>();
								customeMap.put("lineId",customeInfo.getString("id"));
								customeMap.put("startAddress",customeInfo.getJSONObject("startLocation").getString("address"));
								customeMap.put("endAddress",customeInfo.getJSONObject("endLocation").getString("address"));
								customeMap.put("creater",customeInfo.getInt("creater"));
								String startTimeStr = customeInfo.getString("startTime");
								// org.json getString turns a JSON null into the text "null", so
								// {"startTime":null}, a missing-text value and "" all become 未设置.
								if(null==startTimeStr || "null".equals(startTimeStr) || "".equals(startTimeStr)){
									customeMap.put("startTime", "未设置");
								}else{
									customeMap.put("startTime", startTimeStr);
								}
								customeMap.put("enListNum", customeInfo.getInt("enListNum"));
								customeMap.put("isMeEnList", customeInfo.getInt("isMeEnList"));
								mCustomList.add(customeMap);
							}
							// An empty array hides the list and shows the no-data layout; any rows
							// swap them back.
							if(mCustomList.size() == 0){
								nodataLayout.setVisibility(View.VISIBLE);
								mPullDownView.setVisibility(View.GONE);
							}else{
								nodataLayout.setVisibility(View.GONE);
								mPullDownView.setVisibility(View.VISIBLE);
							}
							// A new adapter is set each time, and the field is updated too,
							// because GetDataTask later calls notifyDataSetChanged on this field.
							adapter = new CustomListAdapter(CustomListActivity.this, mCustomList,userId,mMsgListView);
							mMsgListView.setAdapter(adapter);
							loadingLayout.setVisibility(View.GONE);
							// Returning skips the reload-button lines below, but the finally block
							// still ends the load or refresh.
							return;
						} 
					} 
					// This is reached only when the result was an error code or could not be
					// shown; the spinner is hidden and the reload button shown.
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					adapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}finally{
					//通知为加载完毕
					if (type == 1) {
						mPullDownView.notifyDidLoad();
					} else {
						mPullDownView.notifyDidRefresh();
					}
				}
			}
	 }
	/**
	 * Appends the next page to mCustomList; unlike GetCustomListTask it has no type and always
	 * ends with notifyDidMore.
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String>{
		
		private final int page = pageNo;
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet get = new HttpGet(params[0]);
				HttpParams parms = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(parms, 6000);
				HttpConnectionParams.setSoTimeout(parms, 4500);
				HttpResponse httpResponse = httpClient.execute(get);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				// Repeats the code "21" checkin-and-retry; any other code leaves the body as it
				// is, unlike GetCustomListTask.
				if (result != null) {
					JSONObject error = new JSONObject(result);
					if (!error.isNull("code")) {
						if ("21".equals(error.getString("code"))) {
							SystemUtil.checkin(CustomListActivity.this);
							Map<String, Object> retryMap = SystemUtil.getBaseMap();
							retryMap.put("sysMethod", "api.app.bus.customeline.findCustomeLines");
							retryMap.put("pageNo", page);
							retryMap.put("sysSid", sp.getString("sessionId", ""));
							retryMap.put("sysSign", OSPSignUtil.sign(retryMap,"YOUR_APP_SECRET"));
							HttpGet gets = new HttpGet(SystemUtil.getUrl(retryMap));
							HttpResponse httpResponses = httpClient.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils.toString(httpResponses.getEntity());
							}
						}
					} 
				}
			} catch (Exception e) {
				// Any exception discards the result, so onPostExecute sees null and takes its
				// failure path.
				result = null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				if (!SystemUtil.doErrorCode(CustomListActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						// Example: with totalPages 3 and pageNo 4 it turns off auto-fetch and
						// toasts instead of adding rows; pageNo is not rolled back here, and the
						// next page-1 load resets it.
						if (jo.getJSONObject("page").getInt("totalPages") >= pageNo) {
							JSONArray customeList = jo.getJSONArray("customeLines");
							for (int j = 0; j < customeList.length(); j++) {
								JSONObject customeInfo = customeList.getJSONObject(j);
								Map<String, Object> customeMap = new HashMap<String, Object>();
								customeMap.put("lineId",customeInfo.getString("id"));
								customeMap.put("startAddress",customeInfo.getJSONObject("startLocation").getString("address"));
								customeMap.put("endAddress",customeInfo.getJSONObject("endLocation").getString("address"));
								customeMap.put("creater",customeInfo.getInt("creater"));
								String startTimeStr = customeInfo.getString("startTime");
								if(null==startTimeStr||"null".equals(startTimeStr)||"".equals(startTimeStr)){
									customeMap.put("startTime", "未设置");
								}else{
									customeMap.put("startTime", startTimeStr);
								}
								customeMap.put("enListNum", customeInfo.getInt("enListNum"));
								customeMap.put("isMeEnList", customeInfo.getInt("isMeEnList"));
								mCustomList.add(customeMap);
							}
							// Rows were added to the list the adapter already holds, so notifying
							// it is enough and the scroll position is kept.
							adapter.notifyDataSetChanged();
						} else {
							mPullDownView.enableAutoFetchMore(false, 1);
							SystemUtil.showToask(CustomListActivity.this, "没有更多了");
						}
					} else {
						// Rolls back the increment from onMore so the same page is asked for
						// again.
						pageNo = pageNo - 1;
						Toast.makeText(CustomListActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
					}
				} else {
					pageNo = pageNo - 1;
				}
			} catch (Exception e) {
				pageNo = pageNo - 1;
				adapter.notifyDataSetChanged();
				e.printStackTrace();
			}finally{
				// Always closes the load-more footer, whether rows were added or not.
				mPullDownView.notifyDidMore();
			}
			super.onPostExecute(result);
		}
	}
	
}
