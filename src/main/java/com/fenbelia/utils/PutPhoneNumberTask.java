/*
 * Records a call between two carpool users for a trip by sending a signed
 * api.app.carpool.log.recordCall request off the UI thread. doInBackground posts the request with
 * the current sessionId and, when the server answers code "21", re-signs with the refreshed
 * session and posts once more. onPostExecute is empty, so the returned value is not used.
 */
package com.fenbelia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PutPhoneNumberTask extends AsyncTask<String, Integer, String>{
	
	private Context context;
	private String askerPhone;
	private String answerPhone;
	private String tripId;
	private String askerId;

	public PutPhoneNumberTask(Context context, String askerPhone, String answerPhone, String tripId, String askerId) {
		this.context = context;
		this.answerPhone = answerPhone;
		this.askerPhone = askerPhone;
		this.tripId = tripId;
		this.askerId = askerId;
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		// Starts empty; a non-200 response keeps it empty, parsing that empty string throws, and
		// the catch absorbs the error before the empty result is returned.
		String result = "";
		HttpClient httpClient = new DefaultHttpClient();
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			Map<String, Object> paramsMap = SystemUtil.getBaseMap();
			
			paramsMap.put("sysSid", sp.getString("sessionId", ""));

			// 方法名称
			paramsMap.put("sysMethod", "api.app.carpool.log.recordCall");
			// The call details go in before sysSign so the signature is computed over them.
			paramsMap.put("askerId", askerId);
			paramsMap.put("askerPhone", askerPhone);
			paramsMap.put("answerPhone", answerPhone);
			paramsMap.put("tripId", tripId);

			// 签名计算
			paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_OSP_APP_SECRET"));
			// 请求接口
			HttpPost httpPost = new HttpPost(SystemUtil.getUrl(paramsMap));
			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			}
			if (result != null) {
				// 解析接口返回结果
				JSONObject joError = new JSONObject(result);
				if (!joError.isNull("code")) {
					// Code "21": checkin runs, sessionId is re-read and the map re-signed so the
					// retry uses the refreshed session; the retry body is returned without a
					// second code check.
					if ("21".equals(joError.getString("code"))) {
						SystemUtil.checkin(context);
						paramsMap.put("sysSid", sp.getString("sessionId", ""));
						// 签名计算
						paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_OSP_APP_SECRET"));
						// 请求接口
						HttpPost httpPost1 = new HttpPost(SystemUtil.getUrl(paramsMap));
						httpResp = httpClient.execute(httpPost1);
						if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
						}
					} else {
						// Any other code is returned as the bare code string; a body without a
						// code is returned whole at the next return.
						return joError.getString("code");
					}
					
				}
				return result;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Nothing is done with the result on the UI thread.
	 */
	@Override
	protected void onPostExecute(String result) {
		
	}

}
