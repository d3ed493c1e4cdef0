/* Stand-in for the WeChat open SDK (not available here): a plain billing stand-in. Every payment
 * answers not paid (ERR_USER_CANCEL), unless a test has called answerPaidForTest(true). */
package com.tencent.mm.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static volatile boolean sAnswerPaid;

	/** The tests' switch (the app never calls it): payments from now on answer paid or not. */
	public static void answerPaidForTest(boolean paid) {
		sAnswerPaid = paid;
	}

	public static IWXAPI createWXAPI(final IWXAPIEventHandler handler) {
		final Handler main = new Handler(Looper.getMainLooper());
		return new IWXAPI() {
			@Override
			public boolean sendReq(PayReq req) {
				final BaseResp resp = new BaseResp();
				resp.errCode = sAnswerPaid ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL;
				main.post(new Runnable() {
					@Override
					public void run() {
						handler.onResp(resp);
					}
				});
				return true;
			}
		};
	}
}
