/* Stand-in for the swipelistview library (not served here): a ListView whose rows hold a front
 * view over a back view (ids given to the constructor or by the SwipeListView attributes). A left
 * swipe on a row slides its front view left until offsetLeft of it stays in view, showing the
 * back view; a right swipe closes it. Taps on the front and back views reach the listener. */
package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenbelia.R;

public class SwipeListView extends ListView {
	private static final int SWIPE_MODE_BOTH = 1;
	private static final int SWIPE_MODE_LEFT = 3;
	private static final int SWIPE_ACTION_REVEAL = 0;
	private final int mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	private int mFrontId;
	private int mBackId;
	private int mMode = SWIPE_MODE_BOTH;
	private float mOffsetLeft;
	private BaseSwipeListViewListener mListener = new BaseSwipeListViewListener();
	private int mOpened = INVALID_POSITION;
	private int mDownPosition = INVALID_POSITION;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mListener.onListChanged();
		}
	};
	private final OnClickListener mClicks = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (position == INVALID_POSITION) {
				return;
			}
			if (v.getId() == mFrontId) {
				mListener.onClickFrontView(position);
			} else {
				mListener.onClickBackView(position);
			}
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		mFrontId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
		mBackId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
		mMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
		mOffsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
		a.recycle();
	}

	public SwipeListView(Context context, int swipeBackView, int swipeFrontView) {
		super(context);
		mBackId = swipeBackView;
		mFrontId = swipeFrontView;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	/** How much of an opened row's front view stays in view, in pixels. */
	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	/** 1 (both) or 3 (left) let rows open by a left swipe; other modes keep them shut. */
	public void setSwipeMode(int swipeMode) {
		mMode = swipeMode;
	}

	public void closeOpenedItems() {
		if (mOpened != INVALID_POSITION) {
			int position = mOpened;
			mOpened = INVALID_POSITION;
			place(position);
			mListener.onClosed(position, false);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (getAdapter() != null) {
			getAdapter().unregisterDataSetObserver(mObserver);
		}
		mOpened = INVALID_POSITION;
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
	}

	private View frontAt(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(mFrontId);
	}

	private float distance(View front) {
		return Math.max(0, front.getWidth() - mOffsetLeft);
	}

	/** Puts a row's front view where the row's state says: slid left when open, else in place. */
	private void place(int position) {
		View front = frontAt(position);
		if (front != null) {
			front.setTranslationX(position == mOpened ? -distance(front) : 0);
		}
	}

	/** Rows are reused as the list scrolls, so each layout and scroll sets them up again. */
	private void placeRows() {
		for (int i = 0; i < getChildCount(); i++) {
			int position = getFirstVisiblePosition() + i;
			View front = getChildAt(i).findViewById(mFrontId);
			View back = getChildAt(i).findViewById(mBackId);
			if (front != null) {
				front.setOnClickListener(mClicks);
				if (!mSwiping || position != mDownPosition) {
					place(position);
				}
			}
			if (back != null) {
				back.setOnClickListener(mClicks);
			}
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		placeRows();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		placeRows();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	/** Follows a horizontal swipe on a row; true while one is under way. */
	private boolean swipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		View front = frontAt(mDownPosition);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (front == null) {
				return mSwiping;
			}
			boolean open = mDownPosition == mOpened;
			if (!mSwiping) {
				if ((mMode != SWIPE_MODE_BOTH && mMode != SWIPE_MODE_LEFT)
						|| Math.abs(dx) < mSlop || Math.abs(dx) < Math.abs(ev.getY() - mDownY)
						|| (dx < 0) == open) {
					return false;
				}
				mSwiping = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (open) {
					mListener.onStartClose(mDownPosition, false);
				} else {
					closeOpenedItems();
					mListener.onStartOpen(mDownPosition, SWIPE_ACTION_REVEAL, false);
				}
			}
			float x = Math.max(-distance(front), Math.min(0, (open ? -distance(front) : 0) + dx));
			front.setTranslationX(x);
			mListener.onMove(mDownPosition, x);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping) {
				return false;
			}
			mSwiping = false;
			if (front != null && front.getTranslationX() < -distance(front) / 2) {
				mOpened = mDownPosition;
				place(mDownPosition);
				mListener.onOpened(mDownPosition, false);
			} else if (mDownPosition == mOpened) {
				closeOpenedItems();
			} else {
				place(mDownPosition);
			}
			return true;
		}
		return false;
	}
}
