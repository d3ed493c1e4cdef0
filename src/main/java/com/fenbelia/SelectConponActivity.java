/*
 * Lists the user's coupons for an order and applies the one the user picks. onCreate reads OrderId
 * and CouponId from the intent, binds an empty list to MyAdapter, then starts CouponThread.
 * CouponThread fetches the coupons off the main thread and posts the result or a failure to
 * handler, which updates the list on the main thread. Tapping a row or its check image stamps
 * orderId on that coupon and runs SelectCouponTask. The coupon whose id equals the CouponId extra
 * is drawn as checked.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelia.entity.Coupon;
import com.fenbelia.utils.JSONParser;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.SelectCouponTask;
import com.fenbelia.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这个类用来展示用户的优惠券
 * 
 */
public class SelectConponActivity extends Activity {

	/**
	 * Message codes that CouponThread posts to handler.
	 */
	private static final int SCUESS = 100;
	private static final int FAILED = 101;

	RelativeLayout rlHeader;
	private ListView listView;
	private List<Coupon> couponList;
	private MyAdapter adapter;
	private Button btnBack;// 头部返回按钮

	private SharedPreferences sp;
	/**
	 * Id of the coupon already chosen for the order. It is 0 when the extra is absent, in which
	 * case a row is marked only if its coupon id is 0.
	 */
	private int couponId;
	private int orderId;
	private int selectedPosition = -1;// 默认什么都不选中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_coupon);
		orderId = getIntent().getIntExtra("OrderId", 0);
		couponId = getIntent().getIntExtra("CouponId", 0);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Created before initView because the adapter reads couponList as soon as it is attached.
		couponList = new ArrayList<Coupon>();
		initView();
		// Started after initView, so adapter is set before handler can call notifyDataSetChanged.
		new CouponThread().start();
	}

	private void initView() {

		rlHeader = (RelativeLayout) findViewById(R.id.titlebar);
		TextView tvTitle = (TextView) findViewById(R.id.title_muddle_text);
		tvTitle.setText("使用优惠券");
		listView = (ListView) findViewById(R.id.listview);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes couponList directly, because the list view has no header rows.
				Coupon coupon = couponList.get(position);
				coupon.setOrderId(orderId);
				new SelectCouponTask(SelectConponActivity.this, coupon)
						.execute();
			}

		});
		btnBack = (Button) rlHeader.findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there. This
	 * keeps every change to couponList on the same thread as the adapter that reads it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCUESS:
				// Appends rather than replaces, and onCreate starts the thread only once.
				couponList.addAll((List<Coupon>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case FAILED:
				// The list is left unchanged on failure and only a toast is shown.
				Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT)
						.show();
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	};

	class CouponThread extends Thread {

		@Override
		public void run() {
			HttpResponse httpResp;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				String urlPath;
				String result = "";
				HttpPost httpPost;
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysMethod", "api.app.coupon.findCoupons");
				// The signature is computed before sysSign is added, so it covers the base map
				// plus the session id and method name. getUrl then builds the request from the
				// whole map.
				String sign = OSPSignUtil
						.sign(paramsMap, "YOUR_OSP_SIGN_KEY");
				paramsMap.put("sysSign", sign);
				urlPath = SystemUtil.getUrl(paramsMap);
				httpPost = new HttpPost(urlPath);
				// All parameters travel in the URL, and the POST has no body.
				httpResp = httpClient.execute(httpPost);
				// On a non-200 status, result stays "" and new JSONObject throws. The catch below
				// then posts FAILED.
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					System.out.println("优惠券列表结果:" + result);

					// The response counts as an error when it has a non-null "code" field. isNull
					// is true for both a missing key and JSON null, so either one counts as
					// success.
					JSONObject error = new JSONObject(result);
					if (!error.isNull("code")) {
						Message msg = Message.obtain();
						msg.what = FAILED;
						handler.sendMessage(msg);

					} else {
						// A null or empty "coupons" array still leads to SCUESS, with an empty
						// list.
						JSONArray jsonCoupons = JSONParser.getDataArray(result,
								"coupons");
						// 优惠券列表数据
						List<Coupon> loaded = new ArrayList<Coupon>();
						if (null != jsonCoupons && jsonCoupons.length() > 0) {

							for (int i = 0; i < jsonCoupons.length(); i++) {
								Coupon coupon = new Coupon();
								JSONObject jsonCoupon = jsonCoupons
										.getJSONObject(i);
								// getInt and getString throw on a missing field. That ends the
								// loop, drops the coupons read so far and posts FAILED.
								int couponId = jsonCoupon.getInt("couponId");
								int price = jsonCoupon.getInt("money");
								String type = jsonCoupon.getString("type");
								String date = jsonCoupon.getString("expDate");

								coupon.setCouponId(couponId);
								coupon.setMoney(price);
								coupon.setType(type);
								coupon.setExpDate(date);

								loaded.add(coupon);
							}

						}
						// The whole list is built before it is posted, so handler never sees a
						// partly filled list.
						Message msg = Message.obtain();
						msg.what = SCUESS;
						msg.obj = loaded;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Covers network errors, HTTP failures and JSON errors alike.
				handler.sendEmptyMessage(FAILED);
			} finally {
				// Runs on every path, success or failure, and releases the client's connections.
				httpClient.getConnectionManager().shutdown();
			}
		}

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads couponList live, so notifyDataSetChanged after addAll shows the new rows.
			return couponList.size();
		}

		@Override
		public Object getItem(int position) {
			return couponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			ViewHolder holder1;
			// Inflates a row only when there is no recycled view to reuse. The looked-up views are
			// cached in a ViewHolder stored as the row's tag.
			if (convertView == null) {
				convertView = View.inflate(SelectConponActivity.this,
						R.layout.lv_item_coupon, null);
				holder = new ViewHolder();
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tvPriceFuHao = (TextView) convertView
						.findViewById(R.id.tv_price_fuhao);
				holder.tvValidateDate = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvTiYanQuan = (TextView) convertView.findViewById(R.id.tv_tiyanquan);
				holder.fuhaoTextView = (TextView) convertView
						.findViewById(R.id.tv_tiyanquan);
				holder.choseImg = (ImageView) convertView.findViewById(R.id.chose_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Coupon coupon = couponList.get(position);
			// The icon is reset on every bind, because recycled rows keep the previous coupon's
			// icon. Selection is judged only by the couponId extra, not by taps.
			if (coupon.getCouponId() == couponId) {
				holder.choseImg.setImageResource(R.drawable.btn_chose_zhifu);
			} else {
				holder.choseImg.setImageResource(R.drawable.btn_no_chose_zhifu);
			}
			// holder is assigned twice, so it is not effectively final and cannot be captured by
			// the anonymous listener. The copy in holder1 can.
			holder1 = holder;
			holder.choseImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks only the tapped row. The next bind redraws every icon from couponId
					// again.
					holder1.choseImg
							.setImageResource(R.drawable.btn_chose_zhifu);
					Coupon coupon = couponList.get(position);
					coupon.setOrderId(orderId);
					new SelectCouponTask(SelectConponActivity.this, coupon)
							.execute();
				}
			});

			try {
				// Type "coupon" shows the amount and its symbol. Any other type hides them and
				// shows the tv_tiyanquan label instead.
				if ("coupon".equals(coupon.getType())) {
					holder.fuhaoTextView.setVisibility(View.VISIBLE);
					holder.tvMoney.setVisibility(View.VISIBLE);
					holder.tvTiYanQuan.setVisibility(View.GONE);
					holder.tvPriceFuHao.setVisibility(View.VISIBLE);
					holder.tvMoney.setText( coupon.getMoney()+"");
				} else {
					holder.fuhaoTextView.setVisibility(View.GONE);
					holder.tvMoney.setVisibility(View.GONE);
					holder.tvPriceFuHao.setVisibility(View.GONE);
					holder.tvTiYanQuan.setVisibility(View.VISIBLE);
				}

				// The expiry date is shown exactly as the server sent it.
				holder.tvValidateDate.setText("有效期至："+ coupon.getExpDate());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	static class ViewHolder {
		TextView tvMoney;
		TextView tvPriceFuHao;
		TextView tvTiYanQuan;
		TextView tvValidateDate;
		TextView fuhaoTextView;
		ImageView choseImg;
	}

}
