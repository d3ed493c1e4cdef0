package com.fenbelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbelia.R;

/** 省份（城市）简称的网格 */
public class CityGirdAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mNames;

	public CityGirdAdapter(Context context, String[] names) {
		mContext = context;
		mNames = names;
	}

	@Override
	public int getCount() {
		return mNames.length;
	}

	@Override
	public Object getItem(int position) {
		return mNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.grid_item_textview)).setText(mNames[position]);
		return convertView;
	}
}
