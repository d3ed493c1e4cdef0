/*
 * Shows one carpool demand, picked by the "demandId" intent extra, and lets the current user agree
 * to it or refuse it. onCreate binds the views and calls initTask, which starts GetDemandTask when
 * the network is up. That task's onPostExecute compares the stored user id with the demand's
 * "asker" to decide which server objects fill the "my" panel and which fill the "her" panel. The
 * agree and refuse clicks start a PostDemandTask carrying "1" or "0". Both tasks send a signed
 * request and, when the server answers with code "21", call SystemUtil.checkin and retry once. The
 * activity's fields carry the demand id, the order id, the other user's id and the progress dialog
 * between the clicks and the task callbacks.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.cache.ImageLoader;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Handles all of its clicks in onClick, which dispatches on view id. The fields below are written
 * mostly by the two tasks' onPostExecute methods and read by later clicks.
 */
public class MsgInfoActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Read from the launching intent's "demandId" extra. It is sent as "id" when fetching details
	 * and as "demandId" when replying, and it is removed from the stored id set once the details
	 * have been parsed.
	 */
	private String mDemandId;
	
	/**
	 * Filled from the demand's "orderId" or from a successful reply. The order detail button
	 * forwards it as the "orderId" extra, and it stays null until one of the tasks sets it.
	 */
	private String mOrderId;
	
	/**
	 * Default preferences. They supply the "sessionId" sent as sysSid and the int "userId" (0 when
	 * absent), which decides which side of the demand the current user is on and which side owns
	 * the car.
	 */
	private SharedPreferences sp;

	/**
	 * Set from the "tripId" of the trip shown in the first panel. It stays null when that panel
	 * falls back to the other trip or is hidden.
	 */
	private String mMyTripId;

	/**
	 * Set from the "userId" of whichever info object ends up in the first panel.
	 */
	private String mMyUserId;

	/**
	 * Set from the "tripId" of the trip shown in the second panel. It stays null when that panel
	 * falls back or is hidden.
	 */
	private String mHerTripId;

	/**
	 * Set from the other party's info object. The second avatar click converts it to a string and
	 * passes it as the "userId" extra.
	 */
	private String mHerUserId;
	
	/**
	 * Created in onClick just before a PostDemandTask starts, then cancelled and set back to null
	 * in that task's onPostExecute.
	 */
	ProgressDialog dialog;
	
	/**
	 * Shown again by the reload click. It is hidden whenever loading fails, so that the reload
	 * button can take its place.
	 */
	private ProgressBar mProgressBar;
	
	/**
	 * Shown when the network check fails or the fetched result is rejected by StringUtil.isShow. A
	 * click on it starts the fetch again.
	 */
	private Button mReloadBtn;
	
	private View mMyRouteLayout;
	
	private View mHerRouteLayout;
	
	/**
	 * Hidden once the demand has a final status or a reply succeeds, so agree and refuse can no
	 * longer be sent from this screen.
	 */
	private View mCommitLayout;
	
	private TextView mMyRouteText;
	
	private TextView mHerRouteText;
	
	/**
	 * Holds the status text. It is made visible whenever the commit layout is hidden because of
	 * the demand's status or a reply error.
	 */
	private View mResultLayout;
	
	private TextView mResultText;
	
	/**
	 * Made INVISIBLE, which keeps its space, when the fetched car does not belong to the current
	 * user.
	 */
	private View mMyRouteCarLayout;
	
	/**
	 * Made INVISIBLE when there is no car or the car belongs to the current user.
	 */
	private View mHerRouteCarLayout;
	
	private View mMyPriceLayout;
	
	private View mHerPriceLayout;
	
	/**
	 * Made visible with the reload button when the network check fails, and hidden only after the
	 * details have been fully parsed and displayed.
	 */
	private View mLoadingLayout;
	
	private Button mRefuse;
	
	private Button mAgree;
	
	/**
	 * Shown in place of the result text once an order exists, whether from a status of "1" or from
	 * a reply that returned an "orderId".
	 */
	private Button mOrderDetail;
	
	private ImageView mMyrouteUsericon;
	
	private ImageView mMyrouteSex;
	
	private ImageView mMyrouteRole;
	
	/**
	 * Its visibility is set first by the role checks and then by the car check, so the last of
	 * these to apply wins.
	 */
	private ImageView mMyrouteIsChecked;
	
	private ImageView mHerrouteUsericon;
	
	private ImageView mHerrouteSex;
	
	private ImageView mHerrouteRole;
	
	/**
	 * Like the first panel's badge, its visibility is decided by the last of the role and car
	 * checks that applies.
	 */
	private ImageView mHerrouteIsChecked;
	
	private TextView mMyRouteUserName;
	
	private TextView mMyRouteAge;
	
	private TextView mMyRouteCarCode;
	
	private TextView mMyRouteCarColor;
	
	private TextView mMyRouteCarNo;
	
	private TextView mMyRoutePrice;
	
	private TextView mMyRouteSeat;
	
	private TextView mMyRouteStartTime;
	
	private TextView mMyRouteStartAddress;
	
	private TextView mMyRouteEndAddress;
	
	private TextView mHerRouteUserName;
	
	private TextView mHerRouteAge;
	
	private TextView mHerRouteCarCode;
	
	private TextView mHerRouteCarColor;
	
	private TextView mHerRouteCarNo;
	
	private TextView mHerRoutePrice;
	
	private TextView mHerRouteSeat;
	
	private TextView mHerRouteStartTime;
	
	private TextView mHerRouteStartAddress;
	
	private TextView mHerRouteEndAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before find() so that every findViewById there resolves.
		setContentView(R.layout.msginfo_activity);
		// Read once here. Both tasks read this field, so they always work on the demand that
		// opened the screen.
		mDemandId = getIntent().getStringExtra("demandId");
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Views are bound before initTask because its offline branch and the task callbacks write
		// to them straight away.
		find();
		initTask();
	}
	
	/**
	 * Called from onCreate and from the reload click, and it checks connectivity before each
	 * fetch.
	 */
	public void initTask() {
		// When the device is online, the outcome is left to GetDemandTask's callbacks.
		if (SystemUtil.checkNetState(this)) {
			new GetDemandTask().execute();
		} else {
			// When offline, the loading layout is shown with the reload button instead of the
			// spinner, so the user can try again.
			mLoadingLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			// The toast text tells the user the network is abnormal and should be checked.
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}
	}
	
	/**
	 * Binds every field used later and registers this activity as the listener for back, reload,
	 * both avatars, refuse, agree and order detail, which are exactly the ids that onClick
	 * handles.
	 */
	private void find() {
		((TextView) findViewById(R.id.title_muddle_text)).setText("拼车路线");
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		mMyRouteText = (TextView) findViewById(R.id.myroute_textview);
		mHerRouteText = (TextView) findViewById(R.id.herroute_textview);
		mResultLayout = findViewById(R.id.msgdetail_result_layout);
		mResultText = (TextView) findViewById(R.id.msgdetail_completed);
		mCommitLayout = findViewById(R.id.msgdetail_commit_layout);
		mMyRouteLayout = findViewById(R.id.mytripinfo_layout);
		mHerRouteLayout = findViewById(R.id.hertripinfo_layout);
		mMyRouteCarLayout = findViewById(R.id.myroute_car_layout);
		mHerRouteCarLayout = findViewById(R.id.herroute_car_layout);
		mMyPriceLayout = findViewById(R.id.myroute_price_layout);
		mHerPriceLayout = findViewById(R.id.herroute_price_layout);
		mLoadingLayout = findViewById(R.id.msgdetail_loading_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		mMyrouteUsericon = (ImageView) findViewById(R.id.myroute_usericon);
		mMyrouteUsericon.setOnClickListener(this);
		mMyrouteSex = (ImageView) findViewById(R.id.myroute_sex);
		mMyrouteRole = (ImageView) findViewById(R.id.myroute_userrole_img);
		mMyrouteIsChecked = (ImageView) findViewById(R.id.myroute_is_checked_pic);
		mHerrouteUsericon = (ImageView) findViewById(R.id.herroute_usericon);
		mHerrouteUsericon.setOnClickListener(this);
		mHerrouteSex = (ImageView) findViewById(R.id.herroute_sex);
		mHerrouteRole = (ImageView) findViewById(R.id.herroute_userrole_img);
		mHerrouteIsChecked = (ImageView) findViewById(R.id.herroute_is_checked_pic);
		mRefuse = (Button) findViewById(R.id.msgdetail_refuse);
		mRefuse.setOnClickListener(this);
		mAgree = (Button) findViewById(R.id.msgdetail_agree);
		mAgree.setOnClickListener(this);
		mOrderDetail = (Button) findViewById(R.id.orderdetail_btn);
		mOrderDetail.setOnClickListener(this);
		mMyRouteUserName = (TextView) findViewById(R.id.myroute_name);
		mMyRouteAge = (TextView) findViewById(R.id.myroute_age);
		mMyRouteCarCode = (TextView) findViewById(R.id.myroute_car_name);
		mMyRouteCarColor = (TextView) findViewById(R.id.myroute_car_color);
		mMyRouteCarNo = (TextView) findViewById(R.id.myroute_car_code);
		mMyRoutePrice = (TextView) findViewById(R.id.myroute_price_textview);
		mMyRouteSeat = (TextView) findViewById(R.id.myroute_seat_textview);
		mMyRouteStartTime = (TextView) findViewById(R.id.myroute_time_textview);
		mMyRouteStartAddress = (TextView) findViewById(R.id.myroute_start);
		mMyRouteEndAddress = (TextView) findViewById(R.id.myroute_end);
		mHerRouteUserName = (TextView) findViewById(R.id.herroute_name);
		mHerRouteAge = (TextView) findViewById(R.id.herroute_age);
		mHerRouteCarCode = (TextView) findViewById(R.id.herroute_car_name);
		mHerRouteCarColor = (TextView) findViewById(R.id.herroute_car_color);
		mHerRouteCarNo = (TextView) findViewById(R.id.herroute_car_code);
		mHerRoutePrice = (TextView) findViewById(R.id.herroute_price_textview);
		mHerRouteSeat = (TextView) findViewById(R.id.herroute_seat_textview);
		mHerRouteStartTime = (TextView) findViewById(R.id.herroute_time_textview);
		mHerRouteStartAddress = (TextView) findViewById(R.id.herroute_start);
		mHerRouteEndAddress = (TextView) findViewById(R.id.herroute_end);
	}
	/**
	 * Each case matches one view registered in find(). Clicks from any other view fall through the
	 * switch and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The current user's own avatar opens UserInfoActivity with no extras.
		case R.id.myroute_usericon:
			Intent userInfo = new Intent(this, UserInfoActivity.class);
			startActivity(userInfo);
			break;
		// The other party's avatar opens PersonalCenterActivity for mHerUserId, which is set only
		// after the details have loaded.
		case R.id.herroute_usericon:
			Intent herPersonalCenter = new Intent(this,
					PersonalCenterActivity.class);
			herPersonalCenter.putExtra("userId", mHerUserId + "");
			startActivity(herPersonalCenter);
			break;
		// Swaps the reload button back to the spinner before retrying. If the device is still
		// offline, initTask swaps them back again.
		case R.id.reload_button:
			mProgressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			initTask();
			break;
		// Forwards mOrderId, which is null until a task has stored an order id.
		case R.id.orderdetail_btn:
			Intent orderDetail = new Intent(this, Orderdetail.class);
			orderDetail.putExtra("orderId", mOrderId);
			startActivity(orderDetail);
			break;
		// Refuse sends "0" as the reply result. The network is checked first, and the progress
		// dialog is shown before the task starts so that its onPostExecute can cancel it.
		case R.id.msgdetail_refuse:
			if (SystemUtil.checkNetState(this)) {
				dialog = new ProgressDialog(this);
				dialog.setMessage("处理中...");
				dialog.show();
				new PostDemandTask("0").execute();
			} else {
				SystemUtil.showToask(this, "网络异常，请检查网络");
			}
			break;
		// Agree sends "1" as the reply result, with the same network check and dialog handling as
		// refuse.
		case R.id.msgdetail_agree:
			if (SystemUtil.checkNetState(this)) {
				dialog = new ProgressDialog(this);
				dialog.setMessage("处理中...");
				dialog.show();
				new PostDemandTask("1").execute();
			} else {
				SystemUtil.showToask(this, "网络异常，请检查网络");
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one given to onPageEnd in onPause, so that start and end
		// pair up in the statistics.
		StatService.onPageStart(this, "拼车消息详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the statistics page opened in onResume, using the same name.
		StatService.onPageEnd(this, "拼车消息详情");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 请求拼车消息详情
	 */
	private class GetDemandTask extends AsyncTask<String, Integer, String> {

		/**
		 * Returns the full response body when it has no "code" key, the retried body after code
		 * "21", or the bare code string for any other code. If the first status is not 200, result
		 * stays "", the JSON parse throws, and "" is returned.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				// The base map from SystemUtil is filled with the demand id, the session from
				// preferences and the API method name.
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("id", mDemandId);
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysMethod",
						"api.app.demand.getDemandInfo");
				// The signature is computed before "sysSign" is added, so the map it covers does
				// not include the signature itself.
				String sign = OSPSignUtil.sign(paramsMap, "YOUR_APP_SECRET");
				paramsMap.put("sysSign", sign);

				// SystemUtil.getUrl builds the GET address from every entry in the map, including
				// the signature.
				HttpGet httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
				HttpResponse httpResp = httpClient.execute(httpGet);
				// Any other status leaves result as "".
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils
							.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject rs = new JSONObject(
							result);
					if (!rs.isNull("code")) {
						// A code of "21" triggers one retry. Any other code replaces the body with
						// the code string.
						if ("21".equals(rs.getString("code"))) {
							// 超时
							SystemUtil.checkin(MsgInfoActivity.this);
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							// The old signature is removed before re-signing. Otherwise it would
							// be part of the input to the new signature.
							paramsMap.remove("sysSign");
							sign = OSPSignUtil.sign(paramsMap, "YOUR_APP_SECRET");
							paramsMap.put("sysSign", sign);
							HttpGet httpGet1 = new HttpGet(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpGet1);
							// If the retry's status is not 200, result keeps the first body, which
							// still carries code "21".
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(
										httpResp.getEntity(), "UTF-8");
							}
						} else {
							// Only the code string goes to onPostExecute, where
							// SystemUtil.doErrorCode gets the first chance to handle it.
							result = rs.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, so the client's connections are released even after an
				// exception.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			try {
				// Parsing continues only when doErrorCode returns false. If a bare code string
				// gets past doErrorCode and isShow, new JSONObject throws and the "数据解析异常" toast
				// appears.
				if (!SystemUtil.doErrorCode(MsgInfoActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(
								result);
						// The "demand" object and its "orderId" are required keys. If either is
						// missing, getJSONObject or getString throws and the catch below runs.
						JSONObject demandInfo = jo.getJSONObject("demand");
						mOrderId = demandInfo.getString("orderId");
						// A non-empty order id together with status "1" swaps the result text for
						// the order detail button before either branch runs.
						if (StringUtil.isShow(mOrderId)) {
							if("1".equals(demandInfo.getString("demandStatus"))) {
								mResultText.setVisibility(View.GONE);
								mOrderDetail.setVisibility(View.VISIBLE);
							}
						}
						// Stays null when "car" is missing or JSON null. The car blocks below then
						// hide both car layouts.
						JSONObject car = null;
						if (!jo.isNull("car")) {
							car = jo.getJSONObject("car");
						}
						
						// Chooses the user's side. For example, with a stored userId of 15 and an
						// asker of 15, askerTrip and askerInfo fill the first panel. With an asker
						// of 20, the else branch puts answerTrip and answerInfo there instead.
						if (sp.getInt("userId", 0) == demandInfo.getInt("asker")) {
							JSONObject myTrip = null;
							JSONObject myUserInfo = null;
							JSONObject herTrip = null;
							JSONObject herUserInfo = null;
							// Each of the four objects stays null when its key is missing or JSON
							// null, and the null checks below then choose fallbacks.
							if (!jo.isNull("askerTrip")) {
								myTrip = jo.getJSONObject("askerTrip");
							}
							if (!jo.isNull("answerTrip")) {
								herTrip = jo.getJSONObject("answerTrip");
							}
							if (!jo.isNull("askerInfo")) {
								myUserInfo = jo.getJSONObject("askerInfo");
							}
							if (!jo.isNull("answerInfo")) {
								herUserInfo = jo.getJSONObject("answerInfo");
							}
							// 等待对方确认
							if("0".equals(demandInfo.getString("demandStatus"))) {
								// On this branch the commit layout is always hidden, so agree and
								// refuse are never offered to this side of the demand.
								mCommitLayout.setVisibility(View.GONE);
								mResultText.setText("等待对方确认");
								mResultLayout.setVisibility(View.VISIBLE);
							} else {
								// For any status other than "0", the server's "sysMsg" is shown.
								// Status "1" replaces it with the order detail button, and every
								// other status hides that button.
								mCommitLayout.setVisibility(View.GONE);
								mResultText.setText(demandInfo.getString("sysMsg"));
								if("1".equals(demandInfo.getString("demandStatus"))) {
									mResultText.setVisibility(View.GONE);
									mOrderDetail.setVisibility(View.VISIBLE);
								} else {
									mOrderDetail.setVisibility(View.GONE);
								}
								mResultLayout.setVisibility(View.VISIBLE);
							}
							//我的行程
							if (myUserInfo != null) {
								// The stored id is only assigned, and nothing in this class reads
								// it back.
								mMyUserId = myUserInfo.getString("userId");
								if (StringUtil.isShow(myUserInfo.getString("nickname"))) {
									mMyRouteUserName.setText(myUserInfo.getString("nickname"));
								}
								if (StringUtil.isShow(myUserInfo.getString("age"))) {
									// The age is wrapped for display. For example, "25" becomes
									// "(25岁)".
									mMyRouteAge.setText("(" + myUserInfo.getString("age") + "岁)");
								}
								if (StringUtil.isShow(myUserInfo.getString("headIcon"))) {
									ImageLoader.getInstence(MsgInfoActivity.this).DisplayImage(
											myUserInfo.getString("headIcon"),
											mMyrouteUsericon, false);
								}
								// Any sex value other than "1" gets icon_nv.
								if ("1".equals(myUserInfo.getString("sex"))) {
									mMyrouteSex.setImageResource(R.drawable.icon_nan);
								} else {
									mMyrouteSex.setImageResource(R.drawable.icon_nv);
								}
								// The role icons for both panels are set here and can be
								// overwritten later by my trip's publisherRole, her info's
								// userRole and her trip's publisherRole, in that order. Any value
								// other than "0" or "1" leaves them unchanged.
								if ("1".equals(myUserInfo.getString("userRole"))) {
									mMyrouteRole.setImageResource(R.drawable.icon_siji_jiaose);
									mMyrouteIsChecked.setVisibility(View.VISIBLE);
									mHerrouteRole.setImageResource(R.drawable.icon_ck_jiaose);
								} else if ("0".equals(myUserInfo.getString("userRole"))) {
									mMyrouteRole.setImageResource(R.drawable.icon_ck_jiaose);
									mHerrouteRole.setImageResource(R.drawable.icon_siji_jiaose);
									mMyrouteIsChecked.setVisibility(View.INVISIBLE);
								} 
							}
							if (myTrip != null) {
								mMyTripId = myTrip.getString("tripId");
								// startLocation and endLocation are required in a trip object. If
								// either is missing, the whole parse aborts into the catch.
								JSONObject startLocation = myTrip.getJSONObject("startLocation");
								JSONObject endLocation = myTrip.getJSONObject("endLocation");
								if (StringUtil.isShow(myTrip.getString("price"))) {
									mMyRoutePrice.setText(myTrip.getString("price"));
								}
								// The seat count is shown only for publisherRole "1". For example,
								// seatNum "3" is shown as "座位:3".
								if ("1".equals(myTrip.getString("publisherRole"))) {
									if (StringUtil.isShow(myTrip.getString("seatNum"))) {
										mMyRouteSeat.setText("座位:" + myTrip.getString("seatNum"));
									}
									mMyrouteRole.setImageResource(R.drawable.icon_siji_jiaose);
									mMyrouteIsChecked.setVisibility(View.VISIBLE);
									mHerrouteRole.setImageResource(R.drawable.icon_ck_jiaose);
								} else if ("0".equals(myTrip.getString("publisherRole"))) {
									mMyrouteRole.setImageResource(R.drawable.icon_ck_jiaose);
									mHerrouteRole.setImageResource(R.drawable.icon_siji_jiaose);
									mMyrouteIsChecked.setVisibility(View.INVISIBLE);
								}
								
								//判断车是否是自己的车
								if (car != null && sp.getInt("userId", 0) == car.getInt("userId")) {
									// Reached only when the car's userId equals the stored userId,
									// so this panel shows the current user's own car. The badge is
									// forced visible and its image follows "isChecked".
									mMyRouteCarCode.setText(car.getString("carModel"));
									mMyRouteCarColor.setText(car.getString("carColor"));
									mMyRouteCarNo.setText(car.getString("carNo"));
									mMyrouteIsChecked.setVisibility(View.VISIBLE);
									if ("1".equals(car.getString("isChecked"))) {
										// 已认证
										mMyrouteIsChecked.setImageResource(R.drawable.icon_yirenzheng);
									} else {
										// 未认证
										mMyrouteIsChecked.setImageResource(R.drawable.icon_weirenzheng);
									}
								} else { // 不是车主隐藏车信息
									// INVISIBLE rather than GONE, so the panel keeps its layout
									// height.
									mMyRouteCarLayout.setVisibility(View.INVISIBLE);
								}

								// The timestamp goes through TimeStamp2Date with the pattern
								// "yyyy-MM-dd HH:mm", and the result is passed through
								// transToShowFormat before display.
								if (StringUtil.isShow(myTrip.getString("startTime"))) {
									mMyRouteStartTime.setText(SystemUtil.transToShowFormat(
											SystemUtil.TimeStamp2Date(
													myTrip.getString("startTime"),
													"yyyy-MM-dd HH:mm")));
								}
								if (StringUtil.isShow(startLocation.getString("address"))) {
									mMyRouteStartAddress.setText(startLocation.getString("address"));
								}
								if (StringUtil.isShow(endLocation.getString("address"))) {
									mMyRouteEndAddress.setText(endLocation.getString("address"));
								}
							} else if (herTrip != null) {
								JSONObject startLocation = herTrip.getJSONObject("startLocation");
								JSONObject endLocation = herTrip.getJSONObject("endLocation");
								if (StringUtil.isShow(herTrip.getString("startTime"))) {
									mMyRouteStartTime.setText(SystemUtil.transToShowFormat(
											SystemUtil.TimeStamp2Date(herTrip.getString("startTime"),
													"yyyy-MM-dd HH:mm")));
								}
								if (StringUtil.isShow(startLocation.getString("address"))) {
									mMyRouteStartAddress.setText(startLocation.getString("address"));
								}
								if (StringUtil.isShow(endLocation.getString("address"))) {
									mMyRouteEndAddress.setText(endLocation.getString("address"));
								}
							} else {
								// With neither trip present, the whole first panel is removed.
								mMyRouteLayout.setVisibility(View.GONE);
							}
							
							//他的行程
							if (herUserInfo != null) {
								// This value is what the second avatar click passes on.
								mHerUserId = herUserInfo.getString("userId");
								if (StringUtil.isShow(herUserInfo.getString("nickname"))) {
									mHerRouteUserName.setText(herUserInfo
											.getString("nickname"));
								}
								if (StringUtil.isShow(herUserInfo.getString("age"))) {
									mHerRouteAge.setText("("
											+ herUserInfo.getString("age")
											+ "岁)");
								}
								if (StringUtil.isShow(herUserInfo.getString("headIcon"))) {
									ImageLoader.getInstence(
											MsgInfoActivity.this).DisplayImage(
											herUserInfo.getString("headIcon"),
											mHerrouteUsericon, false);
								}
								if ("1".equals(herUserInfo.getString("sex"))) {
									mHerrouteSex
											.setImageResource(R.drawable.icon_nan);
								} else {
									mHerrouteSex
											.setImageResource(R.drawable.icon_nv);
								}
								// userRole "1" marks this side with icon_siji_jiaose, shows its
								// badge and gives the first panel icon_ck_jiaose. Because this
								// block runs after the first panel's checks, it overrides them.
								if ("1".equals(herUserInfo.getString("userRole"))) {
									mHerrouteRole.setImageResource(R.drawable.icon_siji_jiaose);
									mMyrouteRole.setImageResource(R.drawable.icon_ck_jiaose);
									mHerrouteIsChecked.setVisibility(View.VISIBLE);
								} else if ("0".equals(herUserInfo.getString("userRole"))) {
									mHerrouteIsChecked.setVisibility(View.INVISIBLE);
									mHerrouteRole.setImageResource(R.drawable.icon_ck_jiaose);
									mMyrouteRole.setImageResource(R.drawable.icon_siji_jiaose);
								}
							}
							// The second panel follows the same rules as the first, but with
							// answerTrip and answerInfo.
							if (herTrip != null) {
								mHerTripId = herTrip.getString("tripId");
								JSONObject startLocation = herTrip.getJSONObject("startLocation");
								JSONObject endLocation = herTrip.getJSONObject("endLocation");
								if (StringUtil.isShow(herTrip.getString("price"))) {
									mHerRoutePrice.setText(herTrip.getString("price"));
								}
								if ("1".equals(herTrip.getString("publisherRole"))) {
									if (StringUtil.isShow(herTrip.getString("seatNum"))) {
										mHerRouteSeat.setText("座位:" + herTrip.getString("seatNum"));
									}
									mHerrouteRole.setImageResource(R.drawable.icon_siji_jiaose);
									mMyrouteRole.setImageResource(R.drawable.icon_ck_jiaose);
									mHerrouteIsChecked.setVisibility(View.VISIBLE);
								} else if ("0".equals(herTrip.getString("publisherRole"))) {
									mHerrouteIsChecked.setVisibility(View.INVISIBLE);
									mHerrouteRole.setImageResource(R.drawable.icon_ck_jiaose);
									mMyrouteRole.setImageResource(R.drawable.icon_siji_jiaose);
								}
								
								// This is the complement of the first panel's car check. When both
								// trips exist, one car object is filled into at most one panel and
								// the other car layout is hidden.
								if (car != null && sp.getInt("userId", 0) != car.getInt("userId")) {//判断车是否是对方的车
									mHerRouteCarCode.setText(car.getString("carModel"));
									mHerRouteCarColor.setText(car.getString("carColor"));
									mHerRouteCarNo.setText(car.getString("carNo"));
									// Both branches make the badge visible, and only the image
									// differs with "isChecked".
									if ("1".equals(car.getString("isChecked"))) {// 已认证
										mHerrouteIsChecked.setVisibility(View.VISIBLE);
										mHerrouteIsChecked.setImageResource(R.drawable.icon_yirenzheng);
									} else {// 未认证
										mHerrouteIsChecked.setVisibility(View.VISIBLE);
										mHerrouteIsChecked.setImageResource(R.drawable.icon_weirenzheng);
									}
								} else { // 不是车主隐藏车信息
									mHerRouteCarLayout.setVisibility(View.INVISIBLE);
								}
								
								if (StringUtil.isShow(herTrip.getString("startTime"))) {
									mHerRouteStartTime.setText(SystemUtil.transToShowFormat(
											SystemUtil.TimeStamp2Date(herTrip.getString("startTime"), 
													"yyyy-MM-dd HH:mm")));
								}
								if (StringUtil.isShow(startLocation.getString("address"))) {
									mHerRouteStartAddress.setText(startLocation.getString("address"));
								}
								if (StringUtil.isShow(endLocation.getString("address"))) {
									mHerRouteEndAddress.setText(endLocation.getString("address"));
								}
							} else if (myTrip != null) {
								JSONObject startLocation = myTrip.getJSONObject("startLocation");
								JSONObject endLocation = myTrip.getJSONObject("endLocation");
								if (StringUtil.isShow(myTrip.getString("startTime"))) {
									mHerRouteStartTime.setText(SystemUtil.transToShowFormat(
											SystemUtil.TimeStamp2Date(
													myTrip.getString("startTime"),
													"yyyy-MM-dd HH:mm")));
								}
								if (StringUtil.isShow(startLocation.getString("address"))) {
									mHerRouteStartAddress.setText(startLocation.getString("address"));
								}
								if (StringUtil.isShow(endLocation.getString("address"))) {
									mHerRouteEndAddress.setText(endLocation.getString("address"));
								}
							} else {
								// With neither trip present, the second panel is removed as well.
								mHerRouteLayout.setVisibility(View.GONE);
							}
						} else {
							JSONObject myTrip = null;
							JSONObject myUserInfo = null;
							JSONObject herTrip = null;
							JSONObject herUserInfo = null;
							if (!jo.isNull("answerTrip")) {
								myTrip = jo.getJSONObject("answerTrip");
							}
							if (!jo.isNull("askerTrip")) {
								herTrip = jo.getJSONObject("askerTrip");
							}
							if (!jo.isNull("answerInfo")) {
								myUserInfo = jo.getJSONObject("answerInfo");
							}
							if (!jo.isNull("askerInfo")) {
								herUserInfo = jo.getJSONObject("askerInfo");
							}
							// Only statuses "1" and "2" hide the commit layout. For any other
							// status, agree and refuse stay available on this branch.
							if("1".equals(demandInfo.getString("demandStatus")) || "2".equals(demandInfo.getString("demandStatus"))) {
								mCommitLayout.setVisibility(View.GONE);
								mResultText.setText(demandInfo.getString("sysMsg"));
								mResultLayout.setVisibility(View.VISIBLE);
							}
							//我的行程
							if (myUserInfo != null) {
								// These blocks repeat the asker branch field by field, so any
								// change there should be mirrored here.
								mMyUserId = myUserInfo.getString("userId");
								if (StringUtil.isShow(myUserInfo.getString("nickname"))) {
									mMyRouteUserName.setText(myUserInfo
											.getString("nickname"));
								}
								if (StringUtil.isShow(myUserInfo.getString("age"))) {
									mMyRouteAge.setText("("
											+ myUserInfo.getString("age")
											+ "岁)");
								}
								if (StringUtil.isShow(myUserInfo.getString("headIcon"))) {
									ImageLoader.getInstence(
											MsgInfoActivity.this).DisplayImage(
											myUserInfo.getString("headIcon"),
											mMyrouteUsericon, false);
								}
								if ("1".equals(myUserInfo.getString("sex"))) {
									mMyrouteSex
											.setImageResource(R.drawable.icon_nan);
								} else {
									mMyrouteSex
											.setImageResource(R.drawable.icon_nv);
								}
								// The role icons are written in the same order as in the asker
								// branch, so the later trip and other-party checks can still
								// override these.
								if ("1".equals(myUserInfo.getString("userRole"))) {
									mMyrouteRole
											.setImageResource(R.drawable.icon_siji_jiaose);
									mMyrouteIsChecked
											.setVisibility(View.VISIBLE);
									mHerrouteRole
											.setImageResource(R.drawable.icon_ck_jiaose);
								} else if ("0".equals(myUserInfo
										.getString("userRole"))) {
									mMyrouteRole
											.setImageResource(R.drawable.icon_ck_jiaose);
									mHerrouteRole
											.setImageResource(R.drawable.icon_siji_jiaose);
									mMyrouteIsChecked
											.setVisibility(View.INVISIBLE);
								} 
							}
							// startLocation and endLocation are required here too. A missing
							// location throws and skips the rest of the display, including the
							// stored-set update.
							if (myTrip != null) {
								mMyTripId = myTrip.getString("tripId");
								JSONObject startLocation = myTrip
										.getJSONObject("startLocation");
								JSONObject endLocation = myTrip
										.getJSONObject("endLocation");
								if (StringUtil.isShow(myTrip.getString("price"))) {
									mMyRoutePrice.setText(myTrip
											.getString("price"));
								}
								if ("1".equals(myTrip
										.getString("publisherRole"))) {
									if (StringUtil.isShow(myTrip.getString("seatNum"))) {
										mMyRouteSeat.setText("座位:"
												+ myTrip.getString("seatNum"));
									}
									mMyrouteRole
											.setImageResource(R.drawable.icon_siji_jiaose);
									mMyrouteIsChecked
											.setVisibility(View.VISIBLE);
									mHerrouteRole
											.setImageResource(R.drawable.icon_ck_jiaose);
								} else if ("0".equals(myTrip
										.getString("publisherRole"))) {
									mMyrouteRole
											.setImageResource(R.drawable.icon_ck_jiaose);
									mHerrouteRole
											.setImageResource(R.drawable.icon_siji_jiaose);
									mMyrouteIsChecked
											.setVisibility(View.INVISIBLE);
								}
								//判断车是否是我自己的车
								if (car != null && sp.getInt("userId", 0) == car.getInt("userId")) {
									mMyRouteCarCode.setText(car.getString("carModel"));
									mMyRouteCarColor.setText(car.getString("carColor"));
									mMyRouteCarNo.setText(car.getString("carNo"));
									mMyrouteIsChecked.setVisibility(View.VISIBLE);
									if ("1".equals(car.getString("isChecked"))) {// 已认证
										mMyrouteIsChecked.setImageResource(R.drawable.icon_yirenzheng);
									} else { // 未认证
										mMyrouteIsChecked.setImageResource(R.drawable.icon_weirenzheng);
									}
								} else { // 不是车主隐藏车信息
									mMyRouteCarLayout.setVisibility(View.INVISIBLE);
								}
								
								if (StringUtil.isShow(myTrip.getString("startTime"))) {
									mMyRouteStartTime.setText(SystemUtil.transToShowFormat(
											SystemUtil.TimeStamp2Date(myTrip.getString("startTime"),
													"yyyy-MM-dd HH:mm")));
								}
								if (StringUtil.isShow(startLocation.getString("address"))) {
									mMyRouteStartAddress.setText(startLocation
											.getString("address"));
								}
								if (StringUtil.isShow(endLocation.getString("address"))) {
									mMyRouteEndAddress.setText(endLocation.getString("address"));
								}
							} else if (herTrip != null) {
								JSONObject startLocation = herTrip
										.getJSONObject("startLocation");
								JSONObject endLocation = herTrip
										.getJSONObject("endLocation");
								if (StringUtil.isShow(herTrip.getString("startTime"))) {
									mMyRouteStartTime.setText(SystemUtil
											.transToShowFormat(SystemUtil.TimeStamp2Date(
															herTrip.getString("startTime"),
															"yyyy-MM-dd HH:mm")));
								}
								if (StringUtil.isShow(startLocation
										.getString("address"))) {
									mMyRouteStartAddress.setText(startLocation
											.getString("address"));
								}
								if (StringUtil.isShow(endLocation.getString("address"))) {
									mMyRouteEndAddress.setText(endLocation
											.getString("address"));
								}
							} else {
								// The first panel is removed when there is no trip on either side.
								mMyRouteLayout.setVisibility(View.GONE);
							}
							
							//他的行程
							if (herUserInfo != null) {
								// The asker's user id becomes the target of the second avatar
								// click.
								mHerUserId = herUserInfo.getString("userId");
								if (StringUtil.isShow(herUserInfo.getString("nickname"))) {
									mHerRouteUserName.setText(herUserInfo
											.getString("nickname"));
								}
								if (StringUtil.isShow(herUserInfo.getString("age"))) {
									mHerRouteAge.setText("("
											+ herUserInfo.getString("age")
											+ "岁)");
								}
								if (StringUtil.isShow(herUserInfo.getString("headIcon"))) {
									ImageLoader.getInstence(
											MsgInfoActivity.this).DisplayImage(
											herUserInfo.getString("headIcon"),
											mHerrouteUsericon, false);
								}
								if ("1".equals(herUserInfo.getString("sex"))) {
									mHerrouteSex
											.setImageResource(R.drawable.icon_nan);
								} else {
									mHerrouteSex
											.setImageResource(R.drawable.icon_nv);
								}
								if ("1".equals(herUserInfo.getString("userRole"))) {
									mHerrouteRole
											.setImageResource(R.drawable.icon_siji_jiaose);
									mMyrouteRole
											.setImageResource(R.drawable.icon_ck_jiaose);
									mHerrouteIsChecked
											.setVisibility(View.VISIBLE);
								} else if ("0".equals(herUserInfo.getString("userRole"))) {
									mHerrouteIsChecked
											.setVisibility(View.INVISIBLE);
									mHerrouteRole
											.setImageResource(R.drawable.icon_ck_jiaose);
									mMyrouteRole
											.setImageResource(R.drawable.icon_siji_jiaose);
								} 
							}
							// The other trip fills the second panel, together with its price and
							// its seat count for publisherRole "1".
							if (herTrip != null) {
								mHerTripId = herTrip.getString("tripId");
								JSONObject startLocation = herTrip
										.getJSONObject("startLocation");
								JSONObject endLocation = herTrip
										.getJSONObject("endLocation");
								if (StringUtil.isShow(herTrip.getString("price"))) {
									mHerRoutePrice.setText(herTrip
											.getString("price"));
								}
								if ("1".equals(herTrip
										.getString("publisherRole"))) {
									if (StringUtil.isShow(herTrip.getString("seatNum"))) {
										mHerRouteSeat.setText("座位:"
												+ herTrip.getString("seatNum"));
									}
									mHerrouteRole
											.setImageResource(R.drawable.icon_siji_jiaose);
									mMyrouteRole
											.setImageResource(R.drawable.icon_ck_jiaose);
									mHerrouteIsChecked
											.setVisibility(View.VISIBLE);
								} else if ("0".equals(herTrip
										.getString("publisherRole"))) {
									mHerrouteIsChecked
											.setVisibility(View.INVISIBLE);
									mHerrouteRole
											.setImageResource(R.drawable.icon_ck_jiaose);
									mMyrouteRole
											.setImageResource(R.drawable.icon_siji_jiaose);
								} 
								
								//判断是不是对方自己的车
								if (car != null && sp.getInt("userId", 0) != car.getInt("userId")) {
									mHerRouteCarCode.setText(car.getString("carModel"));
									mHerRouteCarColor.setText(car.getString("carColor"));
									mHerRouteCarNo.setText(car.getString("carNo"));
									mHerrouteIsChecked.setVisibility(View.VISIBLE);
									if ("1".equals(car.getString("isChecked"))) {// 已认证
										mHerrouteIsChecked.setImageResource(R.drawable.icon_yirenzheng);
									} else { // 未认证
										mHerrouteIsChecked.setImageResource(R.drawable.icon_weirenzheng);
									}
								} else {
									// The car layout is hidden when there is no car or the car is
									// the current user's.
									mHerRouteCarLayout.setVisibility(View.INVISIBLE);
								}
								
								if (StringUtil.isShow(herTrip.getString("startTime"))) {
									mHerRouteStartTime.setText(SystemUtil
											.transToShowFormat(SystemUtil.TimeStamp2Date(herTrip.getString("startTime"),
													"yyyy-MM-dd HH:mm")));
								}
								if (StringUtil.isShow(startLocation
										.getString("address"))) {
									mHerRouteStartAddress
											.setText(startLocation
													.getString("address"));
								}
								if (StringUtil.isShow(endLocation.getString("address"))) {
									mHerRouteEndAddress.setText(endLocation
											.getString("address"));
								}
							} else if (myTrip != null) {
								JSONObject startLocation = myTrip
										.getJSONObject("startLocation");
								JSONObject endLocation = myTrip
										.getJSONObject("endLocation");
								if (StringUtil.isShow(myTrip.getString("startTime"))) {
									mHerRouteStartTime.setText(SystemUtil
											.transToShowFormat(SystemUtil.TimeStamp2Date(
															myTrip.getString("startTime"),
															"yyyy-MM-dd HH:mm")));
								}
								if (StringUtil.isShow(startLocation
										.getString("address"))) {
									mHerRouteStartAddress
											.setText(startLocation
													.getString("address"));
								}
								if (StringUtil.isShow(endLocation.getString("address"))) {
									mHerRouteEndAddress.setText(endLocation
											.getString("address"));
								}
							} else {
								// The second panel is removed when both trips are absent.
								mHerRouteLayout.setVisibility(View.GONE);
							}
						}
												
						// Reached only when every required key parsed. Any exception above leaves
						// the loading layout as it was.
						mLoadingLayout.setVisibility(View.GONE);
						
						// The key joins the user id with literal text. For userId 15 it is
						// "152demand".
						Set<String> countSet = new HashSet<String>(sp.getStringSet(
								sp.getInt("userId", 0) + "2" + "demand", new HashSet<String>()));
						// The id is removed from the copy made above, because the set returned by
						// getStringSet must not be modified in place. Removing an id that is not
						// in the set changes nothing.
						countSet.remove(mDemandId);
						SharedPreferences.Editor ed = sp.edit();
						// The set is written back under the same key. commit() writes
						// synchronously on the UI thread, and its boolean result is ignored.
						ed.putStringSet(sp.getInt("userId", 0) + "2" + "demand", countSet);
						ed.commit();
					} else {
						// This path is taken when isShow rejects the result. The reload button
						// replaces the spinner, and the toast (duration 0, the short length) says
						// the service is unavailable.
						mProgressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						Toast.makeText(MsgInfoActivity.this, "服务不可用", 0).show();
					}
				}
			} catch (Exception e) {
				// Any parse or lookup failure shows a data-parsing toast. Views filled before the
				// failure keep their new values.
				SystemUtil.showToask(MsgInfoActivity.this, "数据解析异常");
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * One instance is created per agree or refuse click. Its demandResult is "1" for agree and "0"
	 * for refuse.
	 */
	private class PostDemandTask extends AsyncTask<String, Integer, String> {

		public PostDemandTask(String demandResult) {
			this.demandResult = demandResult;
		}
		
		/**
		 * message and subCode are written in doInBackground and read in onPostExecute, which
		 * AsyncTask runs after the background work has finished. They are set only for code "9".
		 */
		String message = "";
		String subCode = "";
		
		private String demandResult;

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("demandId", mDemandId);
				// The reply result is sent as "result". For example, the agree click sends "1".
				paramsMap.put("result", demandResult);
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysMethod",
						"api.app.demand.replyCarpoolDemand");
				// The signature is computed before "sysSign" is added, so it covers only the other
				// parameters.
				String sign = OSPSignUtil.sign(paramsMap, "YOUR_APP_SECRET");
				paramsMap.put("sysSign", sign);

				// The POST address is built from the full map by SystemUtil.getUrl, and no request
				// entity is set.
				HttpPost httpPost = new HttpPost(SystemUtil.getUrl(paramsMap));
				HttpResponse httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils
							.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject rs = new JSONObject(
							result);
					if (!rs.isNull("code")) {
						if ("21".equals(rs.getString("code"))) {
							// 超时
							SystemUtil.checkin(MsgInfoActivity.this);
							// The retry rebuilds the map from scratch, so the old signature is not
							// carried into the new one, and it reads sessionId after checkin.
							paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("demandId", mDemandId);
							paramsMap.put("result", demandResult);
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put("sysMethod", "api.app.demand.replyCarpoolDemand");
							sign = OSPSignUtil.sign(paramsMap, "YOUR_APP_SECRET");
							paramsMap.put("sysSign", sign);
							HttpPost httpPost1 = new HttpPost(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpPost1);
							// If the retry's status is not 200, result keeps the first body with
							// code "21".
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(
										httpResp.getEntity(), "UTF-8");
							}
						} else {
							if ("9".equals(rs.getString("code"))) {
								// Only the first sub-error is read. If "subErrors" is missing or
								// empty, the exception leaves result as the full body instead of
								// "9".
								JSONObject subE = (JSONObject) rs.getJSONArray("subErrors").get(0);
								message = subE.getString("message");
								subCode = subE.getString("code");
							}
							// For any code other than "21", only the code string is returned, so
							// "9" reaches onPostExecute as a plain string.
							result = rs.getString("code");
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

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			try {
				// The dialog is cancelled first, so it closes whatever happens below, including
				// exceptions.
				dialog.cancel();
				dialog = null;
				// Code "9" is handled here and is never passed to doErrorCode.
				if ("9".equals(result)) {
					// Each listed sub-code hides the commit layout and shows the server's message.
					// Any other sub-code under "9" leaves the screen unchanged and shows no toast.
					if ("isv.api-app-demand-replyCarpoolDemand-service-error:REQUEST_OUT_OF_TIME".equals(subCode)
							|| "isv.api-app-demand-replyCarpoolDemand-service-error:NO_SEAT_ERROR".equals(subCode)
							|| "isv.api-app-demand-replyCarpoolDemand-service-error:TRIP_HAS_CLOSED_ERROR".equals(subCode)
							|| "isv.api-app-demand-replyCarpoolDemand-service-error:NO_DEMAND_ERROR".equals(subCode)
							|| "isv.api-app-demand-replyCarpoolDemand-service-error:OTHER_NOT_ONLINE".equals(subCode)
							|| "isv.api-app-demand-replyCarpoolDemand-service-error:DEAL_OTHER_ERROR".equals(subCode)
							|| "isv.api-app-demand-replyCarpoolDemand-service-error:HAS_ORDER_OTHERS".equals(subCode)
							|| "isv.api-app-demand-replyCarpoolDemand-service-error:HAS_ORDER_THE_TRIP_ERROR".equals(subCode)) {
						mCommitLayout.setVisibility(View.GONE);
						mResultText.setText(message);
						mResultLayout.setVisibility(View.VISIBLE);
					}
				} else if (!SystemUtil.doErrorCode(MsgInfoActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(
								result);
						// The reply counts as accepted only when "success" is present and true.
						if (!jo.isNull("success") && jo.getBoolean("success")) {
							SystemUtil.showToask(MsgInfoActivity.this, "响应成功");
							// When the reply also returns an order id, the order detail button
							// replaces the result text and the id is kept for that button.
							if (!jo.isNull("orderId")) {
								mResultText.setVisibility(View.GONE);
								mOrderDetail.setVisibility(View.VISIBLE);
								mOrderId = jo.getString("orderId");
							}
							// After a successful reply, the commit layout is hidden so the same
							// demand cannot be answered twice from this screen.
							mCommitLayout.setVisibility(View.GONE);
							// The launching intent is handed back with RESULT_OK, so a caller that
							// started this screen for a result is told that a reply went through.
							setResult(RESULT_OK, getIntent());
						} else {
							// The server answered but did not report success, so a failure toast
							// is shown and the commit layout stays available.
							SystemUtil.showToask(MsgInfoActivity.this, "响应失败");
						}
					} else {
						// When isShow rejects the result, the same "service unavailable" short
						// toast is shown as in GetDemandTask.
						Toast.makeText(MsgInfoActivity.this, "服务不可用", 0).show();
					}
				}
			} catch (Exception e) {
				// Parse failures in the reply show their own toast. The dialog has already been
				// cancelled at this point.
				SystemUtil.showToask(MsgInfoActivity.this, "消息响应异常");
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		
	}

}
