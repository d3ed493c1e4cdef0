package com.fenbelia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenbelia.adapter.MatchTripAdapter;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.view.PullDownView;

import java.util.LinkedList;
import java.util.Map;


/**
 * 与我的一条行程（extra tripId，类型 type："1" 单次，"21" 上班，"22" 下班）匹配的行程
 */
public class MatchTripActivity extends Activity implements
		PullDownView.OnPullDownListener, View.OnClickListener {

	private String mTripId;
	private View mWaitLayout, nodataLayout;
	private ProgressBar mWaitProgress;
	private TextView mWaitText;
	private PullDownView mPullDownView;
	private LinkedList<Map<String, Object>> mTripList = new LinkedList<Map<String, Object>>();
	private MatchTripAdapter adapter;
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_search);
		mTripId = getIntent().getStringExtra("tripId");
		((TextView) findViewById(R.id.title_muddle_text)).setText("匹配行程");
		findViewById(R.id.back).setOnClickListener(this);
		mWaitLayout = findViewById(R.id.roundProgressBarLayout);
		mWaitLayout.setOnClickListener(this);
		mWaitProgress = (ProgressBar) findViewById(R.id.roundProgressBar);
		mWaitText = (TextView) findViewById(R.id.wait_text);
		nodataLayout = findViewById(R.id.nodata_layout);
		mPullDownView = (PullDownView) findViewById(R.id.driver_search_list);
		mPullDownView.setOnPullDownListener(this);
		ListView listView = mPullDownView.getListView();
		listView.setSelector(R.color.selected_bg);
		adapter = new MatchTripAdapter(this, mTripList, getIntent().getStringExtra("type"));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MatchTripActivity.this, TripInfoActivity.class);
				intent.putExtra("tripId", (String) mTripList.get(position).get("tripId"));
				intent.putExtra("myTripId", mTripId);
				startActivity(intent);
			}
		});
		mPullDownView.enableAutoFetchMore(true, 1);
		taskInit();
	}

	private Map<String, Object> params() {
		Map<String, Object> paramMap = SystemUtil.getBaseMap();
		paramMap.put("sysMethod", "api.app.trip.findMatchTrips");
		paramMap.put("tripId", mTripId);
		paramMap.put("pageNo", pageNo);
		paramMap.put("pageSize", 10);
		return paramMap;
	}

	private void taskInit() {
		mWaitLayout.setVisibility(View.VISIBLE);
		mWaitLayout.setClickable(false);
		mWaitProgress.setVisibility(View.VISIBLE);
		mWaitText.setText("正在为您匹配…");
		nodataLayout.setVisibility(View.GONE);
		if (SystemUtil.checkNetState(this)) {
			pageNo = 1;
			mPullDownView.enableAutoFetchMore(false, 1);
			mPullDownView.notifyDidMore();
			mPullDownView.enableAutoFetchMore(true, 1);
			new GetMatchTask(1).execute();
		} else {
			loadFailed();
			SystemUtil.showToask(this, "网络异常, 请检查网络");
		}
	}

	/** 首次加载失败：点等待区域重试 */
	private void loadFailed() {
		mWaitProgress.setVisibility(View.GONE);
		mWaitText.setText("加载失败，点击重试");
		mWaitLayout.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.roundProgressBarLayout:
			taskInit();
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (SystemUtil.checkNetState(this)) {
			pageNo = 1;
			new GetMatchTask(2).execute();
		} else {
			mPullDownView.notifyDidRefresh();
			SystemUtil.showToask(this, "网络异常, 请检查网络");
		}
	}

	@Override
	public void onMore() {
		if (SystemUtil.checkNetState(this)) {
			pageNo++;
			new GetMatchTask(3).execute();
		} else {
			mPullDownView.notifyDidMore();
			SystemUtil.showToask(this, "网络异常, 请检查网络");
		}
	}

	/** type 1 首次加载，2 下拉刷新，3 加载更多 */
	private class GetMatchTask extends AsyncTask<String, Integer, String> {
		private int type;
		private Map<String, Object> params = params();
		private String[] errorMsg = { "" };

		public GetMatchTask(int type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(String... args) {
			return SystemUtil.request(MatchTripActivity.this, params, "YOUR_API_SECRET", errorMsg);
		}

		@Override
		protected void onPostExecute(String result) {
			if (NearbyMatchActivity.showTrips(MatchTripActivity.this, result, errorMsg[0], type, pageNo,
					mPullDownView, mTripList, adapter, nodataLayout)) {
				mWaitLayout.setVisibility(View.GONE);
			} else if (type == 3) {
				pageNo--;
			} else if (mWaitLayout.getVisibility() == View.VISIBLE) {
				loadFailed();
			}
		}
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "匹配行程");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "匹配行程");
		super.onResume();
	}
}
