package com.fenbelia.view;

import android.content.Context;
import android.view.MotionEvent;

/** 系统手势识别器，另在手指抬起时回调 onUp */
public class GestureDetector extends android.view.GestureDetector {

	public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
		public boolean onUp(MotionEvent e) {
			return false;
		}
	}

	private final SimpleOnGestureListener mListener;

	public GestureDetector(Context context, SimpleOnGestureListener listener) {
		super(context, listener);
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			handled |= mListener.onUp(ev);
		}
		return handled;
	}
}
