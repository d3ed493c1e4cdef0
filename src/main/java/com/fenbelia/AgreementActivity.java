/*
 * Shows the ride-sharing and privacy agreement. onCreate binds the title bar and back button,
 * builds a signed request for the api.app.getEquity method from SystemUtil's base parameters and
 * the stored sessionId, and starts GetEquityTask. The task fetches the JSON off the UI thread.
 * When the server answers with code 21, it checks in again and retries once. It hands back the
 * body, the bare code or null. onPostExecute lets SystemUtil.doErrorCode handle error codes first,
 * then loads the equity field's HTML into the WebView. Page start and end are reported to
 * StatService on resume and pause.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 类名：AgreementActivity
 * 功能：拼车与隐私协议
 */
public class AgreementActivity extends Activity {
	private TextView mTitleMuddleText;  /** 中间标题栏 */
	private Button mBack;  /** 后退按钮 */
	private WebView mAgreementWebView;  /** 协议内容显示控件 */
	private SharedPreferences sp;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // sp must be set before find(), because find reads sessionId from it to build the request.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        find();  /** 初始化界面 */
    }
    
    /**
     * 初始化界面
     */
    private void find() {
    	mBack = (Button) findViewById(R.id.back);
    	mTitleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
    	mBack.setOnClickListener(new onClistenerImple());  	
    	mTitleMuddleText.setText("拼车与隐私协议");
    	mAgreementWebView = (WebView) findViewById(R.id.agreement_webview);
    	Map<String, Object> paramMap = SystemUtil.getBaseMap();
    	paramMap.put("sysMethod", "api.app.getEquity");
    	paramMap.put("sysSid", sp.getString("sessionId", ""));
    	// The sign is computed from the map as it stands at this point, so it is put after
    	// sysMethod and sysSid.
    	paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "APP_SECRET_PLACEHOLDER"));
    	
    	new GetEquityTask().execute(SystemUtil.getUrl(paramMap));
    }
    @Override
	protected void onPause() {
		StatService.onPageEnd(AgreementActivity.this, "注册协议");
		super.onPause();
	}
	@Override
	protected void onResume() {
		StatService.onPageStart(AgreementActivity.this, "注册协议");
		super.onResume();
	}

	/**
	 * Returns the raw response body, the server's code string, or null. onPostExecute then
	 * receives that value on the UI thread.
	 */
	private class GetEquityTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpParams parms = httpClient.getParams();
				// Waits 6000 ms to connect and 4500 ms for data. A timeout throws, is caught
				// below, and leaves result null.
				HttpConnectionParams.setConnectionTimeout(parms, 6000);
				HttpConnectionParams.setSoTimeout(parms, 4500);
				HttpGet get = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(get);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// A non-200 status leaves result null, so parsing is skipped and null reaches
					// onPostExecute.
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				if (result != null) {
					JSONObject resultObj = new JSONObject(result);
					// A body whose code is absent or JSON null is passed on unchanged as the
					// content.
					if (!resultObj.isNull("code") ) {
						// 会话失效：重新签到后再请求一次
						if("21".equals(resultObj.getString("code"))){
							// Check-in runs before the map is rebuilt, so sysSid is read from
							// preferences afterwards. Only one retry is made. If the retry is not
							// 200, result keeps the first body that carried code 21.
							SystemUtil.checkin(AgreementActivity.this);
							Map<String, Object> paramMap = SystemUtil.getBaseMap();
					    	paramMap.put("sysMethod", "api.app.getEquity");
					    	paramMap.put("sysSid", sp.getString("sessionId", ""));
					    	paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "APP_SECRET_PLACEHOLDER"));
					    	get = new HttpGet(SystemUtil.getUrl(paramMap));
							httpResponse = httpClient.execute(get);
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils.toString(httpResponse.getEntity());
							}
						} else {
							// Any other code replaces the whole body with just the code string.
							// For example, {"code":"5"} becomes "5" for doErrorCode.
							result=resultObj.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including after the retry and after an exception.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Content is parsed only when doErrorCode returns false. A result that fails
				// isShow, or any parsing failure, ends in the "service unavailable" toast.
				if(!SystemUtil.doErrorCode(AgreementActivity.this, result)){
					if(StringUtil.isShow(result)){
						JSONObject jo = new JSONObject(result);
						mAgreementWebView.loadData(jo.getString("equity"), "text/html; charset=UTF-8", null);
					} else {
						SystemUtil.showToask(AgreementActivity.this, "服务不可用");
					}
				}
			} catch (Exception e) {
				SystemUtil.showToask(AgreementActivity.this, "服务不可用");
			}
		}
	}
    
    /**
     * 类名：onClistenerImple
     * 功能：单击事件响应实现类
     */
    private class onClistenerImple implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the back button uses this listener, and clicking it closes the page.
			switch(v.getId()) {
				case R.id.back:
					finish();
					break;
			}
		}    	
    }
}
