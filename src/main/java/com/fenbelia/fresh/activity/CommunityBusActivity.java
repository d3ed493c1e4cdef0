/*
 * Lists a city's bus lines with one ViewPager page per day, from today through the presale end. It
 * first asks for the presale range, then initPages builds the pages list. Each page loads its
 * lines in batches of PAGE_SIZE, first when it is shown and again when it is scrolled to the
 * bottom. A line request's code is the page index plus one, so replies and retries find their Page
 * through pages.get(code - 1). Replies are parsed on a worker thread and applied through mHandler.
 */
package com.fenbelia.fresh.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenbelia.R;
import com.fenbelia.fresh.base.SessionActivity;
import com.fenbelia.fresh.entity.DateRangeEntity;
import com.fenbelia.fresh.parse.ResponseMessage;
import com.fenbelia.ticket.adapter.TicketBusAdapter;
import com.fenbelia.ticket.entity.BusLineTicketEntity;
import com.fenbelia.ticket.parse.TicketBusResultResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.simple.BaseJson;
import org.json.simple.JSONObject;

/**
 * 社区班车：城市的班车线路，每页一天（今天到预售期末），左右滑动换日期，点线路进入详情
 */
public class CommunityBusActivity extends SessionActivity {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday, whose value is 1, maps to index 0.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	/** requestCode：0 为预售期，1 + i 为第 i 页的线路；重试时加 RETRY */
	private static final int GET_DATE = 0, PAGE_SIZE = 10;

	private String city;
	private DateRangeEntity dateRange;
	private final List<Page> pages = new ArrayList<Page>();
	private TextView titleText;
	private ViewPager pager;

	/** 一天的线路 */
	private class Page {
		/**
		 * Only the date part is sent; the time of day is the moment initPages ran.
		 */
		Date date;
		TicketBusAdapter adapter;
		List<BusLineTicketEntity> lines = new ArrayList<BusLineTicketEntity>();
		/**
		 * pageNo counts the batches loaded so far, with 0 meaning none; totalPages comes from the
		 * reply and stays 0 until the first one arrives.
		 */
		int pageNo, totalPages;
		/**
		 * True while a request for this page is in flight, so scrolling does not send duplicates.
		 */
		boolean loading;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_bus);
		initProcedure();
	}

	@Override
	public void initParam() {
		city = getIntent().getStringExtra("city");
	}

	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.title_muddle_text);
		titleText.setText(city);
		pager = (ViewPager) findViewById(R.id.view_filter_pager);
	}

	@Override
	public void initListener() {
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void initValue() {
		showLoadingDialog();
		send(GET_DATE);
	}

	@Override
	protected void send(int requestCode) {
		Map<String, Object> m = getBaseParams();
		int code = requestCode % RETRY;
		if (code == GET_DATE) {
			m.put("sysMethod", "api.app.bus.getPresellDate");
		} else {
			// Line codes start at 1, so the page index is the code minus one.
			Page page = pages.get(code - 1);
			m.put("city", city);
			m.put("startDate", new SimpleDateFormat("yyyy-MM-dd").format(page.date));
			// Requests the batch after the ones already loaded: pageNo 0 asks for batch 1.
			m.put("pageNo", page.pageNo + 1);
			m.put("pageSize", PAGE_SIZE);
			m.put("sysMethod", "api.app.bus.findLines");
		}
		post(m, requestCode);
	}

	@Override
	public void onCallBackFromThread(String result, final int requestCode) {
		final int code = requestCode % RETRY;
		final ResponseMessage resp = code == GET_DATE ? new ResponseMessage() {
			@Override
			protected void parseBody(JSONObject obj) {
				if (obj.get("dateRange") != null) {
					dateRange = (DateRangeEntity) BaseJson.parser(new TypeToken<DateRangeEntity>() {},
							obj.get("dateRange").toString());
				}
			}
		} : new TicketBusResultResponse();
		resp.parse(result);
		if (resent(resp, requestCode)) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				closeLoadingDialog();
				// The presale reply builds the pages whether or not it succeeded.
				if (code == GET_DATE) {
					// 预售期取不到时只显示今天
					initPages();
				} else {
					Page page = pages.get(code - 1);
					// Cleared on failure too, so a later scroll can retry the same batch.
					page.loading = false;
					if (resp.isSuccess()) {
						TicketBusResultResponse lines = (TicketBusResultResponse) resp;
						page.pageNo++;
						// Without page info, totalPages equals pageNo, which ends loading: after
						// the first batch both are 1, and loadMore sends nothing more.
						page.totalPages = lines.getPage() == null ? page.pageNo : lines.getPage().getTotalPages();
						if (lines.getResults() != null) {
							page.lines.addAll(lines.getResults());
						}
						// Passes the growing list itself, so the adapter shows every batch loaded.
						page.adapter.setData(page.lines);
					} else {
						showError(resp, "服务不可用");
					}
				}
			}
		});
	}

	private void initPages() {
		Calendar day = Calendar.getInstance();
		// Without a presale range, last is now, so only today's page is made.
		Date last = dateRange == null ? day.getTime() : dateRange.getEndDate();
		// The do-while loop always makes at least today's page.
		do {
			Page page = new Page();
			page.date = day.getTime();
			page.adapter = new TicketBusAdapter(this);
			page.adapter.setDateRangeEntit(dateRange);
			page.adapter.setmStartDate(new SimpleDateFormat("yyyy-MM-dd").format(page.date));
			pages.add(page);
			day.add(Calendar.DATE, 1);
		} while (!day.getTime().after(last));
		pager.setAdapter(new DatePagerAdapter());
		showTitle(0);
	}

	private void showTitle(int position) {
		Calendar c = Calendar.getInstance();
		c.setTime(pages.get(position).date);
		// The title is the city, then MM-dd, then the weekday name.
		titleText.setText(city + " " + new SimpleDateFormat("MM-dd").format(c.getTime()) + " "
				+ WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
	}

	/** 第 index 页还有下一批线路且未在加载时加载下一批 */
	private void loadMore(int index) {
		Page page = pages.get(index);
		// The pageNo == 0 test lets the first batch load even though totalPages is still 0.
		if (!page.loading && (page.pageNo == 0 || page.pageNo < page.totalPages)) {
			page.loading = true;
			// The request code is the index plus one, matching send and the callback.
			send(index + 1);
		}
	}

	private class DatePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A fresh view is inflated each time; the loaded lines live in Page, so a recreated
			// view shows them without reloading.
			View view = View.inflate(mContext, R.layout.view_layout_community_bus_page, null);
			ListView listView = (ListView) view.findViewById(R.id.shift_bus_listview);
			listView.setEmptyView(view.findViewById(R.id.no_data));
			Page page = pages.get(position);
			listView.setAdapter(page.adapter);
			listView.setOnItemClickListener(page.adapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView v, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView v, int first, int visible, int total) {
					// Fires when the last row is visible; total > 0 keeps an empty list from
					// triggering, since the first batch is started below instead.
					if (total > 0 && first + visible >= total) {
						loadMore(position);
					}
				}
			});
			// ViewPager also instantiates neighbouring pages, so their first batch loads before
			// they are shown.
			if (page.pageNo == 0) {
				loadMore(position);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
