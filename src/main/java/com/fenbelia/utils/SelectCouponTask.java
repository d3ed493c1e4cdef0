/*
 * Tells the server which coupon applies to an order via api.app.bus.order.choseCoupon and passes
 * the recalculated payment back to SelectConponActivity. doInBackground records any failure in
 * errorResult, either the HTTP status line or the first subErrors message. onPostExecute then
 * either shows that message in a toast, or returns the coupon and payMent to the calling activity
 * with RESULT_OK and finishes it.
 */
package com.fenbelia.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.fenbelia.SelectConponActivity;
import com.fenbelia.entity.Coupon;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SelectCouponTask extends AsyncTask<Void, Integer, String> {
	private SelectConponActivity mActivity;
	private SharedPreferences sp;
	private Coupon coupon;
	/**
	 * Null means success; it is set from the status line on a non-200 reply, or from subErrors
	 * when the body carries a code.
	 */
	private String errorResult;

	public SelectCouponTask(SelectConponActivity activity, Coupon coupon) {
		this.mActivity = activity;
		this.sp = PreferenceManager.getDefaultSharedPreferences(activity);
		this.coupon = coupon;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... params) {
		// 选择优惠券结果
		String result = "";

		HttpClient httpClient = new DefaultHttpClient();
		try {
			// 获取基础数据
			Map<String, Object> paramsMap = SystemUtil.getBaseMap();

			// 会话参数
			paramsMap.put("sysSid", sp.getString("sessionId", ""));
			paramsMap.put("sysMethod", "api.app.bus.order.choseCoupon");

			// With a null coupon the request goes out without orderId, couponId or couponMoney,
			// and on success the result intent carries a null coupon.
			if (null != coupon) {
				paramsMap.put("orderId", coupon.getOrderId());
				paramsMap.put("couponId", coupon.getCouponId() + "");
				paramsMap.put("couponMoney", coupon.getMoney());
			}
			// 签名计算
			paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_OSP_APP_SECRET"));

			// 请求接口
			HttpPost httpPost = new HttpPost(SystemUtil.getUrl(paramsMap));
			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			} else {
				errorResult = httpResp.getStatusLine().toString();
			}

			if (result != null) {
				System.out.println("选择优惠券结果:" + result);
				// 解析接口返回结果
				JSONObject joError = new JSONObject(result);
				// Any body with a code is treated as a failure; if subErrors is absent,
				// getJSONArray throws and errorResult stays null, so onPostExecute then tries to
				// read payMent from the error body.
				if (!joError.isNull("code")) {
					errorResult = joError.getJSONArray("subErrors")
							.getJSONObject(0).getString("message");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {

			if (errorResult != null) {
				Toast.makeText(mActivity, errorResult, Toast.LENGTH_SHORT)
						.show();
			} else {
				// Example: a body such as {"payMent":12.5} returns PayMent 12.5 together with the
				// selected coupon; a body without payMent throws, and the activity stays open.
				double payMent = 0;
				if (result != null) {
					JSONObject resultJson = new JSONObject(result);
					payMent = resultJson.getDouble("payMent");
					Intent intent = new Intent();
					intent.putExtra("SelectedCoupon", coupon);
					intent.putExtra("PayMent", payMent);
					mActivity.setResult(Activity.RESULT_OK, intent);
					mActivity.finish();
				}
				this.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
