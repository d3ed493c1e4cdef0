/*
 * Shows the signed-in user's bus orders in a pull-down list and pages through the orders query one
 * page at a time. onStart and the reload button go through taskInit, and a pull-down refresh goes
 * through onRefresh; both request page 1 with GetOrdersSearchTask, which replaces the list
 * contents. A pull-up goes through onMore, which raises pageNo and runs GetDataTask to append the
 * next page. Every request signs its parameters with the stored session id, and both tasks retry
 * once with a refreshed session when the server answers code 21. pageNo, datas and the adapter are
 * shared by the listener callbacks and the tasks' onPostExecute, which all run on the main thread.
 */
package com.fenbelia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelia.adapter.BusOrdersAdapter;
import com.fenbelia.entity.BusOrderInfo;
import com.fenbelia.entity.LineInfo;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.view.PullDownView;
import com.fenbelia.wxapi.WXPayEntryActivity;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班车订单列表
 */
public class BusOrdersActivity extends FragmentActivity implements PullDownView.OnPullDownListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tvTitle; //标题
	private Button back;// 返回按钮
	private View loadingLayout;// 数据的加载布局
	private View nodataLayout;//不存在数据的布局
	private ProgressBar progressBar;//数据加载loading
	private Button mReloadBtn;//重新请求按钮
	private SharedPreferences sp;// 获取sessionId
	private TextView tvNodata;//没有数据
	private TextView tvTip;//下拧提示文字
	
	/**
	 * Page last requested. A fresh load sets it to 1, onMore raises it, and GetDataTask lowers it
	 * again when an appended page fails, so the failed page is requested again on the next
	 * pull-up.
	 */
	private int pageNo = 1;//页码
	private PullDownView mPullDownView; //下拉列表控件
	private ListView mBusOrderListView; //订单列表
	/**
	 * The one list behind the adapter: GetOrdersSearchTask clears and refills it, and GetDataTask
	 * appends to it.
	 */
	private List<BusOrderInfo> datas;//列表数据
	private BusOrdersAdapter adapter; //显示适配器
	/**
	 * Rebuilt for every request. It is shared,
	 * so the latest request overwrites it.
	 */
	private Map<String, Object> paramMap; // 提交服务器的参数
	
	/**
	 * Server order status values, compared as strings in onItemClick to choose where a tapped
	 * order leads.
	 */
	private final String ALREADY_PAY = "1"; /*已支付*/  
	private final String WAIT_PAY = "0"; /*未支付*/ 
	
	/**
	 * The first request is not sent here but from onStart, which runs right after this and again
	 * on every later start.
	 */
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_bus_orders);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		initView();
	}

	/**
	 * 初始化控制
	 */
	private void initView() {
		//标题
		tvTitle = (TextView) findViewById(R.id.title_muddle_text);
		tvTitle.setText("班车订单");
		//控制按钮
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		//数据加载
		loadingLayout = findViewById(R.id.busorder_loading_layout);
		progressBar = (ProgressBar)findViewById(R.id.loading_progress);
		mReloadBtn = (Button)findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		//无数据
		nodataLayout = findViewById(R.id.busorder_nodata_layout);
		tvNodata = (TextView) findViewById(R.id.nodata_text);
		// Hidden until a page-1 search returns zero orders.
		tvNodata.setVisibility(View.GONE);
		tvTip = (TextView)findViewById(R.id.tv_bus_order_tip);
		
		//列表
		mPullDownView = (PullDownView) findViewById(R.id.busorder_listview);
		mPullDownView.setOnPullDownListener(this);
		mBusOrderListView = mPullDownView.getListView();
		datas = new ArrayList<BusOrderInfo>();
		// The adapter wraps datas itself, so changes to that list appear once notifyDataSetChanged
		// is called.
		adapter = new BusOrdersAdapter(this, datas);
		mBusOrderListView.setOnItemClickListener(this);
		mBusOrderListView.setAdapter(adapter);
	}

	/**
	 * Starts a fresh page-1 load with the full-screen loading layout; used by onStart and the
	 * reload button.
	 */
	public void taskInit() {
		// Closes any load-more state and turns automatic fetching back on, since GetDataTask turns
		// it off after the last page.
		mPullDownView.enableAutoFetchMore(false, 1);
		mPullDownView.notifyDidMore();
		mPullDownView.enableAutoFetchMore(true, 1);
		// 显示头布局的加载动画
		loadingLayout.setVisibility(View.VISIBLE);
		// The list stays hidden until GetOrdersSearchTask decides between the list and the no-data
		// layout.
		mPullDownView.setVisibility(View.GONE);
		//判断网络状态
		if(SystemUtil.checkNetState(this)) {
			// Back to page 1, so the next onMore asks for page 2.
			pageNo = 1;
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.bus.order.findOrders");
			paramMap.put("pageNo",pageNo);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			// The signature covers only the entries already in the map, so any parameter added
			// after this line would not be signed.
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_APP_SECRET"));
			// Type 1 makes the task finish with notifyDidLoad instead of notifyDidRefresh.
			new GetOrdersSearchTask(1).execute(SystemUtil.getUrl(paramMap));
		} else {
			// Offline: the spinner gives way to the reload button, while the loading layout stays
			// up and the list stays hidden.
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常, 请检查网络");
		}
	}

	/**
	 * 列表选项点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BusOrderInfo listItem = (BusOrderInfo) (parent.getAdapter().getItem(position));
		// Only status "1" (opens the detail screen) and "0" (opens payment) act; a tap on any
		// other status does nothing.
		if(listItem.getOrderStatus().equals(ALREADY_PAY)) {//已支付
			Intent intentOrderDetail = new Intent(this, BusOrderDetailsActivity.class);
			intentOrderDetail.putExtra("orderId",listItem.getOrderId());
			startActivity(intentOrderDetail);
		} else if (listItem.getOrderStatus().equals(WAIT_PAY)) {//待支付
			Intent intentPay = new Intent(this,WXPayEntryActivity.class);
			intentPay.putExtra("orderId", listItem.getOrderId());
			startActivity(intentPay);
		}
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
			
		case R.id.reload_button:
			// Brings the spinner back before taskInit, because a failed load left only the reload
			// button showing.
			progressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			taskInit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Re-enables auto fetch because a refresh restarts from page 1, even if the last page had
		// been reached before.
		mPullDownView.enableAutoFetchMore(true, 1);
		if(SystemUtil.checkNetState(this)) {
			pageNo = 1;
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.bus.order.findOrders");
			paramMap.put("pageNo",pageNo);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_APP_SECRET"));
			new GetOrdersSearchTask(2).execute(SystemUtil.getUrl(paramMap));
		} else {
			// Offline: the refresh header is closed at once, and the list and pageNo stay as they
			// were.
			mPullDownView.notifyDidRefresh();
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}
	}

	/**
	 * Runs on every start, so returning from the detail or payment screen reloads page 1.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// 初始化页面
		taskInit();
	}

	@Override
	public void onMore() {
		if(SystemUtil.checkNetState(this)) {
			// Raised before the request, for example from 2 to 3; GetDataTask sets it back to 2 if
			// page 3 fails.
			pageNo++;
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.bus.order.findOrders");
			paramMap.put("pageNo",pageNo);
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_APP_SECRET"));
			new GetDataTask().execute(SystemUtil.getUrl(paramMap));
		} else {
			// Offline: pageNo was not raised, so only the footer is closed.
			mPullDownView.notifyDidMore();
			SystemUtil.showToask(this, "网络异常，请检查网络");
		}
	}
	
	/**
	 * 异步线程实现加载更多订单
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		/**
		 * The field initializer runs inside new GetDataTask() on the main thread, after pageNo++,
		 * so the session retry asks for the same page even if pageNo changes before the background
		 * work runs.
		 */
		private final int requestPageNo = pageNo;

		/**
		 * Returns the raw JSON body, the bare server code for any code other than 21, or null when
		 * the status is not 200 or any step throws.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// A new client for each call; the finally block shuts it down on every path.
			HttpClient httpClient = new DefaultHttpClient();
			try {
			    HttpGet get = new HttpGet(params[0]);
				HttpParams parms = httpClient.getParams();
				// Connect timeout 6 s, read timeout 20 s.
				HttpConnectionParams.setConnectionTimeout(parms, 6000);
				HttpConnectionParams.setSoTimeout(parms, 20000);
			    HttpResponse httpResponse = httpClient.execute(get);
			    if (httpResponse.getStatusLine().getStatusCode() == 200) {
			    	 result = EntityUtils.toString(httpResponse.getEntity());
			    }
			    if(result != null){
			    	 JSONObject resultObj = new JSONObject(result);
					if (!resultObj.isNull("code")) {
						String statusCode = resultObj.getString("code");
						//  判断是否sessionId过期
						if ("21".equals(statusCode)) {
							/** 更新sessionId */
							SystemUtil.checkin(BusOrdersActivity.this);
							// Built after checkin so that sessionId, read from sp, is whatever
							// checkin stored. If the retry is not 200, result keeps the first body
							// that carries code 21.
							Map<String, Object> retryMap = SystemUtil.getBaseMap();
							retryMap.put("sysMethod","api.app.bus.order.findOrders");
							retryMap.put("pageNo",requestPageNo);
							retryMap.put("sysSid",sp.getString("sessionId", ""));
							retryMap.put("sysSign",OSPSignUtil.sign(retryMap,"YOUR_APP_SECRET"));
							HttpGet gets = new HttpGet(SystemUtil.getUrl(retryMap));
							HttpResponse httpResponses = httpClient.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResponses.getEntity());
							}
						} else {
							// Any other code replaces the body with the code alone, e.g. a body
							// with code "5" yields "5". A body without "code" passes through
							// unchanged.
							result = resultObj.getString("code");
						}
					}
				}
			} catch (Exception e) {
				result = null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// When doErrorCode reports an error, the page is dropped and pageNo goes back, so
				// the same page is asked for again.
				if (!SystemUtil.doErrorCode(BusOrdersActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						JSONObject page = jo.getJSONObject("page");
						// Reads pageNo as it is now, not requestPageNo. With totalPages 3, page 3
						// is appended and page 4 ends up in the no-more branch.
						int totalPages = page.getInt("totalPages");
						if (totalPages >= pageNo) {
							JSONArray orders = jo.getJSONArray("orders");
							for (int j = 0; j < orders.length(); j++) {
								JSONObject busOrderInfo = orders.getJSONObject(j);
								BusOrderInfo busOrder = new BusOrderInfo();
								if(!busOrderInfo.isNull("orderId")){
									busOrder.setOrderId(busOrderInfo.getInt("orderId"));
								} 
								if(!busOrderInfo.isNull("money")){
									busOrder.setMoney(busOrderInfo.getDouble("money"));
								}
								if(!busOrderInfo.isNull("userId")){
									busOrder.setUserId(busOrderInfo.getInt("userId"));
								}
								if(!busOrderInfo.isNull("seatNum")){
									busOrder.setSeatNum(busOrderInfo.getInt("seatNum"));
								}
								if(!busOrderInfo.isNull("createTime")){
									// createTime is read as a millisecond count and shown to the
									// minute in the device's time zone; a non-numeric value throws
									// into the catch block below.
									Timestamp ts = new Timestamp(Long.parseLong(busOrderInfo.getString("createTime")));
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm");
									String createTime = sdf.format(ts);
									busOrder.setCreateTime(createTime);
								}
								if(!busOrderInfo.isNull("orderStatus")){
									busOrder.setOrderStatus(busOrderInfo.getString("orderStatus"));
								}
								if(!busOrderInfo.isNull("couponNum")){
									busOrder.setCouponNum(busOrderInfo.getString("couponNum"));
								}
								if(!busOrderInfo.isNull("payType")){
									busOrder.setPayType(busOrderInfo.getString("payType"));
								}
								if(!busOrderInfo.isNull("serialNum")){
									busOrder.setSerialNum(busOrderInfo.getString("serialNum"));
								}
								if(!busOrderInfo.isNull("payTime")){
									busOrder.setPayTime(busOrderInfo.getString("payTime"));
								}
								// Always set, as an empty LineInfo when the order has no lineInfo.
								LineInfo lineInfo = new LineInfo();
								if(!busOrderInfo.isNull("lineInfo")){
									JSONObject lineInfoJb = busOrderInfo.getJSONObject("lineInfo");
									if(!lineInfoJb.isNull("turnId")){
										lineInfo.setTurnId(lineInfoJb.getString("turnId"));
									}
									if(!lineInfoJb.isNull("startAddress")){
										lineInfo.setStartAddress(lineInfoJb.getString("startAddress"));
									}
									if(!lineInfoJb.isNull("endAddress")){
										lineInfo.setEndAddress(lineInfoJb.getString("endAddress"));
									}
									if(!lineInfoJb.isNull("lineType")){
										lineInfo.setLineType(lineInfoJb.getString("lineType"));
									}
									if(!lineInfoJb.isNull("price")){
										lineInfo.setPrice(lineInfoJb.getDouble("price"));
									}
									if(!lineInfoJb.isNull("turnDate")){
										lineInfo.setTurnDate(lineInfoJb.getString("turnDate"));
									}
								}
								busOrder.setLineInfo(lineInfo);
								// Also always set here, empty when backLineInfo is absent.
								LineInfo backLineInfo = new LineInfo();
								if(!busOrderInfo.isNull("backLineInfo")){
									JSONObject backLineInfoJb = busOrderInfo.getJSONObject("backLineInfo");
									if(!backLineInfoJb.isNull("turnId")){
										backLineInfo.setTurnId(backLineInfoJb.getString("turnId"));
									}
									if(!backLineInfoJb.isNull("startAddress")){
										backLineInfo.setStartAddress(backLineInfoJb.getString("startAddress"));
									}
									if(!backLineInfoJb.isNull("endAddress")){
										backLineInfo.setEndAddress(backLineInfoJb.getString("endAddress"));
									}
									if(!backLineInfoJb.isNull("lineType")){
										backLineInfo.setLineType(backLineInfoJb.getString("lineType"));
									}
									if(!backLineInfoJb.isNull("price")){
										backLineInfo.setPrice(backLineInfoJb.getDouble("price"));
									}
									if(!backLineInfoJb.isNull("turnDate")){
										backLineInfo.setTurnDate(backLineInfoJb.getString("turnDate"));
									}
								}
								busOrder.setBackLineInfo(backLineInfo);
								datas.add(busOrder);
							}
							// Called once after the whole page has been added.
							adapter.notifyDataSetChanged();
						} else {
							// Stops automatic pull-up fetching; pageNo keeps the out-of-range
							// value until the next fresh load resets it to 1.
							mPullDownView.enableAutoFetchMore(false, 1);
							SystemUtil.showToask(BusOrdersActivity.this, "没有更多了");
						}
					} else {
						// The body was not showable, so the page is dropped and pageNo rolled
						// back, followed by a service-unavailable toast.
						pageNo--;
						Toast toast = Toast.makeText(BusOrdersActivity.this, "服务不可用", 0);
						toast.show();
					}
				} else {
					pageNo--;
				}

			} catch (Exception e) {
				// A parse failure also rolls the page back; orders already added to datas before
				// the throw stay in the list.
				pageNo--;
				Toast toast = Toast.makeText(BusOrdersActivity.this, "数据解析异常", 0);
				toast.show();
				e.printStackTrace();
			} finally {
				// 通知已经完成
				mPullDownView.notifyDidMore();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 异步线程实现搜索获得订单
	 */
	private class GetOrdersSearchTask extends AsyncTask<String, Integer, String> {
		/**
		 * Always 1, because taskInit and onRefresh both reset pageNo before creating this task.
		 */
		private final int requestPageNo = pageNo;
		/**
		 * 1 for taskInit loads and 2 for onRefresh; any value other than 1 takes the refresh path
		 * in the finally block.
		 */
		private int type;
		public GetOrdersSearchTask(int type) {
			this.type = type;
		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpParams parms = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(parms, 6000);
				HttpConnectionParams.setSoTimeout(parms, 20000);
				HttpGet get = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(get);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {// 200
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				if(result != null){
					JSONObject resultObj = new JSONObject(result);
					if (!resultObj.isNull("code")) {
						String statusCode = resultObj.getString("code");
						// 判断是否sessionId过期
						if ("21".equals(statusCode)) {
							/** 更新sessionId */
							SystemUtil.checkin(BusOrdersActivity.this);
							Map<String, Object> retryMap = SystemUtil.getBaseMap();
							retryMap.put("sysMethod","api.app.bus.order.findOrders");
							retryMap.put("pageNo",requestPageNo);
							retryMap.put("sysSid",sp.getString("sessionId", ""));
							retryMap.put("sysSign",OSPSignUtil.sign(retryMap,"YOUR_APP_SECRET"));
							HttpGet gets = new HttpGet(SystemUtil.getUrl(retryMap));
							HttpResponse httpResponses = httpClient.execute(gets);
							if (httpResponses.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResponses.getEntity());
							}
						}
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
				if (!SystemUtil.doErrorCode(BusOrdersActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						// 清空数据
						datas.clear();
						JSONObject jo = new JSONObject(result);
						// No totalPages check here: the first page's orders simply replace the
						// list.
						JSONArray orders = jo.getJSONArray("orders");
						for (int j = 0; j < orders.length(); j++) {
							JSONObject busOrderInfo = orders.getJSONObject(j);
							BusOrderInfo busOrder = new BusOrderInfo();
							if(!busOrderInfo.isNull("orderId")){
								busOrder.setOrderId(busOrderInfo.getInt("orderId"));
							} 
							if(!busOrderInfo.isNull("money")){
								busOrder.setMoney(busOrderInfo.getDouble("money"));
							}
							if(!busOrderInfo.isNull("userId")){
								busOrder.setUserId(busOrderInfo.getInt("userId"));
							}
							if(!busOrderInfo.isNull("seatNum")){
								busOrder.setSeatNum(busOrderInfo.getInt("seatNum"));
							}
							if(!busOrderInfo.isNull("createTime")){
								Timestamp ts = new Timestamp(Long.parseLong(busOrderInfo.getString("createTime")));
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm");
								String createTime = sdf.format(ts);
								busOrder.setCreateTime(createTime);
							}
							if(!busOrderInfo.isNull("orderStatus")){
								busOrder.setOrderStatus(busOrderInfo.getString("orderStatus"));
							}
							if(!busOrderInfo.isNull("couponNum")){
								busOrder.setCouponNum(busOrderInfo.getString("couponNum"));
							}
							if(!busOrderInfo.isNull("payType")){
								busOrder.setPayType(busOrderInfo.getString("payType"));
							}
							if(!busOrderInfo.isNull("serialNum")){
								busOrder.setSerialNum(busOrderInfo.getString("serialNum"));
							}
							if(!busOrderInfo.isNull("payTime")){
								busOrder.setPayTime(busOrderInfo.getString("payTime"));
							}
							LineInfo lineInfo = new LineInfo();
							if(!busOrderInfo.isNull("lineInfo")){
								JSONObject lineInfoJb = busOrderInfo.getJSONObject("lineInfo");
								if(!lineInfoJb.isNull("turnId")){
									lineInfo.setTurnId(lineInfoJb.getString("turnId"));
								}
								if(!lineInfoJb.isNull("startAddress")){
									lineInfo.setStartAddress(lineInfoJb.getString("startAddress"));
								}
								if(!lineInfoJb.isNull("endAddress")){
									lineInfo.setEndAddress(lineInfoJb.getString("endAddress"));
								}
								if(!lineInfoJb.isNull("lineType")){
									lineInfo.setLineType(lineInfoJb.getString("lineType"));
								}
								if(!lineInfoJb.isNull("price")){
									lineInfo.setPrice(lineInfoJb.getDouble("price"));
								}
								if(!lineInfoJb.isNull("turnDate")){
									lineInfo.setTurnDate(lineInfoJb.getString("turnDate"));
								}
							}
							busOrder.setLineInfo(lineInfo);
							// Unlike GetDataTask, backLineInfo is set only when the server sends
							// it.
							if(!busOrderInfo.isNull("backLineInfo")){
								LineInfo backLineInfo = new LineInfo();
								JSONObject backLineInfoJb = busOrderInfo.getJSONObject("backLineInfo");
								if(!backLineInfoJb.isNull("turnId")){
									backLineInfo.setTurnId(backLineInfoJb.getString("turnId"));
								}
								if(!backLineInfoJb.isNull("startAddress")){
									backLineInfo.setStartAddress(backLineInfoJb.getString("startAddress"));
								}
								if(!backLineInfoJb.isNull("endAddress")){
									backLineInfo.setEndAddress(backLineInfoJb.getString("endAddress"));
								}
								if(!backLineInfoJb.isNull("lineType")){
									backLineInfo.setLineType(backLineInfoJb.getString("lineType"));
								}
								if(!backLineInfoJb.isNull("price")){
									backLineInfo.setPrice(backLineInfoJb.getDouble("price"));
								}
								if(!backLineInfoJb.isNull("turnDate")){
									backLineInfo.setTurnDate(backLineInfoJb.getString("turnDate"));
								}
								busOrder.setBackLineInfo(backLineInfo);
							}
							datas.add(busOrder);
						}
						// An empty first page shows the no-data text and hides the list and the
						// pull tip.
						if (datas.size() == 0) {
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.VISIBLE);
							tvTip.setVisibility(View.GONE);
							tvNodata.setVisibility(View.VISIBLE);
							mPullDownView.setVisibility(View.GONE);
						} else {
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.GONE);
							tvTip.setVisibility(View.VISIBLE);
							tvNodata.setVisibility(View.GONE);
							mPullDownView.setVisibility(View.VISIBLE);
						}
						// 设置适配器
						adapter = new BusOrdersAdapter(BusOrdersActivity.this,datas);
						mBusOrderListView.setAdapter(adapter);
					} else {
						// The reload button replaces the spinner; the loading layout stays as it
						// was, and the old list contents are kept.
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
					}
				} else {
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
				e.printStackTrace();
			} finally {
			   // Closes whichever header started the task: the initial load for type 1, the
			   // refresh header otherwise.
			   if(type == 1) {
				   mPullDownView.notifyDidLoad();
			   } else {
				   mPullDownView.notifyDidRefresh();
			   }
			}
		}
	}

	
}
