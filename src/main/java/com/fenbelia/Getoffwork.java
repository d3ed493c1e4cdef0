/*
 * Loads the user's off-work commute trip, shows it, and lets the user switch it on or off.
 * onCreate binds the views and then calls taskInit, which sends a signed
 * "api.app.trip.getWorkTrip" request for tripType OFF_WORK through GetWorkTrip. GetWorkTrip's
 * onPostExecute fills the trip card from the reply's JSON and from profile values kept in
 * SharedPreferences under keys that start with the user id. That pass also stores mTripId and
 * mTripTag, which the open/close image sends through CloseWorkTrip, and that task flips the tag
 * and icon when the server reports success. The "修改" button opens EditGoOffworkActivity with
 * request code 1, and an OK result from it reloads the trip.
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 类描述：下班行程主页面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Getoffwork extends Activity {
	private TextView title_muddle_text;
	private Button back;
	private View loadingLayout;
	private TextView mGoOffWork;
	private ImageView mUserIcon;
	private ImageView mImageOpen;
	private ImageView mImageSex;
	private TextView mName;
	private TextView mUserAge;
	private TextView mCarCode;
	private TextView mCarName;
	private TextView mCarColor;
	private TextView mTripStart;
	private TextView mTripEnd;
	private TextView mPrice;
	private TextView mStartTime;
	private TextView mZhouQi;
	private TextView mSeatNum;
	private ImageView mUserRoleImg;
	private ImageView mIsChecked;
	private View mCarInfoLayout;

	private Button mReloadBtn;
	private ProgressBar progressBar;
	private Button mSave;
	/**
	 * Default preferences. They hold sessionId and userId, plus per-user profile values stored
	 * under the user id followed by a suffix, so user 42's nickname is read from key "42nickname".
	 */
	private SharedPreferences sp;
	//周期标记
	private String[] cycles={"0","0","0","0","0","0","0"};
	private String sex;
	private String hisHeadIcon;
	private String mOpen = "0";
	/**
	 * Id of the role button that is currently highlighted. The click handler compares against it
	 * so that tapping the role already chosen changes nothing.
	 */
	private int mSelectId = R.id.release_role_chengke_button;

	int sun1 = 0;
	int sun2 = 0;
	int sun3 = 0;
	int sun4 = 0;
	int sun5 = 0;
	int sun6 = 0;
	int sun7 = 0;
	/**
	 * Role picked with the role buttons, either "PASSENGER" or "DRIVER". It starts empty.
	 */
	private String mRole = "";
	/**
	 * Trip id from the last successful load. The status request sends it, so opening or closing
	 * the trip depends on a load having finished first.
	 */
	private String mTripId;
	/**
	 * publisherRole of the loaded trip. "1" selects the driver layout, and the value is passed to
	 * the edit screen as the "role" extra.
	 */
	private String mOldRole="";
	/**
	 * TRUE after a load reports isClose "0", meaning the trip is open, and FALSE otherwise. It is
	 * empty until the first load. It is sent as closeTag, and a successful status change flips it.
	 */
	private String mTripTag="";
	//防止用户快速开启，加载方框
	ProgressDialog dialog;
    private Button mChengkeBtn;
    private Button mSijiBtn;
    
	/**
	 * Values stored in mTripTag and compared with equals, never by reference.
	 */
	private static final String TRUE = "TRUE";
	private static final String FALSE = "FALSE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// find must run before listener and taskInit, because both of those use the views that
		// find assigns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_towork);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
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
		mGoOffWork = (TextView) findViewById(R.id.on_off_work_text);
		mGoOffWork.setText("下班");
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
		title_muddle_text.setText("下班");
		back.setOnClickListener(new onClistenerImple());
		mReloadBtn.setOnClickListener(new onClistenerImple());

	}

	/**
	 * Shows the loading layout, then either starts the trip request or, with no network, swaps the
	 * spinner for the reload button and shows a toast. The signature is added last, so it covers
	 * the method, trip type and session entries already in the map.
	 */
	private void taskInit() {
		loadingLayout.setVisibility(View.VISIBLE);
		if (SystemUtil.checkNetState(Getoffwork.this)) {
			Map<String, Object> paramsMap = SystemUtil.getBaseMap();
			paramsMap.put("sysMethod", "api.app.trip.getWorkTrip");
			paramsMap.put("tripType", "OFF_WORK");
			paramsMap.put("sysSid", sp.getString("sessionId", ""));
			paramsMap.put("sysSign",
					OSPSignUtil.sign(paramsMap, "YOUR_SYS_SECRET_KEY"));
			new GetWorkTrip().execute(SystemUtil.getUrl(paramsMap));
		} else {
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(Getoffwork.this, "网络异常，请检查网络");
		}
	}

	/**
	 * One handler class serves every clickable view here, and it branches on the view id.
	 */
	private class onClistenerImple implements View.OnClickListener {  
		@Override 
		public void onClick(View v) {
			switch (v.getId()) {
			// 修改行程
			case R.id.title_right_button:
				// Request code 1 must match the case in onActivityResult, which reloads the trip
				// when the edit screen returns RESULT_OK.
				Intent editIntent = new Intent(Getoffwork.this,
						EditGoOffworkActivity.class);
				editIntent.putExtra("role", mOldRole);
				startActivityForResult(editIntent, 1);

				break;
			case R.id.back:
				finish();
				break; 
			// 乘客
			case R.id.release_role_chengke_button:
				// Passenger selection. The colours are only swapped when the selection actually
				// changes.
				if (mSelectId != R.id.release_role_chengke_button) {
					mRole = "PASSENGER";
					mChengkeBtn.setTextColor(Color.WHITE);
					mSijiBtn.setTextColor(Color.BLACK);
					mSijiBtn.setBackgroundResource(R.color.whilte);
					mChengkeBtn
							.setBackgroundResource(R.color.role_hover);
					mSelectId = R.id.release_role_chengke_button;
				}
				break;
			// 司机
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

			// The dialog text depends on the current state: TRUE (open) means this tap closes the
			// trip. closeTag carries the current mTripTag, not the target state. CloseWorkTrip's
			// onPostExecute flips the tag on success and cancels this dialog.
			case R.id.img_opn:
				if (TRUE.equals(mTripTag)) {
					dialog = new ProgressDialog(Getoffwork.this);
					dialog.setMessage("关闭中...");
					dialog.show();
				} else {
					dialog = new ProgressDialog(Getoffwork.this);
					dialog.setMessage("开启中...");
					dialog.show();
				}
				Map<String, Object> paramMap = SystemUtil.getBaseMap();
				paramMap.put("sysMethod", "api.app.trip.setWorkTripStatus");
				paramMap.put("tripId", mTripId);
				paramMap.put("closeTag", mTripTag);
				paramMap.put("sysSid", sp.getString("sessionId", ""));
				paramMap.put("sysSign",
						OSPSignUtil.sign(paramMap, "YOUR_SYS_SECRET_KEY"));
				new CloseWorkTrip().execute(SystemUtil.getUrl(paramMap));
				
				break;
			case R.id.gowork_info_tripinfo_usericon:
				Intent personalCenter = new Intent(Getoffwork.this,
						PersonalCenterActivity.class);
				// The user id is passed as a string. It becomes "0" when preferences hold no
				// userId.
				personalCenter.putExtra("userId", sp.getInt("userId", 0) + "");
				startActivity(personalCenter);
				break;
			case R.id.reload_button:
				// The spinner comes back and the reload button hides before the request is
				// repeated, so the button cannot be tapped twice while the reload runs.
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
	 * Fetches the off-work trip off the main thread and renders it back on the main thread.
	 */
	private class GetWorkTrip extends AsyncTask<String, Integer, String> {
		String result = "";

		@Override
		protected String doInBackground(String... params) {
			// A 200 reply's body becomes the result. If that JSON carries code "21",
			// SystemUtil.checkin runs, the request is rebuilt with sessionId read again from
			// preferences, and the second body becomes the result. Any other code is returned on
			// its own, so onPostExecute sees just that code string. A non-200 reply leaves result
			// empty, parsing "" throws, and the catch logs it and returns "".
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if(result!=null){
					JSONObject error = new JSONObject(result);
					if(!error.isNull("code")){
						if("21".equals(error.getString("code"))){
							SystemUtil.checkin(Getoffwork.this);
							Map<String, Object> paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("sysMethod", "api.app.trip.getWorkTrip");
							paramsMap.put("tripType", "OFF_WORK");
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put("sysSign",
									OSPSignUtil.sign(paramsMap, "YOUR_SYS_SECRET_KEY"));
							// 服务器请求第二次
							httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpGet);
							if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
							}
						}else{
							return error.getString("code");
						}
					}
					
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs in finally, so the client's connections are released whether the requests
				// succeed or throw.
				httpClient.getConnectionManager().shutdown();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// When SystemUtil.doErrorCode reports it handled the result, only the reload button is
			// offered. Otherwise, a result that passes StringUtil.isShow is parsed and shown. Any
			// parsing exception shows "数据解析异常" and the reload button.
			try {
				boolean msg = SystemUtil.doErrorCode(Getoffwork.this, result);
				if (!msg) {
					boolean isShow = StringUtil.isShow(result);
					if (isShow) {
						JSONObject jo = new JSONObject(result);
						// With no workTrip in the reply, the screen hands over to the edit
						// activity and finishes instead of showing an empty card.
						if(!jo.isNull("workTrip")){
							mImageOpen.setEnabled(true);
							JSONObject tripInfo = jo.getJSONObject("workTrip");
							mOldRole = tripInfo.getString("publisherRole");// 行程的角色
							 mTripId = tripInfo.getString("tripId");
			                // isClose "0" means the trip is active, so the open icon is shown and
			                // the tag becomes TRUE.
			                if ("0".equals(tripInfo.getString("isClose"))) {
			                    mImageOpen.setImageResource(R.drawable.btn_open);
			                    mTripTag = TRUE;
			                } else {
			                    mImageOpen.setImageResource(R.drawable.close);
			                    mTripTag = FALSE;
			                }
			                
							// Name and age come from the cached profile, not the trip JSON. Age is
							// shown as "(" + age + "岁)", for example "(30岁)".
							mName.setText(sp.getString(sp.getInt("userId", 0) + "nickname", ""));
							mUserAge.setText("(" + sp.getString(sp.getInt("userId", 0) + "age", "") + "岁)");
							JSONObject startLocation = tripInfo.getJSONObject("startLocation");
							JSONObject endLocation = tripInfo.getJSONObject("endLocation");
							mTripEnd.setText(endLocation.getString("address"));
							mTripStart.setText(startLocation.getString("address"));
							// Price and seat count are written only when the server value passes
							// isShow. Otherwise the layout's text is kept.
							if (StringUtil.isShow(tripInfo.getString("price"))) {
								mPrice.setText(tripInfo.getString("price"));
							}
							if (StringUtil.isShow(tripInfo.getString("seatNum"))) {
								mSeatNum.setText("座位:" + tripInfo.getString("seatNum"));
							}

							// Driver trips show the car block, seat count and verification badge.
							// Passenger trips hide them.
							if ("1".equals(mOldRole)) {// 司机角色
								mUserRoleImg.setImageResource(R.drawable.icon_sj_jiaose);
								mCarInfoLayout.setVisibility(View.VISIBLE);
								mSeatNum.setVisibility(View.VISIBLE);
								mIsChecked.setVisibility(View.VISIBLE);

								// Each car field is overwritten only when its cached value passes
								// isShow, so an empty cache leaves the layout's default text in
								// place.
								if (StringUtil.isShow(sp.getString(sp.getInt("userId", 0) + "carModel", ""))) {
									mCarName.setText(sp.getString(sp.getInt("userId", 0) + "carModel", mCarName.getText().toString()));
								}
								if (StringUtil.isShow(sp.getString(sp.getInt("userId", 0) + "carColor", ""))) {
									mCarColor.setText(sp.getString(sp.getInt("userId", 0) + "carColor", mCarColor.getText().toString()));
								}
								if (StringUtil.isShow(sp.getString(sp.getInt("userId", 0) + "carNo", ""))) {
									mCarCode.setText(sp.getString(sp.getInt("userId", 0) + "carNo", mCarCode.getText().toString()));
								}
								// A cached isChecked of "1" selects the verified badge. Any other
								// value, including a missing one, selects the unverified badge.
								if ("1".equals(sp.getString(sp.getInt("userId", 0)+"isChecked", ""))) {
									mIsChecked.setImageResource(R.drawable.icon_yirenzheng);
								} else {
									mIsChecked.setImageResource(R.drawable.icon_weirenzheng);
								}
							} else {// 乘客角色
								mUserRoleImg.setImageResource(R.drawable.icon_ck_jiaose);
								mIsChecked.setVisibility(View.GONE);
								mCarInfoLayout.setVisibility(View.INVISIBLE);
								mSeatNum.setVisibility(View.GONE);
							}

							sex = sp.getString(sp.getInt("userId",0) + "sex", "");
							// Sex "0" shows the female icon, and every other value shows the male
							// icon.
							if ("0".equals(sex)) {
								mImageSex.setImageResource(R.drawable.icon_nv);
							} else {
								mImageSex.setImageResource(R.drawable.icon_nan);
							}

							hisHeadIcon = sp.getString(sp.getInt("userId",0) + "headIcon", "");
							// A cached avatar URL is loaded through ImageLoader. Without one, a
							// bundled avatar is chosen by sex "1" and passed through
							// SystemUtil.cutBitmap before display.
							if (StringUtil.isShow(hisHeadIcon)) {
								ImageLoader.getInstence(Getoffwork.this).DisplayImage(hisHeadIcon, mUserIcon, false);
							} else {
								Bitmap bmp = null;
								if ("1".equals(sex)) {
									bmp = SystemUtil.decodeResource(bmp, getResources(), R.drawable.icon_touxiang);
								} else {
									bmp = SystemUtil.decodeResource(bmp, getResources(), R.drawable.icon_touxiang_nv);

								}
								bmp = SystemUtil.cutBitmap(bmp);
								mUserIcon.setImageBitmap(bmp);
							}
							
							//设置周期
							JSONObject weeks = tripInfo.getJSONObject("weekDay");
							// The weekDay keys map Monday to Sunday onto cycles[0] to cycles[6],
							// which showCycles reads.
							cycles[0]=weeks.getString("mon");
							cycles[1]=weeks.getString("tues");
							cycles[2]=weeks.getString("wed");
							cycles[3]=weeks.getString("thur");
							cycles[4]=weeks.getString("fri");
							cycles[5]=weeks.getString("sat");
							cycles[6]=weeks.getString("sun");
							String cycle=showCycles();
							if (StringUtil.isShow(cycle)) {
								mZhouQi.setText("周期：" + cycle);
							} else {
								mZhouQi.setText("周期：未设置");
							}
							
							// startTime goes through SystemUtil.TimeStamp2Date with the pattern
							// HH:mm:ss, and "出发" is appended.
							mStartTime.setText(SystemUtil.TimeStamp2Date(tripInfo.getString("startTime"), "HH:mm:ss")+"出发");

						}else{
							Intent editIntent = new Intent(Getoffwork.this,EditGoOffworkActivity.class);
							editIntent.putExtra("role", mOldRole);
							startActivity(editIntent);
							finish();
						}
						// The loading layout is hidden only here. Every failure path instead
						// leaves it up with the reload button visible.
						loadingLayout.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						Toast.makeText(Getoffwork.this, "服务不可用", 0).show();
					}
				} else {
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
				Toast.makeText(Getoffwork.this, "数据解析异常", 0).show();
				e.printStackTrace();
			}

		}

	}

	/**
	 * Sends the open/close request for mTripId. It uses the same code-21 retry as GetWorkTrip, but
	 * with method "api.app.trip.setWorkTripStatus".
	 */
	private class CloseWorkTrip extends AsyncTask<String, Integer, String> {
		String result = "";

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if(result!=null){
					JSONObject error = new JSONObject(result);
					if(!error.isNull("code")){
						if("21".equals(error.getString("code"))){
							SystemUtil.checkin(Getoffwork.this);
							Map<String, Object> paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("sysMethod", "api.app.trip.setWorkTripStatus");
							paramsMap.put("tripId", mTripId);
							paramsMap.put("closeTag", mTripTag);
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put("sysSign",
									OSPSignUtil.sign(paramsMap, "YOUR_SYS_SECRET_KEY"));
							// 服务器请求第二次
							httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpGet);
							if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
							}
						}else{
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
				boolean msg = SystemUtil.doErrorCode(Getoffwork.this, result);
				if (!msg) {
					boolean isShow = StringUtil.isShow(result);
					if (isShow) {
						JSONObject jo = new JSONObject(result);
						boolean success = jo.getBoolean("success");
						if (success == true) {
							if (FALSE.equals(mTripTag)) {
								mTripTag = TRUE;
								SystemUtil.showToask(Getoffwork.this, "开启成功");
								mImageOpen.setImageResource(R.drawable.btn_open);
							} else {
								mTripTag = FALSE;
								SystemUtil.showToask(Getoffwork.this, "关闭成功");
								mImageOpen.setImageResource(R.drawable.close);
							}
							//通知调用方状态已改变
							setResult(RESULT_OK);
						} else {
							if (FALSE.equals(mTripTag)) {
								SystemUtil.showToask(Getoffwork.this, "开启失败");
							} else {
								SystemUtil.showToask(Getoffwork.this, "关闭失败");
							}

						}

					} else {
						SystemUtil.showToask(Getoffwork.this, "服务不可用");
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cancelling in finally closes the dialog opened by the click handler on every
				// path, including when parsing throws.
				dialog.cancel();
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, from the edit screen, is handled. An OK result reloads the trip so
		// any edits appear.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if(resultCode==RESULT_OK){
				taskInit();
			}
			break;
		}
	}

	@Override
    protected void onPause() {
	    // StatService page timing is paired under the same page name. It ends here and starts
	    // again in onResume.
	    StatService.onPageEnd(this,"下班主页面");
	    super.onPause();
    }
	
	@Override
    protected void onResume() {
	    // Starts page timing on every resume, matching the end call in onPause.
	    StatService.onPageStart(this,"下班主页面");
	    super.onResume();
    }
	   //显示周期
	private String showCycles(){
		// Builds the weekday list from cycles, keeping only days flagged "1". For example, Monday,
		// Wednesday and Friday flagged gives "一，三，五，", and cutting at the last "，" leaves "一，三，五".
		// With no flags it returns "", which the caller shows as "未设置".
		String cycle="";
		if("1".equals(cycles[0])){
			cycle=cycle+"一，";
		}
		if("1".equals(cycles[1])){
			cycle=cycle+"二，";
		}
		if("1".equals(cycles[2])){
			cycle=cycle+"三，";
		}
		if("1".equals(cycles[3])){
			cycle=cycle+"四，";
		}
		if("1".equals(cycles[4])){
			cycle=cycle+"五，";
		}
		if("1".equals(cycles[5])){
			cycle=cycle+"六，";
		}
		if("1".equals(cycles[6])){
			cycle=cycle+"日，";
		}
		if(cycle.length()>0){
			cycle=cycle.substring(0,cycle.lastIndexOf("，"));
		}
		return cycle;
	}
}
