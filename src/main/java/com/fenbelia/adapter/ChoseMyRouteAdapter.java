/*
 * Shows saved routes, each a map holding startTime, startAddress and endAddress entries, and marks
 * one row as chosen with a tick image. The chosen row is the index passed to the constructor, and
 * every other row gets the unticked image. A failure while binding a row is caught, reported in a
 * toast, and the row is still returned.
 */
package com.fenbelia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelia.R;
import com.fenbelia.utils.SystemUtil;

import java.util.LinkedList;
import java.util.Map;

public class ChoseMyRouteAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<Map<String, Object>> myRouteList;
	/**
	 * Position of the ticked row; a value that matches no position, such as -1, leaves every row
	 * unticked.
	 */
	private int mIndex = -1;

	public ChoseMyRouteAdapter(Context context,
			LinkedList<Map<String, Object>> routeList, int index) {
		this.mContext = context;
		this.myRouteList = routeList;
		mIndex=index;
	}

	@Override
	public int getCount() {
		return myRouteList.size();
	}

	@Override
	public Object getItem(int position) {
		return position < myRouteList.size() ? myRouteList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private ViewHolder viewHolder;
	
	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.chose_myroute_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mStartText = (TextView) convertView.findViewById(R.id.tv_start);
				viewHolder.mEndText = (TextView) convertView.findViewById(R.id.tv_end);
				viewHolder.mStartTime=(TextView) convertView.findViewById(R.id.myroute_starttime_textview);
				viewHolder.mChoseImg = (ImageView) convertView.findViewById(R.id.chose_imageview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Both images are set explicitly, so a recycled row that was ticked loses its tick.
			if (position == mIndex) {
				viewHolder.mChoseImg.setImageResource(R.drawable.btn_tick);
			} else {
				viewHolder.mChoseImg.setImageResource(R.drawable.btn_xuanze);
			}
			// startTime is stored as a timestamp string. It is first formatted as a "yyyy-MM-dd
			// HH:mm" date and then passed through SystemUtil.transToShowFormat for display. A
			// value that is not a String makes the cast throw, and the catch below reports it.
			viewHolder.mStartTime.setText(SystemUtil.transToShowFormat(SystemUtil.TimeStamp2Date((String) myRouteList.get(position).get("startTime"), "yyyy-MM-dd HH:mm")));
			
			viewHolder.mStartText.setText((String) myRouteList.get(position).get("startAddress"));
			viewHolder.mEndText.setText((String) myRouteList.get(position).get("endAddress"));
		} catch (Exception e) {
			e.printStackTrace();
			SystemUtil.showToask(mContext, "数据适配异常！");
		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView mStartText;
		TextView mEndText;
		TextView mStartTime;
		ImageView mGoWorkImg;
		ImageView mChoseImg;
	}

	
}
