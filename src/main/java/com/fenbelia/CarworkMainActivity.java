/*
 * Hosts the app's home, discover, message and mine screens in one content container, switched by
 * bottom tab buttons, plus a popup for choosing the go-to-work or get-off-work flow. onCreate
 * binds the tab views, picks the first fragment from the "message" and "mine" intent extras, and
 * builds the popup. onClick swaps fragments and tab icons, using selectedId to skip the tab
 * already shown. Back first closes the popup, then needs a second press within 2000 ms to go to
 * the home screen. onResume uses a stored date to decide whether to run the version check.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatService;
import com.fenbelia.fragment.DiscoverFragment;
import com.fenbelia.fragment.HomeFragment;
import com.fenbelia.fragment.MessageFragment;
import com.fenbelia.fragment.MineFragment;
import com.fenbelia.utils.GetVersionTask;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

public class CarworkMainActivity extends Activity implements OnClickListener {

	
	/**
	 * Default preferences, set in onCreate before any use. Its "lastShowVersionDate" string is
	 * read in onResume and cleared on exit in onKeyDown.
	 */
	private SharedPreferences sp;
	/**
	 * 各个布局之间的切换
	 */
	private FragmentManager mFragmentManager;
	/**
	 * A FragmentTransaction can be committed only once, so every switch begins a new one and
	 * stores it here.
	 */
	private FragmentTransaction mTransaction;

	/**
	 * 引用图片资源
	 */
	public  static ImageView mHomeImg;
	/**
	 * These views are public static so other classes can reach them without an activity reference;
	 * each onCreate overwrites them with the views of the newest instance.
	 */
	public  static ImageView mFindImg;
	public static ImageView messageImg;
	public static ImageView mineImg;
	
	public static ImageView addImg;
	
	public static View mHomeImgLayout;
	public static View mFindImgLayout;
	public static View messageImgLayout;
	public static View mineImgLayout;
	public static View addImgLayout;
	private Fragment fragment;
	
	/**
	 * Overlay shown together with the popup. Every path that dismisses the popup also sets it back
	 * to GONE, so the two stay in step.
	 */
	public static View mChoseGoOffWorkLayout;
	
	/**
	 * Id of the tab layout whose fragment is in the content area. onClick compares against it so a
	 * second tap on the same tab does not rebuild the fragment.
	 */
	private int selectedId = R.id.home_img_layout;
	
	LocationClient mLocClient;
	/**
	 * 提示小红点
	 */
	public static ImageView mDianImg;
	
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always exceeds the 2000 ms window.
	 */
	private long mExitTime; 
	
	View popView;
	PopupWindow popWindow;
    ImageView mClosePopwindow;
    ImageView mGoWorkImageView;
    ImageView mGetoffWorkImageView;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//引用布局
		setContentView(R.layout.home);
		//小红点
		mDianImg = (ImageView) findViewById(R.id.message_dian_img);
		//各个布局按钮
		messageImg = (ImageView) findViewById(R.id.message_img);
		
		mFindImg = (ImageView) findViewById(R.id.find_img);
		
		mHomeImg = (ImageView) findViewById(R.id.home_img);
		
		mineImg = (ImageView) findViewById(R.id.mine_img);
		
		addImg = (ImageView) findViewById(R.id.add_img);
		
		//按钮图标的父布局
		messageImgLayout = findViewById(R.id.message_img_layout);
		
		mFindImgLayout = findViewById(R.id.find_img_layout);
		
		mHomeImgLayout = findViewById(R.id.home_img_layout);
		
		mineImgLayout = findViewById(R.id.mine_img_layout);
		
		addImgLayout = findViewById(R.id.add_img_layout);
		
		//上下班选择布局
		mChoseGoOffWorkLayout = findViewById(R.id.home_chose_gooffwork_layout);
		
		// Every clickable view, including the popup's views, uses this activity as listener, and
		// onClick dispatches on the view id.
		mChoseGoOffWorkLayout.setOnClickListener(this);
		messageImgLayout.setOnClickListener(this);
		mFindImgLayout.setOnClickListener(this);
		mHomeImgLayout.setOnClickListener(this);
		mineImgLayout.setOnClickListener(this);
		addImgLayout.setOnClickListener(this);

		//初始化mFragmentManager
		mFragmentManager = getFragmentManager();
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		// A MessageFragment is always added first. Without a "message" extra it is replaced at
		// once by HomeFragment, and selectedId keeps its home default.
		mTransaction = mFragmentManager.beginTransaction();
		MessageFragment m = new MessageFragment();
		mTransaction.add(R.id.content, m);
		
		mTransaction.commit();
		// Example: an intent with "message" set leaves the MessageFragment shown, sets selectedId
		// to the message tab and highlights only the message icon.
		if (getIntent().getStringExtra("message") == null) {
			mTransaction = mFragmentManager.beginTransaction();
			HomeFragment m2 = new HomeFragment();
			mTransaction.replace(R.id.content, m2);
			mTransaction.commit();
		} else {
			selectedId = R.id.message_img_layout;
			messageImg.setImageResource(R.drawable.icon_xiaoxi_hover);
			mFindImg.setImageResource(R.drawable.icon_faxians);
			mHomeImg.setImageResource(R.drawable.icon_home);
			mineImg.setImageResource(R.drawable.icon_my);
		}
		
		LayoutInflater lay = getLayoutInflater();
        mClosePopwindow = (ImageView)findViewById(R.id.home_close_imageview);
        mClosePopwindow.setOnClickListener(this);
        
        popView = lay.inflate(R.layout.home_gooffwork,null);
        mGoWorkImageView = (ImageView)popView.findViewById(R.id.home_gowork_imageview);
        mGoWorkImageView.setOnClickListener(this);
        
        
        mGetoffWorkImageView = (ImageView)popView.findViewById(R.id.home_getoffwork_imageview);
        mGetoffWorkImageView.setOnClickListener(this);
        
        // Full width, wrap height, not focusable. Key events therefore stay with the activity,
        // which is why onKeyDown can close the popup on back.
        popWindow =new PopupWindow(popView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,false);
        popWindow.setAnimationStyle(R.style.usericonPopupAnimation);
        
        // Checked after the message branch, so when both extras are present the mine tab wins and
        // replaces whatever fragment was shown.
        String mine=getIntent().getStringExtra("mine");
        if(mine != null){
        	selectedId = R.id.mine_img_layout;
            messageImg.setImageResource(R.drawable.icon_xiaoxi);
            mFindImg.setImageResource(R.drawable.icon_faxians);
            mHomeImg.setImageResource(R.drawable.icon_home);
            mineImg.setImageResource(R.drawable.icon_my_hover);
            mTransaction = mFragmentManager.beginTransaction(); 
            mTransaction.replace(R.id.content, new MineFragment());
            mTransaction.commit();
        }
        
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press returns true, so the system never finishes the activity through back;
        // other keys return false and get no handling here.
        if((keyCode == KeyEvent.KEYCODE_BACK)){
        	if(popWindow.isShowing()){
        		popWindow.dismiss();
        		mChoseGoOffWorkLayout.setVisibility(View.GONE);
        	}else {
        		// Example: a press at 10000 ms with mExitTime 0 gives 10000 > 2000, so the toast
        		// shows and mExitTime becomes 10000. A press at 11500 gives 1500, which takes the
        		// else branch.
        		if((System.currentTimeMillis()-mExitTime) > 2000){  
        			Toast.makeText(CarworkMainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
        			mExitTime = System.currentTimeMillis();   
        		} else {
        			Editor ed = sp.edit();
        			// The stored date is reset before leaving, so the next onResume check starts
        			// from the cleared value rather than the last saved date.
        			ed.putString("lastShowVersionDate", "");
        			ed.commit();
        			// Starting the home screen only moves this task to the background; the
        			// activity itself is not finished.
        			Intent intent=new Intent(Intent.ACTION_MAIN);
        			intent.addCategory(Intent.CATEGORY_HOME);
        			startActivity(intent);

        		}
        }
            return true;
        } 
        return false;
	}

	protected void onResume() {
		try {
			// Runs GetVersionTask when StringUtil.isShow rejects the stored date. Otherwise it
			// runs the task only if SystemUtil.GetDateDifference between today, formatted
			// "yyyy年MM月dd日", and the stored date is above 0. Any exception is swallowed, so
			// super.onResume still runs.
			String lastShowVersionDate = sp.getString("lastShowVersionDate", "");

			String nowDate = SystemUtil.getDate("yyyy年MM月dd日");
			
			//检查版本更新
			if(!StringUtil.isShow(lastShowVersionDate)){
				new GetVersionTask(this,null).execute();
			}else{
				int twoDateDis = SystemUtil.GetDateDifference(nowDate,lastShowVersionDate);
				if(twoDateDis > 0){
					new GetVersionTask(this,null).execute();
				}
			}
			// This page name must match the one passed to onPageEnd in onPause, so the start and
			// end events pair up.
			StatService.onPageStart(this, "主页面(包含各个频道的主页)");
		} catch (Exception e) {

		}
		super.onResume();
	}
	
	protected void onPause() {
		StatService.onPageEnd(this, "主页面(包含各个频道的主页)");
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_img_layout:
			//判断切换的fragment是否为现在显示的fragment，避免重复添加
			if (selectedId != R.id.home_img_layout) {
				selectedId = R.id.home_img_layout;
				messageImg.setImageResource(R.drawable.icon_xiaoxi);
				mFindImg.setImageResource(R.drawable.icon_faxians);
				mHomeImg.setImageResource(R.drawable.icon_home_hover);
				mineImg.setImageResource(R.drawable.icon_my);
				mTransaction = mFragmentManager.beginTransaction();
				fragment = new HomeFragment();
				mTransaction.replace(R.id.content, fragment);
				mTransaction.commit();
			}
			break;

		case R.id.message_img_layout:
			//判断切换的fragment是否为现在显示的fragment，避免重复添加
			if (selectedId != R.id.message_img_layout) {
				messageImg.setImageResource(R.drawable.icon_xiaoxi_hover);
				mFindImg.setImageResource(R.drawable.icon_faxians);
				mHomeImg.setImageResource(R.drawable.icon_home);
				mineImg.setImageResource(R.drawable.icon_my);
				selectedId = R.id.message_img_layout;
				mTransaction = mFragmentManager.beginTransaction(); 
				fragment = new MessageFragment();
				mTransaction.replace(R.id.content, fragment);
				mTransaction.commit();
			}
			break;

		// Opening the popup leaves selectedId and the current fragment as they are. The popup sits
		// at the bottom, 300 px up, and the overlay blocks the views behind it.
		case R.id.add_img_layout:
			mChoseGoOffWorkLayout.setVisibility(View.VISIBLE);
			popWindow.showAtLocation(mClosePopwindow, Gravity.BOTTOM, 0, 300);
			
			
			
			break;

		case R.id.find_img_layout:
			//判断切换的fragment是否为现在显示的fragment，避免重复添加
			if (selectedId != R.id.find_img_layout) {
				messageImg.setImageResource(R.drawable.icon_xiaoxi);
				mFindImg.setImageResource(R.drawable.icon_faxian_hover);
				mHomeImg.setImageResource(R.drawable.icon_home);
				mineImg.setImageResource(R.drawable.icon_my);
				selectedId = R.id.find_img_layout;
				mTransaction = mFragmentManager.beginTransaction();
				fragment = new DiscoverFragment();
				mTransaction.replace(R.id.content, fragment);
				mTransaction.commit();
			}
			break;

		case R.id.mine_img_layout:
			//判断切换的fragment是否为现在显示的fragment，避免重复添加
			if (selectedId != R.id.mine_img_layout) {
				selectedId = R.id.mine_img_layout;
				messageImg.setImageResource(R.drawable.icon_xiaoxi);
				mFindImg.setImageResource(R.drawable.icon_faxians);
				mHomeImg.setImageResource(R.drawable.icon_home);
				mineImg.setImageResource(R.drawable.icon_my_hover);
				mTransaction = mFragmentManager.beginTransaction(); 
				fragment = new MineFragment();
				mTransaction.replace(R.id.content, fragment);
				mTransaction.commit();
			}
			break;
			
		/**
		 * 加号对话层
		 */

		//点击选择上下班的布局,如果不处理，会点击到下面的布局
		case R.id.home_chose_gooffwork_layout:
			// Dismissing the popup and hiding the overlay always go together, the same as on the
			// close and back paths.
			popWindow.dismiss();
			mChoseGoOffWorkLayout.setVisibility(View.GONE);
			break;
		//选择上下班的返回按钮
		case R.id.home_close_imageview:
				popWindow.dismiss();
				mChoseGoOffWorkLayout.setVisibility(View.GONE);
				
			break;
		//选择上班
		case R.id.home_gowork_imageview:
				// The popup is closed before the next screen starts, so it is not still showing
				// when the user returns.
				popWindow.dismiss();
				mChoseGoOffWorkLayout.setVisibility(View.GONE);
				
				Intent intentgo = new Intent(CarworkMainActivity.this,GoworkActivity.class);
				startActivity(intentgo);
			break;
		//选择下班
		case R.id.home_getoffwork_imageview:
				popWindow.dismiss();
				mChoseGoOffWorkLayout.setVisibility(View.GONE);
			
				Intent intentoff = new Intent(CarworkMainActivity.this,Getoffwork.class);
				startActivity(intentoff);
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any new intent delivered to a running instance jumps to the message tab through onClick,
		// ignoring its extras. If that tab is already selected, nothing changes.
		messageImgLayout.performClick();
	}
	
}
