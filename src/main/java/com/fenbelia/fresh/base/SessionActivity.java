package com.fenbelia.fresh.base;

import com.fenbelia.fresh.parse.ResponseMessage;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.Map;

/**
 * 按应用的约定收发请求的 fresh 页面：签名后发出；会话失效（code 21）时重新签到，
 * 以 requestCode + RETRY 重发一次；出错时的提示。
 */
public abstract class SessionActivity extends BaseActivity {

	/** 重发的请求码加上它：requestCode % RETRY 是原来的请求码 */
	protected static final int RETRY = 1000;

	/** 发出 requestCode % RETRY 对应的请求（重发时 requestCode 已加上 RETRY） */
	protected abstract void send(int requestCode);

	/** 补上会话和签名，以 POST 发出（参数都在查询串中） */
	protected void post(Map<String, Object> m, int requestCode) {
		m.put("sysSid", sp.getString("sessionId", ""));
		m.put("sysSign", OSPSignUtil.sign(m, "YOUR_OSP_APP_SECRET"));
		startHttpRequst("POST", SystemUtil.getUrl(m), null, requestCode);
	}

	/** 在工作线程调用：会话失效且还没重发过时，重新签到后重发并返回 true */
	protected boolean resent(ResponseMessage resp, final int requestCode) {
		if (!"21".equals(resp.getCode()) || requestCode >= RETRY) {
			return false;
		}
		SystemUtil.checkin(this);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				send(requestCode + RETRY);
			}
		});
		return true;
	}

	/** code 9 显示其提示；其它错误码交给 doErrorCode，未处理时显示 fallback */
	protected void showError(ResponseMessage resp, String fallback) {
		if ("9".equals(resp.getCode())) {
			showToast(resp.getMessage());
		} else if (!SystemUtil.doErrorCode(this, resp.getCode())) {
			showToast(fallback);
		}
	}
}
