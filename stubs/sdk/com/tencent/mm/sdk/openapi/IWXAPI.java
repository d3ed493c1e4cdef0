/* Stand-in for the WeChat open SDK (not available here): the app's way to WeChat pay. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	/** Hands the payment to WeChat; the answer comes later to the handler, on the main thread. */
	boolean sendReq(PayReq req);
}
