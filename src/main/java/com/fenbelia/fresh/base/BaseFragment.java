/*
 * Base fragment with the same request tracking as BaseActivity. startHttpRequst builds a GET or
 * POST request with this fragment as callback, queues it on DefaultThreadPool and records it;
 * onDestroy hides the loading dialog and aborts the recorded requests. onAttach caches the host,
 * which must be a BaseActivity or the cast throws ClassCastException, and creates the
 * CustomLoadingDialog used by show and close. The callback methods and onClick are empty for
 * subclasses to override.
 */
package com.fenbelia.fresh.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.fenbelia.fresh.net.AsyncHttpGet;
import com.fenbelia.fresh.net.AsyncHttpPost;
import com.fenbelia.fresh.net.BaseRequest;
import com.fenbelia.fresh.net.DefaultThreadPool;
import com.fenbelia.fresh.net.ThreadCallBack;
import com.fenbelia.fresh.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * Fragment基类，所有的Fragment必须继承该类，主要实现了请求队列的管理功能
 * 
 * 
 */
public class BaseFragment extends Fragment implements ThreadCallBack,
		View.OnClickListener {

	/**
	 * 当前Fragment所依赖的Activity
	 */
	protected BaseActivity mContext;

	/**
	 * 当前Fragment处理异步调用的Handler
	 */
	protected Handler mHandler = null;

	/**
	 * 请求队列
	 */
	protected List<BaseRequest> mRequestList = null;

	/**
	 * 当前Fragment是否处于停止状态
	 */
	protected boolean isPause;

	public BaseFragment() {
		mRequestList = new ArrayList<BaseRequest>();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (BaseActivity) getActivity();
		mLoadingDialog = new CustomLoadingDialog((BaseActivity) getActivity());
	}

	@Override
	public void onDestroy() {
		// 关闭loading 动画
		closeLoadingDialog();

		cancelRequest();

		// Cleared so that a later showLoadingDialog call builds a fresh dialog.
		mLoadingDialog = null;

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
	}

	protected CustomLoadingDialog mLoadingDialog;

	/**
	 * loading动画显示
	 */
	protected void showLoadingDialog() {
		// Recreates the dialog if onDestroy cleared it, and the isShowing check stops repeated
		// calls from showing it twice.
		if (mLoadingDialog == null) {
			mLoadingDialog = new CustomLoadingDialog((BaseActivity) getActivity());
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	/**
	 * 关闭loading动画
	 */
	protected void closeLoadingDialog() {
		// Does nothing when the dialog was never created, has already been cleared, or is not
		// showing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

	}

	/**
	 * 取消所有请求
	 */
	public void cancelRequest() {
		if (mRequestList != null && mRequestList.size() > 0) {
			// Iterates over a copy so entries can be removed from mRequestList inside the loop; a
			// request stays listed when it has no underlying request or its abort throws
			// UnsupportedOperationException.
			for (BaseRequest request : new ArrayList<BaseRequest>(mRequestList)) {
				if (request.getRequest() != null) {
					try {
						request.getRequest().abort();
						mRequestList.remove(request);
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

	@Override
	public void onCallBackFromThread(String result, int requestCode) {

	}

	/**
	 * 发起网络请求
	 * 
	 * @param url
	 * @param param
	 */
	protected void startHttpRequst(String requestType, String url,
			Map<String, Object> param) {
		// Uses -1 as the requestCode when the caller gives none.
		startHttpRequst(requestType, url, param, -1);
	}

	protected void startHttpRequst(String requestType, String url,
			Map<String, Object> param, int requestCode) {
		BaseRequest httpPost = null;
		// Any type but POST, compared ignoring case, is sent as GET.
		if ("POST".equalsIgnoreCase(requestType)) {
			httpPost = new AsyncHttpPost(this, url, param, requestCode);
		} else {
			httpPost = new AsyncHttpGet(this, url, param, requestCode);
		}
		DefaultThreadPool.getInstance().execute(httpPost);
		// Recorded so that onDestroy can abort it.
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
		// The Intent is built from getActivity(), so these launchers need the fragment to be
		// attached.
		Intent intent = new Intent(getActivity(), target);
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
		Intent intent = new Intent(getActivity(), target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	protected void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View view) {

	}

}
