package com.fenbelia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenbelia.adapter.MatchTripAdapter;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.view.PullDownView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周边：出发点（startLon/startLat）附近的乘客、车主行程，按筛选条件（SearchActivity）查询
 */
public class NearbyMatchActivity extends Activity implements
		PullDownView.OnPullDownListener, View.OnClickListener {

	static final String[] TRIP_KEYS = { "tripId", "headIcon", "sex",
			"nickName", "role", "isChecked", "carName", "carColor", "carNo", "price",
			"seatNum", "startAddress", "endAddress", "startTime", "publisherAge" };

	private Button mPansengerButton, mDriverButton, mReloadBtn;
	private View mPansengerUnderLine, mDriverUnderLine, loadingLayout, nodataLayout;
	private ProgressBar progressBar;
	private PullDownView mPullDownView;
	private LinkedList<Map<String, Object>> mTripList = new LinkedList<Map<String, Object>>();
	private MatchTripAdapter adapter;
	private SharedPreferences sp;
	private int pageNo = 1;
	/** "0" 乘客的行程，"1" 车主的行程 */
	private String publisherRole = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_match);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		initView();
		// 乘客默认看车主的行程，车主默认看乘客的行程
		if (sp.getInt("role", 0) == 0) {
			mDriverButton.performClick();
		} else {
			mPansengerButton.performClick();
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.title_muddle_text)).setText("周边");
		findViewById(R.id.back).setOnClickListener(this);
		Button titleRightButton = (Button) findViewById(R.id.title_right_button);
		titleRightButton.setText("筛选");
		titleRightButton.setOnClickListener(this);
		mPansengerButton = (Button) findViewById(R.id.nearby_pansenger_route_button);
		mPansengerButton.setOnClickListener(this);
		mDriverButton = (Button) findViewById(R.id.nearby_driver_route_button);
		mDriverButton.setOnClickListener(this);
		mPansengerUnderLine = findViewById(R.id.pansenger_underline);
		mDriverUnderLine = findViewById(R.id.driver_underline);
		loadingLayout = findViewById(R.id.nearby_loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);
		nodataLayout = findViewById(R.id.nearby_nodata_layout);
		mPullDownView = (PullDownView) findViewById(R.id.nearby_listview);
		mPullDownView.setOnPullDownListener(this);
		ListView listView = mPullDownView.getListView();
		listView.setSelector(R.color.selected_bg);
		// 类型不是 1/21/22，距离按周边页保存的 startLon/startLat 计算
		adapter = new MatchTripAdapter(this, mTripList, "");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NearbyMatchActivity.this, NearbyTripInfoActivity.class);
				intent.putExtra("tripId", (String) mTripList.get(position).get("tripId"));
				startActivity(intent);
			}
		});
		mPullDownView.enableAutoFetchMore(true, 1);
	}

	private Map<String, Object> params() {
		Map<String, Object> paramMap = SystemUtil.getBaseMap();
		paramMap.put("sysMethod", "api.app.trip.findNearbyTrips");
		paramMap.put("longitude", sp.getString("startLon", ""));
		paramMap.put("latitude", sp.getString("startLat", ""));
		paramMap.put("publisherRole", publisherRole);
		paramMap.put("sex", sp.getString("searchSex", ""));
		paramMap.put("minPrice", sp.getString("searchMinPrice", ""));
		paramMap.put("maxPrice", sp.getString("searchMaxPrice", ""));
		paramMap.put("pageNo", pageNo);
		paramMap.put("pageSize", 10);
		return paramMap;
	}

	private void taskInit() {
		loadingLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		mReloadBtn.setVisibility(View.GONE);
		nodataLayout.setVisibility(View.GONE);
		if (SystemUtil.checkNetState(this)) {
			pageNo = 1;
			mPullDownView.enableAutoFetchMore(false, 1);
			mPullDownView.notifyDidMore();
			mPullDownView.enableAutoFetchMore(true, 1);
			new GetTripsTask(1).execute();
		} else {
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(this, "网络异常, 请检查网络");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.title_right_button:
			startActivityForResult(new Intent(this, SearchActivity.class), 1);
			break;
		case R.id.nearby_pansenger_route_button:
			if (!"0".equals(publisherRole)) {
				publisherRole = "0";
				mPansengerButton.setTextColor(Color.RED);
				mDriverButton.setTextColor(Color.BLACK);
				mPansengerUnderLine.setBackgroundResource(R.color.red);
				mDriverUnderLine.setBackgroundResource(R.color.under_line);
				taskInit();
			}
			break;
		case R.id.nearby_driver_route_button:
			if (!"1".equals(publisherRole)) {
				publisherRole = "1";
				mPansengerButton.setTextColor(Color.BLACK);
				mDriverButton.setTextColor(Color.RED);
				mPansengerUnderLine.setBackgroundResource(R.color.under_line);
				mDriverUnderLine.setBackgroundResource(R.color.red);
				taskInit();
			}
			break;
		case R.id.reload_button:
			taskInit();
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (SystemUtil.checkNetState(this)) {
			pageNo = 1;
			new GetTripsTask(2).execute();
		} else {
			mPullDownView.notifyDidRefresh();
			SystemUtil.showToask(this, "网络异常, 请检查网络");
		}
	}

	@Override
	public void onMore() {
		if (SystemUtil.checkNetState(this)) {
			pageNo++;
			new GetTripsTask(3).execute();
		} else {
			mPullDownView.notifyDidMore();
			SystemUtil.showToask(this, "网络异常, 请检查网络");
		}
	}

	/** 把一页行程加入列表；startLongitude/startLatitude 以 Double 存放（MatchTripAdapter 要求） */
	static void addTrips(JSONObject jo, LinkedList<Map<String, Object>> list) throws Exception {
		JSONArray trips = jo.getJSONArray("trips");
		for (int i = 0; i < trips.length(); i++) {
			JSONObject trip = trips.getJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			for (String key : TRIP_KEYS) {
				map.put(key, trip.optString(key));
			}
			map.put("startLongitude", trip.getDouble("startLongitude"));
			map.put("startLatitude", trip.getDouble("startLatitude"));
			list.add(map);
		}
	}

	/** type 1 首次加载，2 下拉刷新，3 加载更多 */
	private class GetTripsTask extends AsyncTask<String, Integer, String> {
		private int type;
		private Map<String, Object> params = params();
		private String[] errorMsg = { "" };

		public GetTripsTask(int type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(String... args) {
			return SystemUtil.request(NearbyMatchActivity.this, params, "YOUR_API_SECRET", errorMsg);
		}

		@Override
		protected void onPostExecute(String result) {
			// 已离开的标签的回复不显示，只结束列表的加载状态
			if (!publisherRole.equals(params.get("publisherRole"))) {
				if (type == 3) {
					mPullDownView.notifyDidMore();
				} else {
					mPullDownView.notifyDidRefresh();
				}
				return;
			}
			if (showTrips(NearbyMatchActivity.this, result, errorMsg[0], type, pageNo, mPullDownView, mTripList,
					adapter, nodataLayout)) {
				loadingLayout.setVisibility(View.GONE);
			} else if (type == 3) {
				pageNo--;
			} else if (loadingLayout.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
				mReloadBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 显示一页行程（type 1 首次加载，2 下拉刷新，3 加载更多）并结束列表的加载状态；成功返回 true */
	static boolean showTrips(Activity a, String result, String errorMsg, int type, int pageNo, PullDownView pullDownView,
			LinkedList<Map<String, Object>> list, BaseAdapter adapter, View nodataLayout) {
		boolean done = false;
		try {
			if ("9".equals(result)) {
				SystemUtil.showToask(a, errorMsg);
			} else if (!SystemUtil.doErrorCode(a, result)) {
				if (StringUtil.isShow(result)) {
					JSONObject jo = new JSONObject(result);
					if (type == 3 && jo.getJSONObject("page").getInt("totalPages") < pageNo) {
						pullDownView.enableAutoFetchMore(false, 1);
						SystemUtil.showToask(a, "没有更多了");
					} else {
						if (type != 3) {
							list.clear();
						}
						addTrips(jo, list);
						adapter.notifyDataSetChanged();
						nodataLayout.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
					}
					done = true;
				} else {
					SystemUtil.showToask(a, "服务不可用");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (type == 1) {
				pullDownView.notifyDidLoad();
			} else if (type == 2) {
				pullDownView.notifyDidRefresh();
			} else {
				pullDownView.notifyDidMore();
			}
		}
		return done;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 筛选条件已存入 searchSex/searchMinPrice/searchMaxPrice，重新查询
		if (requestCode == 1 && resultCode == RESULT_OK) {
			taskInit();
		}
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "周边行程");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "周边行程");
		super.onResume();
	}
}
