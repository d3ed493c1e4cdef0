/*
 * Lets a user enter a car's plate, brand, colour, engine number and seat count, checks them, and
 * sends them as a signed GET request from a background task. The plate is a province abbreviation
 * picked from a bottom popup grid plus the typed rest, and the seat count is picked from a
 * dropdown popup; both popups are built once in initView and reused. onClick checks the fields and
 * starts AddCar. On success, AddCar stores the values in the default SharedPreferences under
 * user-id-prefixed keys and closes the screen. onResume and onPause mark the page start and end
 * for StatService.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.adapter.CityGirdAdapter;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 车辆认证（添加车辆信息）页面
 */
public class CommitCarMsgActivity extends Activity implements View.OnClickListener {

	/**
	 * Last abbreviation picked in the grid; submission reads the copy shown in mAboutname, not
	 * this field.
	 */
	private String mInfo;
	private GridView mGridView;
	private View mPopView, mSetTouchLayout;
	private PopupWindow mPopWin;
	private TextView mAboutname;
	private EditText mCarType, mCarColor, mPowerNum, mCarNo;
	private Button mCommit, mBack, mSave, mCancel;
	private TextView mTitleMuddleText;
	private ImageView mXiaoSanJiao;
	private PopupWindow mPopWindow;
	private View mNumPopView, mNumberClickLayout;
	private TextView mNumberText, mFive, mSeven, mEleven, mFiften, mFiftyFive;
	/**
	 * Default preferences: the source of sessionId for sysSid and of the userId that prefixes the
	 * keys saved after success.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_carinfo);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		initView();
		// Touching the content root moves focus to it and away from the EditTexts; returning false
		// leaves the touch unconsumed, so normal handling still runs.
		mSetTouchLayout = findViewById(android.R.id.content);
		mSetTouchLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSetTouchLayout.setFocusable(true);
				mSetTouchLayout.setFocusableInTouchMode(true);
				mSetTouchLayout.requestFocus();
				return false;
			}
		});
	}

	private void initView() {
		mAboutname = (TextView) findViewById(R.id.tv_aboutname);
		mAboutname.setOnClickListener(this);
		mXiaoSanJiao = (ImageView) findViewById(R.id.chepai_jiantou_img);
		mXiaoSanJiao.setOnClickListener(this);
		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mCarColor = (EditText) findViewById(R.id.ed_carcolor);
		mCarNo = (EditText) findViewById(R.id.carNo);
		mCarType = (EditText) findViewById(R.id.cartype);
		mPowerNum = (EditText) findViewById(R.id.ed_powernum);
		mCommit = (Button) findViewById(R.id.commit_carmsg_bt);
		mCommit.setOnClickListener(this);
		mSave = (Button) findViewById(R.id.title_right_button);
		mTitleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		mSave.setText("保存");
		mSave.setOnClickListener(this);
		mTitleMuddleText.setText("车辆认证");
		mTitleMuddleText.setOnClickListener(this);
		mNumberClickLayout = findViewById(R.id.number_layout);
		mNumberClickLayout.setOnClickListener(this);
		mPopView = LayoutInflater.from(this).inflate(R.layout.myxiao, null);
		mCancel = (Button) mPopView.findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		mGridView = (GridView) mPopView.findViewById(R.id.city);
		// city is an instance field initialised at construction, so it is already filled here even
		// though it is declared further down.
		mGridView.setAdapter(new CityGirdAdapter(this, city));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
				// The abbreviation is read from the tapped cell's text rather than by indexing
				// city with the position.
				TextView city = (TextView) view.findViewById(R.id.grid_item_textview);
				mInfo = city.getText().toString();
				mAboutname.setText(mInfo);
				mPopWin.dismiss();
			}
		});
		// The last argument makes the popup focusable, so it takes key input while shown.
		mPopWin = new PopupWindow(mPopView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mNumPopView = getLayoutInflater().inflate(R.layout.number_select, null);
		mPopWindow = new PopupWindow(mNumPopView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// Only the seat popup gets a background drawable; PopupWindow uses one to handle outside
		// touches and the back key.
		mPopWindow.setBackgroundDrawable(new PaintDrawable());
		mNumberText = (TextView) findViewById(R.id.number_textview);
		mFive = (TextView) mNumPopView.findViewById(R.id.five);
		mSeven = (TextView) mNumPopView.findViewById(R.id.seven);
		mEleven = (TextView) mNumPopView.findViewById(R.id.eleven);
		mFiften = (TextView) mNumPopView.findViewById(R.id.fiften);
		mFiftyFive = (TextView) mNumPopView.findViewById(R.id.fiftyfive);
		mFive.setOnClickListener(this);
		mEleven.setOnClickListener(this);
		mSeven.setOnClickListener(this);
		mFiften.setOnClickListener(this);
		mFiftyFive.setOnClickListener(this);
		// Each option gets its own highlight listener; it returns false, so onClick still fires
		// for the same tap.
		mFive.setOnTouchListener(new ButtonOnTouchListener());
		mEleven.setOnTouchListener(new ButtonOnTouchListener());
		mSeven.setOnTouchListener(new ButtonOnTouchListener());
		mFiften.setOnTouchListener(new ButtonOnTouchListener());
		mFiftyFive.setOnTouchListener(new ButtonOnTouchListener());
	}

	/**
	 * 32 one-character prefixes shown in the province grid.
	 */
	private String[] city = {
			// 省、直辖市、自治区简称
			"京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣",
			"鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼", "台" };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 保存 */
		case R.id.title_right_button:
		// The title Save button falls through to the same check-and-submit path as the commit
		// button.
		case R.id.commit_carmsg_bt:
			// Checks run in order and only the first failure is shown; the plate is checked with
			// its prefix joined, e.g. "京" + "A12345" = "京A12345".
			if (StringUtil
					.isCarNoValid(mAboutname.getText().toString() + mCarNo.getText().toString()) == false) {
				SystemUtil.showToask(this, "车牌号格式不正确");
			} else if (StringUtil.isShow(mCarType.getText().toString()) == false) {
				SystemUtil.showToask(this, "请输入品牌");
			} else if (StringUtil.isShow(mCarColor.getText().toString()) == false) {
				SystemUtil.showToask(this, "请输入颜色");
			} else if (StringUtil.isShow(mPowerNum.getText().toString()) == false) {
				SystemUtil.showToask(this, "请输入发动机号");
			} else {
				if (SystemUtil.checkNetState(CommitCarMsgActivity.this) == true) {
					Map<String, Object> paramsMap = SystemUtil.getBaseMap();
					paramsMap.put("carModel", mCarType.getText().toString());
					paramsMap.put("carNo",
							mAboutname.getText().toString() + mCarNo.getText().toString());
					// The seat count is sent as the popup-selected text and is not checked above,
					// so the label's starting text is sent if nothing was picked.
					paramsMap.put("seatNum", mNumberText.getText().toString());
					paramsMap.put("engineNo", mPowerNum.getText().toString());
					paramsMap.put("carColor", mCarColor.getText().toString());
					paramsMap.put("sysSid", sp.getString("sessionId", ""));
					paramsMap.put("sysMethod", "api.app.car.addCar");
					// The signature is computed last, over the map as filled so far; a parameter
					// put after this line would not be part of it.
					paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_SIGN_KEY"));
					// The task is constructed here on the UI thread, which is when its field
					// copies of the form are taken.
					new AddCar().execute(SystemUtil.getUrl((paramsMap)));
				} else {
					SystemUtil.showToask(CommitCarMsgActivity.this, "网络异常，请检查网络");
				}
			}
			break;
		/* 选择车牌省份简称 */
		case R.id.tv_aboutname:
			mPopWin.showAtLocation(mXiaoSanJiao, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.chepai_jiantou_img:
			mPopWin.showAtLocation(mXiaoSanJiao, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.number_layout:
			mPopWindow.showAsDropDown(mNumberClickLayout);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.cancel:
			mPopWin.dismiss();
			break;
		case R.id.five:
			mNumberText.setText(mFive.getText());
			mPopWindow.dismiss();
			break;
		case R.id.seven:
			mNumberText.setText(mSeven.getText());
			mPopWindow.dismiss();
			break;
		case R.id.eleven:
			mNumberText.setText(mEleven.getText());
			mPopWindow.dismiss();
			break;
		case R.id.fiften:
			mNumberText.setText(mFiften.getText());
			mPopWindow.dismiss();
			break;
		case R.id.fiftyfive:
			mNumberText.setText(mFiftyFive.getText());
			mPopWindow.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * 提交车辆信息；会话失效（code 21）时重新签到后再提交一次
	 */
	private class AddCar extends AsyncTask<String, Integer, String> {

		// Form values are read when the task is created, on the UI thread.
		private final String carModel = mCarType.getText().toString();
		/**
		 * These copies let the retry in doInBackground rebuild the request on the worker thread
		 * without reading views.
		 */
		private final String carNo = mAboutname.getText().toString() + mCarNo.getText().toString();
		private final String carColor = mCarColor.getText().toString();
		private final String seatNum = mNumberText.getText().toString();
		private final String engineNo = mPowerNum.getText().toString();

		@Override
		protected String doInBackground(String... params) {
			// Stays "" when the status is not 200 or an exception is thrown; parsing "" as JSON
			// throws, the catch keeps "", and that is what onPostExecute receives.
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpPost = new HttpGet(params[0]);
				HttpResponse httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
					Log.e("setPwd result", result);
				}
				if (result != null) {
					JSONObject error = new JSONObject(result);

					if (!error.isNull("code")) {
						// Code "21" triggers SystemUtil.checkin, then the request is rebuilt with
						// sessionId read again from preferences, re-signed and sent once more on
						// the same client. If that retry is not 200, result keeps the first
						// response body.
						if ("21".equals(error.getString("code"))) {
							SystemUtil.checkin(CommitCarMsgActivity.this);
							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(CommitCarMsgActivity.this);
							Map<String, Object> paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("carModel", carModel);
							paramsMap.put("carNo", carNo);
							paramsMap.put("carColor", carColor);
							paramsMap.put("seatNum", seatNum);
							paramsMap.put("engineNo", engineNo);
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put("sysMethod", "api.app.car.addCar");
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_SIGN_KEY"));
							HttpGet gets = new HttpGet(SystemUtil.getUrl(paramsMap));
							HttpResponse httpResponses = httpClient.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResponses.getEntity(), "UTF-8");
							}

						} else {
							// Any other code replaces the body with the bare code string, e.g.
							// "30", for doErrorCode to handle; a body with no code field is
							// returned whole.
							result = error.getString("code");
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on exceptions, so the client's connections are released
				// either way.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			try {
				// When doErrorCode returns false, the result is parsed. A bare code string or a
				// body without "success" throws, and the catch below absorbs it.
				if (!SystemUtil.doErrorCode(CommitCarMsgActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject error = new JSONObject(result);
						boolean successful = error.getBoolean("success");
						if (successful) {
							SystemUtil.showToask(CommitCarMsgActivity.this, "车辆信息提交成功，审核后可发布路线");
							SharedPreferences.Editor ed = sp.edit();
							// Keys are prefixed with the user id, e.g. userId 42 gives "42carNo";
							// the values are read again from the views, not from the task's
							// copies.
							ed.putBoolean(sp.getInt("userId", 0) + "isCommitCarMsg", true);
							ed.putString(sp.getInt("userId", 0) + "seatNum", mNumberText.getText().toString());
							ed.putString(sp.getInt("userId", 0) + "engineNo", mPowerNum.getText().toString());
							ed.putString(sp.getInt("userId", 0) + "carColor", mCarColor.getText().toString());
							ed.putString(sp.getInt("userId", 0) + "carModel", mCarType.getText().toString());
							ed.putString(sp.getInt("userId", 0) + "carNo",
									mAboutname.getText().toString() + mCarNo.getText().toString());
							// commit writes synchronously, so the values are stored before finish
							// closes the screen.
							ed.commit();
							finish();
						}
					} else {
						Toast.makeText(CommitCarMsgActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 点击其他地方可以使得软键盘隐藏
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches no child consumed reach here. They close the province popup and hide the
		// keyboard; any view's window token in this window would serve, and mCarColor's is used.
		if (mPopWin != null && mPopWin.isShowing()) {
			mPopWin.dismiss();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mCarColor.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	private class ButtonOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Darkens the option while pressed and restores the underline colour on release.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.color.text_dark);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.color.under_line);
			}
			return false;
		}
	}

	@Override
	protected void onPause() {
		// The same page name is used in onResume so StatService can pair start and end.
		StatService.onPageEnd(this, "添加车辆信息");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "添加车辆信息");
		super.onResume();
	}

}
