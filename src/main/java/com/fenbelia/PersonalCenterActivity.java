/*
 * Shows another user's profile and car details on one screen. onCreate binds the views, reads the
 * target userId from the launching intent and starts two independent background requests, one for
 * the profile and one for the car, each signed with the stored sessionId. On server code "21" each
 * task calls SystemUtil.checkin and retries once, then fills the views on the UI thread. On
 * failure it swaps the progress bar for a reload button that reruns both requests. Profile values
 * kept in fields (headPath, headIcon, mSex) later feed the avatar, message and call buttons.
 */
package com.fenbelia;

import android.app.Activity;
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

import com.baidu.mobstat.StatService;
import com.fenbelia.cache.ImageLoader;
import com.fenbelia.entity.FriendInfo;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PersonalCenterActivity extends Activity {

	private Button back;
	private Button titleRightButton, mPhone, mMsg;
	private TextView titleMuddleText;
	private ImageView mUserIcon, mIsChecked;
	private TextView mUserName, mUserAge, mPhoneNum, mGxqm, mCgpc, mPcqq,
			mCarType, mCarColor, mCarNo, mCarEngine, mCarNumber;
	private ProgressBar progressBar;
	private Button mReloadBtn;
	private SharedPreferences sp;
	/**
	 * User whose profile is shown, taken from the "userId" intent extra and sent as the userId
	 * parameter of both requests; null if the extra is absent.
	 */
	private String id;
	private ImageView mSexImg;
	/**
	 * Sex code from the profile response; set only after GetUserInfoTask succeeds, so it is null
	 * until then. It is used for the sex logo and handed to the chat screen.
	 */
	private String mSex;
	private View send_apply_layout;
	private View mLoadingLayout;
	/**
	 * headPath is passed to BigPicActivity and headIcon is loaded into mUserIcon and handed to the
	 * chat screen; both stay null until the profile arrives.
	 */
	private String headPath;
	private String headIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		try {
			// initView must run first: if the network check fails, initTask and initCarInfo
			// immediately touch progressBar and mReloadBtn, which would still be null otherwise.
			initView();
			id = getIntent().getStringExtra("userId");
			// Must be set before initTask, whose request reads sessionId from these preferences.
			sp = PreferenceManager.getDefaultSharedPreferences(this);
			// 获取用户信息
			initTask();
			// 获取车辆信息
			initCarInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTask() {
		if (SystemUtil.checkNetState(this)) {
			
			Map<String, Object> paramMap = SystemUtil.getBaseMap();
			paramMap.put("userId", this.id);
			paramMap.put("sysMethod", "api.app.user.getUser");
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			// The signature is computed after userId, sysMethod and sysSid are in the map, so
			// those entries are part of what OSPSignUtil.sign receives; sysSign is added last.
			paramMap.put("sysSign",
					OSPSignUtil.sign(paramMap, "YOUR_CLIENT_SECRET"));
			
			new GetUserInfoTask().execute(SystemUtil.getUrl(paramMap));
			
		} else {
			// With no network neither request starts, so the spinner is replaced by the reload
			// button, which calls this method again.
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}

	}

	/**
	 * 获取车辆信息
	 */
	private void initCarInfo() {
		// Same request shape as initTask but with sysMethod api.app.car.getUserCar; both calls
		// share progressBar and mReloadBtn, so a failure in either one exposes the reload button.
		if (SystemUtil.checkNetState(this)) {
			
			Map<String, Object> paramMap = SystemUtil.getBaseMap();
			paramMap.put("userId", this.id);
			paramMap.put("sysMethod", "api.app.car.getUserCar");
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign",
					OSPSignUtil.sign(paramMap, "YOUR_CLIENT_SECRET"));
			
			new GetUserCarInfo().execute(SystemUtil.getUrl(paramMap));
			
		} else {
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}
	}

	private void initView() {
		mIsChecked = (ImageView) findViewById(R.id.isChecked_pic);
		mIsChecked.setVisibility(View.GONE);
		mUserIcon = (ImageView) findViewById(R.id.personal_usericon);
		mUserIcon.setOnClickListener(new ButtonOnClickListener());
		mUserName = (TextView) findViewById(R.id.personalcenter_username);
		mUserAge = (TextView) findViewById(R.id.personalcenter_age);
		mMsg = (Button) findViewById(R.id.tripinfo_msg);
		mMsg.setOnClickListener(new ButtonOnClickListener());
		mPhone = (Button) findViewById(R.id.tripinfo_mobile);
		mPhone.setOnClickListener(new ButtonOnClickListener());
		mSexImg = (ImageView) findViewById(R.id.sex_logo);
		send_apply_layout = findViewById(R.id.send_apply_layout);
		send_apply_layout.setOnClickListener(new ButtonOnClickListener());
		send_apply_layout.setVisibility(View.GONE);
		mLoadingLayout = findViewById(R.id.personalcenter_loading_layout);
		mPhoneNum = (TextView) this.findViewById(R.id.phonenum_text);
		mGxqm = (TextView) this.findViewById(R.id.gexingqianming_text);
		mCgpc = (TextView) this.findViewById(R.id.chenggongpinche_text);
		mPcqq = (TextView) this.findViewById(R.id.pincheqingqiu_text);
		mCarType = (TextView) findViewById(R.id.tv_carType);
		mCarColor = (TextView) this.findViewById(R.id.tv_CarColor);
		mCarNo = (TextView) this.findViewById(R.id.tv_carNo);
		mCarEngine = (TextView) this.findViewById(R.id.tv_engine);
		mCarNumber = (TextView) this.findViewById(R.id.tv_number);
		titleRightButton = (Button) this.findViewById(R.id.title_right_button);
		titleMuddleText = (TextView) this.findViewById(R.id.title_muddle_text);
		back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new ButtonOnClickListener());
		titleRightButton.setVisibility(View.GONE);
		titleMuddleText.setText("个人中心");
		progressBar = (ProgressBar) this.findViewById(R.id.loading_progress);
		mReloadBtn = (Button) this.findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(new ButtonOnClickListener());
	}

	/**
	 * One listener class dispatches on view id; a new instance is attached to each clickable view
	 * in initView.
	 */
	private class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				PersonalCenterActivity.this.finish();
				break;
			case R.id.personal_usericon:
				// headPath is null until GetUserInfoTask fills it, so taps before the profile
				// loads, or with a blank path, do nothing.
				if (StringUtil.isShow(headPath)) {
					Intent intentPic = new Intent(PersonalCenterActivity.this,
							BigPicActivity.class);
					intentPic.putExtra("headPath", headPath);
					startActivity(intentPic);
				}
				break;
			case R.id.tripinfo_msg:
				// Built from what is currently displayed and stored, so opening chat before the
				// profile loads sends the layout's default name and null icon and sex.
				FriendInfo info = new FriendInfo();
				info.setNickname(mUserName.getText().toString());
				info.setUserId(id + "");
				info.setUserIcon(headIcon);
				info.setSex(mSex);
				Intent chatIntent = new Intent(PersonalCenterActivity.this,
						SendMessageActivity.class);
				chatIntent.putExtra("info", info);
				startActivity(chatIntent);
				break;
			case R.id.tripinfo_mobile:
				// Dials whatever text mPhoneNum holds, which is the mobile number only after the
				// profile request succeeds.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ mPhoneNum.getText()));
				startActivity(intent);
				break;
			case R.id.reload_button:
				// Reload requests both the profile and the car info again.
				progressBar.setVisibility(View.VISIBLE);
				mReloadBtn.setVisibility(View.GONE);
				initTask();
				initCarInfo();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads the profile on a worker thread and renders it in onPostExecute; its failure paths
	 * reveal the reload button.
	 */
	private class GetUserInfoTask extends AsyncTask<String, Integer, String> {
		// 得到用户头像
		private Bitmap bmp = null;

		@Override
		protected String doInBackground(String... params) {
			// Starts as "", so a non-200 response leaves it empty; new JSONObject("") then throws,
			// the catch logs it, and "" is returned.
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
				}
				if (result != null) {
					JSONObject rs = new JSONObject(result);
					if (!rs.isNull("code")) {
						String code = rs.getString("code");
						// On code "21", SystemUtil.checkin is called, and sessionId is then reread
						// from sp, so the retry uses whatever that call stored. Only one retry is
						// made, and its body is returned without checking its code.
						if ("21".equals(code)) { // 如果登录失效
							SystemUtil.checkin(PersonalCenterActivity.this);
							Map<String, Object> paramsMap = SystemUtil
									.getBaseMap();
							paramsMap.put("userId", id);
							paramsMap.put("sysMethod", "api.app.user.getUser");
							paramsMap.put("sysSid",
									sp.getString("sessionId", ""));
							paramsMap
									.put("sysSign",
											OSPSignUtil.sign(paramsMap,
													"YOUR_CLIENT_SECRET"));
							
							HttpGet httpGet1 = new HttpGet(SystemUtil.getUrl(paramsMap));
							
							httpResp = httpClient.execute(httpGet1);
							if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils.toString(httpResp
										.getEntity(), HTTP.UTF_8);
							}
						} else {
							// Any other code replaces the body with the bare code, e.g.
							// {"code":"5"} returns "5", which onPostExecute hands to
							// SystemUtil.doErrorCode. A body without "code" is returned whole.
							result = rs.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, so the client's connections are released even after an
				// exception or the retry.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A true result from doErrorCode means the response was an error code; only the
				// reload button is shown here, with no toast.
				if (!SystemUtil.doErrorCode(PersonalCenterActivity.this,result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						// 获取用户信息
						if (!jo.isNull("userInfo")) {
							mLoadingLayout.setVisibility(View.GONE);
							JSONObject userInfo = jo.getJSONObject("userInfo");
							// 性别logo
							mSex = userInfo.getString("sex");
							if ("0".equals(mSex)) {
								mSexImg.setImageResource(R.drawable.icon_nv);
							} else {
								mSexImg.setImageResource(R.drawable.icon_nan);
							}
							headPath = userInfo.getString("headPath");
							headIcon = userInfo.getString("headIcon");
							if (StringUtil.isShow(headIcon)) {
								ImageLoader.getInstence(
										PersonalCenterActivity.this).DisplayImage(
										headIcon, mUserIcon, false);
							} else {
								// The logo test is on "0" and this avatar test is on "1", so a
								// value such as "2" gets icon_nan above and icon_touxiang_nv here.
								if ("1".equals(userInfo.getString("sex"))) {
									this.bmp = SystemUtil.decodeResource(this.bmp,getResources(),R.drawable.icon_touxiang);
								} else {
									this.bmp = SystemUtil.decodeResource(this.bmp,getResources(),R.drawable.icon_touxiang_nv);
								}
								// The decoded default avatar is passed through cutBitmap before
								// display; only a non-blank headIcon goes through ImageLoader
								// instead.
								this.bmp = SystemUtil.cutBitmap(this.bmp);
								mUserIcon.setImageBitmap((bmp));
							}

							mUserName.setText(userInfo.getString("nickname"));
							if (StringUtil.isShow(userInfo.getString("age"))) {
								// Blank ages leave the layout text unchanged; "25" becomes "25岁".
								// tripCount and orderCount below are shown the same way with "次".
								mUserAge.setText(userInfo.getString("age") + "岁");
							}
							if (StringUtil.isShow(userInfo
									.getString("signature"))) {
								mGxqm.setText(userInfo.getString("signature"));
							}
							mPhoneNum.setText(userInfo.getString("mobile"));
							mCgpc.setText(jo.getString("tripCount") + "次");
							mPcqq.setText(jo.getString("orderCount") + "次");

						} else {
							progressBar.setVisibility(View.GONE);
							mReloadBtn.setVisibility(View.VISIBLE);
							Toast.makeText(PersonalCenterActivity.this,
									"获取用户信息失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						Toast.makeText(PersonalCenterActivity.this, "服务不可用",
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
	 * 获取用户车辆信息
	 */
	private class GetUserCarInfo extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// A non-200 reply leaves this "", which fails JSON parsing and is returned as "".
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
				}
				if (result != null) {
					JSONObject rs = new JSONObject(result);
					if (!rs.isNull("code")) {
						String code = rs.getString("code");
						if ("21".equals(code)) { // 如果登录失效
							SystemUtil.checkin(PersonalCenterActivity.this);
							Map<String, Object> paramsMap = SystemUtil
									.getBaseMap();
							paramsMap.put("userId", id);
							// The retry re-signs the map after sysSid is refreshed from sp,
							// mirroring initCarInfo.
							paramsMap.put("sysMethod", "api.app.car.getUserCar");
							paramsMap.put("sysSid",
									sp.getString("sessionId", ""));
							paramsMap
									.put("sysSign",
											OSPSignUtil.sign(paramsMap,
													"YOUR_CLIENT_SECRET"));
							
							HttpGet httpGet1 = new HttpGet(SystemUtil.getUrl(paramsMap));
							
							httpResp = httpClient.execute(httpGet1);
							if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils.toString(httpResp
										.getEntity(), HTTP.UTF_8);
							}
						} else {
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

		@Override
		protected void onPostExecute(String result) {
			try {
				if (!SystemUtil.doErrorCode(PersonalCenterActivity.this,result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						// 获取车辆信息
						if (!jo.isNull("car")) {
							JSONObject carInfo = jo.getJSONObject("car");
							// Each field is written only when non-blank, so blank values keep the
							// layout default; seatNum "5" is shown as "5 座".
							if (StringUtil.isShow(carInfo.getString("carModel"))) {
								mCarType.setText(carInfo.getString("carModel"));
							}
							if (StringUtil.isShow(carInfo.getString("carColor"))) {
								mCarColor.setText(carInfo
										.getString("carColor"));
							}
							if (StringUtil.isShow(carInfo.getString("carNo"))) {
								mCarNo.setText(carInfo.getString("carNo"));
							}
							if (StringUtil.isShow(carInfo.getString("engineNo"))) {
								mCarEngine.setText(carInfo
										.getString("engineNo"));
							}
							if (StringUtil.isShow(carInfo.getString("seatNum"))) {
								mCarNumber.setText(carInfo.getString("seatNum") + " 座");
							}
						}
					} else {
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						Toast.makeText(PersonalCenterActivity.this, "获取用户信息失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Here doErrorCode returning true also raises a toast, unlike the profile
					// task.
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
					Toast.makeText(PersonalCenterActivity.this, "服务不可用",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {
		// Page end and page start use the same label, "个人中心", so StatService can pair them into
		// one visit to this screen.
		StatService.onPageEnd(this, "个人中心");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "个人中心");
		super.onResume();
	}

}
