package com.fenbelia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenbelia.BusTicketsActivity;
import com.fenbelia.OrderSelectedDatesActivity;
import com.fenbelia.R;
import com.fenbelia.SelectConponActivity;
import com.fenbelia.entity.Coupon;
import com.fenbelia.utils.CancelOrderTask;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 确认订单并用微信支付一张未支付的班车订单：日期、座位、优惠券、合计；也可取消订单
 */
public class WXPayEntryActivity extends Activity implements View.OnClickListener, IWXAPIEventHandler {

	private static final int SELECT_COUPON = 1;

	private SharedPreferences sp;
	private IWXAPI api;
	private int orderId;
	private int[] turnIds;
	private int couponId;
	private boolean loaded;
	private ArrayList<Date> dates = new ArrayList<Date>();
	private View loadingLayout, backLine;
	private TextView tvDateCount, tvSeatCount, tvCoupon, tvTotal;
	private Button btnConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		api = WXAPIFactory.createWXAPI(this);
		orderId = getIntent().getIntExtra("orderId", 0);
		// SelectShiftActivity 传的是 Integer 数组（Object[]）
		Object ids = getIntent().getSerializableExtra("turnIds");
		if (ids instanceof Object[]) {
			Object[] objIds = (Object[]) ids;
			turnIds = new int[objIds.length];
			for (int i = 0; i < objIds.length; i++) {
				turnIds[i] = (Integer) objIds[i];
			}
		} else if (ids instanceof int[]) {
			turnIds = (int[]) ids;
		}
		((TextView) findViewById(R.id.title_muddle_text)).setText("确认订单");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.title_right_button).setOnClickListener(this);
		loadingLayout = findViewById(R.id.nearby_loading_layout);
		backLine = findViewById(R.id.rl_back_line);
		tvDateCount = (TextView) findViewById(R.id.tv_date_count);
		tvDateCount.setOnClickListener(this);
		tvSeatCount = (TextView) findViewById(R.id.tv_seat_count);
		findViewById(R.id.coupon_layout).setOnClickListener(this);
		tvCoupon = (TextView) findViewById(R.id.tv_coupon_value);
		tvTotal = (TextView) findViewById(R.id.tv_total_money);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		btnConfirm.setEnabled(false);
		new OrderTask("api.app.bus.order.getOrder").execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.title_right_button:
			new CancelOrderTask(this, orderId).execute();
			break;
		case R.id.tv_date_count:
			Intent datesIntent = new Intent(this, OrderSelectedDatesActivity.class);
			datesIntent.putExtra("Dates", dates.toArray(new Date[dates.size()]));
			startActivity(datesIntent);
			break;
		case R.id.coupon_layout:
			Intent couponIntent = new Intent(this, SelectConponActivity.class);
			couponIntent.putExtra("OrderId", orderId);
			couponIntent.putExtra("CouponId", couponId);
			startActivityForResult(couponIntent, SELECT_COUPON);
			break;
		case R.id.btn_confirm:
			btnConfirm.setEnabled(false);
			api.sendReq(new PayReq());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_COUPON && resultCode == RESULT_OK) {
			Coupon coupon = (Coupon) data.getSerializableExtra("SelectedCoupon");
			couponId = coupon.getCouponId();
			tvCoupon.setText("-" + coupon.getMoney() + "元");
			tvTotal.setText(String.valueOf(data.getDoubleExtra("PayMent", 0)));
		}
	}

	/** 微信支付的结果 */
	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ERR_OK) {
			new OrderTask("api.app.bus.order.payOrder").execute();
		} else {
			btnConfirm.setEnabled(true);
			SystemUtil.showToask(this, "支付未完成");
		}
	}

	private void showOrder(JSONObject jo) throws Exception {
		JSONObject order = jo.getJSONObject("order");
		tvSeatCount.setText(order.getInt("seatNum") + "座");
		tvTotal.setText(String.valueOf(order.optDouble("payMent", order.optDouble("money"))));
		showLines(jo.getJSONArray("lines"), R.id.start_location_textview, R.id.end_location_textview,
				R.id.start_time_textview, R.id.time_textview, R.id.tv_bus_money);
		JSONArray backLines = jo.optJSONArray("backLines");
		if (backLines != null && backLines.length() > 0) {
			backLine.setVisibility(View.VISIBLE);
			showLines(backLines, R.id.tv_start_position_back, R.id.tv_end_position_back,
					R.id.tv_start_time_back, R.id.tv_time_long_back, R.id.tv_single_price_back);
		}
		tvDateCount.setText("共" + dates.size() + "天");
		loaded = true;
		btnConfirm.setEnabled(true);
	}

	/** 第一个班次显示在 ids 的控件中，所有班次的日期记入 dates */
	private void showLines(JSONArray lines, int... ids) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			Date date = new Date(Long.parseLong(line.getString("turnDate")));
			if (!dates.contains(date)) {
				dates.add(date);
			}
			if (i == 0) {
				((TextView) findViewById(ids[0])).setText(line.optString("startAddress"));
				((TextView) findViewById(ids[1])).setText(line.optString("endAddress"));
				if (!line.isNull("startTime")) {
					((TextView) findViewById(ids[2])).setText(
							sdf.format(new Date(Long.parseLong(line.getString("startTime")))) + " 出发");
				}
				((TextView) findViewById(ids[3])).setText("约" + line.optInt("timeLong") + "分钟到");
				((TextView) findViewById(ids[4])).setText(String.valueOf(line.optDouble("price")));
			}
		}
	}

	/** 取订单（getOrder）或支付后通知服务端（payOrder） */
	private class OrderTask extends AsyncTask<Void, Integer, String> {
		private final String method;

		OrderTask(String method) {
			this.method = method;
		}

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("orderId", orderId);
				if (method.endsWith("payOrder")) {
					paramsMap.put("payType", "wx");
				}
				paramsMap.put("sysMethod", method);
				// code 21：重新签到后重试一次
				for (int i = 0; i < 2; i++) {
					paramsMap.put("sysSid", sp.getString("sessionId", ""));
					paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_OSP_APP_SECRET"));
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						HttpResponse httpResp = client.execute(new HttpPost(SystemUtil.getUrl(paramsMap)));
						if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
						}
					} finally {
						client.getConnectionManager().shutdown();
					}
					if (i == 0 && result != null && "21".equals(new JSONObject(result).optString("code"))) {
						SystemUtil.checkin(WXPayEntryActivity.this);
					} else {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			loadingLayout.setVisibility(View.GONE);
			btnConfirm.setEnabled(loaded);
			try {
				if (!StringUtil.isShow(result)) {
					SystemUtil.showToask(WXPayEntryActivity.this, "服务不可用");
					return;
				}
				JSONObject jo = new JSONObject(result);
				if (!jo.isNull("code")) {
					if ("9".equals(jo.getString("code"))) {
						SystemUtil.showToask(WXPayEntryActivity.this,
								jo.getJSONArray("subErrors").getJSONObject(0).getString("message"));
					} else {
						SystemUtil.doErrorCode(WXPayEntryActivity.this, jo.getString("code"));
					}
				} else if (method.endsWith("getOrder")) {
					showOrder(jo);
				} else {
					Intent intent = new Intent(WXPayEntryActivity.this, BusTicketsActivity.class);
					intent.putExtra("OrderId", orderId);
					intent.putExtra("turnIds", turnIds);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				SystemUtil.showToask(WXPayEntryActivity.this, "数据解析异常");
			}
		}
	}
}
