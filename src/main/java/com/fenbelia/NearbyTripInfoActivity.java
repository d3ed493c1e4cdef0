/*
 * Loads one trip from the server using the "tripId" intent extra. It fills the publisher, car,
 * price and time views, then asks Baidu's route search for a driving route between the trip's
 * start and end points. GetTirpInfoTask's success callback stores role, userId, phone number and
 * the import flag, and the click handlers read them later. The apply button either places a call
 * for imported trips or, after a car check for drivers, opens ChoseMyRouteActivity with request
 * code 1, and that result starts SendApplyTask. Each server task signs its parameters and, when
 * the response code is "21", calls SystemUtil.checkin and retries once.
 */
package com.fenbelia;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.PopupWindow;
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
import com.baidu.mapapi.search.route.DrivingRouteLine;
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

/**
 * The activity is its own click listener for the screen buttons and the three dialog buttons. It
 * is also the route-plan listener registered in onCreate, and only driving results do anything.
 */
public class NearbyTripInfoActivity extends Activity implements
		View.OnClickListener, OnGetRoutePlanResultListener {

	private TextView mTitleMuddleText,mTripStart,mTripEnd;

	private ImageView mTitleRightButton,mUserIcon,mIsChecked,
			mBelowUp,mImageSex,mUserRoleImg;
	private TextView mName,mStartTime,mRemark,mPrice,mCarName,mCarColor,mUserAge;
	private TextView mCarCode,mSeatText,dialogTextView;

	/**
	 * All of these except mMyTripId are set by GetTirpInfoTask.onPostExecute, so they stay null
	 * until a load succeeds. mMyTripId comes back from ChoseMyRouteActivity in onActivityResult.
	 */
	private String hisHeadIcon, userId, sex,mPhoneNum,hisTripId,mMyTripId;

	private SharedPreferences sp;
	private AlertDialog CommitCarDialog;
	private View mStartTimeLayout,mUserMsgLayout;
	private View loadingLayout,isCommitCarMsgLayout,isCheckedLayout;
	private String[] cycles = { "0", "0", "0", "0", "0", "0", "0" };
	/**
	 * Publisher role from the loaded trip. 1 shows the driver icon and car details. 0 makes the
	 * apply button run the driver car check. It keeps its default 0 until a load succeeds.
	 */
	private int role;
	private ProgressBar progressBar;
	private Button mReloadBtn;
	private Button mBack;
	private Button mSendApply;
	/**
	 * True while the user-info and start-time sections are collapsed by the arrow image.
	 */
	private boolean mIsBelowUp = false;
	View popView;
	PopupWindow popWindow;
    
	BaiduMap mBaidumap = null;
	private MapView map;
	RoutePlanSearch mRouteSearch = null;
	OverlayManager routeOverlay = null;
	boolean useDefaultIcon = false;
	/**
	 * Created in onActivityResult just before SendApplyTask starts, and cancelled in that task's
	 * onPostExecute.
	 */
	ProgressDialog dialog;
	/**
	 * Set once the loaded trip has isImport "1". The apply button then calls mPhoneNum instead of
	 * sending a match request. Nothing here sets it back to false.
	 */
	private boolean mIsImport = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_detail);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		hisTripId = getIntent().getStringExtra("tripId");
		map = (MapView) findViewById(R.id.map);
		mBaidumap = map.getMap();

		// The search is created and bound to this listener before initTask runs, so the
		// drivingSearch issued after loading already has a receiver. onDestroy releases it.
		mRouteSearch = RoutePlanSearch.newInstance();

		mRouteSearch.setOnGetRoutePlanResultListener(this);
		// initView must come before initTask, because initTask's offline branch and the task
		// callbacks use the views it looks up.
		initView();
		initDialog();
		initTask();
	}

	/**
	 * Builds the getTripInfo parameters on the UI thread and adds sysSign last, so the sign call
	 * gets the complete map. The signed URL goes to GetTirpInfoTask. When offline, the reload
	 * button shows instead, and tapping it comes back here.
	 */
	private void initTask() {
		if (SystemUtil.checkNetState(this)) {
			Map<String, Object> paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.trip.getTripInfo");
			paramMap.put("tripId", hisTripId);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap,
					"YOUR_CONSUMER_SECRET"));
			new GetTirpInfoTask().execute(SystemUtil.getUrl(paramMap));
		} else {
			// The chat button is disabled while offline. A later successful load turns it back
			// on.
			mTitleRightButton.setClickable(false);
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Every view the callbacks and onClick touch is looked up here, so this must run before
		// any task can finish.
		mName = (TextView) findViewById(R.id.gowork_info_tripinfo_name);
		mUserAge = (TextView) findViewById(R.id.tripinfo_user_age);
		mCarCode = (TextView) findViewById(R.id.tripinfo_car_code);
		mCarColor = (TextView) findViewById(R.id.tripinfo_car_color);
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
		mIsChecked = (ImageView) findViewById(R.id.is_checked_pic);
		
		// Only the views registered in this method and the three dialog buttons reach onClick.
		mSendApply.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);
		
		mUserMsgLayout = findViewById(R.id.user_msg_layout);
		mStartTimeLayout = findViewById(R.id.tripinfo_starttime_layout);
		
		mBelowUp = (ImageView) findViewById(R.id.below_up_img);
		mBelowUp.setOnClickListener(this);
		
		mTitleRightButton = (ImageView) findViewById(R.id.title_right_button);
		mTitleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitleRightButton.setOnClickListener(this);
		mTitleMuddleText.setText("路线详情");
		mTitleMuddleText.setOnClickListener(this);
		
		loadingLayout = findViewById(R.id.gowork_info_loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
	}

	/**
	 * 初始化dialog
	 */
	private void initDialog() {
		// One dialog serves two states: the no-car layout with submit and cancel buttons, and the
		// not-checked layout with a single dismiss button. Callers set the text and switch the two
		// layouts' visibility before calling show.
		View commitCarMsg = getLayoutInflater().inflate(R.layout.commit_car_msg_dialog, null);
		Button mCancelBandSubmit = (Button) commitCarMsg.findViewById(R.id.cancel_button);
		Button mCancelBandCancel = (Button) commitCarMsg.findViewById(R.id.commit_button);
		Button mCancelCheck = (Button) commitCarMsg.findViewById(R.id.cancel_check);
		dialogTextView = (TextView) commitCarMsg.findViewById(R.id.car_dialog_content);
		isCommitCarMsgLayout = commitCarMsg.findViewById(R.id.isCommitCarMsg_layout);
		isCheckedLayout = commitCarMsg.findViewById(R.id.isChecked_layout);
		
		mCancelBandSubmit.setOnClickListener(this);
		mCancelBandCancel.setOnClickListener(this);
		mCancelCheck.setOnClickListener(this);
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		CommitCarDialog = dialogBuilder.create();
		// The custom view is set with zero spacing on all four sides so it fills the dialog body.
		CommitCarDialog.setView(commitCarMsg, 0, 0, 0, 0);
		CommitCarDialog.setTitle("认证车辆信息");
	}

	/**
	 * 是否已经提交过车辆信息,司机发送申请
	 */
	private void isCommitCarMsg() {
		// The cache keys are prefixed with the int userId from preferences; for userId 42 they are
		// "42isCommitCarMsg", "42isChecked" and "42carNo". Without the cached flag, the car is
		// fetched and GetCarInfoTask decides what to show.
		if (!sp.getBoolean(sp.getInt("userId", 0) + "isCommitCarMsg", false)) {
			new GetCarInfoTask().execute();
		} else if (!"1".equals(sp.getString(sp.getInt("userId", 0)+ "isChecked", ""))) {
			// The car is cached but isChecked is not "1". A blank plate, or one starting with 京,
			// shows the not-checked dialog; any other plate goes on to route selection. Example:
			// "京A123" shows the dialog, while "沪B456" opens ChoseMyRouteActivity.
			if (!StringUtil.isShow(sp.getString(sp.getInt("userId", 0) + "carNo", ""))||"京".equals(sp.getString(sp.getInt("userId", 0) + "carNo", "").substring(0, 1))) {
				isCommitCarMsgLayout.setVisibility(View.GONE);
				isCheckedLayout.setVisibility(View.VISIBLE);
				dialogTextView.setText(R.string.car_nochecked_msg);
				CommitCarDialog.show();
			} else {
				Intent choseRoute = new Intent(this,ChoseMyRouteActivity.class);
				choseRoute.putExtra("role", "DRIVER");
				startActivityForResult(choseRoute, 1);
			}
		} else {
			// A checked car goes straight to route selection. Its result returns to
			// onActivityResult under request code 1.
			Intent choseRoute = new Intent(this, ChoseMyRouteActivity.class);
			choseRoute.putExtra("role", "DRIVER");
			startActivityForResult(choseRoute, 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens chat with the publisher, built from the shown name and the fields saved by the
		// trip load.
		case R.id.title_right_button:
			FriendInfo info = new FriendInfo();
			info.setNickname(mName.getText().toString());
			info.setUserId(userId + "");
			info.setUserIcon(hisHeadIcon);
			info.setSex(sex);
			Intent chatIntent = new Intent(this, SendMessageActivity.class);
			chatIntent.putExtra("info", info);
			startActivity(chatIntent);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.gowork_info_tripinfo_usericon:
			Intent personalCenter = new Intent(this,PersonalCenterActivity.class);
			personalCenter.putExtra("userId", userId + "");
			startActivity(personalCenter);
			break;
		case R.id.cancel_check:
			if (CommitCarDialog.isShowing()) {
				CommitCarDialog.cancel();
			}
			break;
		case R.id.cancel_button:
			if (CommitCarDialog.isShowing()) {
				CommitCarDialog.cancel();
			}
			break;
		// Opens the car submission screen and closes the dialog. No cached flag changes here, so
		// while no car is cached the next apply tap queries the server again.
		case R.id.commit_button:
			Intent intentrelease = new Intent(this, CommitCarMsgActivity.class);
			startActivity(intentrelease);
			if (CommitCarDialog.isShowing()) {
				CommitCarDialog.cancel();
			}
			break;
		case R.id.send_apply:
			// For imported trips, this places a call to the publisher's number. It then runs
			// PutPhoneNumberTask with the user's own cached mobile, the publisher's number, this
			// trip id and the user's own id.
			if(mIsImport){
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + mPhoneNum));
				startActivity(intent);
				new PutPhoneNumberTask(this, sp.getString(sp.getInt("userId", 0) + "mobile", ""), mPhoneNum, hisTripId, sp.getInt("userId", 0) + "").execute();
			}else{
				if (SystemUtil.checkNetState(this)) {
					// When the publisher's role is 0, the viewer applies as DRIVER and needs the
					// car check first. Any other role sends the viewer to route selection as
					// PASSENGER.
					if(role == 0){
						isCommitCarMsg();
					}else{
						Intent choseRoute = new Intent(this,ChoseMyRouteActivity.class);
						choseRoute.putExtra("role", "PASSENGER");
						startActivityForResult(choseRoute, 1);
					}
				}else{
					SystemUtil.showToask(this,"网络异常，请检查网络");
				}
			}
			break;
		// Brings back the spinner and repeats the trip load. Its callbacks show the reload button
		// again if it fails.
		case R.id.reload_button:
			progressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			initTask();
			break;
		case R.id.below_up_img:
			// Toggles the two sections and swaps the arrow image to match the new state.
			if(mIsBelowUp){
				mBelowUp.setImageResource(R.drawable.btn_up);
				mIsBelowUp = false;
				mUserMsgLayout.setVisibility(View.VISIBLE);
				mStartTimeLayout.setVisibility(View.VISIBLE);
			}else{
				mBelowUp.setImageResource(R.drawable.btn_dowm);
				mIsBelowUp = true;
				mUserMsgLayout.setVisibility(View.GONE);
				mStartTimeLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The map view needs the activity's lifecycle calls passed on. The StatService page start here
	 * pairs with the page end in onPause under the same name.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		map.onResume();
		StatService.onPageStart(this, "路线详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		map.onPause();
		StatService.onPageEnd(this, "路线详情");
	}
	
	@Override
	protected void onDestroy() {
		// The route search is released before the map view is destroyed, so no late route result
		// can reach a destroyed map.
		mRouteSearch.destroy();
		map.onDestroy();
		super.onDestroy();
	}

	/**
	 * A null result or any error code shows a toast and draws nothing.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {

		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(NearbyTripInfoActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			// Only the first route line returned is drawn. The overlay also becomes the map's
			// marker click listener, and zoomToSpan fits the camera to the route after it is
			// added.
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
			routeOverlay = overlay;
			/**
			 * 定义响应事件、类似对应的点击事件等
			 */
			mBaidumap.setOnMarkerClickListener(overlay);

			/**
			 * 设置路线数据
			 */
			overlay.setData(result.getRouteLines().get(0));
			/**
			 * 添加到地图
			 */
			overlay.addToMap();
			overlay.zoomToSpan();

		}

	}

	/**
	 * Only drivingSearch is started in this activity, so transit and walking results never arrive.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

	}

	/**
	 * 获取车辆信息
	 * */
	private class GetCarInfoTask extends AsyncTask<String, Integer, String> {
		/**
		 * Returns the response body, or just the code string when the body has a code other than
		 * "21". It returns "" on a non-200 status, and whatever result holds when an exception is
		 * thrown. On "21", checkin runs on this background thread and the request is sent once
		 * more with the sessionId read again from preferences. That retry's body is returned
		 * without further checks.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("sysMethod", "api.app.car.getMyCar");
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,
						"YOUR_CONSUMER_SECRET"));
				HttpGet httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
				HttpResponse httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject rs = new JSONObject(result);
					if (!rs.isNull("code")) {
						if ("21".equals(rs.getString("code"))) {
							SystemUtil.checkin(NearbyTripInfoActivity.this);
							paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("sysMethod", "api.app.car.getMyCar");
							paramsMap.put("sysSid",
									sp.getString("sessionId", ""));
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,
									"YOUR_CONSUMER_SECRET"));
							HttpGet httpGet1 = new HttpGet(
									SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpGet1);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResp
										.getEntity());
							}
						} else {
							result = rs.getString("code");
						}
					}
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down in finally releases this client's connections on every path,
				// including the early return.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (!SystemUtil.doErrorCode(NearbyTripInfoActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						// A returned car is cached under the user-keyed preferences before any
						// decision. isChecked is stored only when it is non-blank.
						if (!jo.isNull("car")) {
							SharedPreferences.Editor carEditor = sp.edit();
							JSONObject carInfo = jo.getJSONObject("car");
							String carNo = carInfo.getString("carNo");
							String isChecked = carInfo.getString("isChecked");
							if (StringUtil.isShow(isChecked)) {
								carEditor.putString(sp.getInt("userId", 0)+ "isChecked", isChecked);
							}
							// Once a car exists the account is marked as having submitted car
							// details, whatever its check state. An unchecked car with an empty or
							// 京 plate gets the not-checked dialog on this tap, and later taps take
							// the cached branch of isCommitCarMsg.
							carEditor.putBoolean(sp.getInt("userId", 0)+ "isCommitCarMsg", true);
							carEditor.commit();
							// A checked car skips the plate test, so any plate goes to route
							// selection as DRIVER.
							if ("1".equals(isChecked)) {
								Intent choseRoute = new Intent(NearbyTripInfoActivity.this,ChoseMyRouteActivity.class);
								choseRoute.putExtra("role", "DRIVER");
								startActivityForResult(choseRoute, 1);
							} else {
								if (StringUtil.isShow(carNo)&& !"京".equals(carNo.substring(0, 1))) {
									Intent choseRoute = new Intent(NearbyTripInfoActivity.this,ChoseMyRouteActivity.class);
									choseRoute.putExtra("role", "DRIVER");
									startActivityForResult(choseRoute, 1);
								} else {
									isCommitCarMsgLayout.setVisibility(View.GONE);
									isCheckedLayout.setVisibility(View.VISIBLE);
									dialogTextView.setText(R.string.car_nochecked_msg);
									CommitCarDialog.show();
								}
							}
						} else {
							// No car on the account: show the submit layout with the no-car text,
							// so the user can open CommitCarMsgActivity.
							dialogTextView.setText(R.string.nocar_msg);
							isCommitCarMsgLayout.setVisibility(View.VISIBLE);
							isCheckedLayout.setVisibility(View.GONE);
							CommitCarDialog.show();
						}
					} else {
						// A duration of 0 equals Toast.LENGTH_SHORT.
						Toast.makeText(NearbyTripInfoActivity.this, "服务不可用",
								0).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取行程详情信息
	 * */
	private class GetTirpInfoTask extends AsyncTask<String, Integer, String> {
		/**
		 * Uses a 6000 ms connect timeout and a 4500 ms read timeout. result stays null on a
		 * non-200 status. The "21" retry follows the same pattern as GetCarInfoTask, re-signing
		 * with hisTripId and the refreshed session.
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
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				if (result != null) {
					JSONObject resultObj = new JSONObject(result);
					if (!resultObj.isNull("code")) {
						if ("21".equals(resultObj.getString("code"))) {
							SystemUtil.checkin(NearbyTripInfoActivity.this);
							Map<String, Object> paramMap = SystemUtil
									.getBaseMap();
							paramMap.put("sysMethod", "api.app.trip.getTripInfo");
							paramMap.put("tripId", hisTripId);
							paramMap.put("sysSid",
									sp.getString("sessionId", ""));
							paramMap.put("sysSign", OSPSignUtil.sign(paramMap,
									"YOUR_CONSUMER_SECRET"));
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
				return result;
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
				if (!SystemUtil.doErrorCode(NearbyTripInfoActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						// getJSONObject throws if "trip" or "publisher" is missing. The catch
						// below then shows the reload button, as it does for any other parse
						// failure.
						JSONObject tripInfo = jo.getJSONObject("trip");
						JSONObject userInfo = jo.getJSONObject("publisher");
						role = tripInfo.getInt("publisherRole");
						userId = tripInfo.getString("publisher");
						// An imported trip turns the apply button into a call button and hides the
						// chat button for this screen.
						if("1".equals(tripInfo.getString("isImport"))){
							mIsImport = true;
							mSendApply.setText("电话TA");
							mTitleRightButton.setVisibility(View.GONE);
						}
						mPhoneNum = userInfo.getString("mobile");
						mName.setText((String) userInfo.get("nickname"));
						hisHeadIcon = userInfo.getString("headIcon");
						mUserAge.setText("("+userInfo.getString("age")+"岁)");
						JSONObject startLocation = tripInfo.getJSONObject("startLocation");
						JSONObject endLocation = tripInfo.getJSONObject("endLocation");
						mTripEnd.setText(endLocation.getString("address"));
						mTripStart.setText(startLocation.getString("address"));
						mPrice.setText(tripInfo.getString("price"));
						// startTime is passed to SystemUtil.TimeStamp2Date and shown as, for
						// example, "03-14 08:30".
						mStartTime.setText(SystemUtil.TimeStamp2Date(tripInfo.getString("startTime"), "MM-dd HH:mm"));
						// For a driver publisher, car fields and the checked badge appear only
						// when "car" is present, while the seat count is always set. Other roles
						// hide the badge but keep its space.
						if (role == 1) {
							mUserRoleImg.setImageResource(R.drawable.icon_sj_jiaose);
							if (!jo.isNull("car")) {
								JSONObject carInfo = jo.getJSONObject("car");
								mCarName.setText(carInfo.getString("carModel"));
								mCarColor.setText(carInfo.getString("carColor"));
								mCarCode.setText(carInfo.getString("carNo"));
								mIsChecked.setVisibility(View.VISIBLE);
								if ("1".equals(carInfo.getString("isChecked"))) {
									mIsChecked.setImageResource(R.drawable.icon_yirenzheng);
								} else {
									mIsChecked.setImageResource(R.drawable.icon_weirenzheng);
								}
							}
							mSeatText.setText("座位:" + tripInfo.getString("seatNum"));
						} else {
							mIsChecked.setVisibility(View.INVISIBLE);
							mUserRoleImg.setImageResource(R.drawable.icon_ck_jiaose);
						}
						sex = userInfo.getString("sex");
						// The sex icon is female only for "0". The default avatar below is chosen
						// by testing for "1" instead.
						if ("0".equals(sex)) {
							mImageSex.setImageResource(R.drawable.icon_nv);
						} else {
							mImageSex.setImageResource(R.drawable.icon_nan);
						}
						// A non-blank headIcon is loaded through ImageLoader. Otherwise a bundled
						// avatar is decoded and passed through SystemUtil.cutBitmap.
						if (StringUtil.isShow(hisHeadIcon)) {
							ImageLoader.getInstence(NearbyTripInfoActivity.this).DisplayImage(hisHeadIcon, mUserIcon, false);
						} else {
							Bitmap bmp = null;
							if ("1".equals(sex)) {
								bmp = SystemUtil.decodeResource(bmp,getResources(), R.drawable.icon_touxiang);
							} else {
								bmp = SystemUtil.decodeResource(bmp,getResources(), R.drawable.icon_touxiang_nv);
							}
							bmp = SystemUtil.cutBitmap(bmp);
							mUserIcon.setImageBitmap(bmp);
						}
						// The route search is asynchronous, and its answer arrives in
						// onGetDrivingRouteResult. The loading layout is hidden and the chat
						// button enabled only after every field above has parsed without throwing.
						LatLng startLat = new LatLng(startLocation.getDouble("latitude"),startLocation.getDouble("longitude"));
						LatLng endLat = new LatLng(endLocation.getDouble("latitude"),endLocation.getDouble("longitude"));
						PlanNode stNode = PlanNode.withLocation(startLat);
						PlanNode enNode = PlanNode.withLocation(endLat);
						mRouteSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
						loadingLayout.setVisibility(View.GONE);
						mTitleRightButton.setClickable(true);
					} else {
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						Toast.makeText(NearbyTripInfoActivity.this, "服务不可用",0).show();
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
	 * Draws the route with the app's own start and end marker drawables instead of the overlay's
	 * default icons.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.icon_qidian);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.icon_zhongdian);
		}
	}

	/**
	 * Request 1 comes from route selection in either role, and RESULT_OK carries the user's own
	 * trip id. The apply button stays disabled until SendApplyTask's onPostExecute enables it
	 * again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				mMyTripId = data.getStringExtra("tripId");
				mSendApply.setEnabled(false);
				dialog = new ProgressDialog(this);
				dialog.setMessage("请求发送中...");
				dialog.show();
				new SendApplyTask().execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送请求
	 */
	public class SendApplyTask extends AsyncTask<String, Integer, String> {
		/**
		 * Filled on the background thread when the code is "9", from the first subErrors entry's
		 * message, and read in onPostExecute.
		 */
		private String errorMsg = "";

		/**
		 * askerTrip is added only when a trip id came back. The POST carries no body: all
		 * parameters go through SystemUtil.getUrl, as in the GET tasks. On "21" the whole map is
		 * rebuilt, re-signed and posted once more.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("answerTrip", hisTripId);
				if(StringUtil.isShow(mMyTripId)){
					paramsMap.put("askerTrip", mMyTripId);
				}
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysMethod",
						"api.app.demand.sendMatchTripDemand");
				paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,
						"YOUR_CONSUMER_SECRET"));
				HttpPost httpPost = new HttpPost(SystemUtil.getUrl(paramsMap));
				HttpResponse httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject error = new JSONObject(result);
					if (!error.isNull("code")) {
						if ("21".equals(error.getString("code"))) {
							SystemUtil.checkin(NearbyTripInfoActivity.this);
							paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("answerTrip", hisTripId);
							if(StringUtil.isShow(mMyTripId)){
								paramsMap.put("askerTrip", mMyTripId);
							}
							paramsMap.put("sysSid",sp.getString("sessionId", ""));
							paramsMap.put("sysMethod","api.app.demand.sendMatchTripDemand");
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,
									"YOUR_CONSUMER_SECRET"));
							HttpPost httpPost1 = new HttpPost(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpPost1);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResp
										.getEntity());
							}
						} else {
							// For code "9", the result becomes "9" and the message is kept
							// separately. For any other code, only the code is passed on.
							if("9".equals(error.getString("code"))){
								errorMsg = error.getJSONArray("subErrors").getJSONObject(0).getString("message");
							}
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
				// Code "9" skips doErrorCode and shows the server's message, or nothing when that
				// message is blank. A blank result that doErrorCode does not handle is shown as a
				// timeout toast.
				dialog.cancel();
				if("9".equals(result)){
					if(StringUtil.isShow(errorMsg)){
						SystemUtil.showToask(NearbyTripInfoActivity.this,errorMsg);
					}
				}else if (!SystemUtil.doErrorCode(NearbyTripInfoActivity.this,result)) {
					if (StringUtil.isShow(result)) {
						JSONObject json = new JSONObject(result);
						if (json.getBoolean("success")) {
							Toast.makeText(NearbyTripInfoActivity.this, "请求发送成功",0).show();
						} else {
							Toast.makeText(NearbyTripInfoActivity.this, "请求发送失败",0).show();
						}
					} else {
						Toast.makeText(NearbyTripInfoActivity.this, "请求超时", 0).show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(NearbyTripInfoActivity.this, "请求发送失败", 0).show();
				e.printStackTrace();
			} finally {
				// Runs on every path, including a thrown exception, so the apply button never
				// stays disabled after the task ends.
				mSendApply.setEnabled(true);
			}
		}
	}

}
