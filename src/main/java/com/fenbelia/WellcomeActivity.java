/*
 * Entry screen. The first time each app version starts, it shows a four-page guide. On later
 * starts it shows a fading splash, then logs in again automatically or opens the role-choice
 * screen. A preference key built from the version string and "isFirst" chooses the path. The
 * guide's last page clears that key, so the guide appears once per version. onCreate also records
 * device and version details through getDate, and closes at once if the app's task already holds
 * more than one activity.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.fenbelia.utils.LoginTask;
import com.fenbelia.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class WellcomeActivity extends Activity {
	/**
	 * Indicator dots, one per guide picture. Their indices match page positions, which
	 * onPageSelected relies on.
	 */
	private ImageView[] mImageViews;
	private ViewGroup main;
	private ViewPager mViewPager;
	private ArrayList<View> mPageViews;
	/**
	 * mGuidePic and mGuideBottomPic are indexed in parallel by page position. The first three
	 * pages share one bottom image, and the last page's bottom image acts as the exit button.
	 */
	private Integer[] mGuidePic = new Integer[] { R.drawable.yindao_1_1,R.drawable.yindao_2_1,
			R.drawable.yindao_3_1,R.drawable.yindao_4_1 };
	private Integer[] mGuideBottomPic = new Integer[] { R.drawable.yindao_1_2,R.drawable.yindao_1_2,
			R.drawable.yindao_1_2,R.drawable.yindao_4_2 };
	public SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Statistics are configured before any screen appears, so the onResume page event is
		// already covered.
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
		StatService.setSendLogStrategy(this, SendStrategyEnum.SET_TIME_INTERVAL, 1);// 初始化
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Must come before setContentView, which is called later either in init or in the splash
		// branch.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Takes the activity count of the first task whose top and base activities both belong to
		// this package. A count above 1 makes the non-guide path call finish at once and show no
		// splash.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		int count = 0;
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals("com.fenbelia")
					&& info.baseActivity.getPackageName().equals("com.fenbelia")) {
				count = info.numActivities;
				break;
			}
		}

		// Defaults to true, so a new version string shows the guide again until the last page's
		// button stores false.
		if (sp.getBoolean(SystemUtil.getVersion(WellcomeActivity.this) + "isFirst", true)) {
			try {
				getDate();
				init();
			} catch (Exception e) {
				SystemUtil.showToask(WellcomeActivity.this, "系统异常！");
			}
		} else {
			if (count > 1) {
				finish();
			} else {
				getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
						LayoutParams.FLAG_FULLSCREEN);
				setContentView(R.layout.splash);
				ImageView logoImage = (ImageView) findViewById(R.id.load_logo);
				// Fades from 10% to full opacity over 3000 ms. All navigation waits for
				// onAnimationEnd, so the splash stays up for the full three seconds.
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
				alphaAnimation.setDuration(3000);
				logoImage.startAnimation(alphaAnimation);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// When the per-user login flag is set and the network is up, LoginTask
						// runs with the stored phone number and password. This branch itself
						// neither starts an activity nor finishes.
						if (sp.getBoolean(sp.getInt("userId", 0)+"isLogined", false)) {
							if (SystemUtil
									.checkNetState(WellcomeActivity.this)) {
								new LoginTask(sp.getString(sp.getInt("userId", 0)+"phoneNum", ""),
										sp.getString(sp.getInt("userId", 0)+"password", ""),
										WellcomeActivity.this, null, false)
										.execute();
							} else {
								SystemUtil.showToask(WellcomeActivity.this,
										"网络异常，请检查网络");
								Intent intent = new Intent(
										WellcomeActivity.this,
										ChoseRoleActivity.class);
								startActivity(intent);
								finish();
							}
						} else if (!sp.getBoolean(sp.getInt("userId", 0)+"isLogined", false )
								|| !SystemUtil.checkNetState(WellcomeActivity.this)) {
							Intent intent = new Intent(WellcomeActivity.this,
									ChoseRoleActivity.class);
							startActivity(intent);
							finish();
						}

					}
				});
			}
		}
	}

	/**
	 * Saves the device id, OS release and app versionName to preferences. If reading the device id
	 * throws SecurityException, deviceId stays null and null is stored.
	 */
	private void getDate() {
		try {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = null;
			try {
				deviceId = tm.getDeviceId();// 手机的唯一识别号
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			String currentapiVersion = android.os.Build.VERSION.RELEASE;// android手机系统的版本号
			PackageManager pm = this.getPackageManager();// 包管理器
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);// 包信息
			String appversion = pi.versionName;// 应用版本号

			SharedPreferences.Editor edit = sp.edit();
			edit.putString("deviceId", deviceId);
			edit.putString("currentapiVersion", currentapiVersion);
			edit.putString("appversion", appversion);
			edit.commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void init() {

		// All four pages come from the same layout. The count must match mGuidePic and the four
		// dot ids, since instantiateItem and onPageSelected index those arrays by position.
		LayoutInflater inflater = getLayoutInflater();

		// 初始化引导页视图列表
		mPageViews = new ArrayList<View>();
		mPageViews.add(inflater.inflate(R.layout.guide_item, null));
		mPageViews.add(inflater.inflate(R.layout.guide_item, null));
		mPageViews.add(inflater.inflate(R.layout.guide_item, null));
		mPageViews.add(inflater.inflate(R.layout.guide_item, null));

		// 初始化底部小点
		mImageViews = new ImageView[mGuidePic.length];
		main = (ViewGroup) inflater.inflate(R.layout.pic_viewpager, null);
		mViewPager = (ViewPager) main.findViewById(R.id.guidePages);

		mImageViews[0] = (ImageView) main.findViewById(R.id.img_1);
		mImageViews[1] = (ImageView) main.findViewById(R.id.img_2);
		mImageViews[2] = (ImageView) main.findViewById(R.id.img_3);
		mImageViews[3] = (ImageView) main.findViewById(R.id.img_4);

		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(main);
		// 设置ViewPager的适配器和监听事件
		mViewPager.setAdapter(new GuidePageAdapter());
		mViewPager.setOnPageChangeListener(new GuidePageChangeListener());

	}

	/**
	 * 引导页的适配器
	 * 
	 */
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity comparison is enough to
			// match a page to its object.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View mView = mPageViews.get(position);
			// Views are kept in mPageViews after removal, so revisiting a page re-adds the same
			// view and sets its images again.
			if (position < mGuidePic.length) {
				ImageView mIm = (ImageView) mView.findViewById(R.id.guide_image);
				ImageView mBottomIm = (ImageView) mView
						.findViewById(R.id.guide_bottom_image);
				mIm.setImageResource(mGuidePic[position]);
				mBottomIm.setImageResource(mGuideBottomPic[position]);
				// Only the last page gets this listener. It stores isFirst = false for this
				// version, opens role choice and finishes, so the guide will not show again.
				if (position == 3) {
					mBottomIm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SharedPreferences.Editor edit = sp.edit();
							edit.putBoolean(SystemUtil.getVersion(WellcomeActivity.this) + "isFirst",	false);
							edit.commit();
							Intent mBeginEnjoy = new Intent(WellcomeActivity.this, ChoseRoleActivity.class);
							startActivity(mBeginEnjoy);
							finish();
						}
					});
				}
			}
			((ViewPager) container).addView(mView);
			return mView;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The selected dot gets the active image and every other dot the plain one. Position
			// 2, for example, marks dot 2 active and dots 0, 1 and 3 plain.
			for (int i = 0; i < mImageViews.length; i++) {
				mImageViews[position]
						.setImageResource(R.drawable.dian_activitr);
				if (position != i) {
					mImageViews[i].setImageResource(R.drawable.dian);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Matches the page name used in onResume so the start and end events pair up.
		StatService.onPageEnd(this, "引导页");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "引导页");
		super.onResume();
	}

}
