/*
 * Shows the details of one past trip, identified by the "tripId" intent extra, and saves the
 * trip's start coordinates in default shared preferences. onCreate binds the views, then initTask
 * builds a signed request and passes its URL to GetTirpInfoTask. The task fetches the trip on a
 * background thread, retries once after SystemUtil.checkin when the server answers code "21", and
 * returns either the response body or a bare code string. onPostExecute fills the views from the
 * "trip", "publisher" and optional "car" objects, and hides the loading layout only when every
 * step succeeds. Any failure leaves the reload button showing, which reruns initTask.
 */
package com.fenbelia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.cache.ImageLoader;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HistoryRoadInfoActivity extends Activity implements
		View.OnClickListener {

	private ImageView mImageSex, mUserIcon, mUserRoleImg, mMyPODImg,
			mFindPODImg, mIsChecked;
	private TextView mName, mTripStart, mTripEnd, mPrice, mStartTime,
			mSeatNum, mUserAge, mCarName, mCarCode, mCarColor,
			mTitleMuddleText;
	/**
	 * mTripId is read from the intent before any request is built and is reused by the retry in
	 * doInBackground; the other three are set from the response in onPostExecute.
	 */
	private String mSex, mTripId, mHeadIcon, mTripType;
	/**
	 * Publisher role from "publisherRole"; onPostExecute treats 1 as driver and any other value as
	 * passenger.
	 */
	private int role;
	private Button mBack;
	private ProgressBar progressBar;
	private Button mReloadBtn;
	private View loadingLayout,mPassageOrDriverLayout,mUpLine,mDownLine,mTransationLayout, mCarInfoLayout,mPriceLayout;

	View popView;
	PopupWindow popWindow;
	ProgressDialog dialog;
	/**
	 * Supplies "sessionId" and "userId", and receives the start coordinates written after each
	 * successful load.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_route_detail);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mTripId = getIntent().getStringExtra("tripId");
		// initView must run first, because initTask touches progressBar and mReloadBtn in its
		// offline branch, and the task's result handler touches every view.
		initView();
		initTask();
	}

	/**
	 * 读取网络数据
	 */
	private void initTask() {
		// 检测网络状态 && 从网络上读取数据
		if (SystemUtil.checkNetState(HistoryRoadInfoActivity.this)) {
			Map<String, Object> paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.trip.getTripInfo");
			paramMap.put("tripId", mTripId);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			// sysSign is put last so the signature covers every other parameter, including sysSid;
			// a missing session id is sent as an empty string.
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap,
					"YOUR_SIGN_SECRET"));
			new GetTirpInfoTask().execute(SystemUtil.getUrl(paramMap));
		} else {
			// Offline: no request is sent and the spinner is swapped for the reload button.
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil
					.showToask(HistoryRoadInfoActivity.this, "网络异常，请检查网络");
		}
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		mName = (TextView) findViewById(R.id.gowork_info_tripinfo_name);
		mUserAge = (TextView) findViewById(R.id.tripinfo_user_age);
		mCarCode = (TextView) findViewById(R.id.tripinfo_car_code);
		mCarColor = (TextView) findViewById(R.id.tripinfo_car_color);
		mCarName = (TextView) findViewById(R.id.tripinfo_car_name);
		mTripStart = (TextView) findViewById(R.id.gowork_info_tripinfo_start);
		mTripEnd = (TextView) findViewById(R.id.gowork_info_tripinfo_end);
		mUserIcon = (ImageView) findViewById(R.id.gowork_info_tripinfo_usericon);
		mUserRoleImg = (ImageView) findViewById(R.id.gowork_info_tripinfo_userrole_img);
		mStartTime = (TextView) findViewById(R.id.gowork_info_time_textview);
		mPrice = (TextView) findViewById(R.id.tripinfo_price_textview);
		mSeatNum = (TextView) findViewById(R.id.tripinfo_seat_textview);
		mImageSex = (ImageView) findViewById(R.id.gowork_info_sex);
		mIsChecked = (ImageView) findViewById(R.id.is_checked_pic);
		mUserIcon.setOnClickListener(this);

		mMyPODImg = (ImageView) findViewById(R.id.my_passengerordriver_img);
		mMyPODImg.setOnClickListener(this);
		
		mFindPODImg = (ImageView) findViewById(R.id.find_passengerordriver_img);
		mFindPODImg.setOnClickListener(this);

		mTitleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitleMuddleText.setText("路线详情");

		loadingLayout = (View) findViewById(R.id.gowork_info_loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);

		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		
		mPassageOrDriverLayout = findViewById(R.id.passenger_drover_layout);
		mUpLine = findViewById(R.id.up_line);
		mDownLine = findViewById(R.id.down_line);
		mTransationLayout = findViewById(R.id.transtantbg_layout);
		mTransationLayout.setOnClickListener(this);
		
		mCarInfoLayout = findViewById(R.id.historyroute_car_info_layout);
		mPriceLayout = findViewById(R.id.historyroute_price_layout);
		
		// The passenger/driver section and its two divider lines start hidden, and nothing in this
		// class shows them again.
		mPassageOrDriverLayout.setVisibility(View.GONE);
		mUpLine.setVisibility(View.GONE);
		mDownLine.setVisibility(View.GONE);
		
		
	}

	/**
	 * Only back and reload_button have cases, so taps on the user icon, the two POD images and
	 * mTransationLayout reach the default branch and do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.reload_button:
			// The spinner is restored before initTask, so if the network is still down the offline
			// branch hides it again at once.
			progressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			initTask();
			break;
		default:
			break;
		}
	}

	private class GetTirpInfoTask extends AsyncTask<String, Integer, String> {

		private String result = null;

		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				// 获取HttpClient对象
				HttpParams parms = httpClient.getParams();
				// Connect timeout is 6000 ms and read timeout 4500 ms. A timeout throws into the
				// catch, which returns null when it happens on the first request.
				HttpConnectionParams.setConnectionTimeout(parms, 6000);// 请求超时
				HttpConnectionParams.setSoTimeout(parms, 4500);
				HttpGet get = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(get);
				// A non-200 status leaves result null, which skips the JSON check and reaches
				// onPostExecute as null.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				if (result != null) {
					JSONObject resultObj = new JSONObject(result);
					// If the body has no "code", or a null one, result stays the full body and is
					// later parsed as trip data.
					if (!resultObj.isNull("code")) {
						if ("21".equals(resultObj.getString("code"))) {
							// 需要重新登陆
							SystemUtil.checkin(HistoryRoadInfoActivity.this);
							Map<String, Object> paramMap = SystemUtil
									.getBaseMap();
							paramMap.put("sysMethod",
									"api.app.trip.getTripInfo");
							paramMap.put("tripId", mTripId);
							paramMap.put("sysSid", sp.getString("sessionId", ""));
							paramMap.put("sysSign",
									OSPSignUtil.sign(paramMap,
											"YOUR_SIGN_SECRET"));
							HttpGet gets = new HttpGet(SystemUtil.getUrl(paramMap));
							HttpResponse httpResponses = httpClient.execute(gets);
							// If the retry is not 200, result keeps the first body carrying code
							// "21"; a 200 body replaces it without any further check.
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResponses.getEntity());
							}
						}else {
							// Any other code replaces the body with just the code value. If
							// doErrorCode does not flag it, new JSONObject on that bare value
							// throws and the catch shows the reload button.
							result = resultObj.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down the connection manager in finally releases the client's
				// connections on every path, including exceptions.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			try {
				// A true return from doErrorCode means the result was treated as an error code, so
				// only the reload button is restored.
				if (!SystemUtil.doErrorCode(HistoryRoadInfoActivity.this, result)) {
					// isShow decides whether there is data to show; a null result, such as after a
					// non-200 response, is meant for the toast branch.
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						// getJSONObject throws when "trip" or "publisher" is missing, which lands
						// in the catch and shows the reload button.
						JSONObject tripInfo = jo.getJSONObject("trip");
						JSONObject userInfo = jo.getJSONObject("publisher");
						// 发布者身份，0乘客1司机
						role = tripInfo.getInt("publisherRole");
						
						mTripType = tripInfo.getString("tripType");
						tripInfo.getString("isImport");
						tripInfo.getString("isClose");
						mName.setText((String) userInfo.get("nickname"));
						mHeadIcon = userInfo.getString("headIcon");
						mUserAge.setText("(" + userInfo.getString("age") + "岁)");

						JSONObject startLocation = tripInfo
								.getJSONObject("startLocation");
						JSONObject endLocation = tripInfo
								.getJSONObject("endLocation");
						mTripEnd.setText(endLocation.getString("address"));
						mTripStart.setText(startLocation.getString("address"));
						String lon = startLocation.getString("longitude");
						String lat = startLocation.getString("latitude");
						// Keys are prefixed with userId, defaulting to 0. For example, userId 57
						// with tripType "21" writes "57goWorkStartLon" and "57goWorkStartLat",
						// "22" writes the offWork pair, and any other type writes the plain
						// startLon/startLat pair.
						SharedPreferences.Editor ed = sp.edit();
						if ("22".equals(mTripType)) {
							ed.putString(sp.getInt("userId", 0)+"offWorkStartLon", lon);
							ed.putString(sp.getInt("userId", 0)+"offWorkStartLat", lat);
						} else if ("21".equals(mTripType)){
							ed.putString(sp.getInt("userId", 0)+"goWorkStartLon", lon);
							ed.putString(sp.getInt("userId", 0)+"goWorkStartLat", lat);
						} else {
							ed.putString(sp.getInt("userId", 0)+"startLon", lon);
							ed.putString(sp.getInt("userId", 0)+"startLat", lat);
						}
						// commit writes synchronously on the main thread before the remaining
						// views are filled.
						ed.commit();
						mPrice.setText(tripInfo.getString("price"));
						mStartTime.setText(SystemUtil.TimeStamp2Date(tripInfo
								.getString("startTime"), "MM-dd HH:mm"));
						// The seat count is set only when isShow accepts it; otherwise the view
						// keeps its layout text.
						if (StringUtil.isShow(tripInfo.getString("seatNum"))) {
							mSeatNum.setText("座位:" + tripInfo.getString("seatNum"));
						}
						// 判断角色
						if (role == 1) {
							mUserRoleImg.setImageResource(R.drawable.icon_sj_jiaose);
							JSONObject carInfo;
							// Without a "car" object, a driver's car views, check badge and action
							// images keep their layout defaults.
							if (!jo.isNull("car")) {
								carInfo = jo.getJSONObject("car");
								mCarName.setText(carInfo.getString("carModel"));
								mCarColor.setText(carInfo.getString("carColor"));
								mCarCode.setText(carInfo.getString("carNo"));
								mIsChecked.setVisibility(View.VISIBLE);
								if ("1".equals(carInfo.getString("isChecked"))) {
									mIsChecked
											.setImageResource(R.drawable.icon_yirenzheng);
								} else {
									mIsChecked
											.setImageResource(R.drawable.icon_weirenzheng);
								}
								mMyPODImg.setImageResource(R.drawable.btn_wodechengke);
								mFindPODImg.setImageResource(R.drawable.btn_xunzhaochengke);
							}
						} else {
							// INVISIBLE hides the passenger's car info and badge but keeps their
							// space in the layout.
							mIsChecked.setVisibility(View.INVISIBLE);
							mCarInfoLayout.setVisibility(View.INVISIBLE);
							mUserRoleImg
									.setImageResource(R.drawable.icon_ck_jiaose);
							mMyPODImg.setImageResource(R.drawable.btn_wodesiji);
							mFindPODImg.setImageResource(R.drawable.btn_xunzhaosiji);
						}
						mSex = userInfo.getString("sex");

						// Only "0" selects icon_nv; every other value, including an empty one,
						// gets icon_nan.
						if ("0".equals(mSex)) {
							mImageSex.setImageResource(R.drawable.icon_nv);
						} else {
							mImageSex.setImageResource(R.drawable.icon_nan);
						}

						// With a head icon URL, ImageLoader shows it in mUserIcon. Otherwise a
						// local default avatar is decoded and cropped by cutBitmap, chosen by
						// whether sex is "1", so a value that is neither "0" nor "1" gets icon_nan
						// with icon_touxiang_nv.
						if (StringUtil.isShow(mHeadIcon)) {
							ImageLoader.getInstence(HistoryRoadInfoActivity.this).DisplayImage(mHeadIcon, mUserIcon, false);
						} else {
							Bitmap bmp = null;
							if ("1".equals(mSex)) {
								bmp = SystemUtil
										.decodeResource(
												bmp,
												HistoryRoadInfoActivity.this.getResources(),
												R.drawable.icon_touxiang);
							} else {
								bmp = SystemUtil
										.decodeResource(
												bmp,
												HistoryRoadInfoActivity.this.getResources(),
												R.drawable.icon_touxiang_nv);
							}
							bmp = SystemUtil.cutBitmap(bmp);
							mUserIcon.setImageBitmap(bmp);
						}
						// Hiding the loading layout is the last step, so an exception anywhere
						// above leaves it visible with the reload button.
						loadingLayout.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						Toast.makeText(HistoryRoadInfoActivity.this, "服务不可用",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				
				// Any exception from parsing or from view updates ends here without a message,
				// leaving the reload button for another try.
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
			}

		}
	}

	
	
	@Override
	protected void onPause() {
		// The page label matches the one in onResume so StatService can pair the start and end of
		// the visit.
		StatService.onPageEnd(this, "路线详情");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "路线详情");
		super.onResume();
	}
}
