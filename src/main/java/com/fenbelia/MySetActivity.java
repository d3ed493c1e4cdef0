/*
 * A settings screen whose rows open the change-password, about and feedback screens, start a
 * version check, or log out. Logout runs in LogoutTask: the background step sends a signed logout
 * request and retries once after a fresh checkin when the server answers with code "21". The UI
 * step then disconnects the XMPP connection, updates the stored session and login flags, and
 * returns to ChoseRoleActivity. The preferences field sp is shared with that UI step, and
 * StatService is told when the page starts and ends.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.fenbelia.utils.GetVersionTask;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.utils.XmppUtils;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MySetActivity extends Activity implements View.OnClickListener {

	private TextView titleMuddleText;
	private Button mBack; // 返回
	private TextView mVersionName; // 版本名称
	private View mVersionLayout; // 版本更新
	private View mUpdatepwLayout;// 修改密码
	private View mMoreAboutappLayout; // 关于
	private Button exit; // 退出
	/**
	 * Default shared preferences, assigned in onCreate and later used by LogoutTask.onPostExecute
	 * to write the session id and login flag.
	 */
	private SharedPreferences sp;
	private View fankuiLayou;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_fragment);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mVersionLayout = findViewById(R.id.more_version_layout);
		exit = (Button) findViewById(R.id.more_exit_bt);
		exit.setOnClickListener(this);
		fankuiLayou = findViewById(R.id.more_fankui_layout);
		mUpdatepwLayout = findViewById(R.id.updatepw_layout);
		mUpdatepwLayout.setOnClickListener(this);
		fankuiLayou.setOnClickListener(this);
		mVersionName = (TextView) findViewById(R.id.tv_banben);
		// The label shows the value from SystemUtil.getVersion with a "V " prefix.
		mVersionName.setText("V " + SystemUtil.getVersion(this));
		mMoreAboutappLayout = (RelativeLayout) findViewById(R.id.more_aboutapp_layout);
		mMoreAboutappLayout.setOnClickListener(this);
		mVersionLayout.setOnClickListener(this);
		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setOnClickListener(this);
		titleMuddleText.setText("设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MySetActivity.this.finish();
			break;
		case R.id.updatepw_layout:
			Intent intentupdate = new Intent(this, UpdatePassWordActivity.class);
			startActivity(intentupdate);
			break;
		case R.id.more_aboutapp_layout:
			Intent intent = new Intent(this, AppIntroduce.class);
			startActivity(intent);
			break;
		case R.id.more_version_layout:
			GetVersionTask getVersion = new GetVersionTask(this, "已经是最新的了");
			getVersion.execute();
			break;
		case R.id.more_fankui_layout:
			Intent intentFeedBack = new Intent(this, FeedBackActivity.class);
			startActivity(intentFeedBack);
			break;
		case R.id.more_exit_bt:
			// The network call must not run on the UI thread, so logout is an AsyncTask, and its
			// result is handled in onPostExecute.
			new LogoutTask().execute();
			break;
		default:
			break;
		}
	}
	/**
	 * doInBackground returns one of three things: the response body, a non-"21" error code string,
	 * or the empty string when no 200 response arrives or an exception is thrown.
	 */
	private class LogoutTask extends AsyncTask<Void, Integer, String> {
		/**
		 * Starts as "", so the null check below always passes; an empty result makes new
		 * JSONObject("") throw, which the catch absorbs, and "" is returned.
		 */
		String result = "";

		@Override
		protected String doInBackground(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MySetActivity.this);
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysMethod", "api.app.logout");
				// The signature is computed before sysSign is put into the map, so it covers only
				// the other parameters.
				String sign = OSPSignUtil.sign(paramsMap, "YOUR_APP_SECRET");
				paramsMap.put("sysSign", sign);
				HttpGet httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
				HttpResponse httpResp = httpClient.execute(httpGet);
				// Only a 200 response fills result; any other status leaves it as it was.
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject error = new JSONObject(result);
					if (!error.isNull("code")) {
						// 会话失效时重新签到后再请求一次
						if ("21".equals(error.getString("code"))) {
							SystemUtil.checkin(MySetActivity.this);
							paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("sysMethod", "api.app.logout");
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_APP_SECRET"));
							HttpGet httpget2 = new HttpGet(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpget2);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
							}
						} else {
							// Any other code is returned in place of the body, and onPostExecute
							// hands that string to SystemUtil.doErrorCode.
							return error.getString("code");
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This runs on every path, including the early return of an error code.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (XmppUtils.getInstance().getConnection().isConnected()) {
					XmppUtils.getInstance().getConnection().disconnect();
				}
				SharedPreferences.Editor ed = sp.edit();
				// The body is parsed here only when doErrorCode returns false. A body with success
				// true stops push work and calls setBind; any other outcome clears the stored
				// sessionId.
				if (!SystemUtil.doErrorCode(MySetActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject resultObject = new JSONObject(result);
						if (resultObject.getBoolean("success")) {
							PushManager.stopWork(getApplicationContext());
							SystemUtil.setBind(MySetActivity.this, true);
						} else {
							ed.putString("sessionId", "");
						}
					} else {
						ed.putString("sessionId", "");
					}
				}
				// The login flag key is prefixed with the user id. For example, userId 42 gives
				// "42isLogined", and a missing userId gives "0isLogined".
				ed.putBoolean(sp.getInt("userId", 0) + "isLogined", false);
				ed.commit();
			} catch (Exception e) {
				// If anything above throws, the commit is skipped, but the finally block still
				// shows the toast and navigates away.
				return;
			} finally {
				Toast.makeText(MySetActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
				MySetActivity.this.finish();
				Intent choseRole = new Intent(MySetActivity.this, ChoseRoleActivity.class);
				// CLEAR_TOP together with the isExit extra asks ChoseRoleActivity to clear the
				// screens above it when it is already in the stack.
				choseRole.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				choseRole.putExtra("isExit", true);
				startActivity(choseRole);
			}
		}
	}

	@Override
	public void onPause() {
		// The same page name is used in onResume, so each start is paired with its end.
		StatService.onPageEnd(this, "设置（页面）");
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onPageStart(this, "设置（页面）");
		super.onResume();
	}
}
