/*
 * Feeds a list view with bus-order rows whose only data-dependent part is the action label, and
 * that label is chosen by row position rather than by the order list. getCount reports four rows
 * whatever the size of datas. getView inflates the row layout only when no recycled view is
 * offered, and caches its child views in a ViewHolder stored as the view's tag so later binds skip
 * the lookups.
 */
package com.fenbelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbelia.R;
import com.fenbelia.entity.BusOrderInfo;

import java.util.List;

public class BusOrderAdapter extends BaseAdapter {

	private Context mContext;
	private List<BusOrderInfo> datas;
	/**
	 * Refers only to the holder of the row bound most recently; getView resets and reassigns it on
	 * every call, so nothing carries from one call to the next.
	 */
	private ViewHolder viewHolder;

	public BusOrderAdapter(Context context,List<BusOrderInfo> datas) {
		super();
		this.mContext = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Object getItem(int position) {
		// Gives null for positions past the end of datas; with the fixed count of four, positions
		// up to 3 can be asked for even when datas holds fewer orders.
		return position < datas.size() ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_bus_order, null);
			viewHolder = new ViewHolder();
			viewHolder.orderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
			viewHolder.top = (View) convertView.findViewById(R.id.rl_top);
			viewHolder.start = (TextView) convertView.findViewById(R.id.tv_start);
			viewHolder.end = (TextView) convertView.findViewById(R.id.tv_end);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.money=(TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.action=(TextView) convertView.findViewById(R.id.btn_action);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Position 0 gets the blue pending label, position 1 the black paid label, and every later
		// position (2 and 3) the grey expired label. Each branch sets both text and colour, so a
		// recycled row never keeps the look of the row it showed before.
		if (position == 0) {
			viewHolder.action.setText("待支付");
			viewHolder.action.setTextColor(mContext.getResources().getColor(R.color.blue));
		} else if(position == 1){
			viewHolder.action.setText("已支付");
			viewHolder.action.setTextColor(mContext.getResources().getColor(R.color.black));
		}else {
			viewHolder.action.setText("已失效");
			viewHolder.action.setTextColor(mContext.getResources().getColor(R.color.gray_leve2));
		}
		
		return convertView;
	}

	static class ViewHolder {
		View top;
		TextView orderNo;
		TextView start;
		TextView end;
		TextView time;
		TextView money;
		TextView action;
	}
}
