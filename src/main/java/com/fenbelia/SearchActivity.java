/*
 * Lets the user pick a sex filter (all, man or woman) and a price band, restores the last saved
 * choice when the screen opens, and writes the choice back to default SharedPreferences when
 * saved. onCreate calls initView so the views and listeners exist, then replays the saved choice
 * with performClick, which goes through onClick exactly as a user tap would. onClick keeps mSex
 * and mPrice as the view id of the selected option, and mSexValue, mMinPrice and mMaxPrice as the
 * strings stored under searchSex, searchMinPrice and searchMaxPrice. Saving commits these strings,
 * sets RESULT_OK and finishes. onResume and onPause report a paired page start and end to
 * StatService.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

/**
 * 筛选页面界面 */
public class SearchActivity extends Activity implements View.OnClickListener {
	private Button mSave;
	private Button mBack;
	private TextView mWoman,mMan,mAll,mNoLimit,mTen,mTwenty,mFifty,mMore;
	/**
	 * The strings persisted on save; "" means no filter for that value. They stay null until a
	 * click, but onCreate clicks one option in each group, so all three are set before the user
	 * can save.
	 */
	private String mMinPrice,mMaxPrice,mSexValue;
	private SharedPreferences sp;
	/**
	 * View id of the selected option in each group. Both start at 0, which is never a valid
	 * resource id, so the first click on any option passes the guard in onClick.
	 */
	private int mPrice,mSex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_search);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Must run before the performClick calls below, because performClick only reaches onClick
		// through the listeners registered in initView.
		initView();
		//根据保存的筛选条件，默认选中性别和价格
		if("0".equals(sp.getString("searchSex", "")))
		{
			mWoman.performClick();
		}else if("1".equals(sp.getString("searchSex", "")))
		{
			mMan.performClick();
		}else{
			mAll.performClick();
		}
		// Only the saved minimum picks the band, and searchMaxPrice is not read. For example, a
		// saved "10" clicks mTwenty, which sets the range 10–20. A missing or "" value selects no
		// limit.
		if("0".equals(sp.getString("searchMinPrice", "")))
		{
			mTen.performClick();
		}else if("10".equals(sp.getString("searchMinPrice", ""))){
			mTwenty.performClick();
		}else if("20".equals(sp.getString("searchMinPrice", ""))){
			mFifty.performClick();
		}else if("50".equals(sp.getString("searchMinPrice", ""))){
			mMore.performClick();
		}else{
			mNoLimit.performClick();
		}
		
		
	}
	/**
	 * 事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			this.finish();
			break;
		case R.id.title_right_button:
			// commit writes synchronously, so the preferences already hold the new values when the
			// result is delivered and a caller reloads them.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("searchSex",mSexValue);
			editor.putString("searchMinPrice",mMinPrice);
			editor.putString("searchMaxPrice",mMaxPrice);
			editor.commit();
			// The back button finishes without calling setResult, so the caller gets the default
			// RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.all://全部
			// The guard skips restyling and reassignment when this option is already selected.
			// Each group's cases restyle all of its options, so exactly one option shows the hover
			// background.
			if (mSex != R.id.all){
				mSex = R.id.all;
				mAll.setBackgroundResource(R.drawable.shaixuan_bg_hover);
				mAll.setTextColor(Color.WHITE);
				mMan.setBackgroundResource(R.drawable.shaixuan_bg);
				mMan.setTextColor(Color.BLACK);
				mWoman.setBackgroundResource(R.drawable.shaixuan_bg);
				mWoman.setTextColor(Color.BLACK);
				// "" is stored for all, which the else branch in onCreate maps back to mAll on the
				// next open.
				mSexValue = "";
			}
			break;
		case R.id.man://男
			if (mSex != R.id.man) {
				mSex = R.id.man;
				mAll.setBackgroundResource(R.drawable.shaixuan_bg);
				mMan.setBackgroundResource(R.drawable.shaixuan_bg_hover);
				mWoman.setBackgroundResource(R.drawable.shaixuan_bg);
				mAll.setTextColor(Color.BLACK);
				mMan.setTextColor(Color.WHITE);
				mWoman.setTextColor(Color.BLACK);
				mSexValue = "1";
			}
			break;
		case R.id.woman://女
			if (mSex != R.id.woman){
				mSex = R.id.woman;
				mAll.setBackgroundResource(R.drawable.shaixuan_bg);
				mMan.setBackgroundResource(R.drawable.shaixuan_bg);
				mWoman.setBackgroundResource(R.drawable.shaixuan_bg_hover);
				mAll.setTextColor(Color.BLACK);
				mMan.setTextColor(Color.BLACK);
				mWoman.setTextColor(Color.WHITE);
				mSexValue = "0";
			}
			break;
		case R.id.no_limit://不限
			if (mPrice != R.id.no_limit){
				mPrice = R.id.no_limit;
				mNoLimit.setBackgroundResource(R.drawable.shaixuan_bg_hover);
				mTen.setBackgroundResource(R.drawable.shaixuan_bg);
				mTwenty.setBackgroundResource(R.drawable.shaixuan_bg);
				mFifty.setBackgroundResource(R.drawable.shaixuan_bg);
				mMore.setBackgroundResource(R.drawable.shaixuan_bg);
				mNoLimit.setTextColor(Color.WHITE);
				mTen.setTextColor(Color.BLACK);
				mTwenty.setTextColor(Color.BLACK);
				mFifty.setTextColor(Color.BLACK);
				mMore.setTextColor(Color.BLACK);
				// Both bounds are empty. A saved "" minimum falls to the final else in onCreate
				// and selects mNoLimit again.
				mMinPrice = "";
				mMaxPrice = "";
			}
			break;
		case R.id.fifty://20-50
			if (mPrice != R.id.fifty) {
				mPrice = R.id.fifty;
				mNoLimit.setBackgroundResource(R.drawable.shaixuan_bg);
				mTen.setBackgroundResource(R.drawable.shaixuan_bg);
				mTwenty.setBackgroundResource(R.drawable.shaixuan_bg);
				mFifty.setBackgroundResource(R.drawable.shaixuan_bg_hover);
				mMore.setBackgroundResource(R.drawable.shaixuan_bg);
				mNoLimit.setTextColor(Color.BLACK);
				mTen.setTextColor(Color.BLACK);
				mTwenty.setTextColor(Color.BLACK);
				mFifty.setTextColor(Color.WHITE);
				mMore.setTextColor(Color.BLACK);
				// A minimum of "20" is what onCreate matches to restore mFifty.
				mMinPrice = "20";
				mMaxPrice = "50";
			}
			break;
		case R.id.ten://0-10
			if (mPrice != R.id.ten) {
				mPrice = R.id.ten;
				mNoLimit.setBackgroundResource(R.drawable.shaixuan_bg);
				mTen.setBackgroundResource(R.drawable.shaixuan_bg_hover);
				mTwenty.setBackgroundResource(R.drawable.shaixuan_bg);
				mFifty.setBackgroundResource(R.drawable.shaixuan_bg);
				mMore.setBackgroundResource(R.drawable.shaixuan_bg);
				mNoLimit.setTextColor(Color.BLACK);
				mTen.setTextColor(Color.WHITE);
				mTwenty.setTextColor(Color.BLACK);
				mFifty.setTextColor(Color.BLACK);
				mMore.setTextColor(Color.BLACK);
				mMinPrice = "0";
				mMaxPrice = "10";
			}
			break;
		case R.id.more://50以上
			if (mPrice != R.id.more){
				mPrice = R.id.more;
				mNoLimit.setBackgroundResource(R.drawable.shaixuan_bg);
				mTen.setBackgroundResource(R.drawable.shaixuan_bg);
				mTwenty.setBackgroundResource(R.drawable.shaixuan_bg);
				mFifty.setBackgroundResource(R.drawable.shaixuan_bg);
				mMore.setBackgroundResource(R.drawable.shaixuan_bg_hover);
				mNoLimit.setTextColor(Color.BLACK);
				mTen.setTextColor(Color.BLACK);
				mTwenty.setTextColor(Color.BLACK);
				mFifty.setTextColor(Color.BLACK);
				mMore.setTextColor(Color.WHITE);
				mMinPrice = "50";
				// No upper bound is stored for this band. Only the minimum of "50" identifies it
				// on reload.
				mMaxPrice = "";
			}
			break;
		case R.id.twenty://10-20
			if (mPrice != R.id.twenty){
				mPrice = R.id.twenty;
				mNoLimit.setBackgroundResource(R.drawable.shaixuan_bg);
				mTen.setBackgroundResource(R.drawable.shaixuan_bg);
				mTwenty.setBackgroundResource(R.drawable.shaixuan_bg_hover);
				mFifty.setBackgroundResource(R.drawable.shaixuan_bg);
				mMore.setBackgroundResource(R.drawable.shaixuan_bg);
				mNoLimit.setTextColor(Color.BLACK);
				mTen.setTextColor(Color.BLACK);
				mTwenty.setTextColor(Color.WHITE);
				mFifty.setTextColor(Color.BLACK);
				mMore.setTextColor(Color.BLACK);
				mMinPrice = "10";
				mMaxPrice = "20";
			}
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * The save and back buttons are found by the same ids that onClick switches on. All eight
	 * option views share this activity as their listener.
	 */
	private void initView() {
		mSave = (Button)findViewById(R.id.title_right_button);
		mSave.setOnClickListener(this);
		mBack = (Button)findViewById(R.id.goback);
		mBack.setOnClickListener(this);
		//性别
		mAll = (TextView) findViewById(R.id.all);
		mMan = (TextView) findViewById(R.id.man);
		mWoman = (TextView) findViewById(R.id.woman);
		//价格
		mNoLimit = (TextView) findViewById(R.id.no_limit);
		mTen = (TextView) findViewById(R.id.ten);
		mTwenty = (TextView) findViewById(R.id.twenty);
		mFifty = (TextView) findViewById(R.id.fifty);
		mMore = (TextView) findViewById(R.id.more);
		mAll.setOnClickListener(this);
		mMan.setOnClickListener(this);
		mWoman.setOnClickListener(this);
		mNoLimit.setOnClickListener(this);
		mTen.setOnClickListener(this);
		mTwenty.setOnClickListener(this);
		mFifty.setOnClickListener(this);
		mMore.setOnClickListener(this);
	}
	
	
	@Override
	protected void onPause() {
		// Uses the same label as onPageStart in onResume, so each visible period is reported as a
		// matching pair.
		StatService.onPageEnd(this, "检索条件页面");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "检索条件页面");
		super.onResume();
	}

}
