/*
 * Lets a signed-in user change their password. onClick checks the three fields in order: none
 * empty, the old password matches the one saved locally for the current userId, the new one has at
 * least 6 characters, and both copies of the new one match. It then builds a signed parameter map
 * and runs updatePass. updatePass posts the request and, if the server answers with code "21",
 * signs in again and resends once. onPostExecute saves the new password under the same key the old
 * one was checked against, then closes the screen. The trimmed field values are kept in fields so
 * the background task can rebuild the request for the retry.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class UpdatePassWordActivity extends Activity implements View.OnClickListener {
	private Button mBack;
	private Button mSave;
	private TextView mTitleMuddleText;
	private EditText mJiuPassword;
	private EditText mXinPassword;
	private EditText mXinRePassword;
	private Button mBtnUpdatePassword;
	/**
	 * Set in onClick before the task starts. updatePass reads them again to rebuild the retry
	 * request, and onPostExecute reads mXpassword to save it, so they must be filled before
	 * execute.
	 */
	private String mJpassword;
	private String mXpassword;
	private String mXrePassword;
	/**
	 * Default preferences. This screen reads userId, the "<userId>password" entry and sessionId
	 * from them.
	 */
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle mSavedInstanceState) {
		super.onCreate(mSavedInstanceState);
		setContentView(R.layout.activity_updatepassword);

		initView();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
	}

	public void initView() {
		mJiuPassword = (EditText) findViewById(R.id.ed_jiu_password);
		mJiuPassword.setOnClickListener(this);
		mXinPassword = (EditText) findViewById(R.id.ed_xin_password);
		mXinPassword.setOnClickListener(this);
		mXinRePassword = (EditText) findViewById(R.id.ed_rxin_repassword);
		mXinRePassword.setOnClickListener(this);
		mBtnUpdatePassword = (Button) findViewById(R.id.btn_sava_update_password);
		mBtnUpdatePassword.setOnClickListener(this);
		mSave = (Button) findViewById(R.id.title_right_button);
		mTitleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		// The save button is hidden, and onClick has no case for it or for the title text, so
		// clicks on either do nothing.
		mSave.setVisibility(View.GONE);
		mSave.setOnClickListener(this);
		mTitleMuddleText.setText("修改密码");
		mTitleMuddleText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.btn_sava_update_password:// 点击修改密码
			// Because of trim, leading and trailing spaces never become part of a password.
			mJpassword = mJiuPassword.getText().toString().trim();
			mXpassword = mXinPassword.getText().toString().trim();
			mXrePassword = mXinRePassword.getText().toString().trim();
			if (StringUtil.isEmpty(mJpassword)
					|| StringUtil.isEmpty(mXpassword)
					|| StringUtil.isEmpty(mXrePassword)) {
				SystemUtil.showToask(UpdatePassWordActivity.this,"密码不能为空");
				return;
			}
			// The key joins the int userId with "password", so userId 42 gives "42password" and a
			// missing userId gives "0password". If nothing is stored, the default "" never equals
			// a non-empty entry, so the check fails.
			if (!mJpassword.equals(sp.getString(sp.getInt("userId", 0)+"password", ""))) {
				SystemUtil.showToask(UpdatePassWordActivity.this,"旧密码输入错误");
				return;
			}
			// Exactly 6 characters passes; 5 is rejected.
			if (mXpassword.length() < 6) {
				SystemUtil.showToask(UpdatePassWordActivity.this,"新密码长度不能小于6");
				return;
			}
			if (!mXrePassword.equals(mXpassword)) {
				SystemUtil.showToask(UpdatePassWordActivity.this, "两次新密码输入不一致");
				return;
			}
			if (SystemUtil.checkNetState(UpdatePassWordActivity.this)) {
				// sysSign is computed last, over a map that already holds every other entry. Any
				// parameter added after it would not be covered by the signature.
				Map<String, Object> paramsMap=SystemUtil.getBaseMap();
				paramsMap.put("oldPwd", mJpassword);
				paramsMap.put("newPwd", mXpassword);
				paramsMap.put("rnewPwd", mXrePassword);
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysMethod", "api.app.user.modPassword");
				paramsMap.put("sysSign",
						OSPSignUtil.sign(paramsMap,
								"YOUR_SIGN_SECRET"));
				new updatePass().execute(paramsMap);
			} else {
				SystemUtil.showToask(UpdatePassWordActivity.this, "网络异常，请检查网络");
			}
			break;

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mJiuPassword.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}
	/**
	 * 修改密码请求，会话失效时重新登录后再请求一次
	 * 
	 */
	private class updatePass extends AsyncTask<Map<String, Object>, Integer, String> {

		@Override
		protected String doInBackground(Map<String, Object>... params) {
			// Stays "" if the status is not 200 or an exception is thrown. onPostExecute then
			// handles "" as the timeout case, provided doErrorCode does not claim it.
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httpPost = SystemUtil.getPost(params[0], "oldPwd", "newPwd", "rnewPwd");
				HttpResponse httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
					Log.e("resetPass result", result);
				}
				if (result != null) {
					JSONObject error = new JSONObject(result);
					// Code "21" triggers a re-checkin on this background thread. Preferences are
					// then reread for the new sessionId, and the request is rebuilt, re-signed and
					// sent once more on the same client. If that second reply is not 200, result
					// keeps the first reply's body.
					if (!error.isNull("code")) {
						if ("21".equals(error.getString("code"))) {
							SystemUtil.checkin(UpdatePassWordActivity.this);
							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(UpdatePassWordActivity.this);
							Map<String, Object> paramsMap=SystemUtil.getBaseMap();
							paramsMap.put("oldPwd", mJpassword);
							paramsMap.put("newPwd", mXpassword);
							paramsMap.put("rnewPwd", mXrePassword);
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put("sysMethod", "api.app.user.modPassword");
							paramsMap.put("sysSign",
									OSPSignUtil.sign(paramsMap,
											"YOUR_SIGN_SECRET"));
							HttpPost gets = SystemUtil.getPost(paramsMap, "oldPwd", "newPwd", "rnewPwd");
							HttpResponse httpResponses = httpClient
									.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils
										.toString(httpResponses.getEntity(), "UTF-8");
							}
						} else {
							// Any other code replaces the whole body with just the code, so
							// {"code":"5"} becomes "5" for doErrorCode to handle.
							result = error.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including after an exception, so the client is never used
				// again once the method returns.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			try {
				
				// Only when doErrorCode does not handle the result is it parsed as JSON. When
				// isShow rejects it, a timeout toast is shown instead.
				if (!SystemUtil.doErrorCode(UpdatePassWordActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject mJsonObject = new JSONObject(result);
						boolean mB = mJsonObject.getBoolean("success");
						System.out.println("update password"+mJsonObject);
						if (mB) {
							// Overwrites the same "<userId>password" entry that onClick compares
							// against, so the next change must use this new password. commit
							// writes synchronously.
							sp.edit().putString(sp.getInt("userId", 0) + "password", mXpassword).commit();
							SystemUtil
									.showToask(UpdatePassWordActivity.this,"修改密码成功");
							finish();
						} else {
							SystemUtil
								.showToask(UpdatePassWordActivity.this,"修改密码失败");
						}
					} else {
						Toast.makeText(UpdatePassWordActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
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
		// Uses the same page name as onResume so the page's start and end events match.
		StatService.onPageEnd(this, "修改密码");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "修改密码");
		super.onResume();
	}
}
