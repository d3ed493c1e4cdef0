/* Stand-in for the WeChat open SDK (not available here): WeChat's answer to a request. */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;

	/** ERR_OK: paid; ERR_USER_CANCEL: not paid. */
	public int errCode;
}
