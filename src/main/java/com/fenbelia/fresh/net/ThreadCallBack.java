/*
 * Callback contract for receiving a network request's result string, optionally with its
 * requestCode.
 */
package com.fenbelia.fresh.net;

import java.io.Serializable;

/**
 * 网络请求线程结果回调接口
 * 
 */
public interface ThreadCallBack extends Serializable {

	public void onCallbackFromThread(String result);

	public void onCallBackFromThread(String result, int requestCode);

}
