package com.fenbelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** 聊天列表：在顶部继续下拉时通知监听器加载更早的消息，每次手势一次 */
public class ScrollOverListViewForChat extends ListView {

	private OnClickListener mDropDownListener;
	private float mDownY;
	private boolean mFired;

	public ScrollOverListViewForChat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onDropDownListener(OnClickListener listener) {
		mDropDownListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mFired = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (canScrollVertically(-1)) {
				mDownY = ev.getY();
			} else if (!mFired && mDropDownListener != null
					&& ev.getY() - mDownY > 50 * getResources().getDisplayMetrics().density) {
				mFired = true;
				mDropDownListener.onClick(this);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
