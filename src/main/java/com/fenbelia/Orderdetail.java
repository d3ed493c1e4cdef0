/*
 * Shows one order, named by the orderId extra, as two panels, one for the signed-in user ("my")
 * and one for the other party ("her"), and lets the user change the order's status. onCreate binds
 * every view in find and then starts GetOrderTask through initTask. GetOrderTask sends a signed
 * GET, signs in again and repeats the request once when the reply code is "21", and fills both
 * panels on the UI thread. The quxiao and shangche buttons start PostOrderTask with status "2" or
 * "1". The shared dialog field marks a post in progress, and the trip and user ids saved by the
 * fetch are what later taps pass on to other screens.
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

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Orderdetail extends Activity implements View.OnClickListener {

	/**
	 * Both sit inside mLoadingLayout: initTask swaps the progress bar for the reload button when
	 * offline, and the reload tap swaps them back.
	 */
	private ProgressBar mProgressBar;
	private Button mReloadBtn;

	/**
	 * The result area and its text take the place of mCommitLayout once the order has status "1"
	 * or "2", either from the fetch or after a successful post.
	 */
	private View mResultLayout;
	private TextView mOrderId;
	private TextView mMyRouteText;
	private TextView mHerRouteText;
	private View mMyRouteLayout;
	private View mHerRouteLayout;
	private TextView mMyRouteStartAddress;
	private TextView mMyRouteEndAddress;
	private View mMyRouteCarLayout;
	private View mMyPriceLayout;
	private TextView mMyRouteStartTime;
	private ImageView mMyrouteUsericon;
	private TextView mMyRouteUserName;
	private ImageView mMyrouteSex;
	private ImageView mMyrouteRole;
	private TextView mMyRouteCarCode;
	private TextView mMyRouteCarColor;
	private TextView mMyRouteCarNo;
	private TextView mMyRoutePrice;
	private TextView mMyRouteSeat;
	private ImageView mMyrouteIsChecked;
	private TextView mMyRouteAge;

	/**
	 * Holds the quxiao and shangche buttons; every path that shows mResultLayout hides this
	 * layout.
	 */
	private View mCommitLayout;
	private Button mQuxiao;
	private Button mShangche;

	private View mLoadingLayout;

	/**
	 * Filled from the fetched JSON in GetOrderTask.onPostExecute and read by onClick to open trip
	 * and profile screens; each stays null until the fetch gets that far.
	 */
	private String mMyUserId;
	private String mHerUserId;
	private String mMyTripId;
	private String mHerTripId;

	private TextView mHerRouteStartAddress;
	private TextView mHerRouteEndAddress;
	private View mHerRouteCarLayout;
	private TextView mHerRouteStartTime;
	private ImageView mHerrouteUsericon;
	private TextView mHerRouteUserName;
	private ImageView mHerrouteSex;
	private ImageView mHerrouteRole;
	private TextView mHerRouteCarCode;
	private TextView mHerRouteCarColor;
	private TextView mHerRouteCarNo;
	private TextView mHerRoutePrice;
	private TextView mHerRouteSeat;
	private ImageView mHerrouteIsChecked;
	private TextView mHerRouteAge;
	private TextView mResultText;

	private View mHerPriceLayout;
	/**
	 * Read from the launching intent and sent as a parameter in both the GET and the POST
	 * requests.
	 */
	private String orderId;
	/**
	 * Non-null only while a PostOrderTask is running; onClick refuses to start a second post while
	 * it is set, and the task's onPostExecute clears it.
	 */
	ProgressDialog dialog;

	/**
	 * Default preferences, read for the "sessionId" sent to the server and the "userId" that
	 * decides which side of the order is "my" side.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		// getStringExtra returns null when the launching intent carries no "orderId" extra.
		orderId = getIntent().getStringExtra("orderId");
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// find must run before initTask, because the offline branch of initTask touches views that
		// find binds.
		find();
		initTask();
	}

	/**
	 * Starts a fresh GetOrderTask on each call; with no network it shows the loading layout with
	 * the reload button instead of the spinner, so the user can retry.
	 */
	public void initTask() {
		if (SystemUtil.checkNetState(this)) {
			new GetOrderTask().execute();
		} else {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}

	}

	/**
	 * Binds each view once; only the back button, the two trip panels, the two user icons, the two
	 * commit buttons and the reload button get this activity as click listener, matching the cases
	 * handled in onClick.
	 */
	private void find() {
		((TextView) findViewById(R.id.title_muddle_text)).setText("订单详情");
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		mOrderId = (TextView) findViewById(R.id.orderid_textview);
		mMyRouteText = (TextView) findViewById(R.id.myroute_textview);
		mHerRouteText = (TextView) findViewById(R.id.herroute_textview);
		mResultLayout = findViewById(R.id.orderdetail_result_layout);
		mResultText = (TextView) findViewById(R.id.orderdetail_completed);

		mCommitLayout = findViewById(R.id.orderdetail_commit_layout);
		mMyRouteLayout = findViewById(R.id.mytripinfo_layout);
		mMyRouteLayout.setOnClickListener(this);
		mHerRouteLayout = findViewById(R.id.hertripinfo_layout);
		mHerRouteLayout.setOnClickListener(this);
		mMyRouteCarLayout = findViewById(R.id.myroute_car_layout);
		mHerRouteCarLayout = findViewById(R.id.herroute_car_layout);
		mMyPriceLayout = findViewById(R.id.myroute_price_layout);
		mHerPriceLayout = findViewById(R.id.herroute_price_layout);

		mLoadingLayout = findViewById(R.id.orderdetail_loading_layout);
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

		mQuxiao = (Button) findViewById(R.id.orderdetail_quxiao);
		mQuxiao.setOnClickListener(this);
		mShangche = (Button) findViewById(R.id.orderdetail_shangche);
		mShangche.setOnClickListener(this);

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

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.mytripinfo_layout:
			intent = new Intent(this, RoadInfoActivity.class);
			intent.putExtra("tripId", mMyTripId);
			startActivity(intent);
			break;
		// Opens the user's own profile screen with no extras, unlike the other party's icon below,
		// which passes mHerUserId.
		case R.id.myroute_usericon:
			Intent userInfo = new Intent(this, UserInfoActivity.class);
			startActivity(userInfo);
			break;
		case R.id.hertripinfo_layout:
			intent = new Intent(this, RoadInfoActivity.class);
			intent.putExtra("tripId", mHerTripId);
			startActivity(intent);
			break;
		case R.id.herroute_usericon:
			// Concatenating with an empty string passes mHerUserId as a String extra under
			// "userId".
			Intent herPersonalCenter = new Intent(this, PersonalCenterActivity.class);
			herPersonalCenter.putExtra("userId", mHerUserId + "");
			startActivity(herPersonalCenter);
			break;
		case R.id.orderdetail_quxiao:
			// A non-null dialog means a status post is still running, so a second tap is ignored
			// until onPostExecute clears the field.
			if (dialog != null) {
				break;
			}

			if (SystemUtil.checkNetState(this)) {
				// The dialog is created and shown before the task starts, so
				// PostOrderTask.onPostExecute can always cancel it.
				dialog = new ProgressDialog(this);
				dialog.setMessage("处理中...");
				dialog.show();
				new PostOrderTask("2").execute();
			} else {
				SystemUtil.showToask(this, "网络异常，请检查网络");
			}

			break;
		// Same flow as quxiao, but posts status "1" where quxiao posts "2".
		case R.id.orderdetail_shangche:
			if (dialog != null) {
				break;
			}
			if (SystemUtil.checkNetState(this)) {
				dialog = new ProgressDialog(this);
				dialog.setMessage("处理中...");
				dialog.show();
				new PostOrderTask("1").execute();
			} else {
				SystemUtil.showToask(this, "网络异常，请检查网络");
			}
			break;
		case R.id.reload_button:
			// Puts the spinner back before reloading; if the network is still down, initTask swaps
			// it out for the reload button again.
			mProgressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			initTask();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the order on a background thread and returns one string: the reply body, the bare
	 * error code, or an empty string.
	 */
	private class GetOrderTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				// The map starts from SystemUtil.getBaseMap and gains orderId, session id and
				// method name before it is signed.
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("orderId", orderId);

				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysMethod", "api.app.order.getOrder");
				// The signature is added last, after every other parameter is in the map.
				paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_SIGN_SECRET"));
				HttpGet httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
				HttpResponse httpResp = httpClient.execute(httpGet);
				// For any status other than 200, result stays the empty string assigned above.
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject rs = new JSONObject(result);
					if (!rs.isNull("code")) {
						// session expired: sign in again and repeat the request
						if ("21".equals(rs.getString("code"))) {
							// Signs in again, then rebuilds the session id and signature in the
							// same map. The second reply is not checked for a code again, so the
							// retry happens at most once and its body is returned as is.
							SystemUtil.checkin(Orderdetail.this);
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							// The stale signature is removed before signing again, so the map
							// given to sign holds the same keys as on the first attempt.
							paramsMap.remove("sysSign");
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_SIGN_SECRET"));
							httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpGet);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
							}
						} else {
							// Any other code replaces the body with the bare code string, which
							// onPostExecute hands to SystemUtil.doErrorCode first.
							result = rs.getString("code");
						}
					}
				}
			} catch (Exception e) {
				// An exception here is only printed; result keeps whatever value it had when the
				// exception was thrown.
				e.printStackTrace();
			} finally {
				// Runs on every path, including exceptions, so each task's client is closed after
				// its one or two requests.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		protected void onPostExecute(String result) {
			try {
				// When doErrorCode returns true, nothing below runs and the loading layout stays
				// as it is.
				if (SystemUtil.doErrorCode(Orderdetail.this, result)) {
					return;
				}

				if (StringUtil.isShow(result)) {
					// From here on, any missing required key such as "order" throws, and the catch
					// at the end shows a toast while the loading layout stays visible.
					JSONObject jo = new JSONObject(result);
					JSONObject orderInfo = jo.getJSONObject("order");
					JSONObject car = null;
					if (!jo.isNull("car")) {
						car = jo.getJSONObject("car");
					}
					JSONObject myTrip = null;
					JSONObject myUserInfo = null;
					JSONObject herTrip = null;
					JSONObject herUserInfo = null;
					mOrderId.setText("订单号：" + orderInfo.getInt("orderId"));
					// Picks the sides. When the stored userId equals the order's "asker", the
					// asker* objects are "my" side and the answer* objects are "her" side;
					// otherwise they swap. If no userId is stored, the default 0 is compared
					// instead.
					if (sp.getInt("userId", 0) == orderInfo.getInt("asker")) {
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
					} else {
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
					}
					// Status "1" and "2" replace the buttons with the result text. Any other
					// status leaves the commit buttons shown.
					if ("1".equals(orderInfo.getString("orderStatus"))) {
						mCommitLayout.setVisibility(View.GONE);
						mResultText.setText("订单已完成");
						mResultLayout.setVisibility(View.VISIBLE);
					} else if ("2".equals(orderInfo.getString("orderStatus"))) {
						mCommitLayout.setVisibility(View.GONE);
						mResultText.setText("订单已取消");
						mResultLayout.setVisibility(View.VISIBLE);
					}
					// Fills the "my" header; optional text fields are set only when
					// StringUtil.isShow accepts them.
					if (myUserInfo != null) {
						mMyUserId = myUserInfo.getString("userId");

						if (StringUtil.isShow(myUserInfo.getString("nickname"))) {
							mMyRouteUserName.setText(myUserInfo.getString("nickname"));
						}
						if (StringUtil.isShow(myUserInfo.getString("age"))) {
							mMyRouteAge.setText("(" + myUserInfo.getString("age") + "岁)");
						}
						if (StringUtil.isShow(myUserInfo.getString("headIcon"))) {
							ImageLoader.getInstence(Orderdetail.this).DisplayImage(myUserInfo.getString("headIcon"),
									mMyrouteUsericon, false);
						}
						// Sex "1" selects the icon_nan drawable, and any other value, including an
						// empty one, selects icon_nv.
						if ("1".equals(myUserInfo.getString("sex"))) {
							mMyrouteSex.setImageResource(R.drawable.icon_nan);
						} else {
							mMyrouteSex.setImageResource(R.drawable.icon_nv);
						}
						// userRole "1" also hides the commit buttons and shows the result area
						// without setting its text here. Both role icons are set here, but the
						// blocks further down can overwrite them.
						if ("1".equals(myUserInfo.getString("userRole"))) {
							mCommitLayout.setVisibility(View.GONE);
							mResultLayout.setVisibility(View.VISIBLE);
							mMyrouteRole.setImageResource(R.drawable.icon_siji_jiaose);
							mHerrouteRole.setImageResource(R.drawable.icon_ck_jiaose);
						} else if ("0".equals(myUserInfo.getString("userRole"))) {
							mMyrouteIsChecked.setVisibility(View.INVISIBLE);
							mMyrouteRole.setImageResource(R.drawable.icon_ck_jiaose);
							mHerrouteRole.setImageResource(R.drawable.icon_siji_jiaose);
						}

					}
					// Saves mMyTripId for the trip tap and fills the "my" trip panel;
					// startLocation and endLocation are required once myTrip exists.
					if (myTrip != null) {
						mMyTripId = myTrip.getString("tripId");
						JSONObject startLocation = myTrip.getJSONObject("startLocation");
						JSONObject endLocation = myTrip.getJSONObject("endLocation");
						if (StringUtil.isShow(myTrip.getString("price"))) {
							mMyRoutePrice.setText(myTrip.getString("price"));
						}
						// publisherRole sets both role icons again, overriding what the userRole
						// block above chose. Only publisherRole "1" shows a seat count.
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
						// The single car object goes to "my" side only when its owner id equals
						// the stored userId. For example, stored userId 7 with car userId 7 fills
						// these fields; car userId 9 hides this car layout instead.
						if (car != null && sp.getInt("userId", 0) == car.getInt("userId")) {
							mMyRouteCarCode.setText(car.getString("carModel"));
							mMyRouteCarColor.setText(car.getString("carColor"));
							mMyRouteCarNo.setText(car.getString("carNo"));
							mMyrouteIsChecked.setVisibility(View.VISIBLE);
							if ("1".equals(car.getString("isChecked"))) {
								mMyrouteIsChecked.setImageResource(R.drawable.icon_yirenzheng);
							} else {
								mMyrouteIsChecked.setImageResource(R.drawable.icon_weirenzheng);
							}
						} else {
							mMyRouteCarLayout.setVisibility(View.INVISIBLE);
						}
						// The timestamp is formatted with "yyyy-MM-dd HH:mm" by TimeStamp2Date and
						// then passed through transToShowFormat.
						if (StringUtil.isShow(myTrip.getString("startTime"))) {
							mMyRouteStartTime.setText(SystemUtil.transToShowFormat(SystemUtil
									.TimeStamp2Date(myTrip.getString("startTime"), "yyyy-MM-dd HH:mm")));
						}
						if (StringUtil.isShow(startLocation.getString("address"))) {
							mMyRouteStartAddress.setText(startLocation.getString("address"));
						}
						if (StringUtil.isShow(endLocation.getString("address"))) {
							mMyRouteEndAddress.setText(endLocation.getString("address"));
						}
					} else {
						// Without a "my" trip, the other trip's price, time and addresses fill the
						// "my" panel, but mMyTripId stays unset.
						if (herTrip != null) {
							JSONObject startLocation = herTrip.getJSONObject("startLocation");
							JSONObject endLocation = herTrip.getJSONObject("endLocation");
							if (StringUtil.isShow(herTrip.getString("price"))) {
								mMyRoutePrice.setText(herTrip.getString("price"));
							}
							if (StringUtil.isShow(herTrip.getString("startTime"))) {
								mMyRouteStartTime.setText(SystemUtil.transToShowFormat(SystemUtil
										.TimeStamp2Date(herTrip.getString("startTime"), "yyyy-MM-dd HH:mm")));
							}
							if (StringUtil.isShow(startLocation.getString("address"))) {
								mMyRouteStartAddress.setText(startLocation.getString("address"));
							}
							if (StringUtil.isShow(endLocation.getString("address"))) {
								mMyRouteEndAddress.setText(endLocation.getString("address"));
							}
						} else {
							// Hidden only when neither trip is present.
							mMyRouteLayout.setVisibility(View.GONE);
						}
					}

					// Same header filling as "my" side; the role icons chosen here override those
					// set by the "my" blocks above.
					if (herUserInfo != null) {
						mHerUserId = herUserInfo.getString("userId");
						if (StringUtil.isShow(herUserInfo.getString("nickname"))) {
							mHerRouteUserName.setText(herUserInfo.getString("nickname"));
						}
						if (StringUtil.isShow(herUserInfo.getString("age"))) {
							mHerRouteAge.setText("(" + herUserInfo.getString("age") + "岁)");
						}
						if (StringUtil.isShow(herUserInfo.getString("headIcon"))) {
							ImageLoader.getInstence(Orderdetail.this).DisplayImage(herUserInfo.getString("headIcon"),
									mHerrouteUsericon, false);
						}
						if ("1".equals(herUserInfo.getString("sex"))) {
							mHerrouteSex.setImageResource(R.drawable.icon_nan);
						} else {
							mHerrouteSex.setImageResource(R.drawable.icon_nv);
						}
						// Each of the four role blocks sets both role icons, so whichever block
						// runs last decides which icon each side shows.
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

					// Saves mHerTripId for the trip tap and fills the "her" trip panel; its
					// publisherRole block is the last to set the role icons.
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
						// The car goes to "her" side only when its owner is not the stored user.
						// This branch is reached only when herTrip exists, so with no herTrip the
						// car is never shown on this side.
						if (car != null && sp.getInt("userId", 0) != car.getInt("userId")) {
							mHerRouteCarCode.setText(car.getString("carModel"));
							mHerRouteCarColor.setText(car.getString("carColor"));
							mHerRouteCarNo.setText(car.getString("carNo"));
							mHerrouteIsChecked.setVisibility(View.VISIBLE);
							if ("1".equals(car.getString("isChecked"))) {
								mHerrouteIsChecked.setImageResource(R.drawable.icon_yirenzheng);
							} else {
								mHerrouteIsChecked.setImageResource(R.drawable.icon_weirenzheng);
							}
						} else {
							mHerRouteCarLayout.setVisibility(View.INVISIBLE);
						}
						if (StringUtil.isShow(herTrip.getString("startTime"))) {
							mHerRouteStartTime.setText(SystemUtil.transToShowFormat(
									SystemUtil.TimeStamp2Date(herTrip.getString("startTime"), "yyyy-MM-dd HH:mm")));
						}
						if (StringUtil.isShow(startLocation.getString("address"))) {
							mHerRouteStartAddress.setText(startLocation.getString("address"));
						}
						if (StringUtil.isShow(endLocation.getString("address"))) {
							mHerRouteEndAddress.setText(endLocation.getString("address"));
						}

					} else {
						// Mirror of the fallback above: the "my" trip fills the "her" panel when
						// no "her" trip exists.
						if (myTrip != null) {
							JSONObject startLocation = myTrip.getJSONObject("startLocation");
							JSONObject endLocation = myTrip.getJSONObject("endLocation");
							if (StringUtil.isShow(myTrip.getString("price"))) {
								mHerRoutePrice.setText(myTrip.getString("price"));
							}
							if (StringUtil.isShow(myTrip.getString("startTime"))) {
								mHerRouteStartTime.setText(SystemUtil.transToShowFormat(
										SystemUtil.TimeStamp2Date(myTrip.getString("startTime"), "yyyy-MM-dd HH:mm")));
							}
							if (StringUtil.isShow(startLocation.getString("address"))) {
								mHerRouteStartAddress.setText(startLocation.getString("address"));
							}
							if (StringUtil.isShow(endLocation.getString("address"))) {
								mHerRouteEndAddress.setText(endLocation.getString("address"));
							}
						} else {
							mHerRouteLayout.setVisibility(View.GONE);
						}
					}
					// The loading cover is removed only after every field above has been filled
					// without an exception.
					mLoadingLayout.setVisibility(View.GONE);
				} else {
					// When isShow rejects the result, the spinner gives way to the reload button
					// and a toast is shown.
					mProgressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
					Toast.makeText(Orderdetail.this, "服务不可用", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				// Any parse failure leaves the loading layout visible with the spinner still
				// showing, and only a toast is shown.
				SystemUtil.showToask(Orderdetail.this, "数据解析异常");
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Posts a new order status on a background thread, using the same reply handling as
	 * GetOrderTask: the body, the bare error code, or an empty string.
	 */
	private class PostOrderTask extends AsyncTask<String, Integer, String> {
		/**
		 * Status value sent as "orderStatus": "2" from quxiao, "1" from shangche; onPostExecute
		 * also uses it to choose the result text.
		 */
		private String orderResult;

		public PostOrderTask(String orderResult) {
			this.orderResult = orderResult;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("orderId", orderId);
				paramsMap.put("orderStatus", orderResult);
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysMethod", "api.app.order.setOrderStatus");
				paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_SIGN_SECRET"));
				// The parameters travel in the URL built by SystemUtil.getUrl; the POST carries no
				// entity.
				HttpPost httpPost = new HttpPost(SystemUtil.getUrl(paramsMap));

				HttpResponse httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject rs = new JSONObject(result);
					if (!rs.isNull("code")) {
						// session expired: sign in again and repeat the request
						if ("21".equals(rs.getString("code"))) {
							SystemUtil.checkin(Orderdetail.this);
							// The retry builds a fresh map with the new session id instead of
							// editing the old one, then posts once more without checking the
							// second reply's code.
							paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("orderId", orderId);
							paramsMap.put("orderStatus", orderResult);
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put("sysMethod", "api.app.order.setOrderStatus");
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_SIGN_SECRET"));
							httpPost = new HttpPost(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpPost);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
							}
						} else {
							// A code other than "21" replaces the body with the bare code string.
							result = rs.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the client on every path, including exceptions.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		protected void onPostExecute(String result) {
			try {
				// The dialog is dismissed and cleared before any early return, so the buttons
				// accept taps again whatever the outcome.
				dialog.cancel();
				dialog = null;
				// Bare error codes from doInBackground are handled here, before any JSON parsing.
				if (SystemUtil.doErrorCode(Orderdetail.this, result)) {
					return;
				}
				if (StringUtil.isShow(result)) {
					if (!StringUtil.isShow(result) || SystemUtil.doErrorCode(Orderdetail.this, result)) {
						Toast.makeText(Orderdetail.this, "请求超时", Toast.LENGTH_SHORT).show();
					} else {
						if (result != null) {
							JSONObject jo = new JSONObject(result);
							// Only a present and true "success" flag counts as success; a missing
							// or false flag shows the failure toast.
							if (!jo.isNull("success") && jo.getBoolean("success")) {
								SystemUtil.showToask(Orderdetail.this, "订单处理成功");
								mCommitLayout.setVisibility(View.GONE);
								// The text chosen here matches the text GetOrderTask shows for the
								// same status, "2" or "1", on a later load.
								mResultText.setText("2".equals(orderResult) ? "订单已取消" : "订单已完成");
								mResultLayout.setVisibility(View.VISIBLE);
								// The launching activity receives RESULT_OK with the same intent,
								// including its orderId, once this activity finishes.
								setResult(RESULT_OK, getIntent());
							} else {
								SystemUtil.showToask(Orderdetail.this, "订单处理失败");
							}
						} else {
							SystemUtil.showToask(Orderdetail.this, "订单处理失败");
							Toast.makeText(Orderdetail.this, "请求超时", Toast.LENGTH_SHORT).show();
						}
					}
				}

			} catch (Exception e) {
				// A reply that is not valid JSON ends here with a toast, and the buttons stay
				// visible.
				SystemUtil.showToask(Orderdetail.this, "订单处理异常");
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens a page-view span in Baidu Mobile Stats under this page name; onPause closes it
		// with the same name.
		StatService.onPageStart(this, "订单详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "订单详情");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
