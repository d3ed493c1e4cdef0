/*
 * Caches child views per row, so findViewById runs once per id for each row view.
 */
package com.fenbelia.fresh.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的控件缓存，存放在行视图的 tag 中
 */
public class ViewHolderUtil {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The row's tag must be unset or hold this SparseArray; otherwise the cast fails.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
