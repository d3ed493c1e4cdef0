/*
 * Runnable for the thread pool; subclasses supply only the HttpUriRequest, usually with its URL
 * from buildUrl. Each run uses its own DefaultHttpClient and shuts down its connection manager
 * afterwards.
 */
package com.fenbelia.fresh.net;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求任务：在线程池中执行请求，把应答正文（UTF-8）和 requestCode 交给回调；
 * 失败或非 200 时回调 null，请求被 abort 后不再回调。
 */
public abstract class BaseRequest implements Runnable {

	private final ThreadCallBack mCallBack;

	private final int mRequestCode;

	private final HttpUriRequest mRequest;

	protected BaseRequest(ThreadCallBack callBack, HttpUriRequest request,
			int requestCode) {
		mCallBack = callBack;
		mRequest = request;
		mRequestCode = requestCode;
	}

	/**
	 * Exposed so the request can be aborted; an aborted request is not reported to the callback.
	 */
	public HttpUriRequest getRequest() {
		return mRequest;
	}

	@Override
	public void run() {
		// Stays null on any exception or non-200 status.
		String result = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse httpResp = client.execute(mRequest);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		if (!mRequest.isAborted()) {
			// Runs on the pool thread, so callbacks must hand UI work to the main thread.
			mCallBack.onCallBackFromThread(result, mRequestCode);
		}
	}

	/**
	 * 参数（值为 null 的跳过）按 UTF-8 编码后加在 url 的查询串中。
	 */
	protected static String buildUrl(String url, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder(url);
		// Continues an existing query: url x?a=1 with param b set to "c d" gives x?a=1&b=c%20d.
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				sb.append(sep).append(encode(e.getKey())).append('=')
						.append(encode(String.valueOf(e.getValue())));
				sep = '&';
			}
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			// URLEncoder writes spaces as +, which is changed to %20; a literal + is already
			// encoded as %2B, so it is unaffected.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
