/*
 * Binds a list of bus orders to rows showing order number, outbound addresses, creation time,
 * price, an optional return-trip section and a coloured status label. A row layout is inflated
 * only when no recycled view is offered, and its child views are cached in a ViewHolder kept as
 * the view's tag, so rebinding only sets text and visibility. The adapter keeps the list reference
 * it is given and reads size and items from it on each call.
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

public class BusOrdersAdapter extends BaseAdapter {

	private Context mContext;
	private List<BusOrderInfo> datas;
	/**
	 * Refers only to the holder of the row bound most recently; getView resets and reassigns it on
	 * every call.
	 */
	private ViewHolder viewHolder;

	public BusOrdersAdapter(Context context, List<BusOrderInfo> datas) {
		super();
		this.mContext = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives null for a position at or past the end of the list instead of throwing.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_bus_orders, null);
			viewHolder = new ViewHolder();
			viewHolder.orderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
			viewHolder.top = (View) convertView.findViewById(R.id.rl_top);
			viewHolder.start = (TextView) convertView.findViewById(R.id.tv_start);
			viewHolder.end = (TextView) convertView.findViewById(R.id.tv_end);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.money = (TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.startBack = (TextView) convertView.findViewById(R.id.tv_start_back);
			viewHolder.endBack = (TextView) convertView.findViewById(R.id.tv_end_back);
			viewHolder.moneyBack = (TextView) convertView.findViewById(R.id.tv_money_back);
			viewHolder.action = (TextView) convertView.findViewById(R.id.btn_action);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The order id is an int and goes through String.valueOf because setText with a bare int
		// would treat it as a string resource id.
		int orderId=datas.get(position).getOrderId();
		viewHolder.orderNo.setText(String.valueOf(orderId));
		viewHolder.start.setText(datas.get(position).getLineInfo().getStartAddress());
		viewHolder.end.setText(datas.get(position).getLineInfo().getEndAddress());
		viewHolder.time.setText(datas.get(position).getCreateTime());
		viewHolder.money.setText(String.valueOf(datas.get(position).getMoney()));
		// The return-trip block and its separator are hidden when there is no back line, or when
		// its turnId is null or the literal text "null". Both views get an explicit visibility in
		// every branch, because a recycled row may still be showing the other state.
		if (datas.get(position).getBackLineInfo() == null) {
			convertView.findViewById(R.id.rl_center_back).setVisibility(View.GONE);
			convertView.findViewById(R.id.view_id).setVisibility(View.GONE);
		} else if (datas.get(position).getBackLineInfo().getTurnId() == null
				|| "null".equals(datas.get(position).getBackLineInfo().getTurnId())) {
			convertView.findViewById(R.id.rl_center_back).setVisibility(View.GONE);
			convertView.findViewById(R.id.view_id).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.rl_center_back).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.view_id).setVisibility(View.VISIBLE);
			viewHolder.startBack.setText(datas.get(position).getBackLineInfo().getStartAddress());
			viewHolder.endBack.setText(datas.get(position).getBackLineInfo().getEndAddress());
			// The return price shows the same getMoney() value as the outbound price set above.
			viewHolder.moneyBack.setText(String.valueOf(datas.get(position).getMoney()));
		}

		// A status other than "0", "1" or "2" clears the action label, so a recycled row does
		// not keep the text of the order it last showed.
		if(datas.get(position).getOrderStatus().equals("0")){
			viewHolder.action.setText("待支付");
			viewHolder.action.setTextColor(mContext.getResources().getColor(R.color.blue));
		}else if(datas.get(position).getOrderStatus().equals("1")){
			viewHolder.action.setText("已支付");
			viewHolder.action.setTextColor(mContext.getResources().getColor(R.color.black));
		}else if(datas.get(position).getOrderStatus().equals("2")){
			viewHolder.action.setText("已失效");
			viewHolder.action.setTextColor(mContext.getResources().getColor(R.color.gray_leve2));
		}else{
			viewHolder.action.setText("");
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
		TextView startBack;
		TextView endBack;
		TextView moneyBack;
		TextView action;
	}
}
