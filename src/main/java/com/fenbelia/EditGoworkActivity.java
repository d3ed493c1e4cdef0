/*
 * Lets the user edit a recurring commute-to-work trip. On creation it loads the saved trip from
 * the server and fills the form. The user can then change the start and end points, departure
 * time, weekdays, role, seats, price and remark, and the whole form is posted back; a successful
 * save finishes the screen with RESULT_OK. Every server call builds its parameters from
 * SystemUtil.getBaseMap, adds the session id from preferences, signs the map with APP_SECRET, and
 * runs in an AsyncTask whose background step retries once after SystemUtil.checkin when the server
 * answers code 21. State is shared through fields (cycles, coordinates, mRole, the seat limit)
 * read by both the click handler and the tasks, and through default SharedPreferences keys
 * prefixed with the user id. find must run before listener and initCarDialog, because both use the
 * views it looks up.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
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

@TargetApi(11)
public class EditGoworkActivity extends Activity {
	// 请求签名所用的密钥
	private static final String APP_SECRET = "YOUR_APP_SECRET";

	/**
	 * Root content view. It is made focusable on touch so that it takes focus away from the price
	 * field.
	 */
	private View setTouchLayout;

	private SharedPreferences sp;
	private View departuretimeLayout;
	private View repeatcycleLayout;
	private RelativeLayout remarkLayout;
	private TextView set_remark_text;
	private TextView department_time;
	private TextView detailcycle;
	private TextView tvZhouYi, tvZhouEr, tvZhouSan, tvZhouSi, tvZhouWu,
			tvZhouLiu, tvZhouRi;
	// 控件
	private Button back;
	private TextView title_muddle_text;
	private Button mSave;
	private TextView aboutstart, aboutend;
	/**
	 * Both default to "010" until a loaded trip or the location picker replaces them. They are
	 * sent as startLocation.city and endLocation.city, and startCity is also sent as the top-level
	 * city.
	 */
	private String startCity = "010";
	private String endCity = "010";
	private TextView mSeatNum, mSeatText;
	private EditText mPriceEd;
	private View mSeatLayout;
	private View mUpSeatLine;
	private ImageView addSeat, plusSeat;
	/**
	 * mMinute is an index from 0 to 11 into five-minute steps, not a minute count; the displayed
	 * minute is mMinute * 5.
	 */
	private int mHourOfDay = 8;
	private int mMinute = 0;
	private ProgressDialog dialog;
	// 修改时所需的参数
	private String mTripId;
	private View startLayout, endLayout;
	private String userId;

	// 数据
	private String[] cycles = new String[] { "0", "0", "0", "0", "0", "0", "0" };
	private String startLat, startLon, endLat, endLon;
	/**
	 * Shared by the start and end picker launches, in the order [address, longitude, latitude,
	 * city]. This is the same order the picker's "address" result array is read in.
	 */
	private String[] location = new String[4];
	private AlertDialog CommitCarDialog; // 弹出框
	private TextView dialogTextView;
	private View isCommitCarMsgLayout;
	private View isCheckedLayout;
	PopupWindow mCommitCarPW;
	/**
	 * Upper bound for the seat + button, parsed with Integer.valueOf on every tap. It stays 5
	 * unless onCreate loads a per-user value.
	 */
	private String maxSeatNum = "5";
	// 用于加载中状态
	private View loadingLayout;
	private ProgressBar progressBar;
	private Button mReloadBtn;
	/**
	 * Id of the currently highlighted role button. The click handler ignores a tap on the button
	 * that is already selected.
	 */
	private int mSelectId = R.id.release_role_chengke_button;
	/**
	 * Tap counters, one per weekday button. An even count means the next tap selects the day and
	 * an odd count means it deselects it; setOldCycle sets 1 for days loaded as selected, so the
	 * first tap on them deselects.
	 */
	int sun1 = 0;
	int sun2 = 0;
	int sun3 = 0;
	int sun4 = 0;
	int sun5 = 0;
	int sun6 = 0;
	int sun7 = 0;
	private Button mChengkeBtn, mSijiBtn, mCancelBandSubmit, mCancelBandCancel,
			mCancelCheck;
	/**
	 * Either "PASSENGER" or "DRIVER", sent as customerRole. It decides whether seatNum is taken
	 * from the seat counter or fixed at "1".
	 */
	private String mRole = "PASSENGER";

	/**
	 * Starts as the "role" intent extra and is overwritten by publisherRole of the loaded trip,
	 * where it is compared with "1".
	 */
	private String mOldRole = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_towork);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mOldRole = getIntent().getStringExtra("role");
		find();
		listener();
		// Must come before the role check below, because a driver performClick can reach
		// isCommitCarMsg, which shows CommitCarDialog.
		initCarDialog();
		// A stored role of 0 keeps the passenger default. Any other value selects driver through
		// the same click path a user tap takes, then loads the per-user seat limit, e.g. key
		// "42seatNum" for userId 42.
		if (sp.getInt("role", 0) == 0)
			mSeatText.setText("所需座位");
		else {
			mSijiBtn.performClick();
			mSeatText.setText("剩余座位");
			maxSeatNum = sp.getString(sp.getInt("userId", 0) + "seatNum", "5");
		}
		// Starts loading the saved trip. Form values set above may be overwritten when it returns.
		taskInit();
		setTouchLayout=findViewById(android.R.id.content);
		// Returning false lets the touch carry on to other handlers after focus has moved.
		setTouchLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setTouchLayout.setFocusable(true);
				setTouchLayout.setFocusableInTouchMode(true);//当点按屏幕时，让输入框处于非编辑状态
				setTouchLayout.requestFocus();

				return false;
			}
		});
	}

	private View mTranstantLayout;
	PopupWindow popWindow;
	private NumberPicker nph, npmin;
	View popView;
	private TextView sure_starttime;

	/**
	 * Builds and shows a new bottom popup with hour and minute pickers each time the departure row
	 * is tapped. Both pickers start at the current mHourOfDay and mMinute. mTranstantLayout is
	 * shown behind the popup so that a tap outside it closes it through the click handler.
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	public void initDialog() {
		// 1.获取校准时间布局。
		View setStartTime = (View) getLayoutInflater().inflate(
				R.layout.set_time_dialog, null);
		nph = (NumberPicker) setStartTime.findViewById(R.id.nph);
		npmin = (NumberPicker) setStartTime.findViewById(R.id.npmin);
		sure_starttime = (TextView) setStartTime
				.findViewById(R.id.sure_starttime);
		sure_starttime.setOnClickListener(new onClistenerImple());
		nph.setMaxValue(23);
		nph.setMinValue(0);
		nph.setValue(mHourOfDay);
		nph.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {

				mHourOfDay = nph.getValue();

			}
		});
		npmin.setMinValue(0);
		// Indices 0 to 11 are shown with five-minute labels. Picking "15" stores index 3 in
		// mMinute.
		npmin.setMaxValue(11);
		npmin.setValue(mMinute);
		npmin.setDisplayedValues(new String[] { "00", "05", "10", "15", "20",
				"25", "30", "35", "40", "45", "50", "55" });
		npmin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				mMinute = npmin.getValue();

			}
		});

		// 2.创建并显示popWindow
		popWindow = new PopupWindow(setStartTime, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		popWindow.setAnimationStyle(R.style.usericonPopupAnimation);
		mTranstantLayout.setVisibility(View.VISIBLE);
		popWindow.showAtLocation(departuretimeLayout, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Builds the car-verification dialog once. It has two inner layouts: isCommitCarMsgLayout for
	 * when no car has been submitted and isCheckedLayout for a car not yet verified; callers pick
	 * which is visible before calling show. The handler acts by view id: cancel_button is bound to
	 * mCancelBandSubmit and commit_button to mCancelBandCancel.
	 */
	private void initCarDialog() {
		View commitCarMsg = (View) getLayoutInflater().inflate(
				R.layout.commit_car_msg_dialog, null);
		mCancelBandSubmit = (Button) commitCarMsg
				.findViewById(R.id.cancel_button);
		mCancelBandCancel = (Button) commitCarMsg
				.findViewById(R.id.commit_button);
		mCancelCheck = (Button) commitCarMsg.findViewById(R.id.cancel_check);
		dialogTextView = (TextView) commitCarMsg
				.findViewById(R.id.car_dialog_content);
		isCommitCarMsgLayout = (View) commitCarMsg
				.findViewById(R.id.isCommitCarMsg_layout);
		isCheckedLayout = commitCarMsg.findViewById(R.id.isChecked_layout);
		mCancelBandSubmit.setOnClickListener(new onClistenerImple());
		mCancelBandCancel.setOnClickListener(new onClistenerImple());
		mCancelCheck.setOnClickListener(new onClistenerImple());
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		CommitCarDialog = dialogBuilder.create();
		CommitCarDialog.setView(commitCarMsg, 0, 0, 0, 0);
		CommitCarDialog.setTitle("认证车辆信息");
	}

	/**
	 * 判断是否已经提交并认证了车辆信息，未提交则获取车辆信息，未认证则弹出提示
	 */
	private void isCommitCarMsg() {
		// Car state is cached per user. When "<userId>isCommitCarMsg" is false, no car record is
		// known yet, so the server is asked and GetCarInfoTask decides the role.
		if (!sp.getBoolean(sp.getInt("userId", 0) + "isCommitCarMsg", false))
			new GetCarInfoTask().execute();
		else {
			// With a car on record but "<userId>isChecked" not "1", a plate that is non-empty and
			// whose first character is not 京 still switches to driver. Otherwise the dialog opens
			// with the car_number_msg text and the role stays as it was.
			if (!"1".equals(sp
					.getString(sp.getInt("userId", 0) + "isChecked", "")))
				if(StringUtil.isShow(sp.getString(sp.getInt("userId", 0)+ "carNo", ""))
						&&!"京".equals(sp.getString(sp.getInt("userId", 0)+ "carNo", "").substring(0, 1))){
					// This driver switch is repeated in several places in this class (role,
					// colours, mSelectId, seat controls); a change to one copy must be made in all
					// of them.
					mRole="DRIVER";
					mSijiBtn.setTextColor(0xffffffff);
					mChengkeBtn.setTextColor(0xff000000);
					mChengkeBtn.setBackgroundResource(R.color.whilte);
					mSijiBtn.setBackgroundResource(R.color.role_hover);
					mSelectId = R.id.release_role_siji_button;
					mSeatLayout.setVisibility(View.VISIBLE);
					mUpSeatLine.setVisibility(View.VISIBLE);
				}else{
				isCommitCarMsgLayout.setVisibility(View.GONE);
				isCheckedLayout.setVisibility(View.VISIBLE);
				dialogTextView.setText(R.string.car_number_msg);
				CommitCarDialog.show();
				}
				else {

				// Cached isChecked equal to "1": switch straight to driver with no server call.
				mRole = "DRIVER";
				mSijiBtn.setTextColor(0xffffffff);
				mChengkeBtn.setTextColor(0xff000000);
				mChengkeBtn.setBackgroundResource(R.color.whilte);
				mSijiBtn.setBackgroundResource(R.color.role_hover);
				mSelectId = R.id.release_role_siji_button;
				mSeatLayout.setVisibility(View.VISIBLE);
				mUpSeatLine.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 获取车辆信息Task
	 */
	private class GetCarInfoTask extends AsyncTask<String, Integer, String> {
		/**
		 * Calls api.app.car.getMyCar. It returns the response body, or the bare code string when
		 * the body carries a code other than 21, or an empty string when the status is not 200 or
		 * anything throws. An empty body makes new JSONObject throw, which lands in the catch.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("sysMethod", "api.app.car.getMyCar");
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, APP_SECRET));
				HttpGet httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
				HttpResponse httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject rs = new JSONObject(result);
					if (!rs.isNull("code")) {
						// For code 21, checkin runs on this background thread, then the map is
						// rebuilt so that sysSid reads the session id again. The request is signed
						// and sent once more; there is no second retry.
						if ("21".equals(rs.getString("code"))) {
							SystemUtil.checkin(EditGoworkActivity.this);
							paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("sysMethod", "api.app.car.getMyCar");
							paramsMap.put("sysSid",
									sp.getString("sessionId", ""));
							paramsMap.put(
									"sysSign",
									OSPSignUtil.sign(paramsMap,
											APP_SECRET));

							HttpGet httpGet1 = new HttpGet(
									SystemUtil.getUrl(paramsMap));

							httpResp = httpClient.execute(httpGet1);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResp
										.getEntity(), "UTF-8");
							}
						} else
							result = rs.getString("code");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on both the success and exception paths, so connections are released either
				// way.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				// doErrorCode receives whatever doInBackground returned, and the body is parsed
				// only when it returns false. An empty result shows the timeout toast.
				if (!SystemUtil.doErrorCode(EditGoworkActivity.this, result)) {
					if (StringUtil.isShow(result)) {

						JSONObject jo = new JSONObject(result);
						if (!jo.isNull("car")) {
							// 有车辆信息,保存车信息并判断是否认证
							SharedPreferences.Editor carEditor = sp.edit();
							JSONObject carInfo = (JSONObject) jo.getJSONObject("car");
							String carNo = carInfo.getString("carNo");
							String isChecked = carInfo.getString("isChecked");
							// isChecked is stored only when non-empty, while the committed flag is
							// always set to true. The next isCommitCarMsg call therefore takes the
							// cached branch.
							if (StringUtil.isShow(isChecked))
								carEditor.putString(sp.getInt("userId", 0)
										+ "isChecked", isChecked);
							carEditor.putBoolean(
									sp.getInt("userId", 0) + "isCommitCarMsg",
									true);
							carEditor.commit();
							if ("1".equals(isChecked)){
									mRole = "DRIVER";
									mSijiBtn.setTextColor(0xffffffff);
									mChengkeBtn.setTextColor(0xff000000);
									mChengkeBtn.setBackgroundResource(R.color.whilte);
									mSijiBtn.setBackgroundResource(R.color.role_hover);
									mSelectId = R.id.release_role_siji_button;
									mSeatLayout.setVisibility(View.VISIBLE);
									mUpSeatLine.setVisibility(View.VISIBLE);
							}	
							else {
								// An unverified car uses the same plate rule as isCommitCarMsg.
								// When the plate does not match, the role stays unchanged and,
								// unlike the cached path, no dialog is shown.
								if(StringUtil.isShow(carNo)
										&&!"京".equals(carNo.substring(0, 1))){
									mRole="DRIVER";
									mSijiBtn.setTextColor(0xffffffff);
									mChengkeBtn.setTextColor(0xff000000);
									mChengkeBtn.setBackgroundResource(R.color.whilte);
									mSijiBtn.setBackgroundResource(R.color.role_hover);
									mSelectId = R.id.release_role_siji_button;
									mSeatLayout.setVisibility(View.VISIBLE);
									mUpSeatLine.setVisibility(View.VISIBLE);
								}
								
							}
							
						} else {
							// No car object at all: open the dialog in its submit-car mode.
							dialogTextView.setText(R.string.tishi_commit_car_msg);
							isCommitCarMsgLayout.setVisibility(View.VISIBLE);
							isCheckedLayout.setVisibility(View.GONE);
							CommitCarDialog.show();
						}
					} else
						Toast.makeText(EditGoworkActivity.this, "请求超时",
								Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Looks up every view of edit_towork and wires only the two role buttons. It also relabels the
	 * title's right button as the save button.
	 */
	private void find() {
		// 弹出框相关
		mTranstantLayout = findViewById(R.id.release_transtantbg_layout);

		set_remark_text = (TextView) findViewById(R.id.set_remark_text);
		department_time = (TextView) findViewById(R.id.department_time);
		detailcycle = (TextView) findViewById(R.id.detailcycle);
		title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		back = (Button) findViewById(R.id.back);
		aboutend = (TextView) findViewById(R.id.gowork_aboutend);
		aboutstart = (TextView) findViewById(R.id.gowork_aboutstart);

		departuretimeLayout = findViewById(R.id.gooffwork_departure_time_layout);
		repeatcycleLayout = findViewById(R.id.gowork_cycle_layout);
		remarkLayout = (RelativeLayout) findViewById(R.id.gowork_remark_layout);
		startLayout = findViewById(R.id.gowork_start_layout);
		mSave = (Button) findViewById(R.id.title_right_button);
		mSave.setText("保存");
		endLayout = findViewById(R.id.gowork_endloc_layout);
		tvZhouYi = (TextView) findViewById(R.id.tv_zhouyi);
		tvZhouEr = (TextView) findViewById(R.id.tv_zhouer);
		tvZhouSan = (TextView) findViewById(R.id.tv_zhousan);
		tvZhouSi = (TextView) findViewById(R.id.tv_zhousi);
		tvZhouWu = (TextView) findViewById(R.id.tv_zhouwu);
		tvZhouLiu = (TextView) findViewById(R.id.tv_zhouliu);
		tvZhouRi = (TextView) findViewById(R.id.tv_zhouri);
		addSeat = (ImageView) findViewById(R.id.add_seatnum);
		plusSeat = (ImageView) findViewById(R.id.plus_seatnum);
		mSeatNum = (TextView) findViewById(R.id.gowork_seatnum);
		mSeatText = (TextView) findViewById(R.id.gowork_seat_text);
		mPriceEd = (EditText) findViewById(R.id.gowork_tv_newPrice);
		mSeatLayout = (View) findViewById(R.id.seat_left_layout);
		mUpSeatLine = (View) findViewById(R.id.upseat_line);
		mChengkeBtn = (Button) findViewById(R.id.release_role_chengke_button);
		mChengkeBtn.setOnClickListener(new onClistenerImple());
		mSijiBtn = (Button) findViewById(R.id.release_role_siji_button);
		mSijiBtn.setOnClickListener(new onClistenerImple());
		loadingLayout = (View) findViewById(R.id.gowork_loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
	}

	/**
	 * Every clickable view gets an onClistenerImple, which dispatches on the view id.
	 */
	private void listener() {
		title_muddle_text.setText("上班");
		// 弹出框的监听
		mTranstantLayout.setOnClickListener(new onClistenerImple());

		back.setOnClickListener(new onClistenerImple());
		departuretimeLayout.setOnClickListener(new onClistenerImple());
		repeatcycleLayout.setOnClickListener(new onClistenerImple());
		remarkLayout.setOnClickListener(new onClistenerImple());
		startLayout.setOnClickListener(new onClistenerImple());
		endLayout.setOnClickListener(new onClistenerImple());
		addSeat.setOnClickListener(new onClistenerImple());
		plusSeat.setOnClickListener(new onClistenerImple());
		mSave.setOnClickListener(new onClistenerImple());
		mReloadBtn.setOnClickListener(new onClistenerImple());
		tvZhouYi.setOnClickListener(new onClistenerImple());
		tvZhouEr.setOnClickListener(new onClistenerImple());
		tvZhouSan.setOnClickListener(new onClistenerImple());
		tvZhouSi.setOnClickListener(new onClistenerImple());
		tvZhouWu.setOnClickListener(new onClistenerImple());
		tvZhouLiu.setOnClickListener(new onClistenerImple());
		tvZhouRi.setOnClickListener(new onClistenerImple());
	}

	/**
	 * With a network, starts GetWorkTrip with a signed ON_WORK query. Without one, it swaps the
	 * spinner for the reload button, whose click calls this method again.
	 */
	private void taskInit() {
		if (SystemUtil.checkNetState(this)) {
			Map<String, Object> paramsMap = SystemUtil.getBaseMap();
			paramsMap.put("sysMethod", "api.app.trip.getWorkTrip");
			paramsMap.put("tripType", "ON_WORK");
			paramsMap.put("sysSid", sp.getString("sessionId", ""));
			paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, APP_SECRET));
			new GetWorkTrip().execute(SystemUtil.getUrl(paramsMap));
		} else {
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}

	}

	/**
	 * 提交发布行程Task
	 */
	private class AddWrokTrip extends AsyncTask<String, Integer, String> {

		/**
		 * Sends the signed URL built by putTrip as a POST with no entity, so every parameter
		 * travels in the query string.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httpPost = new HttpPost(params[0]);
				HttpResponse httpResp;

				httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject error = new JSONObject(result);
					if (!error.isNull("code")) {

						if ("21".equals(error.getString("code"))) {
							SystemUtil.checkin(EditGoworkActivity.this);
							Map<String, Object> paramsMap = SystemUtil.getBaseMap();
							// The code-21 retry rebuilds the full map from the current form
							// fields, mirroring putTrip. A field added to putTrip must be added
							// here as well.
							paramsMap.put("sysMethod",
									"api.app.trip.addWrokTrip");
							paramsMap.put("tripType", "ON_WORK");
							paramsMap.put("customerRole", mRole);
							paramsMap.put("startLocation.address",
									SystemUtil.encode((String) aboutstart.getText()));
							paramsMap.put("startLocation.longitude", startLon);
							paramsMap.put("startLocation.latitude", startLat);
							paramsMap.put("startLocation.city", startCity);
							paramsMap.put("endLocation.address", SystemUtil
									.encode((String) aboutend.getText()));
							paramsMap.put("endLocation.longitude", endLon);
							paramsMap.put("endLocation.latitude", endLat);
							paramsMap.put("endLocation.city", endCity);
							paramsMap.put("weekDay.mon", cycles[0]);
							paramsMap.put("weekDay.tues", cycles[1]);
							paramsMap.put("weekDay.wed", cycles[2]);
							paramsMap.put("weekDay.thur", cycles[3]);
							paramsMap.put("weekDay.fri", cycles[4]);
							paramsMap.put("weekDay.sat", cycles[5]);
							paramsMap.put("weekDay.sun", cycles[6]);
							paramsMap.put("city", startCity);

							// The price is sent only when the field is non-empty, parsed to an
							// Integer.
							if (StringUtil.isShow(mPriceEd.getText().toString()))
								paramsMap.put("price", Integer
										.valueOf(mPriceEd.getText().toString()));

							// A departure text of "08:15" is sent as "08:15:00".
							paramsMap.put(
									"startTime",
									department_time.getText().toString().trim()
											+ ":00");
							// A passenger always sends seatNum "1", whatever the counter shows.
							if ("PASSENGER".equals(mRole))
								paramsMap.put("seatNum", "1");
							else
								paramsMap.put("seatNum", mSeatNum.getText()
										.toString());
							paramsMap.put("remark", set_remark_text.getText()
									.toString());
							paramsMap
									.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put(
									"sysSign",
									OSPSignUtil.sign(paramsMap,
											APP_SECRET));
							HttpPost httpPost1 = new HttpPost(
									SystemUtil.getUrl(paramsMap));

							httpResp = httpClient.execute(httpPost1);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(
										httpResp.getEntity(), "UTF-8");
							}
						} else
							result = error.getString("code");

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
				// The save button is re-enabled and the progress dialog closed before any branch,
				// so a failed save can be retried.
				mSave.setEnabled(true);
				dialog.cancel();
				if (!SystemUtil.doErrorCode(EditGoworkActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						// On success the per-user trip id and coordinates are stored under the
						// same keys GetWorkTrip writes. setResult(RESULT_OK) then reports the
						// change to the caller before the screen finishes.
						boolean successful = jo.getBoolean("success");
						if (successful) {
							Toast.makeText(EditGoworkActivity.this, "保存成功",
									Toast.LENGTH_SHORT).show();
							SharedPreferences.Editor ed = sp.edit();
							ed.putString(
									sp.getInt("userId", 0) + "goWorkId",
									mTripId);
							ed.putString(sp.getInt("userId", 0)
									+ "goWorkStartLon", startLon);
							ed.putString(sp.getInt("userId", 0)
									+ "goWorkStartLat", startLat);
							ed.putString(
									sp.getInt("userId", 0) + "goWorkEndLon",
									endLon);
							ed.putString(
									sp.getInt("userId", 0) + "goWorkEndLat",
									endLat);
							ed.commit();

							setResult(RESULT_OK);
							EditGoworkActivity.this.finish();
						} else {
							Toast.makeText(EditGoworkActivity.this, "保存失败",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(EditGoworkActivity.this, "请求超时",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(EditGoworkActivity.this, "保存失败",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 解析上班行程task
	 */
	private class GetWorkTrip extends AsyncTask<String, Integer, String> {

		/**
		 * Unlike the other two tasks, a code other than 21 returns straight from inside the try.
		 * The finally block still shuts down the client.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject jo = new JSONObject(result);
					if (!jo.isNull("code")) {
						if ("21".equals(jo.getString("code"))) {
							SystemUtil.checkin(EditGoworkActivity.this);
							Map<String, Object> paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("sysMethod",
									"api.app.trip.getWorkTrip");
							paramsMap.put("tripType", "ON_WORK");
							paramsMap
									.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put(
									"sysSign",
									OSPSignUtil.sign(paramsMap,
											APP_SECRET));
							HttpGet httpGet1 = new HttpGet(
									SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpGet1);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils
										.toString(httpResp.getEntity(), "UTF-8");
							}
						} else
							return jo.getString("code");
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
				// The loading layout is hidden only when a body arrived. If that body has no
				// workTrip, the form keeps its defaults. Both failure branches show the reload
				// button.
				if (!SystemUtil.doErrorCode(EditGoworkActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						loadingLayout.setVisibility(View.GONE);
						JSONObject jo = new JSONObject(result);
						if (!jo.isNull("workTrip")) {
							JSONObject tripInfo = jo.getJSONObject("workTrip");

							mOldRole = tripInfo.getString("publisherRole");
							mTripId = tripInfo.getString("tripId");
							// Example: "08:15:00" becomes "08:15". For "08:00:00", replaceFirst
							// removes the first ":00" at index 2 and gives "08:00".
							if (StringUtil.isShow(tripInfo.getString("startTime")))
								department_time.setText(SystemUtil
										.TimeStamp2Date(
												tripInfo.getString("startTime"),
												"HH:mm:ss").replaceFirst(":00",
												""));
							if(StringUtil.isShow(tripInfo.getString("remark")))
							set_remark_text.setText(tripInfo.getString("remark"));
							JSONObject startLocation = (JSONObject) tripInfo
									.getJSONObject("startLocation");
							JSONObject endLocation = (JSONObject) tripInfo
									.getJSONObject("endLocation");
							// publisherRole "1" loads the seat count and switches to driver
							// through the click path, which may fetch the car record or show the
							// car dialog.
							if ("1".equals(mOldRole)) {
								mSeatNum.setText(tripInfo.getString("seatNum"));
								mSijiBtn.performClick();
							}

							aboutstart.setText(startLocation
									.getString("address"));
							aboutend.setText(endLocation.getString("address"));
							startLat = startLocation.getString("latitude");
							startLon = startLocation.getString("longitude");
							startCity = startLocation.getString("city");
							endLat = endLocation.getString("latitude");
							endLon = endLocation.getString("longitude");
							endCity = endLocation.getString("city");
							// Caches the trip id and coordinates under the same per-user keys a
							// successful save writes.
							SharedPreferences.Editor ed = sp.edit();
							ed.putString(sp.getInt("userId", 0) + "goWorkId",
									mTripId);
							ed.putString(sp.getInt("userId", 0)
									+ "goWorkStartLon", startLon);
							ed.putString(sp.getInt("userId", 0)
									+ "goWorkStartLat", startLat);
							ed.putString(sp.getInt("userId", 0)
									+ "goWorkEndLon", endLon);
							ed.putString(sp.getInt("userId", 0)
									+ "goWorkEndLat", endLat);
							ed.commit();
							JSONObject weeks = tripInfo
									.getJSONObject("weekDay");
							cycles[0] = weeks.getString("mon");
							cycles[1] = weeks.getString("tues");
							cycles[2] = weeks.getString("wed");
							cycles[3] = weeks.getString("thur");
							cycles[4] = weeks.getString("fri");
							cycles[5] = weeks.getString("sat");
							cycles[6] = weeks.getString("sun");
							// An empty summary, meaning no day is set, shows 未设置 instead.
							if (StringUtil.isShow(showCycles()))
								detailcycle.setText(showCycles());
							else
								detailcycle.setText("未设置");
							// Highlights the loaded days and sets their counters to 1. Unselected
							// days keep their layout background and a counter of 0.
							setOldCycle();

							if (StringUtil.isShow(tripInfo.getString("price"))) {
								mPriceEd.setText(tripInfo.getString("price"));
								// Places the cursor after the loaded price.
								mPriceEd.setSelection(tripInfo.getString("price")
										.length());
							}
						}

					} else {
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						Toast.makeText(EditGoworkActivity.this, "服务不可用",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				Toast.makeText(EditGoworkActivity.this, "数据解析异常",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	// 点击事件
	private class onClistenerImple implements View.OnClickListener {

		/**
		 * The ids come from the activity layout and from the two popup layouts, whose views share
		 * this handler.
		 */
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.title_right_button:
				putTrip();
				break;
			
			case R.id.plus_seatnum:
				// Decrement: at 1 it only toasts. Otherwise it sets n - 1, floored at 1, so 3
				// becomes 2.
				if(Integer.valueOf(mSeatNum.getText().toString())==1)
				{
					SystemUtil.showToask(EditGoworkActivity.this, "座位数不能小于1");
				}else
					mSeatNum.setText(Integer.valueOf(mSeatNum.getText()
							.toString()) <= 1 ? "1" : String.valueOf(Integer
							.valueOf(mSeatNum.getText().toString()) - 1));
				break;
			case R.id.add_seatnum:

				// Increment: at or above maxSeatNum it toasts. Otherwise it sets n + 1, so with a
				// limit of 5, 4 becomes 5 and the next tap toasts.
				if (Integer.valueOf(mSeatNum.getText().toString()) >= Integer
						.valueOf(maxSeatNum))
					SystemUtil.showToask(EditGoworkActivity.this, "亲，咱可不是大巴车啊～没座位啦！");
				else
					mSeatNum.setText(Integer.valueOf(mSeatNum.getText()
							.toString()) > Integer.valueOf(maxSeatNum) ? maxSeatNum
							: String.valueOf(Integer.valueOf(mSeatNum.getText()
									.toString()) + 1));

				break;
			case R.id.back:
				EditGoworkActivity.this.finish();
				break;
			// The backdrop tap closes the popup. popWindow is assigned only in initDialog, which
			// is also the only place that makes the backdrop visible.
			case R.id.release_transtantbg_layout:
				mTranstantLayout.setVisibility(View.GONE);
				popWindow.dismiss();
				break;
			case R.id.release_role_chengke_button:
				// Switching to passenger needs no server check and hides the seat controls.
				if (mSelectId != R.id.release_role_chengke_button) {
					mRole = "PASSENGER";
					mChengkeBtn.setTextColor(0xffffffff);
					mSijiBtn.setTextColor(0xff000000);
					mSijiBtn.setBackgroundResource(R.color.whilte);
					mChengkeBtn.setBackgroundResource(R.color.role_hover);
					mSelectId = R.id.release_role_chengke_button;
					mSeatLayout.setVisibility(View.GONE);
					mUpSeatLine.setVisibility(View.GONE);

				}
				break;
			case R.id.release_role_siji_button:
				// Driver is never selected directly here. isCommitCarMsg decides, either from the
				// cache or later in GetCarInfoTask.
				if (mSelectId != R.id.release_role_siji_button) {

					// 判断是否认证车辆信息
					isCommitCarMsg();

				}
				break;
			case R.id.sure_starttime:

				// Zero-padded "HH:mm": hour 8 with index 3 gives "08:15", index 1 gives "05",
				// index 0 gives "00", and index 2 gives "10".
				department_time.setText(((mHourOfDay > 9) ? mHourOfDay
						: "0" + mHourOfDay)
						+ ":"
						+ ((mMinute > 1) ? mMinute * 5 : "0" + mMinute * 5));
				mTranstantLayout.setVisibility(View.GONE);
				popWindow.dismiss();
				break;
			case R.id.gowork_info_tripinfo_usericon:
				Intent intent = new Intent(EditGoworkActivity.this,
						PersonalCenterActivity.class);
				intent.putExtra("userId", userId + "");
				startActivity(intent);
				break;

			case R.id.cancel_button:
				if (CommitCarDialog.isShowing())
					CommitCarDialog.cancel();
				break;
			// Opens CommitCarMsgActivity to enter car details, then closes the dialog.
			case R.id.commit_button:
				Intent intentrelease = new Intent(EditGoworkActivity.this,
						CommitCarMsgActivity.class);

				startActivity(intentrelease);
				if (CommitCarDialog.isShowing())
					CommitCarDialog.cancel();
				break;
			case R.id.cancel_check:
				if (CommitCarDialog.isShowing())
					CommitCarDialog.cancel();
				break;
			// Request code 2 returns to the start branch of onActivityResult, with the current
			// start passed in as location.
			case R.id.gowork_start_layout:
				Intent intentStart = new Intent();
				intentStart.setClass(EditGoworkActivity.this, SetWorkLine.class);
				location[0] = (String) aboutstart.getText();
				location[1] = startLon;
				location[2] = startLat;
				location[3] = startCity;
				intentStart.putExtra("location", location);
				intentStart.putExtra("addressType", "1");
				startActivityForResult(intentStart, 2);
				break;

			// Request code 3 returns to the end branch of onActivityResult.
			case R.id.gowork_endloc_layout:
				Intent intent1 = new Intent();
				intent1.setClass(EditGoworkActivity.this, SetWorkLine.class);
				location[0] = (String) aboutend.getText();
				location[1] = endLon;
				location[2] = endLat;
				location[3] = endCity;
				intent1.putExtra("location", location);
				intent1.putExtra("addressType", "2");
				startActivityForResult(intent1, 3);
				break;
			case R.id.tv_zhouyi:
				// Parity toggle: tap 1 sets Monday to "1", tap 2 clears it, and so on. The summary
				// text is refreshed each time. The same pattern repeats for each day below.
				if (sun1 % 2 == 0) {
					tvZhouYi.setBackgroundResource(R.drawable.shaixuan_bg_hover);
					cycles[0] = "1";
				} else {
					cycles[0] = "0";
					tvZhouYi.setBackgroundResource(R.drawable.chose_bg_hover);
				}
				if (StringUtil.isShow(showCycles()))
					detailcycle.setText(showCycles());
				else
					detailcycle.setText("未设置");
				sun1++;
				break;
			case R.id.tv_zhouer:
				if (sun2 % 2 == 0) {
					tvZhouEr
							.setBackgroundResource(R.drawable.shaixuan_bg_hover);
					cycles[1] = "1";
				} else {
					cycles[1] = "0";
					tvZhouEr.setBackgroundResource(R.drawable.chose_bg_hover);
				}
				if (StringUtil.isShow(showCycles()))
					detailcycle.setText(showCycles());
				else
					detailcycle.setText("未设置");
				sun2++;
				break;
			case R.id.tv_zhousan:
				if (sun3 % 2 == 0) {
					tvZhouSan
							.setBackgroundResource(R.drawable.shaixuan_bg_hover);
					cycles[2] = "1";
				} else {
					cycles[2] = "0";
					tvZhouSan.setBackgroundResource(R.drawable.chose_bg_hover);
				}
				if (StringUtil.isShow(showCycles()))
					detailcycle.setText(showCycles());
				else
					detailcycle.setText("未设置");
				sun3++;
				break;
			case R.id.tv_zhousi:
				if (sun4 % 2 == 0) {
					tvZhouSi.setBackgroundResource(R.drawable.shaixuan_bg_hover);
					cycles[3] = "1";
				} else {
					cycles[3] = "0";
					tvZhouSi.setBackgroundResource(R.drawable.chose_bg_hover);
				}
				if (StringUtil.isShow(showCycles()))
					detailcycle.setText(showCycles());
				else
					detailcycle.setText("未设置");
				sun4++;
				break;
			case R.id.tv_zhouwu:
				if (sun5 % 2 == 0) {
					tvZhouWu.setBackgroundResource(R.drawable.shaixuan_bg_hover);
					cycles[4] = "1";
				} else {
					cycles[4] = "0";
					tvZhouWu.setBackgroundResource(R.drawable.chose_bg_hover);
				}
				if (StringUtil.isShow(showCycles()))
					detailcycle.setText(showCycles());
				else
					detailcycle.setText("未设置");
				sun5++;
				break;
			case R.id.tv_zhouliu:
				if (sun6 % 2 == 0) {
					tvZhouLiu.setBackgroundResource(R.drawable.shaixuan_bg_hover);
					cycles[5] = "1";
				} else {
					cycles[5] = "0";
					tvZhouLiu.setBackgroundResource(R.drawable.chose_bg_hover);
				}
				if (StringUtil.isShow(showCycles()))
					detailcycle.setText(showCycles());
				else
					detailcycle.setText("未设置");
				sun6++;
				break;
			case R.id.tv_zhouri:
				if (sun7 % 2 == 0) {
					tvZhouRi.setBackgroundResource(R.drawable.shaixuan_bg_hover);
					cycles[6] = "1";
				} else {
					cycles[6] = "0";
					tvZhouRi.setBackgroundResource(R.drawable.chose_bg_hover);
				}
				if (StringUtil.isShow(showCycles()))
					detailcycle.setText(showCycles());
				else
					detailcycle.setText("未设置");
				sun7++;
				break;
			// Each tap builds a fresh popup and pickers seeded from the last confirmed or scrolled
			// values.
			case R.id.gooffwork_departure_time_layout:
				initDialog();
				break;
			// Request code 4 passes the current remark for editing.
			case R.id.gowork_remark_layout:
				Intent intent5 = new Intent(EditGoworkActivity.this,
						Remark.class);
				intent5.putExtra("myinfo", "");
				intent5.putExtra("remark", set_remark_text.getText().toString());
				startActivityForResult(intent5, 4);
				break;
			// Shows the spinner again and repeats the initial load.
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
	 * Codes 2 and 3 return an "address" array in [address, longitude, latitude, city] order. A
	 * blank address leaves the previous endpoint unchanged, while a cancelled picker toasts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case 3:
			if (resultCode == RESULT_OK) {
				String[] endAddress = (String[]) data
						.getStringArrayExtra("address");
				if (StringUtil.isShow(endAddress[0])) {
					aboutend.setText(endAddress[0]);
					endLat = endAddress[2];
					endLon = endAddress[1];
					endCity = endAddress[3];
				}
			} else {
				SystemUtil.showToask(this, "设置未成功");
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				String[] startAddress = (String[]) data
						.getStringArrayExtra("address");
				if (StringUtil.isShow(startAddress[0])) {
					aboutstart.setText(startAddress[0]);
					startLat = startAddress[2];
					startLon = startAddress[1];
					startCity = startAddress[3];
				}
			} else {
				SystemUtil.showToask(this, "设置未成功");
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// Replaces the whole cycles array with the returned one. Only the summary text is
				// refreshed; the weekday button backgrounds and counters are not touched here.
				cycles = data.getStringArrayExtra("detailcycle");
				String cycle = showCycles();
				if (StringUtil.isShow(cycle))
					detailcycle.setText(cycle);
				else
					detailcycle.setText("未设置");
			} else {
				SystemUtil.showToask(this, "设置未成功");
			}

			break;
		case 4:
			// A blank returned remark takes the toast branch, and the shown remark is kept.
			if (resultCode == RESULT_OK
					&& StringUtil.isShow(data.getStringExtra("remark"))) {
				set_remark_text.setText(data.getStringExtra("remark"));
			} else {
				SystemUtil.showToask(this, "设置未成功");
			}

			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the weekday summary from the set flags. Example: Monday, Wednesday and Friday give
	 * "一，三，五，", and the text is cut at the last "，" to give "一，三，五". With no flags set it returns
	 * "".
	 */
	private String showCycles() {
		String cycle = "";
		if ("1".equals(cycles[0]))
			cycle += "一，";
		if ("1".equals(cycles[1]))
			cycle += "二，";
		if ("1".equals(cycles[2]))
			cycle += "三，";
		if ("1".equals(cycles[3]))
			cycle += "四，";
		if ("1".equals(cycles[4]))
			cycle += "五，";
		if ("1".equals(cycles[5]))
			cycle += "六，";
		if ("1".equals(cycles[6]))
			cycle += "日，";
		if (cycle.length() > 0)
			cycle = cycle.substring(0, cycle.lastIndexOf("，"));
		return cycle;

	}

	/**
	 * Checks the start, end and time in that order; each must be non-empty and not 未设置, and the
	 * first missing one gets a toast. It then builds the same signed map the code-21 retry in
	 * AddWrokTrip builds.
	 */
	private void putTrip() {
		if ("未设置".equals((String) aboutstart.getText())
				|| !StringUtil.isShow((String) aboutstart.getText()))
			Toast.makeText(this, "请设置起点", Toast.LENGTH_SHORT).show();
		else if ("未设置".equals((String) aboutend.getText())
				|| !StringUtil.isShow((String) aboutend.getText()))
			Toast.makeText(this, "请设置终点", Toast.LENGTH_SHORT).show();
		else if ("未设置".equals((String) department_time.getText())
				|| !StringUtil.isShow((String) department_time.getText()))
			Toast.makeText(this, "请设置终时间", Toast.LENGTH_SHORT).show();
		else {
			if (SystemUtil.checkNetState(this)) {
				// Save stays disabled until AddWrokTrip.onPostExecute re-enables it, which blocks
				// a double submit.
				mSave.setEnabled(false);
				dialog = new ProgressDialog(EditGoworkActivity.this);
				dialog.setMessage("发布中...");
				dialog.show();
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("sysMethod", "api.app.trip.addWrokTrip");
				paramsMap.put("tripType", "ON_WORK");
				paramsMap.put("customerRole", mRole);
				paramsMap.put("startLocation.address",
						SystemUtil.encode((String) aboutstart.getText()));
				paramsMap.put("startLocation.longitude", startLon);
				paramsMap.put("startLocation.latitude", startLat);
				paramsMap.put("startLocation.city", startCity);
				paramsMap.put("endLocation.address",
						SystemUtil.encode((String) aboutend.getText()));
				paramsMap.put("endLocation.longitude", endLon);
				paramsMap.put("endLocation.latitude", endLat);
				paramsMap.put("endLocation.city", endCity);
				paramsMap.put("weekDay.mon", cycles[0]);
				paramsMap.put("weekDay.tues", cycles[1]);
				paramsMap.put("weekDay.wed", cycles[2]);
				paramsMap.put("weekDay.thur", cycles[3]);
				paramsMap.put("weekDay.fri", cycles[4]);
				paramsMap.put("weekDay.sat", cycles[5]);
				paramsMap.put("weekDay.sun", cycles[6]);
				paramsMap.put("city", startCity);

				if (StringUtil.isShow(mPriceEd.getText().toString()))
					paramsMap.put("price",
							Integer.valueOf(mPriceEd.getText().toString()));

				paramsMap.put("startTime", department_time.getText().toString()
						.trim()
						+ ":00");
				if ("PASSENGER".equals(mRole))
					paramsMap.put("seatNum", "1");
				else
					paramsMap.put("seatNum", mSeatNum.getText().toString());
				paramsMap
						.put("remark", set_remark_text.getText().toString());
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysSign",
						OSPSignUtil.sign(paramsMap, APP_SECRET));
				new AddWrokTrip().execute(SystemUtil.getUrl(paramsMap));
			} else {
				SystemUtil.showToask(this, "网络异常，请检查网络");
			}
		}
	}

	/**
	 * Gets touches that no child view consumed, and hides any keyboard shown for the price field's
	 * window.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//当点按屏幕时，隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPriceEd.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	/**
	 * Mirrors cycles onto the weekday buttons after a load. Setting a counter to 1 makes that
	 * day's next tap deselect it.
	 */
	private void setOldCycle() {
		if ("1".equals(cycles[0])) {
			sun1 = 1;
			tvZhouYi.setBackgroundResource(R.drawable.shaixuan_bg_hover);
		}

		if ("1".equals(cycles[1])) {
			sun2 = 1;
			tvZhouEr.setBackgroundResource(R.drawable.shaixuan_bg_hover);
		}

		if ("1".equals(cycles[2])) {
			sun3 = 1;
			tvZhouSan.setBackgroundResource(R.drawable.shaixuan_bg_hover);
		}

		if ("1".equals(cycles[3])) {
			sun4 = 1;
			tvZhouSi.setBackgroundResource(R.drawable.shaixuan_bg_hover);
		}
		if ("1".equals(cycles[4])) {
			sun5 = 1;
			tvZhouWu.setBackgroundResource(R.drawable.shaixuan_bg_hover);
		}

		if ("1".equals(cycles[5])) {
			sun6 = 1;
			tvZhouLiu.setBackgroundResource(R.drawable.shaixuan_bg_hover);
		}
		if ("1".equals(cycles[6])) {
			sun7 = 1;
			tvZhouRi.setBackgroundResource(R.drawable.shaixuan_bg_hover);
		}

	}

	@Override
	protected void onPause() {
		// Page end and page start use the same page name, so the statistics service can pair them.
		StatService.onPageEnd(this, "上班主页面");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "上班主页面");
		super.onResume();
	}
}
