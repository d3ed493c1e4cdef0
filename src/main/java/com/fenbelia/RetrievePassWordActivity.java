/*
 * Resets the user's password. The user types a new password twice, and the submit handler checks
 * it locally before building a signed parameter map that includes the session id from default
 * preferences. A background task posts the map. If the server answers with code 21, the task
 * checks in again and resends once. On the UI thread the result first goes to
 * SystemUtil.doErrorCode. A successful reply is copied into preferences under keys prefixed with
 * the account id, and the main activity is then opened.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @function:找回密码界面
 * */
public class RetrievePassWordActivity extends Activity implements
		View.OnClickListener {

	/**
	 * The new password and its confirmation. Both are read only when the submit button is pressed.
	 */
	private EditText mFindPassword;
	private EditText mFindRePassword;
	private Button mBtnActivityCompleteLogin;
	private Button mTitleRightButton;
	private TextView mTitleMuddleText;
	private Button mBack;

	/**
	 * Set on submit and read later by the background retry and by onPostExecute, which stores
	 * mPassword. They must be assigned before the task runs.
	 */
	private String mPassword;
	private String mVerifypwd;
	/**
	 * Assigned in onCreate and used by onPostExecute for every preference write.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		initView();
	}

	/** 控件初始化 */
	public void initView() {
		mFindPassword = (EditText) findViewById(R.id.ed_find_password);
		mFindRePassword = (EditText) findViewById(R.id.ed_find_repassword);
		mBtnActivityCompleteLogin = (Button) findViewById(R.id.btn_activity_complete_login);
		mTitleRightButton = (Button) findViewById(R.id.title_right_button);
		mTitleMuddleText = (TextView) findViewById(R.id.title_muddle_text);

		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitleRightButton.setVisibility(View.GONE);
		mTitleRightButton.setOnClickListener(this);
		mTitleMuddleText.setText("重置密码");
		mTitleMuddleText.setOnClickListener(this);
		mFindPassword.setOnClickListener(this);
		mFindRePassword.setOnClickListener(this);
		mBtnActivityCompleteLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back and submit ids have cases here. Clicks on the other registered views do
		// nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.btn_activity_complete_login:
			// Trimming drops spaces at either end, so "  abc123 " is checked and sent as "abc123".
			mPassword = mFindPassword.getText().toString().trim();
			mVerifypwd = mFindRePassword.getText().toString().trim();

			if (StringUtil.isEmpty(mPassword)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}

			// The length check runs on the trimmed text, so "12345 " counts as 5 characters and is
			// rejected.
			if (mPassword.length() < 6) {
				Toast.makeText(this, "妈妈说密码要长长长长长。。。。",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// The confirmation is compared only after the first field passes the two checks above.
			// getText().toString() never yields null, so equals is safe to call.
			if (!mVerifypwd.equals(mPassword)) {
				Toast.makeText(this, "小糊涂仙，两次密码要一致的～", Toast.LENGTH_SHORT)
						.show();

				break;
			}

			// Without a network connection no map is built and no task starts.
			if (SystemUtil.checkNetState(this)) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(this);

				// Every field, including sysSid and sysMethod, must be in the map before signing
				// because the signature covers the map as it stands. sysSign is added afterwards,
				// so it is not part of its own input.
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("password", mPassword);
				paramsMap.put("verifypwd", mVerifypwd);
				// If no session has been stored, an empty string is sent.
				paramsMap.put("sysSid",
						sp.getString("sessionId", ""));
				paramsMap.put("sysMethod",
						"api.app.user.forgetPwd.resetPwd");

				paramsMap
						.put("sysSign",
								OSPSignUtil.sign(paramsMap,
										"YOUR_APP_SECRET"));

				new RetrievePass().execute(paramsMap);

			} else {
				SystemUtil.showToask(this, "网络异常，请检查网络");
			}
			break;
		}

	}

	/** 重置密码接口 **/
	private class RetrievePass extends AsyncTask<Map<String, Object>, Integer, String> {

		@Override
		protected String doInBackground(Map<String, Object>... params) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httpPost = SystemUtil.getPost(params[0], "password", "verifypwd");
				HttpResponse httpResp = httpClient.execute(httpPost);
				// A non-200 status leaves result as "". new JSONObject("") then throws, the catch
				// below handles it, and "" is returned.
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
					Log.e("resetPass result", result);
				}
				if (null != result) {
					JSONObject error = new JSONObject(result);
					// With no code field, the raw JSON body is returned. Code 21 triggers one
					// retry. Any other code replaces result with just the code string.
					if (!error.isNull("code")) {
						// code 21: session expired, check in again and retry
						if ("21".equals(error.getString("code"))) {
							// checkin runs synchronously on this background thread. sessionId is
							// read again afterwards, so the retry uses the value in preferences at
							// that point.
							SystemUtil.checkin(RetrievePassWordActivity.this);
							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(RetrievePassWordActivity.this);

							Map<String, Object> paramsMap = SystemUtil
									.getBaseMap();
							paramsMap.put("password", mPassword);
							paramsMap.put("verifypwd", mVerifypwd);
							paramsMap.put("sysSid",
									sp.getString("sessionId", ""));
							paramsMap
									.put("sysMethod",
											"api.app.user.forgetPwd.resetPwd");

							paramsMap.put("sysSign", OSPSignUtil.sign(
									paramsMap, "YOUR_APP_SECRET"));

							// The retry is sent only once. A 200 body replaces result without its
							// code being checked again. Otherwise the first response body is kept.
							HttpPost gets = SystemUtil.getPost(paramsMap, "password", "verifypwd");
							HttpResponse httpResponses = httpClient.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResponses
										.getEntity(), "UTF-8");
							}
						} else {
							result = error.getString("code");
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down in finally releases connections for both requests, even when an
				// exception was thrown.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			try {
				// doErrorCode sees the result first. Only when it returns false is the body
				// checked for display and parsed.
				if (!SystemUtil.doErrorCode(RetrievePassWordActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						// getBoolean throws when success is missing. The catch below then swallows
						// it and no toast is shown.
						boolean successful = jo.getBoolean("success");
						if (successful) {
							JSONObject userInfo = jo.getJSONObject("accountInfo");
							SharedPreferences.Editor spEditor = sp.edit();
							// Keys carry the account id as a prefix. For id 42 this gives
							// "42isLogined" and "42mobile". The plain "userId" key holds the id
							// itself.
							spEditor.putBoolean(userInfo.getInt("id")
									+ "isLogined", true);
							spEditor.putInt("userId", userInfo.getInt("id"));
							// Each getString in this block throws if its field is absent. The
							// catch then skips commit, so none of the edits are saved.
							if (!jo.isNull("carInfo")) {
								spEditor.putBoolean(userInfo.getInt("id")
										+ "isCommitCarMsg", true);
								JSONObject carInfo = jo.getJSONObject("carInfo");
								// Values that fail isShow are not written, so any value stored
								// earlier under that key stays.
								if (StringUtil.isShow(carInfo.getString("carId"))) {
									spEditor.putString(userInfo.getInt("id")
											+ "carId",carInfo.getString("carId"));
								}
								if (StringUtil.isShow(carInfo.getString("engineNo"))) {
									spEditor.putString(userInfo.getInt("id")
											+ "engineNo",carInfo.getString("engineNo"));
								}
								if (StringUtil.isShow(carInfo.getString("carNo"))) {
									spEditor.putString(userInfo.getInt("id")
											+ "carNo",carInfo.getString("carNo"));
								}
								if (StringUtil.isShow(carInfo.getString("carModel"))) {
									spEditor.putString(userInfo.getInt("id")
											+ "carModel",carInfo.getString("carModel"));
								}
								if (StringUtil.isShow(carInfo.getString("carColor"))) {
									spEditor.putString(userInfo.getInt("id")
											+ "carColor",carInfo.getString("carColor"));
								}
								if (StringUtil.isShow(carInfo.getString("seatNum"))) {
									spEditor.putString(userInfo.getInt("id")
											+ "seatNum",carInfo.getString("seatNum"));
								}
								if (StringUtil.isShow(carInfo.getString("isChecked"))) {
									spEditor.putString(userInfo.getInt("id")
											+ "isChecked",carInfo.getString("isChecked"));
								}
							}
							if (StringUtil.isShow(userInfo.getString("mobile"))) {
								spEditor.putString(userInfo.getInt("id")
										+ "mobile", userInfo.getString("mobile"));
							}
							if (StringUtil.isShow(userInfo.getString("nickname"))) {
								spEditor.putString(userInfo.getInt("id")
										+ "nickname",userInfo.getString("nickname"));
							}
							if (StringUtil.isShow(userInfo.getString("sex"))) {
								spEditor.putString(userInfo.getInt("id")
										+ "sex", userInfo.getString("sex"));
							}
							if (StringUtil.isShow(userInfo.getString("headIcon"))) {
								spEditor.putString(userInfo.getInt("id")
										+ "headIcon",userInfo.getString("headIcon"));
							}
							if (StringUtil.isShow(userInfo.getString("headPath"))) {
								spEditor.putString(userInfo.getInt("id")
										+ "headPath",userInfo.getString("headPath"));
							}
							// Unlike the guarded mobile key, phoneNum is always written from
							// mobile.
							spEditor.putString(userInfo.getInt("id")
									+ "phoneNum", userInfo.getString("mobile"));
							// This is the password as typed on submit, not a value from the
							// response.
							spEditor.putString(userInfo.getInt("id")
									+ "password", mPassword);
							if (StringUtil.isShow(userInfo.getString("age"))) {
								spEditor.putString(userInfo.getInt("id")
										+ "age",userInfo.getString("age"));
							}

							// The birthday is converted with TimeStamp2Date into yyyy-MM-dd form
							// before it is stored.
							if (StringUtil.isShow(userInfo.getString("birthday"))) {
								spEditor.putString(
										userInfo.getInt("id") + "birthday",
										SystemUtil.TimeStamp2Date(userInfo.getString("birthday"),"yyyy-MM-dd"));
							}
							if (StringUtil.isShow(userInfo.getString("signature"))) {
								spEditor.putString(userInfo.getInt("id")
												+ "signature",userInfo.getString("signature"));
							}
							// commit writes synchronously before the main activity starts, so that
							// screen reads the updated values.
							spEditor.commit();

							Toast.makeText(RetrievePassWordActivity.this,
									"找回密码成功", Toast.LENGTH_SHORT).show();

							Intent intentmain = new Intent(RetrievePassWordActivity.this,
									CarworkMainActivity.class);
							startActivity(intentmain);
						}
					} else {
						// Reached when isShow rejects the result, for example the "" left by a
						// failed request.
						Toast.makeText(RetrievePassWordActivity.this, "请求超时",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onPause() {
		// Uses the same page name as onResume, so each page start has a matching end.
		StatService.onPageEnd(this, "设置密码");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "设置密码");
		super.onResume();
	}
}
