/*
 * Built the same way as the GET task but as an HttpPost; BaseRequest runs it.
 */
package com.fenbelia.fresh.net;

import org.apache.http.client.methods.HttpPost;

import java.util.Map;

/**
 * POST 请求，按接口约定参数在查询串中，正文为空
 */
public class AsyncHttpPost extends BaseRequest {

	public AsyncHttpPost(ThreadCallBack callBack, String url,
			Map<String, Object> params, int requestCode) {
		super(callBack, new HttpPost(buildUrl(url, params)), requestCode);
	}
}
