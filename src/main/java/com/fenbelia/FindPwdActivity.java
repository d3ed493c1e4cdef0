/*
 * Drives the phone-verification step of password recovery. The user enters a phone number,
 * requests a captcha, then submits it, and a successful check opens RetrievePassWordActivity. A
 * text watcher keeps the get-code button enabled only while the number passes
 * StringUtil.isPhoneNumberValid. onClick builds a signed parameter map and runs one of two
 * AsyncTasks, each of which does an HTTP GET, checks in again and retries once when the reply
 * carries code "21". The fields phone, code and mCut are shared by the click handler and the
 * tasks: the tasks reuse phone and code when they retry, and GetVerCodeTask starts the countdown
 * that onClick prepared.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**验证手机页面 **/
public class FindPwdActivity extends Activity implements View.OnClickListener{

	private EditText mFindPhone, mFindCode;
	private Button mTvGetCode, mBack,	//发送验证码 
			mBtnNextRegister, //下一步
			mTitleRightButton;
	private TextView mTitleMuddleText;
	
	/**
	 * Default preferences, read for "sessionId" each time a request is signed, so a session
	 * renewed by SystemUtil.checkin is picked up by the next request.
	 */
	private SharedPreferences sp;
	
	/** 手机 */
	private String phone;
	/** 验证码 **/
	private String code;
	
