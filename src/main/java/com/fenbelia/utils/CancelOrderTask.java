/*
 * Background task that asks the server to cancel one bus order and reports the outcome on the
 * WXPayEntryActivity that started it. doInBackground builds the request parameters with the stored
 * session id, signs them, posts to the URL from SystemUtil and keeps the body only for status 200.
 * onPostExecute reads a boolean success from that body and shows a toast. On success it opens
 * BusOrdersActivity with FLAG_ACTIVITY_CLEAR_TOP, and then it finishes the activity.
 */
package com.fenbelia.utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.fenbelia.BusOrdersActivity;
import com.fenbelia.wxapi.WXPayEntryActivity;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 订单取消
 *
 */
public class CancelOrderTask extends AsyncTask<Integer, Integer, String>{

	private String result, errorResult;
    private SharedPreferences sp;
    private WXPayEntryActivity mActivity;
    private int orderId;
 
    public CancelOrderTask(WXPayEntryActivity activity, int orderId){
        sp = PreferenceManager.getDefaultSharedPreferences(activity);
        this.mActivity = activity;
        this.orderId =orderId;
    }

    @Override
    protected String doInBackground(Integer... params) {
        HttpClient httpClient = new DefaultHttpClient();
        try{
            Map<String,Object> paramsMap = SystemUtil.getBaseMap();
            // An empty string is sent as the session id when none has been saved under sessionId.
            paramsMap.put("sysSid", sp.getString("sessionId", ""));
            paramsMap.put("sysMethod", "api.app.bus.order.cancelOrder");
            paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,"YOUR_SIGN_SECRET"));
            // orderId is put into the map after sysSign has been computed, so it is not among the
            // values handed to the signer.
            paramsMap.put("orderId", orderId);
            HttpPost httpPost = new HttpPost(SystemUtil.getUrl(paramsMap));
            
            HttpResponse httpResp = httpClient.execute(httpPost);
            // For any other status, result stays null, which onPostExecute reports as a failure.
            if (httpResp.getStatusLine().getStatusCode() == 200) {
            	result = EntityUtils.toString(httpResp.getEntity(),"UTF-8");
			}
            if(null != result){
		      System.out.println("取消订单结果:" + result);
		      final JSONObject jsonObject = new JSONObject(result);
		      if (!jsonObject.isNull("code")) {
		        errorResult = "";
		  	  }
            }
		}catch ( Exception e) {
			e.printStackTrace();
		}finally {
			// Runs after both success and exception so the client's connections are released.
			httpClient.getConnectionManager().shutdown();
		}
        return result;
    }
 
    @Override
    protected void onPostExecute(String result) {
        try{
        	if(null!=result){
		        JSONObject jobj = new JSONObject(result);
		        boolean rResult = jobj.getBoolean("success");
		        
		        if(rResult){
		        	Toast.makeText(mActivity,"已取消",Toast.LENGTH_SHORT).show();
		        	Intent intent = new Intent(mActivity, BusOrdersActivity.class);
			    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	mActivity.startActivity(intent);
		        }else{
		        	Toast.makeText(mActivity,"取消失败",Toast.LENGTH_SHORT).show();
		        }
        	}else{
        		Toast.makeText(mActivity,"取消失败",Toast.LENGTH_SHORT).show();
        	}
        	
        	// Reached after either toast; if the body is not JSON or has no boolean success,
        	// getBoolean throws, the catch runs and the activity is not finished.
        	mActivity.finish();
        }catch (Exception e) {
        	e.printStackTrace();
		}
    }

}
