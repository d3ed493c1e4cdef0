/*
 * Lists BusLineTurn entries in bus_item rows with car number, start and end address, start time,
 * trip length and price, plus a checkbox mirroring each entry's checked flag. Ticking an unchecked
 * row marks it, cuts the caller's list down to that single entry, refreshes the view and sends a
 * message with what 10 to the handler given to the constructor. Unticking only clears the flag and
 * refreshes. Because the list is shared, the caller sees the one-element list after a selection.
 */
package com.fenbelia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenbelia.R;
import com.fenbelia.entity.BusLineTurn;

import java.util.List;

public class SelectShiftAdapter extends BaseAdapter{
	
    private Context mContext;
	private ViewHolder viewHolder;
	private List<BusLineTurn> datas;
	/**
	 * Receives the what 10 message when a row is selected; it must be non-null by then.
	 */
	private Handler mHandle;
	
	public SelectShiftAdapter(Context context,List<BusLineTurn> datas,Handler mHandle){
		this.mContext = context;
		this.datas = datas;
		this.mHandle = mHandle;
    }
	
	public int getCount() {
		return datas.size();
	}
	
	public Object getItem(int position) {
		return position < datas.size() ? datas.get(position) : null;
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bus_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvCarNumber=(TextView) convertView.findViewById(R.id.text_car_number);
			viewHolder.tvStartLocation=(TextView) convertView.findViewById(R.id.start_location_textview);
			viewHolder.tvEndLocation=(TextView) convertView.findViewById(R.id.end_location_textview);
			viewHolder.tvStartTime=(TextView) convertView.findViewById(R.id.start_time_textview);
			viewHolder.tvTimelong=(TextView) convertView.findViewById(R.id.time_textview);
			viewHolder.tvPrice=(TextView) convertView.findViewById(R.id.price_textview);
			viewHolder.cbBus=(CheckBox) convertView.findViewById(R.id.bus_checkbox);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A final copy lets the click listener know its row; the listener is set again on each
		// bind, so a recycled checkbox acts on the row it now shows.
		final int rowIndex=position;
		
		// getLineInfo, getBusInfo and both location getters must return non-null; unlike the other
		// adapters nothing here is caught, so a null throws out of getView.
		viewHolder.tvCarNumber.setText(datas.get(position).getLineInfo().getBusInfo().getCarNo());
		viewHolder.tvStartLocation.setText(datas.get(position).getLineInfo().getStartLocation().getAddress());
		viewHolder.tvEndLocation.setText(datas.get(position).getLineInfo().getEndLocation().getAddress());
		viewHolder.tvStartTime.setText(datas.get(position).getStartTime()+"   出发");
		viewHolder.tvTimelong.setText("约"+String.valueOf(datas.get(position).getLineInfo().getTimeLong())+"分钟到");
		viewHolder.tvPrice.setText(String.valueOf(datas.get(position).getLineInfo().getPrice()));
		viewHolder.cbBus.setVisibility(View.VISIBLE);
		// Set from the model on every bind, so a recycled checkbox does not keep the previous
		// row's state.
		viewHolder.cbBus.setChecked(datas.get(position).isChecked());
		viewHolder.cbBus.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				BusLineTurn busturn=(BusLineTurn) datas.get(rowIndex);
				if(busturn.isChecked()){
					busturn.setChecked(false);
					notifyDataSetChanged();
				}else{
					busturn.setChecked(true);
					// Example: with three entries, ticking the second leaves a list holding only
					// that entry, and getCount then returns 1.
					datas.clear();
					datas.add(busturn);
					notifyDataSetChanged();
					
					// Sent only when a row becomes selected, never when it is unticked.
					Message msg = new Message();
					msg.what = 10;
					mHandle.sendMessage(msg);
				}
			}
			
		});
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView tvStartLocation;
		TextView tvEndLocation;
		TextView tvTimelong;
		TextView tvStartTime;
		TextView  tvCarNumber;
		TextView  tvPrice;
		CheckBox cbBus;
	}

}
