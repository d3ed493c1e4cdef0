package com.fenbelia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

	private EditText mContent;
	private Button mCommit;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		((TextView) findViewById(R.id.title_muddle_text)).setText("意见反馈");
		findViewById(R.id.back).setOnClickListener(this);
		mContent = (EditText) findViewById(R.id.ed_content);
		mCommit = (Button) findViewById(R.id.btn_commit);
		mCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_commit:
			if (mContent.getText().toString().trim().length() == 0) {
				SystemUtil.showToask(this, "请输入反馈内容");
			} else if (SystemUtil.checkNetState(this)) {
				mCommit.setEnabled(false);
				new AddFeedbackTask().execute();
			} else {
				SystemUtil.showToask(this, "网络异常，请检查网络");
			}
			break;
		}
	}

	private String getUrl() {
		Map<String, Object> paramMap = SystemUtil.getBaseMap();
		// 先编码，空格写成 %20（getUrl 不再编码已有的 %xx）
		paramMap.put("content", SystemUtil.encode(mContent.getText().toString().trim()));
		paramMap.put("sysSid", sp.getString("sessionId", ""));
		paramMap.put("sysMethod", "api.app.feedback.addFeedback");
		paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_APP_SECRET"));
		return SystemUtil.getUrl(paramMap);
	}

	private class AddFeedbackTask extends AsyncTask<String, Integer, String> {
		private String url = getUrl();
		private String errorMsg = "";

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResp = httpClient.execute(new HttpPost(url));
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject error = new JSONObject(result);
					if (!error.isNull("code")) {
						if ("21".equals(error.getString("code"))) {
							// session失效重新签名
							SystemUtil.checkin(FeedBackActivity.this);
							result = null;
							httpResp = httpClient.execute(new HttpPost(getUrl()));
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
							}
						} else {
							if ("9".equals(error.getString("code"))) {
								errorMsg = error.getJSONArray("subErrors").getJSONObject(0).getString("message");
							}
							result = error.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if ("9".equals(result)) {
					SystemUtil.showToask(FeedBackActivity.this, errorMsg);
				} else if (!SystemUtil.doErrorCode(FeedBackActivity.this, result)) {
					if (StringUtil.isShow(result) && new JSONObject(result).getBoolean("success")) {
						SystemUtil.showToask(FeedBackActivity.this, "感谢您的反馈");
						finish();
					} else {
						SystemUtil.showToask(FeedBackActivity.this, "提交失败");
					}
				}
			} catch (Exception e) {
				SystemUtil.showToask(FeedBackActivity.this, "提交失败");
				e.printStackTrace();
			} finally {
				mCommit.setEnabled(true);
			}
		}
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "意见反馈");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "意见反馈");
		super.onResume();
	}
}
