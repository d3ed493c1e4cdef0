/*
 * GET task: buildUrl puts the non-null params into the URL query, and BaseRequest runs it.
 */
package com.fenbelia.fresh.net;

import org.apache.http.client.methods.HttpGet;

import java.util.Map;

/**
 * GET 请求，参数在查询串中
 */
public class AsyncHttpGet extends BaseRequest {

	public AsyncHttpGet(ThreadCallBack callBack, String url,
			Map<String, Object> params, int requestCode) {
		super(callBack, new HttpGet(buildUrl(url, params)), requestCode);
	}
}
