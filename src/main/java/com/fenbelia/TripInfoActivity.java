/*
 * Shows one published trip fetched from the server by the trip id passed in the launching Intent,
 * draws its driving route on a Baidu map, and lets the user chat, open the publisher's profile, or
 * either phone the publisher or send a match request. onCreate wires the map and route search,
 * binds the views, then starts GetTirpInfoTask, whose onPostExecute fills the views and starts the
 * driving search that ends in onGetDrivingRouteResult. Fields set by that task (userId, sex,
 * hisHeadIcon, mPhoneNum, mIsImport) are read later by onClick. SendApplyTask posts the match
 * request and re-enables the button when done. Both tasks retry once after re-login when the
 * server returns code "21".
 */
package com.fenbelia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mobstat.StatService;
import com.fenbelia.cache.ImageLoader;
import com.fenbelia.entity.FriendInfo;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.PutPhoneNumberTask;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TripInfoActivity extends Activity implements View.OnClickListener,OnGetRoutePlanResultListener {
	private TextView mName;
	private TextView mTripStart;
	private TextView mTripEnd;
	private ImageView mUserIcon;
	private ImageView mBelowUp;
	/**
	 * False while the user and start-time panels are shown; each tap on mBelowUp flips it and the
	 * panels' visibility together.
	 */
	private boolean mIsBelowUp = false;
	private TextView mPrice;
	private TextView mStartTime;
	private Button mSendApply;
	private ImageView mImageSex;
	private MapView map ;
	/**
	 * Obtained from map in onCreate and used to host the route overlay and its marker click
	 * listener.
	 */
	BaiduMap mBaidumap = null;
	// 浏览路线节点相关
    RoutePlanSearch mRouteSearch = null;
    /**
     * Holds the last overlay built in onGetDrivingRouteResult; a new result replaces it without
     * removing the earlier overlay from the map.
     */
    OverlayManager routeOverlay = null;
    boolean useDefaultIcon = false;
    private ImageView mUserRoleImg;
    private ImageView mIsChecked;
    private TextView mCarName;
    private TextView mCarColor;
    private TextView mCarCode;
    /**
     * hisTripId is the trip being viewed and mMyTripId the user's own trip; SendApplyTask sends
     * them as answerTrip and askerTrip respectively.
     */
    private String hisTripId;
    private String mMyTripId;
    /**
     * Set from publisherRole; 1 selects the driver layout with car and seat info, any other value
     * the passenger layout.
     */
    private int role;
    private TextView mSeatText;
    private String userId;
    private TextView mUserAge;
    private String sex;
    private String hisHeadIcon;
	// 标题
	private ImageView mTitleRightButton;
	private TextView mTitleMuddleText;
	private Button mBack;
	private SharedPreferences sp;
	/**
	 * Becomes true only when the trip's isImport is "1"; it turns the send button into a phone
	 * call and keeps the chat button hidden.
	 */
	private boolean mIsImport = false;
	private View mUserMsgLayout;
	private View mStartTimeLayout;
	// 加载布局
	private View loadingLayout;
	private ProgressBar progressBar;
	private Button mReloadBtn;
	private String mPhoneNum;
	/**
	 * Created in onClick just before SendApplyTask runs; that task's onPostExecute cancels it, so
	 * the task must not be started elsewhere without setting it.
	 */
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_detail);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		hisTripId = getIntent().getStringExtra("tripId");
		mMyTripId = getIntent().getStringExtra("myTripId");
		
		map = (MapView)findViewById(R.id.map);
		mBaidumap = map.getMap();
		// The listener is registered here, before initTask, so the drivingSearch started later in
		// onPostExecute reports back to onGetDrivingRouteResult.
		mRouteSearch = RoutePlanSearch.newInstance();
	    mRouteSearch.setOnGetRoutePlanResultListener(this);
	    // initView must run first: the offline branch of initTask and the task's result handling
	    // touch mTitleRightButton, progressBar and mReloadBtn.
	    initView();
	    initTask();
	}
	/**
	 * Builds the signed getTripInfo request from the base parameter map plus the stored sessionId;
	 * the signature is computed after every other key is put, so it covers them all. Offline, it
	 * shows the reload button instead, and the reload click calls this method again.
	 */
	private void initTask() {
		if (SystemUtil.checkNetState(this)) {
			Map<String, Object> paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.trip.getTripInfo");
			paramMap.put("tripId", hisTripId);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			// Signing must stay the last put, or keys added afterwards would not be covered by
			// sysSign.
			paramMap.put("sysSign",
					OSPSignUtil.sign(paramMap,"YOUR_SIGN_SECRET"));
			new GetTirpInfoTask().execute(SystemUtil.getUrl(paramMap));
		} else {
			mTitleRightButton.setClickable(false);
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}
	}
	/**
	 * Binds every view and registers this activity as the click listener for the back, chat,
	 * title, avatar, send, collapse and reload controls, which onClick tells apart by view id.
	 */
	private void initView() {
		mName = (TextView) findViewById(R.id.gowork_info_tripinfo_name);
		mUserAge = (TextView) findViewById(R.id.tripinfo_user_age);
		mCarCode = (TextView) findViewById(R.id.tripinfo_car_code);
		mCarColor = (TextView) findViewById(R.id.tripinfo_car_color);
		// carName
		mCarName = (TextView) findViewById(R.id.tripinfo_car_name);
		mSeatText = (TextView) findViewById(R.id.tripinfo_seat_textview);
		mTripStart = (TextView) findViewById(R.id.gowork_info_tripinfo_start);
		mTripEnd = (TextView) findViewById(R.id.gowork_info_tripinfo_end);
		mUserIcon = (ImageView) findViewById(R.id.gowork_info_tripinfo_usericon);
		mUserRoleImg = (ImageView) findViewById(R.id.gowork_info_tripinfo_userrole_img);
		mStartTime = (TextView) findViewById(R.id.gowork_info_time_textview);
		mSendApply = (Button) findViewById(R.id.send_apply);
		mPrice = (TextView) findViewById(R.id.tripinfo_price_textview);
		mImageSex = (ImageView) findViewById(R.id.gowork_info_sex);
		mIsChecked = (ImageView)findViewById(R.id.is_checked_pic);
		mSendApply.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);
		mUserMsgLayout = findViewById(R.id.user_msg_layout);
		mStartTimeLayout = findViewById(R.id.tripinfo_starttime_layout);
		mBelowUp = (ImageView)findViewById(R.id.below_up_img);
		mBelowUp.setOnClickListener(this);
		// 标题
		mTitleRightButton = (ImageView)findViewById(R.id.title_right_button);
		mTitleMuddleText = (TextView)findViewById(R.id.title_muddle_text);
		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitleRightButton.setOnClickListener(this);
		mTitleMuddleText.setText("路线详情");
		mTitleMuddleText.setOnClickListener(this);
		// 加载布局
		loadingLayout = findViewById(R.id.gowork_info_loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The chat button is made clickable only after a successful load, so this branch normally
		// runs with the publisher fields filled.
		case R.id.title_right_button:
			//chat
			FriendInfo info = new FriendInfo();
			info.setNickname(mName.getText().toString());
			info.setUserId(userId +"");
			info.setUserIcon(hisHeadIcon);
			info.setSex(sex);
			Intent chatIntent = new Intent(this,SendMessageActivity.class);
			chatIntent.putExtra("info", info);
			startActivity(chatIntent);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.gowork_info_tripinfo_usericon:
			Intent personalCenter = new Intent(this,PersonalCenterActivity.class);
			personalCenter.putExtra("userId", userId +""); 
			startActivity(personalCenter);
			break;
		case R.id.send_apply:
			// Imported trips get a direct call; others send a match request, which needs the
			// network.
			if (mIsImport) {
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneNum));
				startActivity(intent);
				// Reports the call with the user's stored mobile number, read under a key built
				// from the stored userId, e.g. userId 42 reads "42mobile"; a missing userId gives
				// 0 and key "0mobile".
				new PutPhoneNumberTask(this, sp.getString(sp.getInt("userId", 0) + "mobile", ""), mPhoneNum, hisTripId, sp.getInt("userId", 0) + "").execute();
			}else {
				if (SystemUtil.checkNetState(this)) {
					// The button stays disabled until SendApplyTask's onPostExecute re-enables it
					// in its finally block, which blocks duplicate requests while one is running.
					mSendApply.setEnabled(false);
					dialog = new ProgressDialog(this);
					dialog.setMessage("请求发送中...");
					dialog.show();
					new SendApplyTask().execute();
				}else {
					SystemUtil.showToask(this, "网络异常，请检查网络");
				}
			}
			break;
		case R.id.reload_button:
			progressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			initTask();
			break;
		case R.id.below_up_img:
			// Toggle: when collapsed, restore the up arrow and show both panels; otherwise show
			// the down arrow and hide them.
			if (mIsBelowUp) {
				mBelowUp.setImageResource(R.drawable.btn_up);
				mIsBelowUp = false;
				// 个人信息显示
				mUserMsgLayout.setVisibility(View.VISIBLE);
				mStartTimeLayout.setVisibility(View.VISIBLE);
				
			} else {
				mBelowUp.setImageResource(R.drawable.btn_dowm);
				mIsBelowUp = true;
				// 个人信息隐藏
				mUserMsgLayout.setVisibility(View.GONE);
				mStartTimeLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取行程详细信息
	 *
	 */
	private class GetTirpInfoTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays null unless the server answers HTTP 200, so a timeout or non-200 status
			// reaches onPostExecute as null.
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpParams parms = httpClient.getParams();
				// 6000 ms to connect and 4500 ms to wait for data; the retry below reuses this
				// client and so these limits.
				HttpConnectionParams.setConnectionTimeout(parms, 6000);
				HttpConnectionParams.setSoTimeout(parms, 4500);
				HttpGet get = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(get);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				if (result != null) {
					JSONObject resultObj = new JSONObject(result);
					// Any reply carrying a code is treated as an error reply; without a code the
					// whole body is returned for parsing.
					if (!resultObj.isNull("code")) {
						if ("21".equals(resultObj.getString("code"))) {
							// sessionid失效重新登录
							SystemUtil.checkin(TripInfoActivity.this);
							// 重新发送请求
							Map<String, Object> paramMap = SystemUtil.getBaseMap();
							paramMap.put("sysMethod", "api.app.trip.getTripInfo");
							paramMap.put("tripId", hisTripId);
							paramMap.put("sysSid", sp.getString("sessionId", ""));
							paramMap.put("sysSign",
									OSPSignUtil.sign(paramMap,"YOUR_SIGN_SECRET"));
							HttpGet gets = new HttpGet(SystemUtil.getUrl(paramMap));
							HttpResponse httpResponses = httpClient.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								// The retry's raw body replaces result even if it again holds an
								// error code; on a non-200 retry the first reply's body is kept.
								result = EntityUtils.toString(httpResponses.getEntity());
							}
						} else {
							// Only the code string is passed on, e.g. "5", which then fails JSON
							// parsing in onPostExecute and falls into its catch branch.
							result = resultObj.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including exceptions, so each task releases its own client's
				// connections.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		// 对结果进行相应的操作
		@Override
		protected void onPostExecute(String result) {
			try {
				// 对错误码做统一处理
				if (!SystemUtil.doErrorCode(TripInfoActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						JSONObject tripInfo = jo.getJSONObject("trip");
						JSONObject userInfo = jo.getJSONObject("publisher");
						role = tripInfo.getInt("publisherRole");
						userId = tripInfo.getString("publisher");
						// 只有导入的数据才可以拨电话
						if ("1".equals(tripInfo.getString("isImport"))) {
							mIsImport = true;
							mSendApply.setText("电话TA");
							// Hidden here and skipped again at the end of this block, so imported
							// trips never show the chat button.
							mTitleRightButton.setVisibility(View.GONE);
						}
						mPhoneNum = userInfo.getString("mobile");
						mName.setText((String) userInfo.get("nickname"));
						hisHeadIcon = userInfo.getString("headIcon");
						mUserAge.setText("(" + userInfo.getString("age") + "岁" + ")");
						JSONObject startLocation = tripInfo.getJSONObject("startLocation");
						JSONObject endLocation = tripInfo.getJSONObject("endLocation");
						mTripEnd.setText(endLocation.getString("address"));
						mTripStart.setText(startLocation.getString("address"));
						mPrice.setText(tripInfo.getString("price"));
						mStartTime.setText(SystemUtil.TimeStamp2Date(tripInfo
								.getString("startTime"), "MM-dd HH:mm"));
						if (role == 1) {
							mUserRoleImg.setImageResource(R.drawable.icon_sj_jiaose);
							// A driver may have no car object; then the car fields and the checked
							// badge are left as the layout set them.
							if (!jo.isNull("car")) {
								JSONObject carInfo = jo.getJSONObject("car");
								mCarName.setText(carInfo.getString("carModel"));
								mCarColor.setText(carInfo.getString("carColor"));
								mCarCode.setText(carInfo.getString("carNo"));
								mIsChecked.setVisibility(View.VISIBLE);
								if ("1".equals(carInfo.getString("isChecked"))) {
									mIsChecked.setImageResource(R.drawable.icon_yirenzheng);
								}else {
									mIsChecked.setImageResource(R.drawable.icon_weirenzheng);
								}
							}
							// 座位
							mSeatText.setText("座位:"+ tripInfo.getString("seatNum"));
						} else {
							mIsChecked.setVisibility(View.INVISIBLE);
							mUserRoleImg.setImageResource(R.drawable.icon_ck_jiaose);
						}
						sex = userInfo.getString("sex");
						if ("0".equals(sex)) {
							mImageSex.setImageResource(R.drawable.icon_nv);
						} else {
							mImageSex.setImageResource(R.drawable.icon_nan);
						}
						// A head icon URL is loaded through ImageLoader; without one a bundled
						// avatar chosen by sex is decoded and passed through cutBitmap.
						if (StringUtil.isShow(hisHeadIcon)) {
								ImageLoader.getInstence(TripInfoActivity.this).DisplayImage(hisHeadIcon, mUserIcon, false);
						}else {
							Bitmap bmp = null;
							if ("1".equals(sex)) {
								bmp = SystemUtil.decodeResource(bmp, getResources(), R.drawable.icon_touxiang);
							}else {
								bmp = SystemUtil.decodeResource(bmp, getResources(), R.drawable.icon_touxiang_nv);
							}
							bmp = SystemUtil.cutBitmap(bmp);
							mUserIcon.setImageBitmap(bmp);
						}
						// 设置路线
						LatLng startLat = new LatLng(startLocation.getDouble("latitude"), startLocation.getDouble("longitude"));
						LatLng endLat = new LatLng(endLocation.getDouble("latitude"), endLocation.getDouble("longitude"));
						PlanNode stNode = PlanNode.withLocation(startLat);
						PlanNode enNode = PlanNode.withLocation(endLat);
						// Starts the asynchronous driving search; its outcome arrives in
						// onGetDrivingRouteResult, while the loading layout is hidden right away.
						mRouteSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
						loadingLayout.setVisibility(View.GONE);
						if (!mIsImport) {
							mTitleRightButton.setVisibility(View.VISIBLE);
						}
						mTitleRightButton.setClickable(true);
					}else {
						// 请求超时
						mTitleRightButton.setClickable(false);
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						Toast.makeText(TripInfoActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
					}
				}else {
					mTitleRightButton.setClickable(false);
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				mTitleRightButton.setClickable(false);
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
			}

		}
	}
	
	/*********
	 * 百度地图实现
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		map.onResume();
		StatService.onPageStart(this, "路线详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		//在activity执行onPause时执行mMapView. onPause (), 实现地图生命周期管理
		map.onPause();
		StatService.onPageEnd(this, "路线详情");
	}

	@Override
	protected void onDestroy() {
		// The route search is released before the map and before super.onDestroy, so no search
		// result arrives after teardown.
		mRouteSearch.destroy();
		//在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		map.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result or any error code just shows a toast and leaves the map without a route.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
            routeOverlay= overlay;
            mBaidumap.setOnMarkerClickListener(overlay);
            // Only the first returned route line is drawn; addToMap adds it and zoomToSpan fits
            // the camera to its span.
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
	}
	
	/**
	 * Only driving searches are issued, so the transit and walking callbacks are left empty.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		
	}
	
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		
	}
	     
	// 定制RouteOverly
	 private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
	   public MyDrivingRouteOverlay(BaiduMap baiduMap) {
		   super(baiduMap);
	   }  		
	   @Override
	   public BitmapDescriptor getStartMarker() {
		   return BitmapDescriptorFactory.fromResource(R.drawable.icon_qidian);
	   }
	   @Override
	   public BitmapDescriptor getTerminalMarker() {
			   return BitmapDescriptorFactory.fromResource(R.drawable.icon_zhongdian);
	   }
	}
	/**
	 * 请求发送与接收
	 */
	public class SendApplyTask extends AsyncTask<String, Integer, String> {
		/**
		 * Written in doInBackground when the code is "9" and read in onPostExecute to pick the
		 * toast text.
		 */
		private String errorMsg = "";
		@Override
		protected String doInBackground(String... params) {
			// Starts empty rather than null, so a non-200 reply reaches onPostExecute as "" and,
			// if StringUtil.isShow rejects it, shows the timeout toast.
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("answerTrip", hisTripId);
				paramsMap.put("askerTrip", mMyTripId);
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysMethod", "api.app.demand.sendMatchTripDemand");
				paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,
						"YOUR_SIGN_SECRET"));
				// The parameters travel in the URL built by getUrl; the POST carries no body.
				HttpPost httpPost = new HttpPost(SystemUtil.getUrl(paramsMap));
				HttpParams parms = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(parms, 6000);
				HttpConnectionParams.setSoTimeout(parms, 4500);
				HttpResponse httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject error = new JSONObject(result);
					if (!error.isNull("code")) {
						if ("21".equals(error.getString("code"))) {
							//sessionid失效重新登录
							SystemUtil.checkin(TripInfoActivity.this);
							//重新发送请求
							paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("answerTrip", hisTripId);
							paramsMap.put("askerTrip", mMyTripId);
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put("sysMethod", "api.app.demand.sendMatchTripDemand");
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_SIGN_SECRET"));
							HttpPost httpPost1 = new HttpPost(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpPost1);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResp.getEntity());
							}
						}else {
							if ("9".equals(error.getString("code"))) {
								// 错误json
								errorMsg = error.getJSONArray("subErrors").getJSONObject(0).getString("message");
							}
							// Returns just the code, so "9" takes the dedicated branch in
							// onPostExecute and other codes go to doErrorCode.
							result = error.getString("code");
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
				// The progress dialog is dismissed first, before any result branch or exception.
				dialog.cancel();
				// Code "9" shows the server's message only when one was captured; otherwise it
				// ends silently.
				if ("9".equals(result)) {
					if (StringUtil.isShow(errorMsg)) {
						SystemUtil.showToask(TripInfoActivity.this, errorMsg);
					}
				}else {
					if (!SystemUtil.doErrorCode(TripInfoActivity.this, result)) {
						if (StringUtil.isShow(result)) {
							JSONObject object = new JSONObject(result);
							// A JSON body without a boolean success key throws and shows the
							// failure toast from the catch block.
							boolean success = object.getBoolean("success");
							if (success) {
								Toast.makeText(TripInfoActivity.this, "请求发送成功", Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(TripInfoActivity.this, "请求发送失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(TripInfoActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (Exception e) {
				Toast.makeText(TripInfoActivity.this, "请求发送失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}finally{
				// Re-enables the button on every outcome, pairing with the setEnabled(false) in
				// onClick.
				mSendApply.setEnabled(true);
			}
		}
	}
	
	
}
