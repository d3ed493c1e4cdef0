/*
 * Login screen. initView fills in the phone number and, when the ISCHECK flag is set, the saved
 * password, both read from keys prefixed with the userId. The login click checks the network
 * first, then the fields, and only then runs LoginTask. The remember-password toggle flips ISCHECK
 * using the parity of isAgree. Touching empty space moves focus to the content view and hides the
 * soft keyboard.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.utils.LoginTask;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

/**
 * 用户登陆
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private Button back;//返回
	private EditText username_et;//用户名编辑框
	private EditText password_et;//密码编辑框
	private Button titleRightButton;//注册按钮
	private TextView titleMuddleText;
	private Button login;//登陆
	private TextView findPwd;//找回密码
	
	private TextView mAgreeTextView;// 记住密码
	private ImageView mAgreeImg;// 记住密码
	
	private SharedPreferences sp;//配置文件
	/**
	 * Its parity is the toggle state: even means not remembered and odd means remembered; it
	 * starts at 1 when ISCHECK is set.
	 */
	private int isAgree=0;
	private String mUsername;
	private String mPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		initView();
		//设置空白处获取焦点
		setTouchLayout = findViewById(android.R.id.content);
		setTouchLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				setTouchLayout.setFocusable(true);
				setTouchLayout.setFocusableInTouchMode(true);
				setTouchLayout.requestFocus();
				return false;
			}
		});
		
	}

	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		username_et=(EditText) findViewById(R.id.et_activity_login_phone);
		password_et=(EditText) findViewById(R.id.et_activity_login_password);		
		titleRightButton=(Button) findViewById(R.id.title_right_button);
		login=(Button) findViewById(R.id.btn_activity_login);
		findPwd=(TextView) findViewById(R.id.btn_activity_login_find_password);
		titleMuddleText=(TextView) findViewById(R.id.title_muddle_text);
		mAgreeTextView = (TextView) findViewById(R.id.agree_textView);
		mAgreeImg = (ImageView) findViewById(R.id.agree_imageview);
		mAgreeTextView.setOnClickListener(this);
		mAgreeImg.setOnClickListener(this);	
		if (sp.getBoolean("ISCHECK", false))
		{
			mAgreeImg.setImageResource(R.drawable.redio_hover);
			isAgree = 1;
			// The password is stored under the userId followed by "password".
			password_et.setText(sp.getString(sp.getInt("userId", 0)+"password", ""));
		}
		
		titleMuddleText.setText("登录");
		titleRightButton.setText("注册");
		titleRightButton.setOnClickListener(this);
		login.setOnClickListener(this);
		findPwd.setOnClickListener(this);
		
		// "" when nothing is stored; the cursor is placed after the last digit.
		String phoneNum=sp.getString(sp.getInt("userId", 0)+"phoneNum","");
		if(StringUtil.isShow(phoneNum)){
			username_et.setText(phoneNum);
			username_et.setSelection(phoneNum.length());
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 返回
			finish();
			break;
		case R.id.title_right_button:
			// 进入注册界面
			Intent intent=new Intent(this,RegisterActivity.class);
			startActivity(intent);
			break;
		//找回密码	
		case R.id.btn_activity_login_find_password:
			Intent findPwdintent=new Intent(this,FindPwdActivity.class);
			findPwdintent.putExtra("phone", username_et.getText().toString());
			startActivity(findPwdintent);
			break;
			//点击登陆
		case R.id.btn_activity_login:
			mUsername=username_et.getText().toString();
			mPassword=password_et.getText().toString();
			//verify string state and net state
            if(!SystemUtil.checkNetState(this)){
            	Toast.makeText(this, "网络异常,请检查网络", 1).show();
            }else{
            	// Only both fields empty gets this message; an empty phone alone fails the
            	// phone-number check next.
            	if(StringUtil.isEmpty(mUsername)&&StringUtil.isEmpty(mPassword)){
            		Toast.makeText(this, "不输手机号和密码就想进入，臣妾做不到啊", 0).show();
            	}else if(!StringUtil.isPhoneNumberValid(mUsername)){
            		Toast.makeText(this, "亲，木有这个名字啊", 0).show();
            	}else if(StringUtil.isEmpty(mPassword)){
            		Toast.makeText(this,"不输密码就想进入",	0).show();
            	}else{
            		
            		// Runs with the entered phone and password plus this activity and the login
            		// button.
            		new LoginTask(mUsername,mPassword,this,login,true).execute();
            	}
            }
			break;
			//是否记住密码
		case R.id.agree_imageview:
		case R.id.agree_textView:
			SharedPreferences.Editor editor = sp.edit();
			// With isAgree at 0 the click sets ISCHECK true and isAgree becomes 1; the next click
			// clears it.
			if (isAgree % 2 == 0)
			{
				mAgreeImg.setImageResource(R.drawable.redio_hover);
				editor.putBoolean("ISCHECK", true);
			}
			else
			{
				mAgreeImg.setImageResource(R.drawable.rideo);
				editor.putBoolean("ISCHECK", false);
			}
			editor.commit();
			isAgree++;
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//获取InputMethodManager，隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the phone field's window token, which belongs to this activity's window.
		imm.hideSoftInputFromWindow(username_et.getWindowToken(),0);
		return super.onTouchEvent(event);

	} 
//	点击空白处软件盘消失
	private View setTouchLayout;
	
	@Override
	protected void onPause() {
		// Paired with onPageStart in onResume under the same page name.
		StatService.onPageEnd(this, "登录页面");
		super.onPause();
	}
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "登录页面");
		super.onResume();
	}
}
