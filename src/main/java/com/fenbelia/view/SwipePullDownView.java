package com.fenbelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.fenbelia.R;
import com.fortysevendeg.android.swipelistview.SwipeListView;

/** 列表为可侧滑删除的 SwipeListView 的 PullDownView */
public class SwipePullDownView extends PullDownView {

	public SwipePullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createListView(Context context) {
		return new SwipeListView(context, R.id.swipelistview_delete_layout, R.id.swipelistview_content_layout);
	}

	@Override
	public SwipeListView getListView() {
		return (SwipeListView) super.getListView();
	}
}
