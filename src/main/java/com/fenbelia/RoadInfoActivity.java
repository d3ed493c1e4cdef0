/*
 * Shows the details of one trip, identified by the "tripId" extra, and lets the user close it or
 * open related screens. onCreate binds the views and builds the close popup before starting
 * GetTirpInfoTask, so the task's callbacks can rely on every view field being set. Both network
 * tasks build a signed GET URL and retry once after SystemUtil.checkin when the server answers
 * code "21". They then hand the text back to the UI thread, where a failure swaps the progress bar
 * for a reload button. The loaded trip type and id decide which screen the title button and the
 * two image buttons open, and results from child screens or a successful close are passed back
 * with result code -1.
 */
package com.fenbelia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public class RoadInfoActivity extends Activity implements View.OnClickListener {
	private TextView mTitleMuddleText, mTripStart, mTripEnd, mUserAge, mName,
			mPrice, mStartTime, mSeatNum, mCarCode, mCarColor, mCarName;
	private Button mBack, mTitleRightButton, mReloadBtn;
	/**
	 * Trip id from the launching intent; it is sent with both API calls and forwarded to
	 * TripOrderActivity and MatchTripActivity.
	 */
	private String mTripId;
	private String mSex;
	private ImageView mUserIcon, mIsChecked, mImageSex, mUserRoleImg,
			mFindPODImg, mMyPODImg;
	private View loadingLayout, mPassageOrDriverLayout, mUpLine, mDownLine,
			mTransationLayout, mCarInfoLayout, mPriceLayout;
	private ProgressBar progressBar;
	/**
	 * mTripType stays null until trip info loads, so a title-button tap before then takes the
	 * popup branch of onClick.
	 */
	private String mHeadIcon, mTripType;
	PopupWindow popWindow;
	private SharedPreferences sp;
	ProgressDialog dialog;
	/**
	 * publisherRole from the response; 1 selects the car-details branch, and any other value hides
	 * the car info.
	 */
	private int role;
	View popView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_route_detail);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mTripId = getIntent().getStringExtra("tripId");
		// Order matters: initTask's offline branch touches progressBar and mReloadBtn, so initView
		// must already have run.
		initView();
		initPopwindow();
		initTask();
	}

	/**
	 * The whole map, including sysSid, is passed to OSPSignUtil.sign, so "sysSign" is put after
	 * every other parameter the signature is computed over.
	 */
	private void initTask() {
		if (SystemUtil.checkNetState(this)) {
			Map<String, Object> paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.trip.getTripInfo");
			paramMap.put("tripId", mTripId);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_SIGN_KEY"));// 签名
			new GetTirpInfoTask().execute(SystemUtil.getUrl(paramMap));
		} else {
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}
	}

	private class GetTirpInfoTask extends AsyncTask<String, Integer, String> {
		private String result = null;

		/**
		 * Returns one of these: null when the request throws before a body is read or the status
		 * isn't 200; the raw body when it has no "code" key or isn't valid JSON; the "code" string
		 * alone for any code other than "21"; or, for code "21", the retry's body if the retry
		 * returns 200, else the first body.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpParams parms = httpClient.getParams();
				// Connection timeout 6000 ms and socket read timeout 4500 ms; a timeout throws
				// into the catch, leaving result null if no body was read yet.
				HttpConnectionParams.setConnectionTimeout(parms, 6000);
				HttpConnectionParams.setSoTimeout(parms, 4500);
				HttpGet get = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(get);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				if (result != null) {
					JSONObject resultObj = new JSONObject(result);
					// An absent or JSON-null "code" leaves the full body in result for
					// onPostExecute to parse.
					if (!resultObj.isNull("code")) {
						if ("21".equals(resultObj.getString("code"))) {
							// After SystemUtil.checkin the session id is read from preferences
							// again, so the retry's map is rebuilt and re-signed rather than
							// reusing the URL passed in; only one retry is made, on the same
							// client.
							SystemUtil.checkin(RoadInfoActivity.this);
							Map<String, Object> paramMap = SystemUtil
									.getBaseMap();
							paramMap.put("sysMethod", "api.app.trip.getTripInfo");
							paramMap.put("tripId", mTripId);
							paramMap.put("sysSid",
									sp.getString("sessionId", ""));
							paramMap.put(
									"sysSign",
									OSPSignUtil.sign(paramMap,
											"YOUR_SIGN_KEY"));// 签名
							HttpGet gets = new HttpGet(
									SystemUtil.getUrl(paramMap));
							HttpResponse httpResponses = httpClient
									.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResponses
										.getEntity());
							}
						} else {
							// Any other code replaces the body with just the code, e.g. a body of
							// {"code":"5"} becomes "5", which SystemUtil.doErrorCode then
							// receives.
							result = resultObj.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down the connection manager in finally releases connections whether the
				// request succeeded, failed or threw.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			try {

				// Runs on the UI thread. Any exception while reading the JSON, such as a missing
				// key for getJSONObject or getString, jumps to the catch, which shows the reload
				// button; views filled before the failing key keep their values.
				if (!SystemUtil.doErrorCode(RoadInfoActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						JSONObject tripInfo = jo.getJSONObject("trip");
						JSONObject userInfo = jo.getJSONObject("publisher");
						role = tripInfo.getInt("publisherRole");
						// 行程的类别如果为22则为下班
						mTripType = tripInfo.getString("tripType");
						tripInfo.getString("isImport");
						String isClose = tripInfo.getString("isClose");
						// A closed trip ("1") hides the passenger/driver buttons, their divider
						// lines and the title button, so no operation is offered for it.
						if ("1".equals(isClose)) {
							mPassageOrDriverLayout.setVisibility(View.GONE);
							mUpLine.setVisibility(View.GONE);
							mDownLine.setVisibility(View.GONE);
							mTitleRightButton.setVisibility(View.GONE);
						}
						mName.setText((String) userInfo.get("nickname"));
						mHeadIcon = userInfo.getString("headIcon");
						mUserAge.setText("(" + userInfo.getString("age") + "岁"
								+ ")");
						JSONObject startLocation = tripInfo
								.getJSONObject("startLocation");
						JSONObject endLocation = tripInfo
								.getJSONObject("endLocation");
						mTripEnd.setText(endLocation.getString("address"));
						mTripStart.setText(startLocation.getString("address"));

						String lon = startLocation.getString("longitude");
						String lat = startLocation.getString("latitude");
						// Start coordinates are saved under keys prefixed with the int userId (0
						// when absent); e.g. userId 42 with type "22" writes "42offWorkStartLon"
						// and "42offWorkStartLat", type "21" writes
						// "42goWorkStartLon"/"42goWorkStartLat", and any other type writes
						// "42startLon"/"42startLat".
						SharedPreferences.Editor ed = sp.edit();
						if ("22".equals(mTripType)) {
							ed.putString(sp.getInt("userId", 0)
									+ "offWorkStartLon", lon);
							ed.putString(sp.getInt("userId", 0)
									+ "offWorkStartLat", lat);
						} else {
							if ("21".equals(mTripType)) {
								ed.putString(sp.getInt("userId", 0)
										+ "goWorkStartLon", lon);
								ed.putString(sp.getInt("userId", 0)
										+ "goWorkStartLat", lat);
							} else {
								ed.putString(sp.getInt("userId", 0)
										+ "startLon", lon);
								ed.putString(sp.getInt("userId", 0)
										+ "startLat", lat);
							}
						}
						// commit writes synchronously on the UI thread, storing the two keys
						// chosen above together.
						ed.commit();
						mPrice.setText(tripInfo.getString("price"));
						mStartTime.setText(SystemUtil.TimeStamp2Date(
								tripInfo.getString("startTime"), "MM-dd HH:mm"));
						// Seat text is set only when StringUtil.isShow accepts the value;
						// otherwise the layout's text remains.
						if (StringUtil.isShow(tripInfo.getString("seatNum"))) {
							mSeatNum.setText("座位:"
									+ tripInfo.getString("seatNum"));
						}
						// Role 1 fills car model, color and plate only when "car" is present and
						// non-null. Other roles hide the car block and the check badge with
						// INVISIBLE, so their space is kept, and give the two buttons the other
						// pair of images.
						if (role == 1) {
							mUserRoleImg.setImageResource(R.drawable.icon_sj_jiaose);
							if (!jo.isNull("car")) {
								JSONObject carInfo = jo.getJSONObject("car");
								mCarName.setText(carInfo.getString("carModel"));
								mCarColor.setText(carInfo.getString("carColor"));
								mCarCode.setText(carInfo.getString("carNo"));
								mIsChecked.setVisibility(View.VISIBLE);
								// 判断是否认证
								if ("1".equals(carInfo.getString("isChecked"))) {
									mIsChecked
											.setImageResource(R.drawable.icon_yirenzheng);
								} else {
									mIsChecked
											.setImageResource(R.drawable.icon_weirenzheng);
								}
								mMyPODImg
										.setImageResource(R.drawable.btn_wodechengke);
								mFindPODImg
										.setImageResource(R.drawable.btn_xunzhaochengke);
							}
						} else {
							mIsChecked.setVisibility(View.INVISIBLE);
							mCarInfoLayout.setVisibility(View.INVISIBLE);
							mUserRoleImg.setImageResource(R.drawable.icon_ck_jiaose);
							mMyPODImg.setImageResource(R.drawable.btn_wodesiji);
							mFindPODImg
									.setImageResource(R.drawable.btn_xunzhaosiji);
						}
						mSex = userInfo.getString("sex");
						// Sex "0" picks icon_nv, and every other value picks icon_nan.
						if ("0".equals(mSex)) {
							mImageSex.setImageResource(R.drawable.icon_nv);
						} else {
							mImageSex.setImageResource(R.drawable.icon_nan);
						}
						if (StringUtil.isShow(mHeadIcon)) {
							ImageLoader.getInstence(RoadInfoActivity.this)
							.DisplayImage(mHeadIcon, mUserIcon,false);
						} else {
							// Without a head icon URL a bundled avatar is decoded: "1" picks
							// icon_touxiang and anything else icon_touxiang_nv, and the bitmap
							// goes through SystemUtil.cutBitmap before display.
							Bitmap bmp = null;
							if ("1".equals(mSex)) {
								bmp = SystemUtil.decodeResource(bmp,
										getResources(),
										R.drawable.icon_touxiang);
							} else {
								bmp = SystemUtil.decodeResource(bmp,
										getResources(),
										R.drawable.icon_touxiang_nv);
							}
							bmp = SystemUtil.cutBitmap(bmp);
							mUserIcon.setImageBitmap(bmp);
						}
						// The loading cover is hidden only after every field is filled, so a key
						// that throws earlier leaves it in place.
						loadingLayout.setVisibility(View.GONE);
					} else {
						// Reached when doErrorCode returned false but StringUtil.isShow rejects
						// the result.
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						Toast.makeText(RoadInfoActivity.this, "服务不可用",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * This activity is the click listener for every tappable view, so all taps route through the
	 * single switch in onClick.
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
		mTitleRightButton = (Button) findViewById(R.id.title_right_button);
		mTitleRightButton.setText("操作");
		mTitleRightButton.setOnClickListener(this);
		mTitleMuddleText.setText("路线详情");
		loadingLayout = findViewById(R.id.gowork_info_loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		mPassageOrDriverLayout = findViewById(R.id.passenger_drover_layout);
		mUpLine = findViewById(R.id.up_line);
		mDownLine = findViewById(R.id.down_line);
		// Backdrop shown together with the popup; tapping it hides both, as does the popup's
		// cancel button.
		mTransationLayout = findViewById(R.id.transtantbg_layout);
		mTransationLayout.setOnClickListener(this);
		mCarInfoLayout = findViewById(R.id.historyroute_car_info_layout);
		mPriceLayout = findViewById(R.id.historyroute_price_layout);
	}

	/**
	 * Built once per activity: the progress dialog shown while closing, and a non-focusable popup
	 * whose close and cancel buttons are wired to onClick. The popup is dismissed from the
	 * backdrop and cancel taps, a successful close, and onKeyDown.
	 */
	private void initPopwindow() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("关闭中...");

		popView = getLayoutInflater().inflate(R.layout.tripinfo_close, null);
		Button close = (Button) popView.findViewById(R.id.tripinfo_close);
		Button quxiao = (Button) popView.findViewById(R.id.quxiao_close);
		close.setOnClickListener(this);
		quxiao.setOnClickListener(this);
		popWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		popWindow.setAnimationStyle(R.style.usericonPopupAnimation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_button:
			// Type "22" opens Getoffwork and "21" opens GoworkActivity, both with request code 1
			// so onActivityResult can finish this screen; any other type, including null before
			// loading, shows the backdrop and the close popup at the bottom.
			if ("22".equals(mTripType)) {
				Intent intents = new Intent(this, Getoffwork.class);
				startActivityForResult(intents, 1);
			} else {
				if ("21".equals(mTripType)) {
					Intent intent = new Intent(this, GoworkActivity.class);
					startActivityForResult(intent, 1);
				} else {
					mTransationLayout.setVisibility(View.VISIBLE);
					popWindow.showAtLocation(mTransationLayout, Gravity.BOTTOM,
							0, 0);
				}
			}
			break;
		case R.id.back:
			// Returns to MyRouteActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears activities
			// above an existing instance in the task rather than stacking another copy, then
			// finishes this screen.
			Intent myRoute = new Intent(this, MyRouteActivity.class);
			myRoute.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myRoute);
			finish();
			break;
		case R.id.transtantbg_layout:
			mTransationLayout.setVisibility(View.GONE);
			popWindow.dismiss();
			break;
		case R.id.my_passengerordriver_img: {
			Intent intent = new Intent(this, TripOrderActivity.class);
			intent.putExtra("tripId", mTripId);
			startActivity(intent);
			break;
		}
		case R.id.find_passengerordriver_img: {
			Intent intent = new Intent(this, MatchTripActivity.class);
			intent.putExtra("type", mTripType);
			intent.putExtra("tripId", mTripId);
			startActivity(intent);
			break;
		}
		case R.id.reload_button: {
			// Reload restores the spinner before retrying; initTask hides it again if the device
			// is still offline.
			progressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			initTask();
			break;
		}
		case R.id.tripinfo_close: {
			// The dialog is cancelled in the finally of CloseRouteTask.onPostExecute, so it closes
			// on every outcome that reaches that callback.
			dialog.show();
			Map<String, Object> paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.trip.closeMyTrip");
			paramMap.put("tripId", mTripId);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap,
					"YOUR_SIGN_KEY"));// 签名
			new CloseRouteTask().execute(SystemUtil.getUrl(paramMap));
			break;
		}
		case R.id.quxiao_close: {
			mTransationLayout.setVisibility(View.GONE);
			popWindow.dismiss();
			break;
		}
		}
	}

	/**
	 * Same request, code-"21" retry and return rules as GetTirpInfoTask.doInBackground, but for
	 * api.app.trip.closeMyTrip.
	 */
	private class CloseRouteTask extends AsyncTask<String, Integer, String> {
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
							SystemUtil.checkin(RoadInfoActivity.this);
							Map<String, Object> paramMap = SystemUtil
									.getBaseMap();
							paramMap.put("sysMethod",
									"api.app.trip.closeMyTrip");
							paramMap.put("tripId", mTripId);
							paramMap.put("sysSid",
									sp.getString("sessionId", ""));
							paramMap.put(
									"sysSign",
									OSPSignUtil.sign(paramMap,
											"YOUR_SIGN_KEY"));// 签名
							HttpGet gets = new HttpGet(
									SystemUtil.getUrl(paramMap));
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

		/**
		 * A reply whose "success" is true dismisses the popup, reports result -1 and finishes;
		 * false shows a failure toast and leaves the popup open. A missing "success" key or
		 * unparseable text only prints the stack trace, and the dialog is still cancelled.
		 */
		@Override
		protected void onPostExecute(final String result) {
			try {

				if (!SystemUtil.doErrorCode(RoadInfoActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						if (jo.getBoolean("success")) {
							mTransationLayout.setVisibility(View.GONE);
							popWindow.dismiss();
							SystemUtil.showToask(RoadInfoActivity.this, "关闭成功");
							setResult(-1);
							finish();
						} else {
							SystemUtil.showToask(RoadInfoActivity.this, "关闭失败");
						}
					} else {
						SystemUtil.showToask(RoadInfoActivity.this, "服务不可用");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dialog.cancel();
			}
		}
	}

	/**
	 * Result code -1 equals Activity.RESULT_OK; when a screen started with request code 1 returns
	 * it, the same result is passed up and this screen finishes, just as after a successful close.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == -1) {
				setResult(-1);
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Consumes the back key by returning true and performs the same navigation as the back button,
	 * also dismissing the popup; other keys return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent myRoute = new Intent(this, MyRouteActivity.class);
			myRoute.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myRoute);
			popWindow.dismiss();
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onPause() {
		// Page start in onResume and page end here pass the same page name, bracketing each period
		// the screen is visible.
		StatService.onPageEnd(this, "路线详情");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "路线详情");
		super.onResume();
	}
}
