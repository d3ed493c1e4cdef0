/*
 * Base screen that keeps a list of the HTTP requests it starts, so onDestroy can abort them.
 * onCreate stores the context, a Handler, default preferences and the screen size, and registers
 * the activity with AppManager. Subclasses then set their layout and call initProcedure, which
 * wires the back button and runs the five init hooks in a fixed order. A loading view found by id
 * is shown and hidden around work, and each visible period is reported to StatService under
 * mPageExplain.
 */
package com.fenbelia.fresh.base;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.R;
import com.fenbelia.fresh.net.AsyncHttpGet;
import com.fenbelia.fresh.net.AsyncHttpPost;
import com.fenbelia.fresh.net.BaseRequest;
import com.fenbelia.fresh.net.DefaultThreadPool;
import com.fenbelia.fresh.net.ThreadCallBack;
import com.fenbelia.fresh.util.AppManager;
import com.fenbelia.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * 该类为Activity基类，所有的Activity必须继承该类，主要实现了请求队列的管理功能
 * 
 * 
 */
public abstract class BaseActivity extends FragmentActivity implements
		ThreadCallBack, View.OnClickListener {

	/**
	 * 当前Actiivty全局Context对象
	 */
	protected BaseActivity mContext;

	/**
	 * initProcedure calls these hooks in the order they are declared here: initParam, initView,
	 * initListener, initAdapter, initValue.
	 */
	public abstract void initParam();

	public abstract void initView();

	public abstract void initListener();

	public abstract void initAdapter();

	public abstract void initValue();

	/**
	 * Screen width and height in pixels, read once in onCreate from the display metrics.
	 */
	protected int mWidthPixels;

	protected int mHeightPixels;

	/**
	 * 当前Activity处理异步调用的Handler
	 */
	protected Handler mHandler = null;

	/**
	 * Page name passed to StatService in onResume and onPause; it stays null unless a subclass
	 * sets it.
	 */
	protected String mPageExplain;

	protected SharedPreferences sp;

	/**
	 * 当前Activity是否处于停止状态
	 */
	protected boolean isPause;

	public BaseActivity() {
		// The list is built in the constructor, not in onCreate, so startHttpRequst and
		// cancelRequest never find it null.
		mRequestList = new ArrayList<BaseRequest>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so subclasses must call
		// setContentView only after this super call returns.
		super.onCreate(savedInstanceState);
		mContext = this;
		mHandler = new Handler();
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getAppManager().addActivity(this);

		// 初始化SharedPreferences
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		mWidthPixels = this.getResources().getDisplayMetrics().widthPixels;
		mHeightPixels = this.getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void onDestroy() {
		// 关闭loading 动画
		closeLoadingDialog();

		// Aborts each recorded request that has an underlying request object; see cancelRequest
		// for which ones stay listed.
		cancelRequest();

		mLoadingDialog = null;

		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);

	}

	@Override
	protected void onPause() {
		// Page end is reported in onPause and page start in onResume, so each visible period is
		// paired under the same mPageExplain.
		StatService.onPageEnd(this, mPageExplain);
		super.onPause();
		isPause = true;
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, mPageExplain);
		super.onResume();
		isPause = false;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Any view with id back closes the activity; a subclass that overrides onClick keeps this
		// only by calling super.onClick.
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	protected void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Looked up lazily by id and stays null when the layout has no such view, so show and close
	 * then do nothing and retry the lookup on the next call.
	 */
	protected View mLoadingDialog;

	/**
	 * loading动画显示
	 */
	protected void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = findViewById(R.id.nearby_loading_layout);
		}
		if (mLoadingDialog != null) {
			mLoadingDialog.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 关闭loading动画
	 */
	protected void closeLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = findViewById(R.id.nearby_loading_layout);
		}
		if (mLoadingDialog != null) {
			mLoadingDialog.setVisibility(View.GONE);
		}
	}

	/**
	 * 请求队列
	 */
	protected List<BaseRequest> mRequestList = null;

	/**
	 * 取消所有请求
	 */
	public void cancelRequest() {
		// A request is removed only when its abort succeeds; one with no underlying request, or
		// whose abort throws UnsupportedOperationException, stays in the list.
		if (mRequestList != null && mRequestList.size() > 0) {
			Iterator<BaseRequest> iterator = mRequestList.iterator();
			while (iterator.hasNext()) {
				BaseRequest request = iterator.next();
				if (request.getRequest() != null) {
					try {
						request.getRequest().abort();
						iterator.remove();
					} catch (UnsupportedOperationException e) {
						continue;
					}
				}
			}
		}
	}

	@Override
	public void onCallbackFromThread(String result) {
	}

	protected void initFullScreenShow() {
		// Like the title request in onCreate, this must run before setContentView to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	protected boolean appIsFront() {
		boolean result = false;
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		// A null process list counts as not in front; otherwise true only when a process named
		// after this package has foreground importance.
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (RunningAppProcessInfo rai : list) {
				if (rai.processName.equals(packageName)
						&& rai.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public void onCallBackFromThread(String result, int requestCode) {

	}

	/**
	 * 获取公共请求参数
	 * 
	 * @return 加入公共参数的map
	 */
	protected Map<String, Object> getBaseParams() {
		return SystemUtil.getBaseMap();
	}

	/**
	 * 发起网络请求
	 * 
	 * @param url
	 * @param param
	 */
	protected void startHttpRequst(String requestType, String url,
			Map<String, Object> param) {
		startHttpRequst(requestType, url, param, -1);
	}

	protected void startHttpRequst(String requestType, String url,
			Map<String, Object> param, int requestCode) {
		BaseRequest httpPost = null;
		// Any type other than POST, compared ignoring case and including null, is sent as GET:
		// "post" gives AsyncHttpPost, "PUT" gives AsyncHttpGet.
		if ("POST".equalsIgnoreCase(requestType)) {
			httpPost = new AsyncHttpPost(this, url, param, requestCode);
		} else {
			httpPost = new AsyncHttpGet(this, url, param, requestCode);
		}
		DefaultThreadPool.getInstance().execute(httpPost);
		// Recorded after being queued on the shared pool, so cancelRequest can abort it later.
		mRequestList.add(httpPost);
	}

	/**
	 * 将参数转换为Json字串
	 * 
	 * @param param
	 *            请求参数
	 * @return json String
	 */
	protected String getRequestParam(HashMap<String, String> param) {
		JSONObject obj = new JSONObject();
		// Copies each entry into a JSON object, so a map with key a and value 1 becomes {"a":"1"},
		// with values kept as strings.
		for (String key : param.keySet()) {
			obj.put(key, param.get(key));
		}
		return obj.toJSONString();
	}

	/**
	 * 界面跳转
	 * 
	 * @param target
	 */
	public void launchActivity(Class<?> target) {
		launchActivity(target, null);
	}

	/**
	 * 传数据跳转到下个页面
	 * 
	 * @param target
	 * @param bundle
	 */
	public void launchActivity(Class<?> target, Bundle bundle) {
		Intent intent = new Intent(BaseActivity.this, target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * 跳转后需要返回的跳转
	 * 
	 * @param target
	 * @param requestCode
	 */
	public void launchActivityForResult(Class<?> target, int requestCode) {
		launchActivityForResult(target, null, requestCode);
	}

	/**
	 * 
	 * @param target
	 * @param bundle
	 * @param requestCode
	 */
	public void launchActivityForResult(Class<?> target, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent(BaseActivity.this, target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 初始化顺序
	 */
	protected void initProcedure() {
		// Must run after setContentView so that the back view, and the views used by initView, can
		// be found.
		if (findViewById(R.id.back) != null) {
			findViewById(R.id.back).setOnClickListener(this);
		}
		// 初始化参数
		initParam();
		// 初始化控件
		initView();
		// 初始化监听器
		initListener();
		// 初始化适配器
		initAdapter();
		// 初始化数据
		initValue();

	}
}
