/*
 * Binds BusTicket entries to rows showing car number, start and end addresses, departure time,
 * trip length and price. A row layout is inflated only when no recycled view is offered, and its
 * children are cached in a ViewHolder stored as the view's tag, so later binds only set text.
 */
package com.fenbelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbelia.R;
import com.fenbelia.entity.BusTicket;

import java.util.ArrayList;

public class BusTicketAdapter extends BaseAdapter {
	private Context mContext;

	private ArrayList<BusTicket> listBusTicket;

	public BusTicketAdapter(Context context,
			ArrayList<BusTicket> listBusTicket) {
		this.mContext = context;
		this.listBusTicket = listBusTicket;
	}

	@Override
	public int getCount() {
		return listBusTicket.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no range check here, so a position outside the list throws
		// IndexOutOfBoundsException.
		return listBusTicket.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is a local here, so each call works only on the holder of its own row.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bus_ticket_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvCarNum=(TextView) convertView.findViewById(R.id.text_car_number);
			viewHolder.tvSPosition=(TextView) convertView.findViewById(R.id.tv_start_location);
			viewHolder.tvEPosition=(TextView) convertView.findViewById(R.id.tv_end_location);
			viewHolder.tvStartTime=(TextView) convertView.findViewById(R.id.tv_start_time);
			viewHolder.tvArriveTime=(TextView) convertView.findViewById(R.id.tv_arrive_time);
			viewHolder.tvPrice=(TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		BusTicket busTicket=listBusTicket.get(position);
		// StringBuilder.append turns each value into text whatever its type, and a null value
		// becomes the four characters "null".
		viewHolder.tvCarNum.setText(new StringBuilder().append(busTicket.getCarNo()).toString());
		viewHolder.tvSPosition.setText(new StringBuilder().append(busTicket.getStartAddr()).toString());
		viewHolder.tvEPosition.setText(new StringBuilder().append(busTicket.getEndAddr()).toString());
		// The departure time is followed by a fixed suffix word, e.g. "08:30" becomes "08:30 出发".
		viewHolder.tvStartTime.setText(new StringBuilder().append(busTicket.getStartTime()).append(" 出发").toString());
		// The trip length is wrapped as an approximate minutes label, e.g. a getTimeLong() of 45
		// gives "约45分钟到".
		viewHolder.tvArriveTime.setText("约"+busTicket.getTimeLong()+"分钟到");
		viewHolder.tvPrice.setText(new StringBuilder().append(busTicket.getMoney()).toString());
		return convertView;
	}

	static class ViewHolder {
		TextView tvCarNum;
		TextView tvSPosition;
		TextView tvEPosition;
		TextView tvStartTime;
		TextView tvArriveTime;
		TextView tvPrice;
	}
}
