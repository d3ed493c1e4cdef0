/*
 * Shows the app introduction. When SystemUtil.checkNetState reports a network, it requests
 * api.app.getAppIntro through GetAboutTask with a signed parameter map and the stored sessionId.
 * Otherwise it shows the bundled about_app.html asset at once. The task fetches off the UI thread
 * and retries once after check-in when the server answers code 21. Two WebViews share the screen:
 * mAboutWebView holds server HTML and mTvAbout the local page, and onPostExecute decides which one
 * is visible. Page start and end are reported to StatService on resume and pause.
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

public class AppIntroduce extends Activity {

	private TextView mTitleMuddleText;  /** 中间标题栏 */
	private Button mBack;  /** 后退按钮 */
	private WebView mAboutWebView;  /** 介绍内容显示控件 */
	/**
	 * Holds the bundled asset page, used whenever server content cannot be shown.
	 */
	private WebView mTvAbout;
	private SharedPreferences sp;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain the about_webview and tv_about ids looked up in find().
        setContentView(R.layout.activity_disclaimer);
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
    	mTitleMuddleText.setText("APP介绍");
    	mAboutWebView = (WebView) findViewById(R.id.about_webview);
    	mTvAbout = (WebView) findViewById(R.id.tv_about);
    	// With no network, no request is made and the asset page is shown right away.
    	if(SystemUtil.checkNetState(this)) {
	    	Map<String, Object> paramMap = SystemUtil.getBaseMap();
	    	paramMap.put("sysMethod", "api.app.getAppIntro");
	    	paramMap.put("sysSid", sp.getString("sessionId", ""));
	    	paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "APP_SECRET_PLACEHOLDER"));
	    	
	    	// sp has been set in onCreate before this point, so the sessionId is available for the
	    	// signed URL.
	    	new GetAboutTask().execute(SystemUtil.getUrl(paramMap));
    	} else {
    		mAboutWebView.setVisibility(View.GONE);
    		mTvAbout.setVisibility(View.VISIBLE);
    		mTvAbout.loadUrl("file:///android_asset/html/about_app.html");
    	}
    }
    @Override
	protected void onPause() {
		StatService.onPageEnd(AppIntroduce.this, "APP介绍");
		super.onPause();
	}
	@Override
	protected void onResume() {
		StatService.onPageStart(AppIntroduce.this, "APP介绍");
		super.onResume();
	}

	private class GetAboutTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpParams parms = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(parms, 6000);
				// Waits 6000 ms to connect and 4500 ms for data. A timeout is caught below and
				// leaves result null.
				HttpConnectionParams.setSoTimeout(parms, 4500);
				HttpGet get = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(get);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// A non-200 status leaves result null, which onPostExecute treats like any
					// other failure.
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				if (result != null) {
					JSONObject resultObj = new JSONObject(result);
					if (!resultObj.isNull("code") ) {
						// 会话失效：重新签到后再请求一次
						if("21".equals(resultObj.getString("code"))){
							// Check-in comes before the map is rebuilt so the retry reads sysSid
							// afresh. If the retry is not 200, the first body with code 21 is
							// returned.
							SystemUtil.checkin(AppIntroduce.this);
							Map<String, Object> paramMap = SystemUtil.getBaseMap();
					    	paramMap.put("sysMethod", "api.app.getAppIntro");
					    	paramMap.put("sysSid", sp.getString("sessionId", ""));
					    	paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "APP_SECRET_PLACEHOLDER"));
					    	get = new HttpGet(SystemUtil.getUrl(paramMap));
							httpResponse = httpClient.execute(get);
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils.toString(httpResponse.getEntity());
							}
						} else {
							// A code other than 21 leaves only the code string. This class does
							// not call doErrorCode, so if that string passes isShow, parsing it as
							// JSON throws and the catch shows the asset page.
							result=resultObj.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shuts the client down on every path, including after a retry or an exception.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Three cases end on the asset page: a result that fails isShow, JSON without a
				// non-null content field, or any exception.
				if(StringUtil.isShow(result)){
					JSONObject jo = new JSONObject(result);
					if(jo.isNull("content")){
						mAboutWebView.setVisibility(View.GONE);
						mTvAbout.setVisibility(View.VISIBLE);
						mTvAbout.loadUrl("file:///android_asset/html/about_app.html");
					} else {
						// mAboutWebView's visibility is not set here, so it keeps whatever state
						// the layout gives it.
						mAboutWebView.loadData(jo.getString("content"), "text/html; charset=UTF-8", null);
						mTvAbout.setVisibility(View.GONE);
					}
				} else {
					mAboutWebView.setVisibility(View.GONE);
					mTvAbout.setVisibility(View.VISIBLE);
					mTvAbout.loadUrl("file:///android_asset/html/about_app.html");
				}
			} catch (Exception e) {
				mAboutWebView.setVisibility(View.GONE);
				mTvAbout.setVisibility(View.VISIBLE);
				mTvAbout.loadUrl("file:///android_asset/html/about_app.html");
				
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
			// Only the back button is registered, and clicking it closes the page.
			switch(v.getId()) {
				case R.id.back:
					finish();
					break;
			}
		}    	
    }
}
