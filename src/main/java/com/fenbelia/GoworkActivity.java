/*
 * Shows the user's to-work commute trip and lets them open, close or edit it. onCreate binds the
 * views and calls taskInit, which builds a signed getWorkTrip request; GetWorkTrip runs it off the
 * UI thread and fills the screen from the JSON trip plus profile values kept in SharedPreferences
 * under keys prefixed with the user id. Tapping the open/close image sends setWorkTripStatus
 * through CloseWorkTrip with the current mTripTag, and a successful reply flips the tag and its
 * icon. Both tasks retry once after SystemUtil.checkin when the server answers with code "21".
 * Editing returns through onActivityResult, which reloads the trip on RESULT_OK.
 */
package com.fenbelia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GoworkActivity extends Activity {
	private Button back;
	private TextView title_muddle_text;
	private View loadingLayout;
	private ProgressBar progressBar;
	private Button mReloadBtn;
	private ImageView mUserIcon;
	private TextView mName;
	private TextView mUserAge;
	private TextView mCarName;
	private TextView mTripStart;
	private TextView mTripEnd;
	private TextView mCarCode;
	private TextView mCarColor;
	private TextView mPrice;
	private TextView mZhouQi;
	private SharedPreferences sp;
	private TextView mSeatNum;
	private TextView mStartTime;
	private ImageView mUserRoleImg;
	// 存储链接
	private String hisHeadIcon;
	private String sex;
	/**
	 * Seven day flags, Monday first and Sunday last, filled from the trip's weekDay object; a
	 * value of "1" marks a travel day and showCycles reads them in this order.
	 */
	private String[] cycles = { "0", "0", "0", "0", "0", "0", "0" };
	private Button mSave;
	private ImageView mIsChecked;
	private ImageView mImageOpen;
	private ImageView mImageSex;
	ProgressDialog dialog;
	private Button mSijiBtn;
	private Button mChengkeBtn;
	/**
	 * Id of the highlighted role button; the click handler restyles the buttons only when a
	 * different one is tapped.
	 */
	private int mSelectId = R.id.release_role_chengke_button;
	int sun1 = 0;
	int sun2 = 0;
	int sun3 = 0;
	int sun4 = 0;
	int sun5 = 0;
	int sun6 = 0;
	int sun7 = 0;
	private static final String TRUE = "TRUE";
	private static final String FALSE = "FALSE";
	private String mRole = "";
	/**
	 * publisherRole from the last loaded trip, where "1" selects the driver layout; it is also
	 * passed to the edit screen and stays empty until a trip loads.
	 */
	private String mOldRole = "";
	/**
	 * TRUE when the server reports isClose "0" (trip open), FALSE otherwise; it is sent as
	 * closeTag and flipped only after the server confirms.
	 */
	private String mTripTag = "";
	// 行程ID
	private String mTripId;
	private View mCarInfoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_towork);
		// Holds sessionId and the cached profile fields that GetWorkTrip reads.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// find must run first because listener and taskInit use the views it binds.
		find();
		listener();
		taskInit();
	}

	private void find() {
		title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		back = (Button) findViewById(R.id.back);
		mSave = (Button) findViewById(R.id.title_right_button);
		mSave.setText("修改");
		mSave.setOnClickListener(new onClistenerImple());
		loadingLayout = findViewById(R.id.gowork_loading_layout);
		mImageOpen = (ImageView) findViewById(R.id.img_opn);
		mImageOpen.setOnClickListener(new onClistenerImple());
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mUserIcon = (ImageView) findViewById(R.id.gowork_info_tripinfo_usericon);
		mUserIcon.setOnClickListener(new onClistenerImple());
		mUserRoleImg = (ImageView) findViewById(R.id.gowork_info_tripinfo_userrole_img);
		mIsChecked = (ImageView) findViewById(R.id.is_checked_pic);
		mImageSex = (ImageView) findViewById(R.id.gowork_info_sex);
		mName = (TextView) findViewById(R.id.gowork_info_tripinfo_name);
		mUserAge = (TextView) findViewById(R.id.tripinfo_user_age);
		mCarName = (TextView) findViewById(R.id.tripinfo_car_name);
		mTripStart = (TextView) findViewById(R.id.gowork_info_tripinfo_start);
		mTripEnd = (TextView) findViewById(R.id.gowork_info_tripinfo_end);
		mCarCode = (TextView) findViewById(R.id.tripinfo_car_code);
		mCarColor = (TextView) findViewById(R.id.tripinfo_car_color);
		mPrice = (TextView) findViewById(R.id.tripinfo_price_textview);
		mStartTime = (TextView) findViewById(R.id.gowork_info_time_textview);
		mZhouQi = (TextView) findViewById(R.id.gowork_info_zhouqi);
		mCarInfoLayout = findViewById(R.id.towork_carinfo_layout);
		mSeatNum = (TextView) findViewById(R.id.tripinfo_seat_textview);
	}

	private void listener() {
		title_muddle_text.setText("上班");
		back.setOnClickListener(new onClistenerImple());
		mReloadBtn.setOnClickListener(new onClistenerImple());
	}

	private void taskInit() {
		// The loading layout stays visible until GetWorkTrip parses a result successfully.
		loadingLayout.setVisibility(View.VISIBLE);
		if (SystemUtil.checkNetState(this)) {
			Map<String, Object> paramsMap = SystemUtil.getBaseMap();
			paramsMap.put("sysMethod", "api.app.trip.getWorkTrip");
			paramsMap.put("tripType", "ON_WORK");
			paramsMap.put("sysSid", sp.getString("sessionId", ""));
			// The signature covers every parameter put before it, so it has to be added last; a
			// parameter added after this line would be sent unsigned.
			paramsMap.put("sysSign",
					OSPSignUtil.sign(paramsMap, "YOUR_SIGN_KEY"));
			new GetWorkTrip().execute(SystemUtil.getUrl(paramsMap));
		} else {
			// With no network, the spinner is swapped for the reload button, whose click shows the
			// spinner again and calls taskInit.
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}
	}

	/**
	 * A stateless handler shared by all clickable views, dispatching on the view id; each view
	 * gets its own instance.
	 */
	private class onClistenerImple implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_right_button:
				Intent editIntent = new Intent(GoworkActivity.this,
						EditGoworkActivity.class);
				editIntent.putExtra("role", mOldRole);
				// Request code 1 is the one onActivityResult checks before reloading.
				startActivityForResult(editIntent, 1);
				break;
			case R.id.back:
				finish();
				break;
			case R.id.release_role_chengke_button:
				if (mSelectId != R.id.release_role_chengke_button) {
					mRole = "PASSENGER";
					mChengkeBtn.setTextColor(Color.WHITE);
					mSijiBtn.setTextColor(Color.BLACK);
					mSijiBtn.setBackgroundResource(R.color.whilte);
					mChengkeBtn.setBackgroundResource(R.color.role_hover);
					mSelectId = R.id.release_role_chengke_button;
				}
				break;
			case R.id.release_role_siji_button:
				if (mSelectId != R.id.release_role_siji_button) {
					mRole = "DRIVER";
					mSijiBtn.setTextColor(Color.WHITE);
					mChengkeBtn.setTextColor(Color.BLACK);
					mChengkeBtn.setBackgroundResource(R.color.whilte);
					mSijiBtn.setBackgroundResource(R.color.role_hover);
					mSelectId = R.id.release_role_siji_button;
				}
				break;
			case R.id.img_opn:
				// A TRUE tag means the trip is open, so this tap closes it and the message says
				// so. The dialog is cancelled in CloseWorkTrip's onPostExecute.
				if (TRUE.equals(mTripTag)) {
					dialog = new ProgressDialog(GoworkActivity.this);
					dialog.setMessage("关闭中...");
					dialog.show();
				} else {
					dialog = new ProgressDialog(GoworkActivity.this);
					dialog.setMessage("开启中...");
					dialog.show();
				}
				Map<String, Object> paramMap = SystemUtil.getBaseMap();
				// 行程行为:设置上班行程行为
				paramMap.put("sysMethod", "api.app.trip.setWorkTripStatus");
				paramMap.put("tripId", mTripId);
				paramMap.put("closeTag", mTripTag);
				paramMap.put("sysSid", sp.getString("sessionId", ""));
				paramMap.put("sysSign",
						OSPSignUtil.sign(paramMap, "YOUR_SIGN_KEY"));
				new CloseWorkTrip().execute(SystemUtil.getUrl(paramMap));
				break;

			case R.id.gowork_info_tripinfo_usericon:
				// 个人中心
				Intent personalCenter = new Intent(GoworkActivity.this,
						PersonalCenterActivity.class);
				// The stored int id is turned into a string extra; a missing id becomes "0".
				personalCenter.putExtra("userId",
						sp.getInt("userId", 0) + "");
				startActivity(personalCenter);
				break;
			case R.id.reload_button:
				progressBar.setVisibility(View.VISIBLE);
				mReloadBtn.setVisibility(View.GONE);
				taskInit();
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Joins the labels of the flagged days with a full-width comma and drops the trailing one; for
	 * example flags 1,0,1,0,0,0,0 give "一，三，", which becomes "一，三". When no day is flagged the
	 * result is empty.
	 */
	private String showCycles() {
		String cycle = "";
		if ("1".equals(cycles[0])) {
			cycle = cycle + "一，";
		}
		if ("1".equals(cycles[1])) {
			cycle = cycle + "二，";
		}
		if ("1".equals(cycles[2])) {
			cycle = cycle + "三，";
		}
		if ("1".equals(cycles[3])) {
			cycle = cycle + "四，";
		}
		if ("1".equals(cycles[4])) {
			cycle = cycle + "五，";
		}
		if ("1".equals(cycles[5])) {
			cycle = cycle + "六，";
		}
		if ("1".equals(cycles[6])) {
			cycle = cycle + "日，";
		}
		// The guard matters because lastIndexOf returns -1 on an empty string and substring(0, -1)
		// would throw.
		if (cycle.length() > 0) {
			cycle = cycle.substring(0, cycle.lastIndexOf("，"));
		}
		return cycle;
	}

	private class GetWorkTrip extends AsyncTask<String, Integer, String> {
		/**
		 * Stays empty when the status is not 200 or the request throws.
		 */
		String result = "";

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(),
							HTTP.UTF_8);
				}
				// If the body carries a code, "21" triggers checkin and one retry on the same
				// client, and any other code is returned as the result so that onPostExecute can
				// pass it to doErrorCode.
				if (result != null) {
					JSONObject error = new JSONObject(result);
					if (!error.isNull("code")) {
						if ("21".equals(error.getString("code"))) {
							SystemUtil.checkin(com.fenbelia.GoworkActivity.this);
							Map<String, Object> paramsMap = SystemUtil
									.getBaseMap();
							paramsMap
									.put("sysMethod", "api.app.trip.getWorkTrip");
							paramsMap.put("tripType", "ON_WORK");
							// sessionId is read again after checkin instead of reusing the value
							// from the first request, and the map is signed again.
							paramsMap.put("sysSid",
									sp.getString("sessionId", ""));
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,
									"YOUR_SIGN_KEY"));
							HttpGet httpGet1 = new HttpGet(SystemUtil
									.getUrl(paramsMap));
							httpResp = httpClient.execute(httpGet1);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResp
										.getEntity(), HTTP.UTF_8);
							}
						} else {
							return error.getString("code");
						}
					}
				}
			} catch (Exception e) {
				// Failures, including JSON parsing of an empty body, fall through and return
				// whatever result holds at that point.
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return of an error code.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// When doErrorCode reports the result as handled, only the reload state is shown
				// and no parsing is done.
				if (!SystemUtil.doErrorCode(
						com.fenbelia.GoworkActivity.this, result)) {
					// A non-empty result that is not an error code is expected to be the trip
					// JSON; an empty one means the service is unavailable.
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						// Without a workTrip the user has no trip yet, so the else branch opens
						// the edit screen and finishes this activity.
						if (!jo.isNull("workTrip")) {
							mImageOpen.setEnabled(true);
							JSONObject tripInfo = jo.getJSONObject("workTrip");
							mOldRole = tripInfo.getString("publisherRole");
							mTripId = tripInfo.getString("tripId");
							// isClose "0" means the trip is currently open, shown with the open
							// button image.
							if ("0".equals(tripInfo.getString("isClose"))) {
								mImageOpen.setImageResource(R.drawable.btn_open);
								mTripTag = TRUE;
							} else {
								mImageOpen.setImageResource(R.drawable.close);
								mTripTag = FALSE;
							}
							// Profile keys are the user id followed by the field name; for
							// example, user id 42 reads "42nickname".
							mName.setText(sp.getString(sp.getInt("userId", 0)+"nickname", ""));
							mUserAge.setText("(" + sp.getString(sp.getInt("userId", 0) + "age", "")+ "岁)");
							JSONObject startLocation = tripInfo
									.getJSONObject("startLocation");
							JSONObject endLocation = tripInfo
									.getJSONObject("endLocation");
							mTripEnd.setText(endLocation.getString("address"));
							mTripStart
									.setText(startLocation.getString("address"));
							if (StringUtil.isShow(tripInfo.getString("price"))) {
								mPrice.setText(tripInfo.getString("price"));
							}
							if (StringUtil.isShow(tripInfo.getString("seatNum"))) {
								mSeatNum.setText("座位:"
										+ tripInfo.getString("seatNum"));
							}
							// A publisherRole of "1" shows the driver layout with car details,
							// seat count and the verification badge; any other value hides them.
							if ("1".equals(mOldRole)) {
								mUserRoleImg
										.setImageResource(R.drawable.icon_sj_jiaose);
								mCarInfoLayout.setVisibility(View.VISIBLE);
								mSeatNum.setVisibility(View.VISIBLE);
								mIsChecked.setVisibility(View.VISIBLE);
								if (StringUtil.isShow(sp.getString(
										sp.getInt("userId", 0)+"carModel", ""))) {
									// Reached only when the stored value is non-empty, so the
									// fallback of the current text is not used in practice.
									mCarName.setText(sp.getString(
											sp.getInt("userId", 0)+"carModel",
											mCarName.getText().toString()));
								}
								if (StringUtil.isShow(sp.getString(
										sp.getInt("userId", 0)+"carColor", ""))) {
									mCarColor.setText(sp.getString(
											sp.getInt("userId", 0)+"carColor",
											mCarColor.getText().toString()));
								}
								if (StringUtil.isShow(sp.getString(
										sp.getInt("userId", 0)+"carNo", ""))) {
									mCarCode.setText(sp.getString(sp.getInt("userId", 0)
											+"carNo", mCarCode.getText()
											.toString()));
								}

								// Only "1" shows the verified badge; any other value, including
								// empty, shows the unverified one.
								if ("1".equals(sp.getString(
										sp.getInt("userId", 0)+"isChecked", ""))) {
									mIsChecked
											.setImageResource(R.drawable.icon_yirenzheng);
								} else {
									mIsChecked
											.setImageResource(R.drawable.icon_weirenzheng);
								}

							} else {
								mUserRoleImg
										.setImageResource(R.drawable.icon_ck_jiaose);
								mIsChecked.setVisibility(View.GONE);
								// INVISIBLE keeps the car block's space in the layout, while the
								// seat count and badge use GONE.
								mCarInfoLayout.setVisibility(View.INVISIBLE);
								mSeatNum.setVisibility(View.GONE);
							}
							sex = sp.getString(
									sp.getInt("userId", 0)+"sex", "");
							// Only "0" shows the female icon; any other value, including empty,
							// shows the male one.
							if ("0".equals(sex)) {
								mImageSex
										.setImageResource(R.drawable.icon_nv);
							} else {
								mImageSex
										.setImageResource(R.drawable.icon_nan);
							}
							hisHeadIcon = sp.getString(
									sp.getInt("userId", 0)+"headIcon", "");
							// A stored head-icon link is loaded through ImageLoader; otherwise a
							// bundled default avatar is decoded and cropped by cutBitmap.
							if (StringUtil.isShow(hisHeadIcon)) {
								ImageLoader.getInstence(
										com.fenbelia.GoworkActivity.this)
										.DisplayImage(hisHeadIcon, mUserIcon,false);
							} else {
								Bitmap bmp = null;
								// Only "1" picks the male default avatar; any other value,
								// including empty, picks the female one.
								if ("1".equals(sex)) {
									bmp = SystemUtil
											.decodeResource(
													bmp,
													com.fenbelia.GoworkActivity.this
															.getResources(),
													R.drawable.icon_touxiang);
								} else {
									bmp = SystemUtil
											.decodeResource(
													bmp,
													com.fenbelia.GoworkActivity.this
															.getResources(),
													R.drawable.icon_touxiang_nv);
								}
								bmp = SystemUtil.cutBitmap(bmp);
								mUserIcon.setImageBitmap(bmp);
							}
							// 周期
							JSONObject weeks = tripInfo
									.getJSONObject("weekDay");
							// Keys are copied Monday to Sunday so the indices match the labels in
							// showCycles.
							cycles[0] = weeks.getString("mon");
							cycles[1] = weeks.getString("tues");
							cycles[2] = weeks.getString("wed");
							cycles[3] = weeks.getString("thur");
							cycles[4] = weeks.getString("fri");
							cycles[5] = weeks.getString("sat");
							cycles[6] = weeks.getString("sun");
							String cycle = showCycles();
							if (StringUtil.isShow(cycle)) {
								mZhouQi.setText("周期：" + cycle);
							} else {
								mZhouQi.setText("周期：未设置");
							}
							// 出发时间
							mStartTime.setText(SystemUtil.TimeStamp2Date(
									tripInfo.getString("startTime"), "HH:mm:ss")
									+ "出发");
						} else {
							Intent editIntent = new Intent(
									GoworkActivity.this,
									EditGoworkActivity.class);
							editIntent.putExtra("role", mOldRole);
							startActivity(editIntent);
							finish();
						}
						// Hidden on both success paths, including the redirect to the edit screen.
						loadingLayout.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						Toast.makeText(GoworkActivity.this, "服务不可用",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// A missing JSON field throws here and leaves the screen in the reload state with
				// a parse-error toast.
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
				Toast.makeText(GoworkActivity.this, "数据解析异常",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same request-and-retry flow as GetWorkTrip, but for setWorkTripStatus, with the reply read
	 * as a success flag.
	 */
	private class CloseWorkTrip extends AsyncTask<String, Integer, String> {
		String result = "";

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(),
							HTTP.UTF_8);
				}
				if (result != null) {
					JSONObject error = new JSONObject(result);
					if (!error.isNull("code")) {
						if ("21".equals(error.getString("code"))) {
							SystemUtil.checkin(com.fenbelia.GoworkActivity.this);
							Map<String, Object> paramsMap = SystemUtil
									.getBaseMap();
							paramsMap.put("sysMethod", "api.app.trip.setWorkTripStatus");
							paramsMap.put("tripId", mTripId);
							// The retry sends the same tripId and closeTag as the first request,
							// because mTripTag changes only in onPostExecute.
							paramsMap.put("closeTag", mTripTag);
							paramsMap.put("sysSid",
									sp.getString("sessionId", ""));
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,
									"YOUR_SIGN_KEY"));
							HttpGet httpGet1 = new HttpGet(SystemUtil
									.getUrl(paramsMap));
							httpResp = httpClient.execute(httpGet1);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResp
										.getEntity(), HTTP.UTF_8);
							}
						} else {
							return error.getString("code");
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
				if (!SystemUtil.doErrorCode(
						com.fenbelia.GoworkActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject j = new JSONObject(result);
						// On success the tag flips: FALSE becomes TRUE with the opened toast and
						// open icon, and TRUE becomes FALSE with the closed toast and closed icon.
						if (j.getBoolean("success")) {
							if (FALSE.equals(mTripTag)) {
								mTripTag = TRUE;
								SystemUtil.showToask(
										com.fenbelia.GoworkActivity.this, "开启成功");
								mImageOpen.setImageResource(R.drawable.btn_open);
							} else {
								mTripTag = FALSE;
								SystemUtil
										.showToask(GoworkActivity.this, "关闭成功");
								mImageOpen.setImageResource(R.drawable.close);
							}
							// Tells the calling activity that the trip state changed.
							setResult(RESULT_OK);
						} else if (FALSE.equals(mTripTag)) {
							SystemUtil
									.showToask(GoworkActivity.this, "开启失败");
						} else {
							SystemUtil
									.showToask(GoworkActivity.this, "关闭失败");
						}
					} else {
						SystemUtil
								.showToask(GoworkActivity.this, "服务不可用");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The dialog created in the click handler is cancelled here on every path,
				// including parse failures and handled error codes.
				dialog.cancel();
			}
		}
	}

	@Override
	protected void onPause() {
		// The page name must match the one passed to onPageStart so the statistics pair the two
		// calls.
		StatService.onPageEnd(this, "上班主页面");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "上班主页面");
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the edit button, and a RESULT_OK from the edit screen reloads
		// the trip so the edited data is shown.
		switch (requestCode) {
		case 1:// 上班
			if (resultCode == RESULT_OK) {
				taskInit();
			}
			break;
		default:
			break;
		}
	}

}
