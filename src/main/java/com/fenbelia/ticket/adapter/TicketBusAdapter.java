/*
 * Binds BusLineTicketEntity rows into list item views showing the route, car number, price,
 * departure time and trip length. A sold-out row shows a label in place of the price. A discounted
 * row also shows the original price struck through. Tapping a row opens BusDetailsActivity with
 * the line id plus the start date and date range that the setters stored beforehand.
 */
package com.fenbelia.ticket.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenbelia.R;
import com.fenbelia.fresh.base.BaseCustomAdapter;
import com.fenbelia.fresh.entity.DateRangeEntity;
import com.fenbelia.fresh.util.ViewHolderUtil;
import com.fenbelia.fresh.activity.BusDetailsActivity;
import com.fenbelia.ticket.entity.BusLineTicketEntity;

@SuppressLint("SimpleDateFormat")
public class TicketBusAdapter extends BaseCustomAdapter implements
		AdapterView.OnItemClickListener {
	/**
	 * 日期选择控件的控件返回类
	 */
	private DateRangeEntity dateRangeEntit;

	public void setDateRangeEntit(DateRangeEntity dateRangeEntit) {
		this.dateRangeEntit = dateRangeEntit;
	}

	private String mStartDate;

	public void setmStartDate(String mStartDate) {
		this.mStartDate = mStartDate;
	}

	public TicketBusAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused as is, so every text and visibility touched below must be
		// set again on each bind; a new row is inflated from ticket_bus_list_item with no parent.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ticket_bus_list_item, null);
		}
		TextView start = ViewHolderUtil.get(convertView,
				R.id.tv_community_bus_start);
		TextView end = ViewHolderUtil.get(convertView,
				R.id.tv_community_bus_end);
		TextView tvOldPrice = ViewHolderUtil
				.get(convertView, R.id.tv_old_price);
		// Set on every bind because rows are recycled; strike-through is added to the paint's
		// existing flags.
		tvOldPrice.getPaint().setFlags(tvOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		TextView tvOldFuHao = ViewHolderUtil
				.get(convertView, R.id.tv_old_fuhao);
		tvOldFuHao.getPaint().setFlags(tvOldFuHao.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		TextView money = ViewHolderUtil.get(convertView,
				R.id.tv_community_bus_money);
		TextView carNum = ViewHolderUtil.get(convertView,
				R.id.tv_community_bus_car_bumber);
		TextView startTime = ViewHolderUtil.get(convertView,
				R.id.start_time_textview);
		View qianbi = ViewHolderUtil.get(convertView, R.id.qianbi);
		TextView time = ViewHolderUtil.get(convertView, R.id.time_textview);

		BusLineTicketEntity item = (BusLineTicketEntity) getItem(position);
		if (item != null) {
			start.setText(item.getStartLocation().getAddress());

			end.setText(item.getEndLocation().getAddress());

			carNum.setText(item.getCarNo());

			money.setText(String.valueOf(item.getPrice()));
			tvOldPrice.setText(String.valueOf(item.getOrgiPrice()));

			// Cuts the time at its last colon to drop the seconds, e.g. "08:30:00" becomes "08:30
			// 出发"; a time with no colon makes lastIndexOf return -1 and substring throw.
			startTime.setText(item.getStartTime().substring(0,
					item.getStartTime().lastIndexOf(":"))
					+ " 出发");

			time.setText("约" + item.getTimeLong() + "分钟到");

			// The row is sold out once sold seats reach or pass capacity, e.g. 30 seats and 30
			// sold; the price text is then replaced by the label and the currency sign and old
			// price are hidden.
			if (item.getSeatCount() <= item.getSoldCount()) {
				money.setText("已售完");
				qianbi.setVisibility(View.GONE);
				tvOldPrice.setVisibility(View.GONE);
				tvOldFuHao.setVisibility(View.GONE);
			} else {
				// Both branches set every visibility explicitly, so a recycled sold-out row shows
				// its price again.
				qianbi.setVisibility(View.VISIBLE);

				if (item.getPrice() == item.getOrgiPrice()) {
					tvOldPrice.setVisibility(View.GONE);
					tvOldFuHao.setVisibility(View.GONE);
				} else {
					tvOldPrice.setVisibility(View.VISIBLE);
					tvOldFuHao.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mStartDate and dateRangeEntit are passed as the setters last stored them, or null if the
		// setters were never called.
		BusLineTicketEntity item = (BusLineTicketEntity) getItem(position);
		if (item != null) {
			Bundle param = new Bundle();
			param.putInt("lineId", item.getLineId());
			param.putString("startDate", mStartDate);
			param.putSerializable("dateRangeEntit", dateRangeEntit);
			launchActivity(BusDetailsActivity.class, param);
		}
	}
}
