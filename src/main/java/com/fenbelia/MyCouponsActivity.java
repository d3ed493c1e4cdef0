/*
 * Shows the signed-in user's coupons in a pull-to-refresh list with two tabs, current (isEffective
 * 1) and history (0), and lets the user redeem a 16-character code for a coupon through a dialog.
 * Each server call builds a map from SystemUtil.getBaseMap, adds sysMethod, the stored sessionId
 * as sysSid and a sysSign over the map, then sends a GET from an AsyncTask. GetMyCouponsTask loads
 * page 1 and replaces the list, GetMyCouponsDataTask appends later pages for onMore, and
 * ExchangeCouponTask redeems a code. The shared fields pageNo, isEffective and loadGeneration tie
 * these together: list tasks copy them when created and, on return, drop replies whose tab or load
 * has since changed. On code 21 both list tasks call SystemUtil.checkin and resend the request
 * once.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.adapter.MyCouponsAdapter;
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

public class MyCouponsActivity extends Activity implements PullDownView.OnPullDownListener, View.OnClickListener {
	
	private Button mBack;
	private TextView mTitleMuddleText;
	private Button mTitleRightButton;
	private Button mCouponsCurrentButton;
	private Button mCouponsHistoryButton;
	private View mCouponsCurrentUnderline;
	private View mCouponsHistoryUnderline;
	private View loadingLayout;
	private View nodateLayout;
	private ProgressBar progressBar;
	private Button mReloadBtn;
	
	// Coupon exchange dialog
	private ImageButton mBtnExchange;
	private View dialogDuiHuan;
	private EditText mEdDuiHuan;
	private Button mBtnDuiHuan;
	private Button mBtnQuXiao;
	/**
	 * Holds the redeem dialog that is open now. The cancel button closes it, and so does a redeem
	 * reply that carries a message.
	 */
	private AlertDialog updateVersionDialog;
	/**
	 * Last code sent for redeeming. ExchangeCouponTask reads it again when it resends after a
	 * timeout code.
	 */
	private String code;
	
	/**
	 * 1-based page most recently requested. onMore raises it before sending, and error paths in
	 * GetMyCouponsDataTask lower it again.
	 */
	private int pageNo = 1;
	/**
	 * 1 selects the current tab and 0 the history tab. It is sent as isEffective, and each list
	 * task keeps its own copy.
	 */
	private int isEffective = 1;
	/**
	 * Raised whenever the list is reloaded from page 1. A paging task that started before the
	 * reload sees a different value and leaves the list alone.
	 */
	private int loadGeneration = 0;
	/**
	 * Rebuilt from scratch for each list request, so no keys carry over from an earlier page or
	 * tab.
	 */
	private Map<String, Object> paramMap;
	private SharedPreferences sp;
	/**
	 * The same list object is shared with every adapter created here. The page-1 task clears and
	 * refills it, and the paging task appends to it.
	 */
	private LinkedList<Map<String, Object>> myCouponsList;
	
	// View refresh
	private PullDownView mPullDownView;
    private ListView myCouponsListView;
    private MyCouponsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoupons);
		// Created before find(), because find builds the adapter around this list.
		myCouponsList = new LinkedList<Map<String, Object>>();
		// Must be set before myCouponsInit, which reads sessionId from it.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		find();
		myCouponsInit();
	}
	
	private void find() {
		mBack = (Button) findViewById(R.id.back);
		mTitleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		mTitleRightButton = (Button) findViewById(R.id.title_right_button);
		mCouponsCurrentButton = (Button) findViewById(R.id.mycoupons_current_button);
		mCouponsHistoryButton = (Button) findViewById(R.id.mycoupons_history_button);
		mCouponsCurrentUnderline = (View) findViewById(R.id.mycoupons_current_underline);
		mCouponsHistoryUnderline = (View) findViewById(R.id.mycoupons_history_underline);
		mBtnExchange=(ImageButton) findViewById(R.id.btn_exchange);
		mBtnExchange.setOnClickListener(this);

		mBack.setOnClickListener(this);
		mTitleMuddleText.setText("我的优惠券");
		mTitleRightButton.setText("使用规则");
		mTitleRightButton.setOnClickListener(this);
		mCouponsCurrentButton.setOnClickListener(this);
		mCouponsHistoryButton.setOnClickListener(this);
		
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		
		loadingLayout = (View) findViewById(R.id.mycoupons_loading_layout);
		nodateLayout = (View) findViewById(R.id.mycoupons_nodata_layout);
		mPullDownView = (PullDownView) findViewById(R.id.mycoupons_listview);
        mPullDownView.setOnPullDownListener(this);
		myCouponsListView = mPullDownView.getListView();
		myCouponsListView.setSelector(R.color.selected_bg);
		myCouponsListView.setDivider(null);
		adapter = new MyCouponsAdapter(this, myCouponsList);
		myCouponsListView.setAdapter(adapter);
		// Auto-fetch lets reaching the list end call onMore. A "no more" reply turns it off again.
		mPullDownView.enableAutoFetchMore(true, 1);
	}
	
	private void myCouponsInit() {
		// This layout stays visible until GetMyCouponsTask parses a reply successfully.
		loadingLayout.setVisibility(View.VISIBLE);
		if (SystemUtil.checkNetState(this)) {
			pageNo = 1;
			// Raising the generation makes any paging task still in flight discard its result.
			loadGeneration++;
			// Turning auto-fetch off, ending the more state and turning auto-fetch back on resets
			// the pull view. It also undoes an earlier "no more" reply for the newly selected tab.
			mPullDownView.enableAutoFetchMore(false, 1);
			mPullDownView.notifyDidMore();
			mPullDownView.enableAutoFetchMore(true, 1);
			
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.coupon.findMyCoupons");
			paramMap.put("pageNo", pageNo);
			paramMap.put("isEffective", isEffective);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			// The signature covers the entries already in the map, so sysSign is always put last.
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_APP_SECRET"));
	        
	        // Type 1 makes the task finish with notifyDidLoad.
	        new GetMyCouponsTask(1).execute(SystemUtil.getUrl(paramMap));
		} else {
			// Without a network the progress bar is swapped for the reload button. The
			// reload_button case swaps them back and retries.
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常, 请检查网络");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Dialog buttons also arrive here, because the btn_exchange case registers this activity
		// as their listener.
		switch(v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.title_right_button:
				intent = new Intent(this, UseRulesActivity.class);
				startActivity(intent);
				break;
			case R.id.reload_button:
				progressBar.setVisibility(View.VISIBLE);
				mReloadBtn.setVisibility(View.GONE);
				myCouponsInit();
				break;
			case R.id.mycoupons_current_button:
				isEffective = 1;
				mCouponsCurrentButton.setTextColor(Color.RED);
				mCouponsHistoryButton.setTextColor(Color.BLACK);
				mCouponsCurrentUnderline.setBackgroundResource(R.color.red);
				mCouponsHistoryUnderline.setBackgroundResource(R.color.under_line);
				myCouponsInit();
				break;
			case R.id.mycoupons_history_button:
				isEffective = 0;
				mCouponsCurrentButton.setTextColor(Color.BLACK);
				mCouponsHistoryButton.setTextColor(Color.RED);
				mCouponsCurrentUnderline.setBackgroundResource(R.color.under_line);
				mCouponsHistoryUnderline.setBackgroundResource(R.color.red);
				myCouponsInit();
				break;
			case R.id.btn_exchange:// 兑换优惠券
				AlertDialog.Builder builder;
				// Each tap inflates a new dialog view and rebinds the edit text and button fields,
				// so they always refer to the latest dialog.
				dialogDuiHuan= LayoutInflater.from(this).inflate(R.layout.dialog_page, null);
				mEdDuiHuan=(EditText) dialogDuiHuan.findViewById(R.id.ed_duihuan);
				mBtnDuiHuan=(Button) dialogDuiHuan.findViewById(R.id.btn_anniu_duihuan);
				mBtnQuXiao=(Button) dialogDuiHuan.findViewById(R.id.btn_anniu_quxiao);
				mBtnDuiHuan.setOnClickListener(this);
				mBtnQuXiao.setOnClickListener(this);
				builder = new AlertDialog.Builder(this);
				updateVersionDialog = builder.create();
				updateVersionDialog.setView(dialogDuiHuan, 0, 0, 0, 0);
				updateVersionDialog.show(); 
				
				break;
			case R.id.btn_anniu_duihuan:
				code=mEdDuiHuan.getText().toString().trim();
				// The trimmed code must be exactly 16 characters. A 15- or 17-character entry only
				// shows the prompt, and no request is sent.
				if (StringUtil.isEmpty(code)||code.length()!=16) {
					SystemUtil.showToask(this, "请输入16位兑换码");
				}else {
					if (SystemUtil.checkNetState(this)) {
						Map<String, Object> paramsMap = SystemUtil.getBaseMap();
						paramsMap.put("activationCode", code);
						paramsMap.put("sysSid", sp.getString("sessionId", ""));
						paramsMap.put("sysMethod", "api.app.coupon.exchangeCoupon");
						paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_APP_SECRET"));
						
						// Stays disabled until ExchangeCouponTask.onPostExecute re-enables it, so
						// repeated taps don't send the code twice.
						mBtnDuiHuan.setEnabled(false);
						new ExchangeCouponTask().execute(SystemUtil.getUrl(paramsMap));
					} else {
						SystemUtil.showToask(this, "网络异常，请检查网络");
					}
				}
				break;
			case R.id.btn_anniu_quxiao:
				updateVersionDialog.cancel();
				break;
		}
	}

	@Override
	public void onRefresh() {
		if (SystemUtil.checkNetState(this)) {
			pageNo = 1;
			// Invalidates in-flight paging tasks, just as myCouponsInit does.
			loadGeneration++;
			mPullDownView.notifyDidMore();
			mPullDownView.enableAutoFetchMore(true, 1);
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.coupon.findMyCoupons");
			paramMap.put("pageNo", pageNo);
			paramMap.put("isEffective", isEffective);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_APP_SECRET"));
	        
	        // Type 2 makes the task finish with notifyDidRefresh instead of notifyDidLoad.
	        new GetMyCouponsTask(2).execute(SystemUtil.getUrl(paramMap));
		} else {
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常, 请检查网络");
			// Ends the refresh indicator even though no request was sent.
			mPullDownView.notifyDidRefresh();
		}
	}

	@Override
	public void onMore() {
		if (SystemUtil.checkNetState(this)) {
			// Raised before the request. If page 2 fails, GetMyCouponsDataTask lowers pageNo back
			// to 1, so the next onMore asks for page 2 again.
			pageNo++;
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.coupon.findMyCoupons");
			paramMap.put("pageNo", pageNo);
			paramMap.put("isEffective", isEffective);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_APP_SECRET"));
	        
	        new GetMyCouponsDataTask().execute(SystemUtil.getUrl(paramMap));
		} else {
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常, 请检查网络");
			// Ends the pull view's more state, because no task will do it.
			mPullDownView.notifyDidMore();
		}
	}
	
	  // 优惠券兑换
		private class ExchangeCouponTask extends AsyncTask<String, Integer, String> {
			/**
			 * message and subCode are filled only when the reply code is "9".
			 */
			String message="";
			String subCode="";
			@Override
			protected String doInBackground(String... params) {
				// Starts empty, so a non-200 reply leaves "". Parsing "" as a JSONObject throws,
				// the catch swallows it, and "" is returned.
				String result = "";
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet httpPost = new HttpGet(params[0]);
					HttpResponse httpResp = httpClient.execute(httpPost);
					if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
					}
					if(result!=null){
						JSONObject error=new JSONObject(result);
						if(!error.isNull("code")){
							// For this timeout code the task checks in and resends the same code
							// once. The raw body of the second reply then becomes the result.
							if("isv.api-app-coupon-exchangeCoupon-service-error:ACTIVATIONCODE_TIMEOUT".equals((String)error.getString("code"))){
								SystemUtil.checkin(MyCouponsActivity.this);
								SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyCouponsActivity.this);
								Map<String, Object> paramsMap = SystemUtil.getBaseMap();
								paramsMap.put("activationCode", code);
								paramsMap.put("sysSid", sp.getString("sessionId", ""));
								paramsMap.put("sysMethod", "api.app.coupon.exchangeCoupon");
								paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_APP_SECRET"));
								HttpGet gets = new HttpGet(SystemUtil.getUrl(paramsMap));
								HttpResponse httpResponses = httpClient.execute(gets);
								if (httpResponses.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									result = EntityUtils.toString(httpResponses.getEntity(), "UTF-8");
								}
							}else{
								// For code "9", the first subErrors entry supplies message and
								// subCode.
								if("9".equals((String)error.getString("code"))){
									JSONObject subE=(JSONObject) error.getJSONArray("subErrors").get(0);
									message=subE.getString("message");
									subCode=subE.getString("code");
								}
								// onPostExecute therefore receives a bare code, or the whole reply
								// JSON when the reply has no code field.
								result=(String)error.getString("code");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The client is shut down here, after both the first request and any resend.
					httpClient.getConnectionManager().shutdown();
				}
				return result;
			}
			
			@SuppressLint("SimpleDateFormat")
			@Override
			protected void onPostExecute(String result) {
				try {
					// Re-enabled first, so the button works again whichever branch follows.
					mBtnDuiHuan.setEnabled(true);
					if ("9".equals(result)) {
						// A "9" whose sub-error matches the timeout code shows "code invalid". Any
						// other "9" shows "code wrong".
						if("isv.api-app-coupon-exchangeCoupon-service-error:ACTIVATIONCODE_TIMEOUT".equals(subCode)){
							SystemUtil.showToask(MyCouponsActivity.this, "兑换码无效");
						}else{
							SystemUtil.showToask(MyCouponsActivity.this, "兑换码错误");
						}
					}else {
						// When SystemUtil.doErrorCode returns true, nothing further is done for
						// this reply.
						if (SystemUtil.doErrorCode(MyCouponsActivity.this, result)) {
						}else{
							if (StringUtil.isShow(result)) {
								JSONObject jo = new JSONObject(result);
								AlertDialog.Builder builder = new AlertDialog.Builder(MyCouponsActivity.this);
								builder.setTitle("提示");
								builder.setMessage(jo.getString("message"));
								builder.setCancelable(false);
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Confirming reloads page 1 of the current tab through
										// myCouponsInit.
										myCouponsInit();
									}
								});
								builder.show();
								// The redeem dialog closes only on this path. After an error toast
								// it stays open, so another code can be entered.
								updateVersionDialog.cancel();
								
							}else{
								Toast.makeText(MyCouponsActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
							}
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
		}
	
	private class GetMyCouponsDataTask extends AsyncTask<String, Integer, String> {
		/**
		 * These copies are taken when onMore creates the task, which is after pageNo has been
		 * raised.
		 */
		private final int generation = loadGeneration;
		private final int reqPageNo = pageNo;
		private final int reqEffective = isEffective;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
		        HttpParams parms = httpClient.getParams();
		        HttpConnectionParams.setConnectionTimeout(parms, 6 * 1000);
		        // The connection timeout is 6000 ms and the read timeout is 45 × 100 = 4500 ms.
		        HttpConnectionParams.setSoTimeout(parms, 45 * 100);
			    HttpGet get = new HttpGet(params[0]);
			    HttpResponse httpResponse = httpClient.execute(get);
			    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			        result = EntityUtils.toString(httpResponse.getEntity());
			    }
			    if(result!=null){
					JSONObject resultObj= new JSONObject(result);
					if(!resultObj.isNull("code")){
						// On code "21" the task checks in, rebuilds the request with the new
						// session id and this task's pageNo, and sends it once more.
						if("21".equals((String)resultObj.getString("code"))){//session无效，重新登陆
							SystemUtil.checkin(MyCouponsActivity.this);
							Map<String, Object> retryMap = SystemUtil.getBaseMap();
							retryMap.put("sysMethod", "api.app.coupon.findMyCoupons");
							retryMap.put("pageNo", reqPageNo);
							retryMap.put("isEffective", reqEffective);
							retryMap.put("sysSid", sp.getString("sessionId", ""));
							retryMap.put("sysSign", OSPSignUtil.sign(retryMap, "YOUR_APP_SECRET"));
							HttpGet gets = new HttpGet(SystemUtil.getUrl(retryMap));
							HttpResponse httpResponses = httpClient.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils.toString(httpResponses.getEntity());
							}
						}else{
							// Any other code replaces the result with that bare code. A reply
							// without a code field passes through as JSON.
							result=(String)resultObj.getString("code");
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
			// A stale task returns before the try, so its finally block and notifyDidMore do not
			// run.
			if (generation != loadGeneration) {
				return;
			}
			try {
				// When SystemUtil.doErrorCode handles the result, the page increment is undone so
				// the same page is requested next time.
				if(SystemUtil.doErrorCode(MyCouponsActivity.this, result)){
					pageNo--;
				}else{
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						// A page beyond totalPages appends nothing and stops auto-fetch. For
						// example, with totalPages 3, requesting page 4 shows "no more". pageNo
						// then stays at 4, and auto-fetch stays off until myCouponsInit or onRefresh runs.
						if(jo.getJSONObject("page").getInt("totalPages")>=pageNo){
							JSONArray couponsList = jo.getJSONArray("coupons");
							for (int j = 0; j < couponsList.length(); j++) {
								JSONObject tripInfo = couponsList.getJSONObject(j);
								Map<String, Object> moreMap = new HashMap<String, Object>();
								moreMap.put("couponId", tripInfo.getString("couponId"));
								moreMap.put("money", tripInfo.getString("money"));
								moreMap.put("type", tripInfo.getString("type"));
								moreMap.put("expDate", tripInfo.getString("expDate"));
								moreMap.put("status", tripInfo.getString("status"));
								myCouponsList.add(moreMap);
							}
							adapter.notifyDataSetChanged();
						}else {
							mPullDownView.enableAutoFetchMore(false, 1);
							SystemUtil.showToask(MyCouponsActivity.this, "没有更多了");
						}
					} else {
						pageNo--;
						Toast.makeText(MyCouponsActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// A parse failure also undoes the increment. The list keeps whatever rows were
				// already appended.
				pageNo--;
				adapter.notifyDataSetChanged();
				e.printStackTrace();
			} finally {
				// Runs on every outcome of a current request, including exceptions, so the pull view always leaves its
				// loading-more state.
				mPullDownView.notifyDidMore();
			}
		}
	}
	
	private class GetMyCouponsTask extends AsyncTask<String, Integer, String> {
		private int type;
		/**
		 * Copied when the task is created. The resend on code 21 uses these copies, not the
		 * current fields.
		 */
		private final int reqPageNo = pageNo;
		private final int reqEffective = isEffective;

		public GetMyCouponsTask(int type){
		 this.type=type;
		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
		        HttpParams parms = httpClient.getParams();
		        HttpConnectionParams.setConnectionTimeout(parms, 6 * 1000);
		        HttpConnectionParams.setSoTimeout(parms, 45 * 100);
			    HttpGet get = new HttpGet(params[0]);
			    HttpResponse httpResponse = httpClient.execute(get);
			    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			        result = EntityUtils.toString(httpResponse.getEntity());
			    }
			    if(result!=null){
					JSONObject resultObj= new JSONObject(result);
					if(!resultObj.isNull("code")){
						if("21".equals((String)resultObj.getString("code"))){//session无效，重新登陆
							SystemUtil.checkin(MyCouponsActivity.this);
							Map<String, Object> retryMap = SystemUtil.getBaseMap();
							retryMap.put("sysMethod", "api.app.coupon.findMyCoupons");
							retryMap.put("pageNo", reqPageNo);
							retryMap.put("isEffective", reqEffective);
							retryMap.put("sysSid", sp.getString("sessionId", ""));
							retryMap.put("sysSign", OSPSignUtil.sign(retryMap, "YOUR_APP_SECRET"));
							HttpGet gets = new HttpGet(SystemUtil.getUrl(retryMap));
							HttpResponse httpResponses = httpClient.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils.toString(httpResponses.getEntity());
							}
						}else{
							result=(String)resultObj.getString("code");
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
				// A reply for a tab the user has left is not shown.
				if (reqEffective != isEffective) {
					return;
				}
				if(SystemUtil.doErrorCode(MyCouponsActivity.this, result)){
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
				}else{
					if (StringUtil.isShow(result)) {
						// The list is cleared before parsing. If "coupons" is missing,
						// getJSONArray throws, and the catch's notifyDataSetChanged shows the
						// emptied list.
						myCouponsList.clear();
						JSONObject jo = new JSONObject(result);
						JSONArray couponsList = jo.getJSONArray("coupons");
						if (couponsList != null && couponsList.length() > 0) {
							nodateLayout.setVisibility(View.GONE);
							for (int j = 0; j < couponsList.length(); j++) {
								JSONObject couponsInfo = couponsList.getJSONObject(j);
								Map<String, Object> couponsInfoMap = new HashMap<String, Object>();
								couponsInfoMap.put("couponId", couponsInfo.getString("couponId"));
								couponsInfoMap.put("money", couponsInfo.getString("money"));
								couponsInfoMap.put("type", couponsInfo.getString("type"));
								couponsInfoMap.put("expDate", couponsInfo.getString("expDate"));
								couponsInfoMap.put("status", couponsInfo.getString("status"));
								myCouponsList.add(couponsInfoMap);
							}
						} else {
							nodateLayout.setVisibility(View.VISIBLE);
						}
						// A new adapter over the same list replaces the old one. From then on,
						// GetMyCouponsDataTask notifies this new adapter.
						adapter = new MyCouponsAdapter(MyCouponsActivity.this, myCouponsList);
						myCouponsListView.setAdapter(adapter);
						// Only a successful parse hides the loading layout. Failure paths leave it
						// showing with the reload button.
						loadingLayout.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
				e.printStackTrace();
			} finally {
				// Type 1 comes from myCouponsInit and type 2 from onRefresh.
				if (type == 1) {
					mPullDownView.notifyDidLoad();
				} else {
					mPullDownView.notifyDidRefresh();
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		// The page end pairs with onPageStart in onResume under the same page name.
		StatService.onPageEnd(this,"我的优惠券");
		super.onPause();
	}
	@Override
	protected void onResume() {
		StatService.onPageStart(this,"我的优惠券");
		super.onResume();
	}
}
