/*
 * Lets a user choose a registration password. onClick validates the two entries, builds a signed
 * parameter map that includes the stored session id, and starts the resetPass task to post it off
 * the main thread. If the server answers with code 21, the task checks in again, rebuilds and
 * re-signs the map, and posts once more. onPostExecute passes the outcome to
 * SystemUtil.doErrorCode first, and only a true success flag opens PerfectInformationActivity with
 * the password and closes this screen. onResume and onPause bracket the page for StatService.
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

public class SetPassWordActivity extends Activity implements View.OnClickListener {

	private EditText mFindPassword;
	private EditText mFindRePassword;
	private Button mBtnActivityCompleteLogin;
	private TextView mTitleMuddleText;
	private Button mTitleRightButton;
	private Button mBack;
	/**
	 * Set on the button click and read again later by the task for a retry and by onPostExecute,
	 * so both must be filled before the task is started.
	 */
	private String mPassword;
	private String mVerifypwd;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);
		initView();
	}
	
	public void initView(){
		mFindPassword = (EditText) findViewById(R.id.ed_find_password);
		mFindRePassword = (EditText) findViewById(R.id.ed_find_repassword);
		
		mBtnActivityCompleteLogin = (Button) findViewById(R.id.btn_activity_complete_login);
		mTitleRightButton = (Button) findViewById(R.id.title_right_button);
		mTitleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		mBack = (Button) findViewById(R.id.back);
		
		mBack.setOnClickListener(this);
		mTitleRightButton.setVisibility(View.GONE);
		mTitleRightButton.setOnClickListener(this);
		mTitleMuddleText.setText("设置密码");
		mTitleMuddleText.setOnClickListener(this);
		mFindPassword.setOnClickListener(this);
		mFindRePassword.setOnClickListener(this);
		mBtnActivityCompleteLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: // 返回键
			finish();
			break;
		case R.id.btn_activity_complete_login:
			mPassword = mFindPassword.getText().toString().trim();
			mVerifypwd = mFindRePassword.getText().toString().trim();
			// The checks run in order (empty, shorter than six characters after trimming, then
			// mismatch) and only the first failing one shows a toast; for example "abc12" typed
			// twice fails on length.
			if (StringUtil.isEmpty(mPassword)) {
				Toast.makeText(SetPassWordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (mPassword.length() < 6) {
				Toast.makeText(SetPassWordActivity.this, "妈妈说密码要长长长长长。。。。", Toast.LENGTH_SHORT).show();
			} else if (!mVerifypwd.equals(mPassword)) {
				Toast.makeText(SetPassWordActivity.this, "小糊涂仙，两次密码要一致的～", Toast.LENGTH_SHORT).show();
			} else {
				if (SystemUtil.checkNetState(SetPassWordActivity.this)) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SetPassWordActivity.this);
					Map<String, Object> paramsMap = SystemUtil.getBaseMap();	
					paramsMap.put("password", mPassword);
					paramsMap.put("verifypwd", mVerifypwd);
					// An empty string is sent when no session id has been stored yet.
					paramsMap.put("sysSid", sp.getString("sessionId", ""));
					paramsMap.put("sysMethod", "api.app.regist.setRegistPwd");
					// The signature is computed last, over a map that already holds every other
					// entry, so a parameter put after this line would not be covered by sysSign.
					paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_OSP_SECRET_KEY"));
					new resetPass().execute(paramsMap);
				}else {
					SystemUtil.showToask(SetPassWordActivity.this, "网络异常，请检查网络");
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Takes a single parameter map and returns either the raw response body or a bare server error
	 * code as a string, which onPostExecute then interprets.
	 */
	private class resetPass extends AsyncTask<Map<String, Object>, Integer, String>{

		@Override
		protected String doInBackground(Map<String, Object>... params) {
			HttpResponse httpResp;
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
		        HttpPost httpPost = SystemUtil.getPost(params[0], "password", "verifypwd");
	            httpResp = httpClient.execute(httpPost);
	            // On any other status, result stays empty, the JSON parse below throws, and the
	            // catch lets the task return the empty string.
	            if (httpResp.getStatusLine().getStatusCode() == 200) {
	                result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
	                Log.e("resetPass result", result);
	            }
				if(result!=null){
					 JSONObject error = new JSONObject(result);
					 if(!error.isNull("code")){
						 // code 21: session expired, check in again and retry
						 if("21".equals(error.getString("code"))){
					    	 // The map is rebuilt after checkin, not reused from params[0], so
					    	 // that sysSid and sysSign reflect whatever session id is stored once
					    	 // checkin has run.
					    	 SystemUtil.checkin(SetPassWordActivity.this);	
					    	 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SetPassWordActivity.this);
							 Map<String, Object> paramsMap = SystemUtil.getBaseMap();	
							 paramsMap.put("password", mPassword);
							 paramsMap.put("verifypwd", mVerifypwd);
							 paramsMap.put("sysSid", sp.getString("sessionId", ""));
							 paramsMap.put("sysMethod", "api.app.regist.setRegistPwd");
							 paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_OSP_SECRET_KEY"));
							 HttpPost gets = SystemUtil.getPost(paramsMap, "password", "verifypwd");
							 HttpResponse httpResponses = httpClient.execute(gets);
							 if( httpResponses.getStatusLine().getStatusCode () == 200){   
								 result = EntityUtils.toString(httpResponses.getEntity(), "UTF-8");
							 }
					     } else {
					    	 // Any other code replaces the body with just that code, for example
					    	 // "13", which onPostExecute hands to doErrorCode.
					    	 result=error.getString("code");
					     }	
					 }				
				 }	
	        } catch (Exception e) {
	             e.printStackTrace();      
	        } finally {
	             // Runs whether the first request, the retry or the parsing threw, so the client's
	             // connections are always released.
	             httpClient.getConnectionManager().shutdown();
	        }
		return result;
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			try {
				// doErrorCode gets the first look; only when it returns false is the text checked
				// with isShow and parsed as JSON. A false success flag shows nothing, and a text
				// rejected by isShow shows the timeout toast.
				if (!SystemUtil.doErrorCode(SetPassWordActivity.this, result)) {					
					if(StringUtil.isShow(result)){
						JSONObject object = new JSONObject(result);
						boolean successful = object.getBoolean("success");
						if(successful){
							Toast.makeText(SetPassWordActivity.this, "密码设置成功", Toast.LENGTH_SHORT).show();
							Intent intentmain = new Intent(SetPassWordActivity.this, PerfectInformationActivity.class);
							intentmain.putExtra("password", mPassword);
							SetPassWordActivity.this.startActivity(intentmain);
							finish();
						}
					} else {
						Toast.makeText(SetPassWordActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(SetPassWordActivity.this, "密码设置失败，请重试", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}

	@Override
	protected void onPause() {
		// The page name must match the one in onResume so the statistics service can pair the
		// start and end.
		StatService.onPageEnd(this, "设置密码");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "设置密码");
		super.onResume();
	}
}