	/** 倒计时*/
	private CountDownTimer mCut = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		initView();
	}
	
	/** 初始化控件*/
	public void initView(){
		/** 手机号*/
		mFindPhone = (EditText)findViewById(R.id.et_activity_login_phone);
		// Prefills the number from the launching intent's "phone" extra. This runs before the
		// watcher is attached, so the watcher never sees this value.
		mFindPhone.setText(getIntent().getStringExtra("phone"));
		/** 验证码*/
		mFindCode = (EditText)findViewById(R.id.ed_activity_yanzheng_registr);
		/** 获取验证码*/
		mTvGetCode = (Button)findViewById(R.id.btn_activity_registration_password_getcode);
		// Starts disabled and is enabled either by the watcher or by the one-time check after it
		// is attached.
		mTvGetCode.setEnabled(false);//设为false,获取验证码不响应点击事件
		/** 下一步*/
		mBtnNextRegister = (Button)findViewById(R.id.btn_next_register);
		//获取标题栏组件
		mTitleRightButton = (Button)findViewById(R.id.title_right_button);
		mTitleMuddleText = (TextView)findViewById(R.id.title_muddle_text);
		mBack = (Button)findViewById(R.id.back);
		mBack.setOnClickListener(this);
		//隐藏标题栏右边按钮
		mTitleRightButton.setVisibility(View.GONE);
		mTitleRightButton.setOnClickListener(this);
		mTitleMuddleText.setText("手机验证");
		mTitleMuddleText.setOnClickListener(this);
		//设置监听
		mTvGetCode.setOnClickListener(this);
		mBtnNextRegister.setOnClickListener(this);
		
		//设置监听文本框
		mFindPhone.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@SuppressLint("ResourceAsColor")
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so the button's enabled state always follows the current
				// text.
				if(StringUtil.isPhoneNumberValid(s.toString())){
					mTvGetCode.setBackgroundResource(R.color.bg_green);
					mTvGetCode.setEnabled(true);
				}else{
					//点击获取验证码后，倒计时过程中，修改输入框手机号
					if (mCut != null) {
						// Cancelling and clearing mCut stops an old countdown from relabelling or
						// re-enabling the button for a number that is no longer valid.
						mCut.cancel();
						mCut = null;
						mTvGetCode.setText("获取验证码"); 
					}
					mTvGetCode.setBackgroundResource(R.color.code_bg);
					mTvGetCode.setEnabled(false);
				}
			}
			
		});
		// Applies the watcher's rule once to the prefilled number, since setText ran before the
		// listener existed.
		if(StringUtil.isPhoneNumberValid(mFindPhone.getText().toString())){
			mTvGetCode.setBackgroundResource(R.color.bg_green);
			mTvGetCode.setEnabled(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			break;
		case R.id.btn_activity_registration_password_getcode://获取验证码
			// Cancels any running countdown before replacing it, so two timers never drive the
			// same button label.
			if (mCut != null) {
				mCut.cancel();
			}
			// The timer is only built here and is started by GetVerCodeTask after the server
			// reports success. It runs 120000 ms with 1000 ms ticks, so about 119500 ms left shows
			// "119秒后可重发".
			mCut = new CountDownTimer(120000,1000){
				public void onTick(long millisUntilFinished) {
					mTvGetCode.setText(millisUntilFinished / 1000 + "秒后可重发");
				}

				public void onFinish() {
					mTvGetCode.setEnabled(true);
					mTvGetCode.setBackgroundResource(R.color.bg_green);
					mTvGetCode.setText("获取验证码");
				}
			};
			// Stored in the field because GetVerCodeTask reads it again when it retries after code
			// "21".
			phone =mFindPhone.getText().toString().trim();
			if(StringUtil.isEmpty(phone)){
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			}else if(!StringUtil.isPhoneNumberValid(phone)){
				Toast.makeText(this, "您的手机号格式不正确", Toast.LENGTH_SHORT).show();
			}else{
				if (SystemUtil.checkNetState(this)) {
					// The button stays disabled while the request is in flight. It is re-enabled
					// by GetVerCodeTask's failure paths or by the countdown's onFinish.
					mTvGetCode.setEnabled(false);
					mTvGetCode.setBackgroundResource(R.color.code_bg);
					Map<String, Object> paramsMap = SystemUtil.getBaseMap();
					paramsMap.put("mobile", phone);
					paramsMap.put("sysSid", sp.getString("sessionId", ""));
					paramsMap.put("sysMethod", "api.app.user.forgetPwd.getCaptcha");
					// The signature is computed only after every other parameter is in the map, so
					// it covers them all.
					paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,"YOUR_APP_SECRET"));
					new GetVerCodeTask().execute(SystemUtil.getUrl(paramsMap));
				}else{
					SystemUtil.showToask(FindPwdActivity.this,"网络异常，请检查网络");
				}
				
			} 
			break;
		case R.id.btn_next_register://下一步
			// Re-reads both fields so a code request and a later check use the values current at
			// each click.
			phone = mFindPhone.getText().toString().trim();
			code = mFindCode.getText().toString().trim();
			if(StringUtil.isEmpty(phone)){
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			}else if(!StringUtil.isPhoneNumberValid(phone)){
				Toast.makeText(this, "您的手机号格式不正确", Toast.LENGTH_SHORT).show();
			}
			if(StringUtil.isEmpty(code)){
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			}else{
				if (SystemUtil.checkNetState(this)) {
					Map<String, Object> paramsMap = SystemUtil.getBaseMap();
					paramsMap.put("captcha", code);
					paramsMap.put("sysSid", sp.getString("sessionId", ""));
					paramsMap.put("sysMethod", "api.app.user.forgetPwd.checkCaptcha");
					// Disabled to block duplicate submissions; CheckVerCodeTask.onPostExecute
					// re-enables it whatever the outcome.
					mBtnNextRegister.setEnabled(false);
					paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,"YOUR_APP_SECRET"));
					new CheckVerCodeTask().execute(SystemUtil.getUrl(paramsMap));
				}else{
					SystemUtil.showToask(FindPwdActivity.this,"网络异常，请检查网络");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/** 请求码检 **/
	private class CheckVerCodeTask extends AsyncTask<String,Integer,String>{

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when the status is not 200 or an exception occurs before the body is
			// read.
			String result ="";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpPost = new HttpGet(params[0]);
				HttpResponse httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(),"UTF-8");
					Log.e("CheckVerCodeTask result", result);
				}
				// A body that is not a JSON object makes the constructor throw, so control lands
				// in the catch block with result unchanged.
				if (result != null) {
					JSONObject error = new JSONObject(result);
					// When the reply carries a non-null "code", code "21" triggers one retry, and
					// any other code replaces result with the bare code string for doErrorCode to
					// handle.
					if (!error.isNull("code")) {
						// 会话失效：重新签到后再请求一次
						if ("21".equals(error.getString("code"))){
							// Checks in again from the background thread, then reads sessionId
							// anew before re-signing. The retried reply is returned without being
							// checked for "code" again, so there is at most one retry.
							SystemUtil.checkin(FindPwdActivity.this);
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FindPwdActivity.this);
							Map<String, Object> paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("captcha", code);
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put("sysMethod", "api.app.user.forgetPwd.checkCaptcha");
							paramsMap.put("sysSign",OSPSignUtil.sign(paramsMap,"YOUR_APP_SECRET"));
							
							HttpGet gets = new HttpGet(SystemUtil.getUrl(paramsMap));
							HttpResponse httpResponses = httpClient.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResponses.getEntity(), "UTF-8");
							}
						}else{
							result = error.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shuts the client down on every path, including the retry and exceptions.
				httpClient.getConnectionManager().shutdown();
			}
			
			return result;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			try {
				// Re-enabled first, so an exception further down cannot leave the next-step button
				// disabled.
				mBtnNextRegister.setEnabled(true);
				// Only when doErrorCode returns false is result treated as a JSON reply. An empty
				// result shows the timeout toast, and "success" false shows nothing.
				if (!SystemUtil.doErrorCode(FindPwdActivity.this,result)) {
					if(StringUtil.isShow(result)){
						// A bare code string that doErrorCode does not handle fails to parse here
						// and is swallowed by the catch block.
						JSONObject object = new JSONObject(result);
						boolean b = object.getBoolean("success");
						if(b == true){
							Intent intent=new Intent(FindPwdActivity.this,RetrievePassWordActivity.class);
							startActivity(intent);
						}
					}else{
						Toast.makeText(FindPwdActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	/** 获取验证码 */
	private class GetVerCodeTask extends AsyncTask<String,Integer,String>{
		/**
		 * Filled in doInBackground only for code "9" and read in onPostExecute to show the
		 * server's message.
		 */
		String errorMsg = "";
		@Override
		protected String doInBackground(String... params) {
			String result ="";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpPost = new HttpGet(params[0]);
				HttpResponse httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(),"UTF-8");
					Log.e("GetVerCodeTask result", result);
				}
				if (result != null) {
					JSONObject error = new JSONObject(result);
					if (!error.isNull("code")) {
						// 会话失效：重新签到后再请求一次
						if ("21".equals(error.getString("code"))){
							SystemUtil.checkin(FindPwdActivity.this);
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FindPwdActivity.this);
							Map<String, Object> paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("mobile", phone);
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put("sysMethod", "api.app.user.forgetPwd.getCaptcha");
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,"YOUR_APP_SECRET"));
							
							HttpGet gets = new HttpGet(SystemUtil.getUrl(paramsMap));
							HttpResponse httpResponses = httpClient.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResponses.getEntity(), "UTF-8");
							}
						}else{
							if("9".equals(error.getString("code"))){
								// Takes the "message" of the first element of "subErrors". A
								// missing array throws, and the catch block then returns result as
								// it stood, without the code.
								errorMsg = error.getJSONArray("subErrors").getJSONObject(0).getString("message");
							}
							result = error.getString("code");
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

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			try {
				// Code "9" is handled before doErrorCode so that the server's own message is shown
				// and the button is reset.
				if("9".equals(result)){
					if(StringUtil.isShow(errorMsg)){
						SystemUtil.showToask(FindPwdActivity.this, errorMsg);
					}
					mTvGetCode.setEnabled(true);
					mTvGetCode.setBackgroundResource(R.color.bg_green);
					mTvGetCode.setText("获取验证码");
				}else if (!SystemUtil.doErrorCode(FindPwdActivity.this,result)) {
					if(StringUtil.isShow(result)){
						JSONObject object = new JSONObject(result);
						boolean b = object.getBoolean("success");
						if(b == true){
							// If the number was edited to an invalid one while the request was
							// pending, mCut is null here and no countdown runs.
							if (mCut != null) {
								mCut.start();//计时
							}
							SystemUtil.showToask(FindPwdActivity.this, "验证已发送");
						}else{
							// A reply with "success" false restores the button without a toast, so
							// the user can request again at once.
							mTvGetCode.setEnabled(true);
							mTvGetCode.setBackgroundResource(R.color.bg_green);
							mTvGetCode.setText("获取验证码");
						}
					}else{
						// An empty result means the request never produced a body, so the button
						// is reset and an unavailable-service toast is shown.
						mTvGetCode.setEnabled(true);
						mTvGetCode.setBackgroundResource(R.color.bg_green);
						mTvGetCode.setText("获取验证码");
						Toast.makeText(FindPwdActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
					}
				}else{
					mTvGetCode.setEnabled(true);
					mTvGetCode.setBackgroundResource(R.color.bg_green);
					mTvGetCode.setText("获取验证码");
				}
			} catch (Exception e) {
				// Any exception while handling the reply also resets the button, so it never stays
				// disabled without a running countdown.
				mTvGetCode.setEnabled(true);
				mTvGetCode.setBackgroundResource(R.color.bg_green);
				mTvGetCode.setText("获取验证码");
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	//百度统计
	@Override
	protected void onPause() {
		// Paired with onPageStart in onResume under the same page name, so each visible period is
		// recorded as one page view.
		StatService.onPageEnd(this,"手机验证页面");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		StatService.onPageStart(this,"手机验证页面");
		super.onResume();
	}
}
