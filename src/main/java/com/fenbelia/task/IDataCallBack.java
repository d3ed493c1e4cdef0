/*
 * Callback contract for data fetches: success delivers an Object, failure a message string.
 */
package com.fenbelia.task;

/**
 * 数据拉取的回调函数，由使用者指定做什么
 */
public interface IDataCallBack {

	public void onSuccess(Object result);

	public void onFailure(String errorMsg);

}
