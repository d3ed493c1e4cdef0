/*
 * Shows the signed-in user's demand messages as a paged list, fetched from the
 * api.app.demand.findMyDemands method. taskInit (run at creation and on reload) and onRefresh
 * request page 1 through GetdemandsTask, which replaces the rows. onMore raises pageNo and runs
 * GetDataTask, which appends the next page. Both tasks share pageNo, mMsgList, the adapter and the
 * PullDownView, and each ends by notifying the PullDownView so its loading state ends. Tapping a
 * row opens MsgInfoActivity with that row's demandId.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.Intent;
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
import com.fenbelia.adapter.TripMsgAdapter;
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

public class TripMsgActivity extends Activity implements View.OnClickListener, PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

	private TextView titleMuddleText;
	
	private Button goback;
	
	private PullDownView mPullDownView;
	
	private ListView mListView;
	
	/**
	 * Each row is a map with keys demandId, headIcon, nickname, result, sysMsg, requestTime and
	 * responseTime. This one instance is given to every TripMsgAdapter, so clearing or appending
	 * here changes the list once the adapter is notified.
	 */
	private LinkedList<Map<String, Object>> mMsgList;
	
	private TripMsgAdapter adapter;
	
	/**
	 * Parameters of the latest request, rebuilt from SystemUtil.getBaseMap before every request.
	 */
	private Map<String, Object> paramMap;
	
	/**
	 * Page last requested. taskInit and onRefresh reset it to 1 and onMore raises it. GetDataTask
	 * lowers it again when a page fails, so the next onMore asks for that page again.
	 */
	private int pageNo=1;
	
	private View loadingLayout;
	
	private ProgressBar progressBar;
	
	private Button mReloadBtn;
	
	private View nodataLayout;
	
	/**
	 * Supplies the sessionId sent as sysSid, read again for each request and for the retry after
	 * checkin.
	 */
	private SharedPreferences sp;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_message);
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Must exist before the adapter is built over it below.
		mMsgList = new LinkedList<Map<String,Object>>();
		
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
        mListView = mPullDownView.getListView();
        mListView.setSelector(R.color.selected_bg);
        mListView.setOnItemClickListener(this);
		
        adapter = new TripMsgAdapter(this, mMsgList);
        mListView.setAdapter(adapter);
        
        // initView must run before taskInit, which uses loadingLayout, nodataLayout, progressBar
        // and mReloadBtn.
        initView();
        taskInit();
	}
	
	private void initView() {
		goback=(Button)findViewById(R.id.back);
		goback.setOnClickListener(this);
		
		titleMuddleText = (TextView)findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("拼车消息");
		
		loadingLayout = findViewById(R.id.loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		
		nodataLayout = findViewById(R.id.nodata_layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.reload_button:
			// Swaps the reload button back to the spinner before the retry that taskInit starts.
			progressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			taskInit();
			break;

		default:
			break;
		}
	}
	
	public void taskInit(){
		// Turns auto fetch-more back on, since GetDataTask switches it off once it passes the last
		// page.
		mPullDownView.enableAutoFetchMore(true, 1);
		
		loadingLayout.setVisibility(View.VISIBLE);
		nodataLayout.setVisibility(View.VISIBLE);
		
		if(SystemUtil.checkNetState(this)){
			pageNo = 1;
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.demand.findMyDemands");
			paramMap.put("pageNo", pageNo);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			// The signature is computed from the map as it stands, so it is added after every
			// other parameter.
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap,"YOUR_SIGN_SECRET"));
			
			// Type 1 makes GetdemandsTask finish with notifyDidLoad rather than notifyDidRefresh.
			new GetdemandsTask(1).execute(SystemUtil.getUrl(paramMap));
		}else{
			// Offline: no request is made, and only the reload button is offered.
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			
			SystemUtil.showToask(this, "网络异常, 请检查网络");
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent msgInfo = new Intent(this, MsgInfoActivity.class);
		
		// The item is one of the mMsgList maps, whose demandId was stored as a String.
		Map<String, Object> tripMaps = (Map<String, Object>) parent.getAdapter().getItem(position);
		msgInfo.putExtra("demandId", (String)tripMaps.get("demandId"));
		
		startActivity(msgInfo);
	}
	
	@Override
	public void onRefresh() {
		mPullDownView.enableAutoFetchMore(true, 1);
		if(SystemUtil.checkNetState(this)){
			pageNo = 1;
			
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.demand.findMyDemands");
			paramMap.put("pageNo", pageNo);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap,"YOUR_SIGN_SECRET"));
			
			new GetdemandsTask(2).execute(SystemUtil.getUrl(paramMap));
		}else{
			// Even without a request, the refresh must be reported as done so the pull header
			// stops.
			mPullDownView.notifyDidRefresh();
			
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}
	}

	@Override
	public void onMore() {
		if(SystemUtil.checkNetState(this)){
			// Raised before the request. With page 1 shown, this asks for page 2, and a failed
			// reply sets it back to 1.
			pageNo += 1;
			
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.demand.findMyDemands");
			paramMap.put("pageNo", pageNo);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap,"YOUR_SIGN_SECRET"));
			
			new GetDataTask().execute(SystemUtil.getUrl(paramMap));
		}else{
			// Offline: the fetch-more state is still closed.
			mPullDownView.notifyDidMore();
			
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}
	}
	
	/**
	 * Fetches the page in pageNo and appends its demands to mMsgList.
	 */
	private class GetDataTask extends android.os.AsyncTask<String, Integer, String>{
		/**
		 * Captured on the UI thread when the task is built, right after onMore raised pageNo, so a
		 * retry asks for that same page.
		 */
		private final int reqPageNo = pageNo;

		@Override
		protected String doInBackground(String... params) {
			String result= null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				
				HttpParams parms = httpClient.getParams();
				// 6000 ms to connect, 4500 ms to wait for data.
				HttpConnectionParams.setConnectionTimeout(parms, 6000);
				HttpConnectionParams.setSoTimeout(parms,4500);
				
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// Any other status leaves result null.
				if(httpResponse.getStatusLine().getStatusCode() == 200){
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				if(result!=null){
					JSONObject error = new JSONObject(result);
					// A reply with a non-null code field is an error reply rather than page data.
					if(!error.isNull("code")){
						// code 21: check in again and retry the request once
						if("21".equals(error.getString("code"))){
							// After checkin the request is rebuilt and re-signed with the
							// sessionId then stored. If the retry is not answered with 200, result
							// keeps the code-21 reply.
							SystemUtil.checkin(TripMsgActivity.this);
							Map<String, Object> retryMap = SystemUtil.getBaseMap();
							
							retryMap.put("sysMethod", "api.app.demand.findMyDemands");
							retryMap.put("pageNo", reqPageNo);
							retryMap.put("sysSid", sp.getString("sessionId", ""));
							retryMap.put("sysSign", OSPSignUtil.sign(retryMap,"YOUR_SIGN_SECRET"));
							
							httpGet = new HttpGet(SystemUtil.getUrl(retryMap));
							
							httpResponse = httpClient.execute(httpGet);
							if(httpResponse.getStatusLine().getStatusCode() == 200){
								result = EntityUtils.toString(httpResponse.getEntity());
							}
						}else{
							// For any other code, only the code string is passed on for
							// SystemUtil.doErrorCode to handle.
							result = error.getString("code");
						}
					}
				}
				
			} catch (Exception e) {
				// Any network or parse failure returns null.
				result = null;
			} finally {
				// Runs on every path, so each task's client is shut down after its requests.
				httpClient.getConnectionManager().shutdown();
			}
			
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			try {
				// A true result means doErrorCode dealt with the reply, so only the page number is
				// rolled back.
				if(!SystemUtil.doErrorCode(TripMsgActivity.this, result)){
					if(StringUtil.isShow(result)){
						JSONObject jo = new JSONObject(result);
						JSONObject page = jo.getJSONObject("page");
						
						// Example: with totalPages 3 and pageNo 4, nothing is appended and
						// fetch-more is switched off.
						if(page.getInt("totalPages")>=pageNo){
							JSONArray demands = jo.getJSONArray("demands");
							
							for (int j = 0; j < demands.length(); j++) {
								JSONObject demandInfo = demands.getJSONObject(j);
								
								Map<String, Object> demandInfoMaps = new HashMap<String, Object>();
								demandInfoMaps.put("demandId", demandInfo.getString("demandId"));
								JSONObject userInfo = demandInfo.getJSONObject("user");
								demandInfoMaps.put("headIcon", userInfo.getString("headIcon"));
								demandInfoMaps.put("nickname", userInfo.getString("nickname"));
								demandInfoMaps.put("result", demandInfo.getString("result"));
								demandInfoMaps.put("sysMsg", demandInfo.getString("sysMsg"));
								demandInfoMaps.put("requestTime", demandInfo.getString("requestTime"));
								demandInfoMaps.put("responseTime", demandInfo.getString("responseTime"));
								
								mMsgList.add(demandInfoMaps);
							}
							
							adapter.notifyDataSetChanged();
						}else{
							mPullDownView.enableAutoFetchMore(false, 1);
							
							SystemUtil.showToask(TripMsgActivity.this, "没有更多了");
						}
					}else{
						
						// Rolled back so the same page is asked for next time.
						pageNo = pageNo -1;
						Toast.makeText(TripMsgActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
					}
				}else{
					pageNo = pageNo -1;
				}
			} catch (Exception e) {
				// A malformed demand also rolls back the page. Rows added before the failure stay
				// in mMsgList.
				pageNo = pageNo -1;
				Toast.makeText(TripMsgActivity.this, "数据解析异常", Toast.LENGTH_SHORT).show();
				
				e.printStackTrace();
			}finally{
				// Runs whatever the outcome, so the list's fetch-more state is always closed.
				mPullDownView.notifyDidMore();
			}
			
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Loads page 1 and replaces all rows. Type 1 is the first load or a reload, and type 2 is a
	 * pull-to-refresh.
	 */
	private class GetdemandsTask extends AsyncTask<String, Integer, String>{
		
		private int type;
		private final int reqPageNo = pageNo;
		
		public GetdemandsTask(int type){
			this.type = type;
		}


		@Override
		protected String doInBackground(String... params) {
			String result= null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				
				HttpParams parms = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(parms, 6000);
				HttpConnectionParams.setSoTimeout(parms,4500);
				
				HttpGet httpGet = new HttpGet(params[0]);
				
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if(httpResponse.getStatusLine().getStatusCode() == 200){
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				
				if(result!=null){
					JSONObject resultObj = new JSONObject(result);
					if(!resultObj.isNull("code")){
						// code 21: check in again and retry the request once
						if("21".equals(resultObj.getString("code"))){
							SystemUtil.checkin(TripMsgActivity.this);
							Map<String, Object> retryMap = SystemUtil.getBaseMap();
							
							retryMap.put("sysMethod", "api.app.demand.findMyDemands");
							retryMap.put("pageNo", reqPageNo);
							retryMap.put("sysSid", sp.getString("sessionId", ""));
							retryMap.put("sysSign", OSPSignUtil.sign(retryMap,"YOUR_SIGN_SECRET"));
							
							httpGet = new HttpGet(SystemUtil.getUrl(retryMap));
							
							httpResponse = httpClient.execute(httpGet);
							if(httpResponse.getStatusLine().getStatusCode() == 200){
								result = EntityUtils.toString(httpResponse.getEntity());
							}
						}else{
							resultObj.getString("code");
						}
					}
				}
				
			} catch (Exception e) {
				// On failure, result keeps whatever body was read before it, or null.
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			try {
				if(!SystemUtil.doErrorCode(TripMsgActivity.this, result)){
					if(StringUtil.isShow(result)){
						
						
						// Cleared only after the reply passed the checks above, so a failed
						// refresh keeps the old rows.
						mMsgList.clear();
						
						JSONObject jo = new JSONObject(result);
						JSONArray demands = jo.getJSONArray("demands");
						
						for (int j = 0; j < demands.length(); j++) {
							JSONObject demandInfo = demands.getJSONObject(j);
							
							Map<String, Object> demandInfoMap = new HashMap<String, Object>();
							demandInfoMap.put("demandId", demandInfo.getString("demandId"));
							JSONObject userInfo = demandInfo.getJSONObject("user");
							demandInfoMap.put("headIcon", userInfo.getString("headIcon"));
							demandInfoMap.put("nickname", userInfo.getString("nickname"));
							demandInfoMap.put("result", demandInfo.getString("result"));
							demandInfoMap.put("sysMsg", demandInfo.getString("sysMsg"));
							demandInfoMap.put("requestTime", demandInfo.getString("requestTime"));
							demandInfoMap.put("responseTime", demandInfo.getString("responseTime"));
							
							mMsgList.add(demandInfoMap);
						}
						
						// An empty page 1 hides the list and shows the no-data layout.
						if(mMsgList.size() == 0){
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.VISIBLE);
							
							mPullDownView.setVisibility(View.GONE);
						}else{
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.GONE);
							
							mPullDownView.setVisibility(View.VISIBLE);
							
							// A new adapter over the same list also resets the list's scroll
							// position.
							adapter = new TripMsgAdapter(TripMsgActivity.this, mMsgList);
							mListView.setAdapter(adapter);
						}
					}else{
						
						// Failed load: shows the reload button, whose click calls taskInit again.
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
					}
				}else{
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
				
				e.printStackTrace();
			}finally{
				// Closes whichever PullDownView state started this task.
				if(type == 1){
					mPullDownView.notifyDidLoad();
				}else{
					mPullDownView.notifyDidRefresh();
				}
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows on return, for example from MsgInfoActivity.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Paired with onPageEnd in onPause under the same page name, so StatService times each
		// visit.
		StatService.onPageStart(this,	"拼车消息");
	}
	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "拼车消息");
		super.onPause();
	}
}
