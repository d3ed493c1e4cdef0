/*
 * Base list adapter that holds the row data; subclasses write getView and can start activities
 * through launchActivity using the stored context.
 */
package com.fenbelia.fresh.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类只需实现 getView
 */
public abstract class BaseCustomAdapter extends BaseAdapter {

	private final Context mContext;

	protected LayoutInflater mInflater;

	/**
	 * Never null: it starts empty, and setData replaces null with an empty list.
	 */
	private List<?> mData = new ArrayList<Object>();

	public BaseCustomAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 替换数据并刷新列表；null 视为空列表。
	 */
	public void setData(List<?> data) {
		// Keeps the caller's list itself rather than a copy, so later changes to it show after
		// notifyDataSetChanged.
		mData = data == null ? new ArrayList<Object>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	public void launchActivity(Class<?> target, Bundle bundle) {
		Intent intent = new Intent(mContext, target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		mContext.startActivity(intent);
	}
}
