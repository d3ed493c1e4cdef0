/*
 * Shows the signed-in user's orders in a pull-to-refresh list with two tabs, unfinished and
 * finished, loaded page by page from the order API. onCreate wires the views and clicks the
 * unfinished tab. Each tab click runs taskInit, which resets pageNo to 1 and starts
 * GetOrderListTask to replace the list; a pull refresh does the same through onRefresh. Reaching
 * the end of the list runs onMore and GetDataTask, which append the next page. Both tasks share
 * mOrderList, pageNo and orderStatus with the activity, build a signed GET URL from SystemUtil's
 * base map, and on a reply code of 21 check in once and resend.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.adapter.OrderListAdapter;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.view.PullDownView;

import java.util.HashMap;
import java.util.LinkedList;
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

@SuppressLint("NewApi")
public class MyOrderActivity extends Activity implements View.OnClickListener,
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener
{
	private PullDownView mPullDownView;
	private ListView mMsgListView;
	private OrderListAdapter adapter;
	private Button completedButton;
	private Button unCompleteButton;
	/**
	 * Id of the tab button last selected. onCreate sets it to 0 so the first tab click always
	 * loads; a repeat click on the current tab does nothing.
	 */
	private int mSelectedId;
	private View mCompletedLine;
	private View mUnCompleteLine;
	private Button mBack;
	private View loadingLayout;
	private Button mReloadBtn;
	private ProgressBar progressBar;
	private SharedPreferences sp;
	private TextView titleMuddleText;
	/**
	 * Rows shown by the adapter, one map per order keyed by names such as orderId and nickname.
	 * GetOrderListTask clears and refills it; GetDataTask appends to it.
	 */
	private LinkedList<Map<String, Object>> mOrderList;
	/**
	 * Rebuilt from SystemUtil.getBaseMap for every request, so no parameters carry over from one
	 * request to the next.
	 */
	private Map<String, Object> paramMap;
	private View nodataLayout;

	/**
	 * 1-based page of the latest request. taskInit and onRefresh set it to 1, and onMore raises it
	 * by one.
	 */
	private int pageNo = 1;
	/**
	 * Value sent as the "finished" parameter: 0 for the unfinished tab and 1 for the finished tab.
	 * Tasks compare it with their captured copy to spot a tab change.
	 */
	private int orderStatus = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSelectedId = 0;
		setContentView(R.layout.order_activity);
		titleMuddleText = ((TextView) findViewById(R.id.title_muddle_text));
		titleMuddleText.setOnClickListener(this);
		 titleMuddleText.setText("订单");
		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		completedButton = ((Button) findViewById(R.id.orderlist_completed_order_button));
		unCompleteButton = ((Button) findViewById(R.id.orderlist_uncomplete_order_button));
		completedButton.setOnClickListener(this);
		unCompleteButton.setOnClickListener(this);
		mCompletedLine = findViewById(R.id.completed_underline);
		mUnCompleteLine = findViewById(R.id.uncomplete_underline);
		loadingLayout = findViewById(R.id.order_loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		nodataLayout = findViewById(R.id.order_nodata_layout);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mOrderList = new LinkedList();
		mPullDownView = ((PullDownView) findViewById(R.id.order_listview));
		mPullDownView.setOnPullDownListener(this);
		mMsgListView = mPullDownView.getListView();
		mMsgListView.setSelector(R.color.selected_bg);
		mMsgListView.setOnItemClickListener(this);
		adapter = new OrderListAdapter(this, mOrderList);
		mMsgListView.setAdapter(adapter);
		// Because mSelectedId is 0 here, this click passes the guard in onClick, sets orderStatus
		// to 0 and starts the first load.
		unCompleteButton.performClick();
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.reload_button:
			progressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			taskInit();
			break;
		case R.id.orderlist_uncomplete_order_button:
			// Clicking the tab that is already selected skips the reload, so the list and page
			// state stay as they are.
			if (mSelectedId != R.id.orderlist_uncomplete_order_button)
			{
				mSelectedId = R.id.orderlist_uncomplete_order_button;
				orderStatus = 0;
				// The selected tab and its underline get the highlight color, and the other tab is
				// reset. The two text colors are ARGB ints.
				unCompleteButton.setTextColor(-65536);
				completedButton.setTextColor(-16777216);
				mUnCompleteLine.setBackgroundResource(R.color.red);
				mCompletedLine.setBackgroundResource(R.color.under_line);
				taskInit();
			}
			break;
		case R.id.orderlist_completed_order_button:
			if (mSelectedId != R.id.orderlist_completed_order_button)
			{
				mSelectedId = R.id.orderlist_completed_order_button;
				orderStatus = 1;
				completedButton.setTextColor(-65536);
				unCompleteButton.setTextColor(-16777216);
				mUnCompleteLine.setBackgroundResource(R.color.under_line);
				mCompletedLine.setBackgroundResource(R.color.red);
				taskInit();
			}
			break;
		}
	}

	private void taskInit()
	{
		// The loading layout stays visible until GetOrderListTask gets a usable reply. On failure
		// only the progress bar is swapped for the reload button.
		loadingLayout.setVisibility(View.VISIBLE);
		if (SystemUtil.checkNetState(this))
		{
			pageNo = 1;
			// Turning auto-fetch off, calling notifyDidMore, then turning it back on closes any
			// pending more-load. It also re-enables fetching after GetDataTask switched it off at
			// the last page.
			mPullDownView.enableAutoFetchMore(false, 1);
			mPullDownView.notifyDidMore();
			mPullDownView.enableAutoFetchMore(true, 1);
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("sysMethod", "api.app.order.findMyOrders");
			paramMap.put("finished", Integer.valueOf(orderStatus));
			paramMap.put("pageNo", Integer.valueOf(pageNo));
			// Session id saved in the default preferences, or an empty string if none is stored
			// yet.
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			// sysSign is put in last, so the map given to sign holds every other request
			// parameter.
			paramMap.put("sysSign", OSPSignUtil
					.sign(paramMap, "YOUR_SIGN_SECRET"));
			// Type 1 marks an initial load, so onPostExecute calls notifyDidLoad rather than
			// notifyDidRefresh.
			new GetOrderListTask(1)
					.execute(new String[] { SystemUtil.getUrl(paramMap) });
		} else
		{
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常,请检查网络");
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		Intent orderInfo = new Intent(this, Orderdetail.class);
		// Items are maps from mOrderList, and the clicked row's orderId string is passed to the
		// detail screen.
		orderInfo.putExtra("orderId", (String) ((Map<?, ?>) parent.getAdapter()
				.getItem(position)).get("orderId"));
		// Request code 1 is matched in onActivityResult, which refreshes the list when the detail
		// screen returns a result.
		startActivityForResult(orderInfo, 1);
	}

	public void onRefresh()
	{
		if (SystemUtil.checkNetState(this))
		{
			// Unlike taskInit, a refresh does not show the loading layout; the pull header shows
			// progress instead. Type 2 makes the task end with notifyDidRefresh.
			pageNo = 1;
			mPullDownView.enableAutoFetchMore(true, 1);
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("finished", Integer.valueOf(orderStatus));
			paramMap.put("pageNo", Integer.valueOf(pageNo));
			paramMap.put("sysMethod", "api.app.order.findMyOrders");
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil
					.sign(paramMap, "YOUR_SIGN_SECRET"));
			new GetOrderListTask(2)
					.execute(new String[] { SystemUtil.getUrl(paramMap) });
		} else
		{
			// When offline, the pull header is closed at once so it does not stay in its loading
			// state.
			mPullDownView.notifyDidRefresh();
			Toast.makeText(this, "网络异常，请检查网络！", 0).show();
		}
	}

	public void onMore()
	{
		if (SystemUtil.checkNetState(this))
		{
			// The page number is raised before the request is sent. GetDataTask lowers it again if
			// the request fails, so from pageNo 2 a failed onMore sends page 3 and leaves pageNo
			// at 2 for the next try.
			pageNo += 1;
			paramMap = SystemUtil.getBaseMap();
			paramMap.put("finished", Integer.valueOf(orderStatus));
			paramMap.put("sysMethod", "api.app.order.findMyOrders");
			paramMap.put("pageNo", Integer.valueOf(pageNo));
			paramMap.put("sysSid", sp.getString("sessionId", ""));
			paramMap.put("sysSign", OSPSignUtil
					.sign(paramMap, "YOUR_SIGN_SECRET"));
			new GetDataTask()
					.execute(new String[] { SystemUtil.getUrl(paramMap) });
		} else
		{
			mPullDownView.notifyDidMore();
			Toast.makeText(this, "网络异常，请检查网络！", 0).show();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 1:
			// -1 is Activity.RESULT_OK. Any other result from the detail screen leaves the list
			// unchanged.
			if (resultCode == -1)
				onRefresh();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class GetDataTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Captured on the main thread when the task is built, so the background retry asks for the
		 * same page and tab as the first request.
		 */
		private final int reqPageNo = pageNo;
		private final int reqStatus = orderStatus;

		protected void onPostExecute(String result)
		{
			try
			{
				if (!SystemUtil.doErrorCode(MyOrderActivity.this, result))
				{
					if (StringUtil.isShow(result))
					{
						JSONObject jo = new JSONObject(result);
						// The reply is appended only while the server's totalPages is at least the
						// current pageNo. For example, with totalPages 3 and pageNo 4, nothing is
						// added, auto-fetch is switched off and pageNo stays at 4 until taskInit
						// or onRefresh resets it.
						if (jo.getJSONObject("page").getInt("totalPages") >= pageNo)
						{
							JSONArray orderList = jo.getJSONArray("orders");
							for (int j = 0; j < orderList.length(); ++j)
							{
								JSONObject orderInfo = orderList
										.getJSONObject(j);
								JSONObject userInfo = orderInfo
										.getJSONObject("user");
								JSONObject carInfo = null;
								// The car object is optional, so the car keys are present in a row
								// map only when the user has one.
								if (!userInfo.isNull("car"))
								{
									carInfo = userInfo.getJSONObject("car");
								}
								Map<String, Object> orderInfoMaps = new HashMap();
								orderInfoMaps.put("orderId",
										orderInfo.getString("orderId"));
								orderInfoMaps.put("orderTime",
										orderInfo.getString("createTime"));
								orderInfoMaps.put("orderStatus",
										orderInfo.getString("orderStatus"));
								orderInfoMaps.put("isAskerConfirm",
										orderInfo.getString("isAskerConfirm"));
								orderInfoMaps.put("isAnswerConfirm",
										orderInfo.getString("isAnswerConfirm"));
								orderInfoMaps.put("nickname",
										userInfo.getString("nickname"));
								orderInfoMaps.put("age",
										userInfo.getString("age"));
								orderInfoMaps.put("sex",
										userInfo.getString("sex"));
								orderInfoMaps.put("headIcon",
										userInfo.getString("headIcon"));
								orderInfoMaps.put("role",
										userInfo.getString("userRole"));
								orderInfoMaps.put("answerTrip",
										orderInfo.getString("answerTrip"));
								orderInfoMaps.put("askerTrip",
										orderInfo.getString("askerTrip"));
								if (carInfo != null)
								{
									orderInfoMaps.put("carModel",
											carInfo.getString("carModel"));
									orderInfoMaps.put("carNo",
											carInfo.getString("carNo"));
									orderInfoMaps.put("carColor",
											carInfo.getString("carColor"));
								}
								mOrderList.add(orderInfoMaps);
							}
							// Rows are appended to the list the adapter already holds, so a notify
							// is enough to redraw them.
							adapter.notifyDataSetChanged();
						} else
						{
							mPullDownView.enableAutoFetchMore(false, 1);
							SystemUtil.showToask(MyOrderActivity.this, "没有更多了");
						}
					} else
					{
						// A reply that isStringUtil.isShow rejects undoes the page increment from
						// onMore and shows a toast.
						pageNo -= 1;
						Toast.makeText(MyOrderActivity.this, "服务不可用", 0).show();
					}
				} else
				{
					// doErrorCode has handled the error reply, so here only the page increment is
					// undone.
					pageNo -= 1;
				}
			} catch (Exception e)
			{
				// A parse error, for example a missing "page" or "orders" key, also undoes the
				// increment. Rows added before the error stay in the list, and the notify shows
				// them.
				pageNo -= 1;
				adapter.notifyDataSetChanged();
				e.printStackTrace();
			} finally
			{
				// The footer is always closed, whichever branch ran.
				mPullDownView.notifyDidMore();
			}
			super.onPostExecute(result);
		}

		protected String doInBackground(String[] params)
		{
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try
			{
				HttpGet httpGet = new HttpGet(params[0]);
				HttpParams httpParameters = httpClient.getParams();
				// Waits 6000 ms to connect and 4500 ms between reads. The same limits apply to the
				// retry, which reuses this client.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
				HttpConnectionParams.setSoTimeout(httpParameters, 4500);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200)
				{
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				// The first body is parsed only to read "code". Only one retry is made, and its
				// reply is not checked for code 21 again.
				if (result != null)
				{
					JSONObject error = new JSONObject(result);
					// code 21: session expired, check in again and retry once
					if ((!error.isNull("code"))
							&& ("21".equals(error.getString("code"))))
					{
						SystemUtil.checkin(MyOrderActivity.this);
						// The map is rebuilt after checkin so the retry uses the new sessionId and
						// a fresh signature. It reads this task's pageNo.
						Map<String, Object> retryMap = SystemUtil.getBaseMap();
						retryMap.put("sysMethod", "api.app.order.findMyOrders");
						retryMap.put("finished",
								Integer.valueOf(reqStatus));
						retryMap.put("pageNo", Integer.valueOf(reqPageNo));
						retryMap.put("sysSid", sp.getString("sessionId", ""));
						retryMap.put("sysSign", OSPSignUtil.sign(retryMap,
								"YOUR_SIGN_SECRET"));
						httpGet = new HttpGet(SystemUtil.getUrl(retryMap));
						httpResponse = httpClient.execute(httpGet);
						if (httpResponse.getStatusLine().getStatusCode() == 200)
						{
							result = EntityUtils.toString(httpResponse
									.getEntity());
						}
					}
				}
			} catch (Exception e)
			{
				// Any failure, whether network or JSON, returns null, and onPostExecute passes
				// that to doErrorCode.
				result = null;
			} finally
			{
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}
	}

	private class GetOrderListTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * 1 for a load started by taskInit, 2 for a pull refresh. It selects which PullDownView
		 * notify ends the request.
		 */
		private int type;
		private final int reqPageNo = pageNo;
		private final int reqStatus = orderStatus;

		public GetOrderListTask(int type)
		{
			this.type = type;
		}

		/**
		 * The labeled blocks act as a try/finally. A stale tab or a successful load breaks out of
		 * l2, a caught Exception breaks out of l1, and an ordinary finish falls through to the end
		 * of l2. In each case exactly one notifyDidLoad or notifyDidRefresh runs before the method
		 * ends; a Throwable runs it and is then rethrown.
		 */
		protected void onPostExecute(String result)
		{
			l1: {
				l2: {
					try
					{
						try
						{
							// A reply for a tab the user has left is not shown: the tab shown
							// now has its own request.
							if (reqStatus != orderStatus)
								break l2;
							if (!SystemUtil.doErrorCode(MyOrderActivity.this,
									result))
							{
								if (StringUtil.isShow(result))
								{
									// The list is cleared only after the reply passes both checks,
									// so a failed reply leaves the old rows on screen.
									mOrderList.clear();
									JSONObject jo = new JSONObject(result);
									JSONArray orderList = jo.getJSONArray("orders");
									for (int j = 0; j < orderList.length(); ++j)
									{
										JSONObject orderInfo = orderList
												.getJSONObject(j);
										JSONObject userInfo = orderInfo
												.getJSONObject("user");
										JSONObject carInfo = null;
										if (!userInfo.isNull("car"))
										{
											carInfo = userInfo.getJSONObject("car");
										}
										Map<String, Object> orderInfoMap = new HashMap();
										orderInfoMap.put("orderId",
												orderInfo.getString("orderId"));
										orderInfoMap.put("orderTime",
												orderInfo.getString("createTime"));
										orderInfoMap.put("orderStatus",
												orderInfo.getString("orderStatus"));
										orderInfoMap.put("isAskerConfirm",
												orderInfo
														.getString("isAskerConfirm"));
										orderInfoMap.put("isAnswerConfirm",
												orderInfo
														.getString("isAnswerConfirm"));
										orderInfoMap.put("nickname",
												userInfo.getString("nickname"));
										orderInfoMap.put("age",
												userInfo.getString("age"));
										orderInfoMap.put("sex",
												userInfo.getString("sex"));
										orderInfoMap.put("headIcon",
												userInfo.getString("headIcon"));
										orderInfoMap.put("role",
												userInfo.getString("userRole"));
										orderInfoMap.put("answerTrip",
												orderInfo.getString("answerTrip"));
										orderInfoMap.put("askerTrip",
												orderInfo.getString("askerTrip"));
										if (carInfo != null)
										{
											orderInfoMap.put("carModel",
													carInfo.getString("carModel"));
											orderInfoMap.put("carNo",
													carInfo.getString("carNo"));
											orderInfoMap.put("carColor",
													carInfo.getString("carColor"));
										}
										mOrderList.add(orderInfoMap);
									}

									// An empty result hides the list and shows the no-data layout
									// in its place.
									if (mOrderList.size() == 0)
									{
										nodataLayout.setVisibility(View.VISIBLE);
										mPullDownView.setVisibility(View.GONE);
									} else
									{
										nodataLayout.setVisibility(View.GONE);
										mPullDownView.setVisibility(View.VISIBLE);
									}
									// A new adapter is built over the same mOrderList instance, so
									// GetDataTask's later appends still reach it through the
									// adapter field.
									adapter = new OrderListAdapter(
											MyOrderActivity.this, mOrderList);
									mMsgListView.setAdapter(adapter);
									loadingLayout.setVisibility(View.GONE);
									break l2;
								}
								// The reply passed doErrorCode but StringUtil.isShow rejected it,
								// so the user is offered a reload.
								progressBar.setVisibility(View.GONE);
								mReloadBtn.setVisibility(View.VISIBLE);
							} else
							{
								progressBar.setVisibility(View.GONE);
								mReloadBtn.setVisibility(View.VISIBLE);
							}
						} catch (Exception e)
						{
							// A parse error may leave mOrderList partly refilled. The notify shows
							// those rows, and the reload button lets the user try again.
							adapter.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);
							mReloadBtn.setVisibility(View.VISIBLE);
							e.printStackTrace();
							break l1;
						}
					} catch (Throwable t)
					{
						// Closes the pull view before the Throwable is rethrown, so the header or
						// loading state does not stay open.
						if (type == 1)
							mPullDownView.notifyDidLoad();
						else
						{
							mPullDownView.notifyDidRefresh();
						}
						throw t;
					}
				}
				if (type == 1)
					mPullDownView.notifyDidLoad();
				else
				{
					mPullDownView.notifyDidRefresh();
				}
				return;
			}
			if (type == 1)
				mPullDownView.notifyDidLoad();
			else
				mPullDownView.notifyDidRefresh();
		}

		protected String doInBackground(String[] params)
		{
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try
			{
				HttpParams httpParameters = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
				HttpConnectionParams.setSoTimeout(httpParameters, 4500);
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200)
				{
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				if (result != null)
				{
					JSONObject resultObj = new JSONObject(result);
					if (!resultObj.isNull("code"))
					{
						// code 21: session expired, check in again and retry once
						if ("21".equals(resultObj.getString("code")))
						{
							SystemUtil.checkin(MyOrderActivity.this);
							Map<String, Object> retryMap = SystemUtil.getBaseMap();
							retryMap.put("sysMethod",
									"api.app.order.findMyOrders");
							retryMap.put("finished",
									Integer.valueOf(reqStatus));
							retryMap.put("pageNo", Integer.valueOf(reqPageNo));
							retryMap.put("sysSid",
									sp.getString("sessionId", ""));
							retryMap.put("sysSign", OSPSignUtil.sign(retryMap,
									"YOUR_SIGN_SECRET"));
							httpGet = new HttpGet(SystemUtil.getUrl(retryMap));
							httpResponse = httpClient.execute(httpGet);
							if (httpResponse.getStatusLine().getStatusCode() == 200)
							{
								result = EntityUtils.toString(httpResponse
										.getEntity());
							}
						} else
						{
							// Any code other than 21 replaces the whole body with the code string,
							// so onPostExecute gives doErrorCode only that code.
							result = resultObj.getString("code");
						}

					}

				}

			} catch (Exception e)
			{
				// Unlike GetDataTask, a failure leaves result at its last value. A body that is
				// not JSON, for example, is returned unchanged.
				e.printStackTrace();
			} finally
			{
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}
	}

	public void onPause()
	{
		// Ends the statistics page that onResume started, using the same page name so the two
		// calls pair up.
		StatService.onPageEnd(this, "订单");
		super.onPause();
	}

	public void onResume()
	{
		StatService.onPageStart(this, "订单");
		super.onResume();
	}
}
