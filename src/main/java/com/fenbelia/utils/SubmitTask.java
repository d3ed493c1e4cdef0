/*
 * AsyncTask that sends one parameter map through SystemUtil.request on a background thread and
 * reports the outcome on the UI thread. A result of "9" toasts the server message that request
 * left in errorMsg. Any other numeric code goes to doErrorCode. Otherwise the body is parsed as
 * JSON: success true toasts doneText and finishes the activity, while anything else, including a
 * null result, toasts a failure.
 */
package com.fenbelia.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Button;

import java.util.Map;

import org.json.JSONObject;

/**
 * 提交一张表单：成功时提示 doneText 并关闭页面，否则提示原因；结束后按钮恢复可用。
 */
public class SubmitTask extends AsyncTask<String, Integer, String> {

	private Activity mActivity;
	private Map<String, Object> params;
	private String doneText;
	private Button mCommit;
	/**
	 * A one-element array lets request, on the worker thread, hand the code 9 message back to
	 * onPostExecute.
	 */
	private String[] errorMsg = { "" };

	public SubmitTask(Activity activity, Map<String, Object> params, String doneText, Button commit) {
		this.mActivity = activity;
		this.params = params;
		this.doneText = doneText;
		this.mCommit = commit;
		// The button stays disabled from construction until the finally block in onPostExecute, so
		// a second tap cannot start another submit.
		commit.setEnabled(false);
	}

	@Override
	protected String doInBackground(String... args) {
		return SystemUtil.request(mActivity, params, "YOUR_APP_SECRET", errorMsg);
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if ("9".equals(result)) {
				SystemUtil.showToask(mActivity, errorMsg[0]);
			} else if (!SystemUtil.doErrorCode(mActivity, result)) {
				// isShow rejects a null result, which is what request returns on network errors,
				// so that case takes the failure toast.
				if (StringUtil.isShow(result) && new JSONObject(result).getBoolean("success")) {
					SystemUtil.showToask(mActivity, doneText);
					mActivity.finish();
				} else {
					SystemUtil.showToask(mActivity, "提交失败");
				}
			}
		} catch (Exception e) {
			SystemUtil.showToask(mActivity, "提交失败");
			e.printStackTrace();
		} finally {
			mCommit.setEnabled(true);
		}
	}
}
