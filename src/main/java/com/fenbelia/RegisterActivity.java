/*
 * Runs the first step of phone registration: the user enters a phone number, requests an SMS code,
 * ticks the agreement and submits the code, and on success moves on to SetPassWordActivity. A
 * TextWatcher on the phone field gates the get-code button. onClick builds signed request
 * parameters from SystemUtil.getBaseMap, the session id in default SharedPreferences and a
 * sysMethod name, then hands the URL to one of two AsyncTasks. Each task sends a GET off the main
 * thread, retries once after SystemUtil.checkin when the server answers code 21, and restores in
 * onPostExecute the buttons the click disabled.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class RegisterActivity extends Activity implements View.OnClickListener{
	private TextView mXieyiTextView,mAgreeTextView;
	private ImageView mAgreeImg;
	private Button tvGetCode;//获取验证码Button
	private EditText findPhone;//手机号EditText
	private EditText findCode;//验证码EditText
	private Button mBtnNextRegister;
    private Button titleRightButton,back;//返回
    
    /**
     * Set in onClick and read again by the tasks' code-21 retry, so a retry reuses whatever the
     * latest click stored.
     */
    private String phone;
    private String code;
    /**
     * Tap counter for the agreement toggle: odd means agreed, even means not; e.g. 0 is not
     * agreed, one tap gives 1 (agreed), a second tap gives 2 (not agreed).
     */
    private int isAgree=0;
    private TextView titleMuddleText;
	/**
	 * Resend countdown, rebuilt on each get-code click but started only after the server confirms
	 * the send; cancelled and nulled when the phone number turns invalid.
	 */
	private CountDownTimer cut;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	public void initView() {
		findPhone = (EditText)findViewById(R.id.et_activity_login_phone);
		findCode = (EditText)findViewById(R.id.ed_activity_yanzheng_registr);
		tvGetCode = (Button)findViewById(R.id.btn_activity_registration_password_getcode);
        tvGetCode.setEnabled(false);//确保手机号正确才可点击
		mBtnNextRegister = (Button)findViewById(R.id.btn_next_register);
		titleRightButton = (Button)findViewById(R.id.title_right_button);
        titleMuddleText = (TextView)findViewById(R.id.title_muddle_text);
        back = (Button)findViewById(R.id.back);
        titleRightButton.setVisibility(View.GONE);
        titleRightButton.setOnClickListener(this);
        titleMuddleText.setText("注册");
        titleMuddleText.setOnClickListener(this);
		mXieyiTextView = (TextView)findViewById(R.id.xieyi_textview);

		mAgreeTextView = (TextView)findViewById(R.id.agree_textView);
		mAgreeImg= (ImageView) findViewById(R.id.agree_imageview);
		mAgreeTextView.setOnClickListener(this);
		mAgreeImg.setOnClickListener(this);
		
		mXieyiTextView.setOnClickListener(this);

		back.setOnClickListener(this);
		tvGetCode.setOnClickListener(this);
		mBtnNextRegister.setOnClickListener(this);
		//手机号改变监听
		 findPhone.addTextChangedListener(new TextWatcher() {
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                	
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                	
                }
                
                @SuppressLint("ResourceAsColor") @Override
                public void afterTextChanged(Editable s) {
                	//手机号有效
                    if (StringUtil.isPhoneNumberValid(s.toString())) {
                    	tvGetCode.setBackgroundResource(R.color.bg_green);//可用背景色
                    	tvGetCode.setEnabled(true);
                    } else {
                    	//取消重发
                    	if(cut!=null){
                    	   cut.cancel();
                    	   cut =null ;
                    	   tvGetCode.setText("获取验证码");
                    	}
                    	tvGetCode.setBackgroundResource(R.color.code_bg);//不可用背景色
                    	tvGetCode.setEnabled(false);
                    }
                }
                
        });
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.back://返回
		     finish();
			 break;
		  case R.id.btn_activity_registration_password_getcode://获取验证码
			  
			   // The previous timer is cancelled and a fresh one built before the phone is
			   // validated; the new one only starts in GetVerCodeTask.onPostExecute.
			   if(cut!=null){
			      cut.cancel();
			   }
			   // Two minutes with one-second ticks; onTick shows whole seconds by integer
			   // division, e.g. 45300 ms left shows 45秒后可重发.
			   cut = new CountDownTimer(120000, 1000) {
					
					@Override
					public void onTick(long millisUntilFinished) {
						tvGetCode.setText((millisUntilFinished/1000)+"秒后可重发");
					}
					
					@Override
					public void onFinish() {
						tvGetCode.setEnabled(true);
						tvGetCode.setBackgroundResource(R.color.bg_green);//背景色
						tvGetCode.setText("获取验证码");
					}
				};
			   phone =findPhone.getText().toString().trim();
			   // Validation stops at the first failure, so only one toast shows and no request is
			   // sent.
			   if(StringUtil.isEmpty(phone)){
				   Toast.makeText(this, "没有手机号怎么做朋友啊", Toast.LENGTH_SHORT).show();
				   break;
			   }else if(!StringUtil.isPhoneNumberValid(phone)){
				   Toast.makeText(this, "您的手机号格式不正确", Toast.LENGTH_SHORT).show();
                   break;
			   }
			   
			   // When offline, no request is made and the button stays enabled.
			   if(SystemUtil.checkNetState(this)){//网络正常时
	        		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	        		Map<String, Object> paramsMap = SystemUtil.getBaseMap();
	        		paramsMap.put("mobile", phone);
	        		// Empty string when no session id has been saved yet.
	        		paramsMap.put("sysSid", sp.getString("sessionId", ""));
	        		paramsMap.put("sysMethod", "api.app.regist.getCaptcha");
	        		tvGetCode.setBackgroundResource(R.color.code_bg);//背景色
	        		// onPostExecute re-enables it on every outcome except a confirmed send, where
	        		// the countdown's onFinish does it instead.
	        		tvGetCode.setEnabled(false);//防止重复点击
	        		// sysSign is computed from the map as filled so far, which is why it is put in
	        		// last.
	        		paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,"YOUR_OSP_SIGN_SECRET"));
		    		new GetVerCodeTask().execute(SystemUtil.getUrl(paramsMap));
	        	}else{
	        		SystemUtil.showToask(this, "网络异常，请检查网络");
	        	}
		      break;
		  case R.id.btn_next_register://下一步的监听事件
			 phone =findPhone.getText().toString().trim();
			 code =findCode.getText().toString().trim();

			   // Checks run in order and stop at the first failure; the agreement check uses the
			   // parity of isAgree.
			   if(StringUtil.isEmpty(phone)){
				   Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				   break;
			   }else if(!StringUtil.isPhoneNumberValid(phone)){
				   Toast.makeText(this, "您的手机号格式不正确", Toast.LENGTH_SHORT).show();
                   break;
				
			   }else if(StringUtil.isEmpty(code)){
				   Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				   break;
			   }else if((isAgree%2)==0){
				   Toast.makeText(this, "请同意用户注册协议", Toast.LENGTH_SHORT).show();
				   break;
			   }
			   if(SystemUtil.checkNetState(this)){//网络正常时
	        		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	        		Map<String, Object> paramsMap = SystemUtil.getBaseMap();
	        		// The check request sends the code and session id but not the phone number.
	        		paramsMap.put("captcha", code);
	        		paramsMap.put("sysSid", sp.getString("sessionId", ""));
	        		paramsMap.put("sysMethod", "api.app.regist.checkCaptcha");
	        		paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,"YOUR_OSP_SIGN_SECRET"));
	        		// Stays disabled until CheckVerCodeTask.onPostExecute, which re-enables it
	        		// before anything else.
	        		mBtnNextRegister.setEnabled(false);
		    		new CheckVerCodeTask().execute(SystemUtil.getUrl(paramsMap));
	        	}else{
	        		SystemUtil.showToask(this, "网络异常，请检查网络");
	        	}
			 break;
		  // The image and its label share the same toggle logic.
		  case R.id.agree_imageview:
			  if((isAgree%2)==0){
				  mAgreeImg.setImageResource(R.drawable.redio_hover);
			  }else{
				  mAgreeImg.setImageResource(R.drawable.rideo);
			  }
			  isAgree++;
			 break;
		  case R.id.agree_textView:
			  if((isAgree%2)==0){
				  mAgreeImg.setImageResource(R.drawable.redio_hover);
			  }else{
				  mAgreeImg.setImageResource(R.drawable.rideo);
			  }
			  isAgree++;
			 break;
		  case R.id.xieyi_textview://注册协议
			  Intent agreementIntent = new Intent(this,AgreementActivity.class);
  			  startActivity(agreementIntent);
			 break;
		}
	}
	// 发送验证码
	private class GetVerCodeTask extends AsyncTask<String, Integer, String> {
		private String errorMsg="";
		@Override
		protected String doInBackground(String... params) {
			// Stays empty when the status isn't 200; parsing the empty string then throws
			// JSONException, which the catch swallows, so the task returns an empty string.
			String result = "";
			// One client serves both the first request and any retry; finally shuts its connection
			// manager down after either.
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpPost = new HttpGet(params[0]);
				HttpResponse httpResp = httpClient.execute(httpPost);

				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");// 获得服务器的响应
					Log.e("GetVerCodeTask result", result);
				}
				if (result != null) {
					JSONObject error = new JSONObject(result);
					// A response with no code field passes through as raw JSON, and onPostExecute
					// reads its success flag.
					if(!error.isNull("code")){
						// For code 21, rebuilds and re-signs the same request with the session id
						// read again from preferences after checkin, and sends it once. The retry
						// body replaces result without its code being checked. If the retry isn't
						// 200, result keeps the first body.
						if("21".equals(error.getString("code"))){//重新签到后再请求一次
    	                	 SystemUtil.checkin(RegisterActivity.this);
	            			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this);
    	            		 Map<String, Object> paramsMap = SystemUtil.getBaseMap();
    	            		 paramsMap.put("mobile", phone);
    	            		 paramsMap.put("sysSid", sp.getString("sessionId", ""));
    	            		 paramsMap.put("sysMethod", "api.app.regist.getCaptcha");
    	            		 paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,"YOUR_OSP_SIGN_SECRET"));
    		                 HttpGet gets = new HttpGet(SystemUtil.getUrl(paramsMap));
    		        		 HttpResponse httpResponses = httpClient.execute(gets);
    		        		 if (httpResponses.getStatusLine().getStatusCode() == 200) {
						        result = EntityUtils.toString(httpResponses.getEntity(), "UTF-8");// 获得服务器的响应
					         }
						}else{
							// Any other code replaces result with the bare code string, e.g. a
							// body with code 9 becomes "9". For 9, the first subError's message is
							// kept for the toast.
							if("9".equals(error.getString("code"))){//错误码为9时保存提示信息
					        	errorMsg =error.getJSONArray("subErrors").getJSONObject(0).getString("message");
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

		@SuppressLint("SimpleDateFormat") @Override
		protected void onPostExecute(String result) {
			try{
		        // Result is a bare code string, a JSON body, or empty. Code 9 resets the button
		        // and shows the saved message. Anything else goes to SystemUtil.doErrorCode first,
		        // and only when that returns false is it parsed for its success flag.
		        if("9".equals(result)){//错误码为9时输出提示信息
		          	   tvGetCode.setEnabled(true);
		           	   tvGetCode.setBackgroundResource(R.color.bg_green);
		           	   tvGetCode.setText("获取验证码");
		               if(StringUtil.isShow(errorMsg))
		            	   SystemUtil.showToask(RegisterActivity.this,errorMsg);
		        }else if(!SystemUtil.doErrorCode(RegisterActivity.this,result)){
			        if(StringUtil.isShow(result)){
			           JSONObject json = new JSONObject(result);
				       boolean successful = json.getBoolean("success");	
				       if(successful){
				    	   if(cut!=null){
				    	      // The countdown starts only here, so the button stays disabled until
				    	      // onFinish.
				    	      cut.start();
				    	   }
				    	   SystemUtil.showToask(RegisterActivity.this,"验证码已发送");
				       }else{
				    	   tvGetCode.setEnabled(true);
				    	   tvGetCode.setBackgroundResource(R.color.bg_green);
				    	   tvGetCode.setText("获取验证码");
				       }
			       }else{
			    	   tvGetCode.setEnabled(true);
		           	   tvGetCode.setBackgroundResource(R.color.bg_green);
		           	   tvGetCode.setText("获取验证码");
		               Toast.makeText(RegisterActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
			       }
		        }else{
		        	tvGetCode.setEnabled(true);
	           	    tvGetCode.setBackgroundResource(R.color.bg_green);
	           	    tvGetCode.setText("获取验证码");
		        }
			}catch (Exception e) {
				// Any exception, such as a result that isn't JSON, still restores the button.
				tvGetCode.setEnabled(true);
         	    tvGetCode.setBackgroundResource(R.color.bg_green);
         	    tvGetCode.setText("获取验证码");
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Mirrors GetVerCodeTask for the code check but keeps no error message; its code-21 retry
	 * rebuilds the captcha request from the shared code field.
	 */
	private class CheckVerCodeTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpPost = new HttpGet(params[0]);
				HttpResponse httpResp = httpClient.execute(httpPost);

				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");// 获得服务器的响应
					Log.e("CheckVerCodeTask result", result);
				}
				if (result != null) {
					JSONObject error = new JSONObject(result);
					if(!error.isNull("code")){
						if("21".equals(error.getString("code"))){//重新签到后再请求一次
    	                	 SystemUtil.checkin(RegisterActivity.this);
	            			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this);
    	            		 Map<String, Object> paramsMap = SystemUtil.getBaseMap();
    	            		 paramsMap.put("captcha", code);
    	            		 paramsMap.put("sysSid", sp.getString("sessionId", ""));
    	            		 paramsMap.put("sysMethod", "api.app.regist.checkCaptcha");
    	            		 paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,"YOUR_OSP_SIGN_SECRET"));
    		                 HttpGet gets = new HttpGet(SystemUtil.getUrl(paramsMap));
    		        		 HttpResponse httpResponses = httpClient.execute(gets);
    		        		 if (httpResponses.getStatusLine().getStatusCode() == 200) {
						        result = EntityUtils.toString(httpResponses.getEntity(), "UTF-8");// 获得服务器的响应
					         }
						}else{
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

		@SuppressLint("SimpleDateFormat") @Override
		protected void onPostExecute(String result) {
			try{
				// Re-enabled first, so every outcome, including an exception, lets the user submit
				// again.
				mBtnNextRegister.setEnabled(true);
		        if("9".equals(result)){
		        	Toast.makeText(RegisterActivity.this,"好好看看你的验证码短信了啦～",Toast.LENGTH_SHORT).show();
		        }else if(!SystemUtil.doErrorCode(RegisterActivity.this,result)){
			        if(StringUtil.isShow(result)){
				           JSONObject json = new JSONObject(result);
					       boolean successful = json.getBoolean("success");	
					       // On success, SetPassWordActivity opens while this activity stays on
					       // the back stack; a false success shows nothing.
					       if(successful){
					    	   Intent intent = new Intent(RegisterActivity.this, SetPassWordActivity.class);
				    	       startActivity(intent);
					       }
				    }else{
				        Toast.makeText(RegisterActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
				    }
		        }
			}catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	// 点击别处收起键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches no view consumed, so tapping empty space
		// hides the keyboard via the phone field's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(findPhone.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}
	 	@Override
	    protected void onPause() {
	    	// Start and end are reported under the same page name so the statistics can pair them.
	    	StatService.onPageEnd(this, "注册");
	        super.onPause();
	    }

	    //百度统计
	    @Override
	    protected void onResume() {
	    	StatService.onPageStart(this, "注册");
	        super.onResume();
	    }
}
