/* Stand-in for Baidu's map SDK (not available here): a plain view that draws a grid around the
 * map's centre, the overlays and the centre's coordinates; dragging it moves the map. */
package com.baidu.mapapi.map;

import java.util.Locale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Draws a plain background, a grid, overlay lines and marker icons with Canvas calls, unlike
 * Baidu's MapView, which shows map tiles.
 */
public class MapView extends View {
	private static final float GRID = 64;
	private final BaiduMap mMap = new BaiduMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLastX, mLastY;
	private boolean mDragging;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** Nothing here runs while the map is off screen, so there is nothing to pause or resume. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap.destroy();
	}

	private float x(LatLng p) {
		return (float) (getWidth() / 2f + (p.longitude - mMap.mStatus.target.longitude) * mMap.scale(mMap.mStatus.zoom));
	}

	private float y(LatLng p) {
		return (float) (getHeight() / 2f - (p.latitude - mMap.mStatus.target.latitude) * mMap.scale(mMap.mStatus.zoom));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		LatLng target = mMap.mStatus.target;
		double k = mMap.scale(mMap.mStatus.zoom);
		canvas.drawColor(0xFFEEEAE0);
		mPaint.setColor(0xFFD0C8B4);
		mPaint.setStrokeWidth(2);
		for (float x = (float) (((getWidth() / 2f - target.longitude * k) % GRID + GRID) % GRID); x < getWidth(); x += GRID) {
			canvas.drawLine(x, 0, x, getHeight(), mPaint);
		}
		for (float y = (float) (((getHeight() / 2f + target.latitude * k) % GRID + GRID) % GRID); y < getHeight(); y += GRID) {
			canvas.drawLine(0, y, getWidth(), y, mPaint);
		}
		mPaint.setColor(0xFF3A7BD5);
		mPaint.setStrokeWidth(6);
		for (BaiduMap.Overlay overlay : mMap.mOverlays) {
			LatLng[] p = overlay.points;
			for (int i = 1; i < p.length; i++) {
				canvas.drawLine(x(p[i - 1]), y(p[i - 1]), x(p[i]), y(p[i]), mPaint);
			}
			if (overlay.icon != null) {
				Drawable icon = getContext().getDrawable(overlay.icon.resId);
				int w = Math.max(icon.getIntrinsicWidth(), 24), h = Math.max(icon.getIntrinsicHeight(), 24);
				icon.setBounds((int) x(p[0]) - w / 2, (int) y(p[0]) - h, (int) x(p[0]) + w / 2, (int) y(p[0]));
				icon.draw(canvas);
			}
		}
		mPaint.setColor(0xFF555555);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
		canvas.drawText(String.format(Locale.US, "%.6f, %.6f", target.latitude, target.longitude), 8, getHeight() - 8, mPaint);
	}

	/**
	 * Only one-finger drags move the map here; unlike Baidu's MapView, a pinch never changes the
	 * zoom.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				mDragging = true;
				mMap.move(BaiduMap.START, mMap.mStatus);
			}
			MapStatus status = mMap.mStatus;
			double k = mMap.scale(status.zoom);
			LatLng target = new LatLng(status.target.latitude + (event.getY() - mLastY) / k,
					status.target.longitude - (event.getX() - mLastX) / k);
			mMap.move(BaiduMap.CHANGE, new MapStatus(target, status.zoom));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mMap.move(BaiduMap.FINISH, mMap.mStatus);
			}
			mDragging = false;
			break;
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}
}
