/*
 * Lets the user pick passenger or driver, stores the choice as the int "role" (0 passenger, 1
 * driver) in default preferences, then opens LoginActivity. onResume starts GetVersionTask when no
 * last check date is stored, or when SystemUtil.GetDateDifference between today and that date is
 * above zero. onNewIntent opens CarworkMainActivity unless the intent has isExit set to true.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.fenbelia.utils.GetVersionTask;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

public class ChoseRoleActivity extends Activity implements View.OnClickListener{
	
	private SharedPreferences sp;	
	private ImageView mBtnpassenger,mBtnDriver;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		mBtnpassenger = (ImageView) this.findViewById(R.id.btn_activity_main_passenger);
		mBtnDriver = (ImageView) this.findViewById(R.id.btn_activity_main_driver);
		mBtnpassenger.setOnClickListener(this);
		mBtnDriver.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// This local sp hides the field but reads the same default preferences.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		switch(v.getId()){
		case R.id.btn_activity_main_passenger : {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("role", 0);
			// commit writes synchronously, so the role is saved before LoginActivity starts.
			editor.commit();
			
			Intent intent_p = new Intent(ChoseRoleActivity.this , LoginActivity.class);
			startActivity(intent_p);
            
		} break;
		
		case R.id.btn_activity_main_driver : {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("role", 1);
			editor.commit();
			
			Intent intent_d = new Intent(ChoseRoleActivity.this , LoginActivity.class);
			startActivity(intent_d);
            
		} break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		StatService.onPageEnd(this,"保存角色信息");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Any exception during the version check is swallowed; StatService.onPageStart is then
		// skipped, but super.onResume still runs.
		try{
			// Check for a new version at most once per day
			String lastShowVersionDate = sp.getString("lastShowVersionDate", "");
	    	String nowDate = SystemUtil.getDate("yyyy年MM月dd日");
	    	if(!StringUtil.isShow(lastShowVersionDate)){
	    		new GetVersionTask(ChoseRoleActivity.this,null).execute();
	    	}else{
	    		int twoDateDis = SystemUtil.GetDateDifference(nowDate, lastShowVersionDate);
	    		if(twoDateDis>0){
	    			new GetVersionTask(ChoseRoleActivity.this,null).execute();
	    		}
	    	}
			StatService.onPageStart(this,"保存角色信息");
		}catch (Exception e) {
			
		}
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Defaults to false, so an intent without the extra opens the main screen.
		boolean isExit = intent.getBooleanExtra("isExit", false);
		if (!isExit) {
			Intent mainIntent = new Intent(ChoseRoleActivity.this, CarworkMainActivity.class);
			startActivity(mainIntent);
		}
	}
	
}
