/*
 * Shows one picture full screen and lets the user pan, pinch-zoom, double-tap to zoom, or tap once
 * to close. The picture comes from the headPath intent extra and is loaded by BigImageLoader into
 * an ImageViewTouch. One touch listener on the image passes each event to a GestureDetector for
 * taps and scrolls and a ScaleGestureDetector for pinches. Unless a pinch is active, it also
 * passes the event to the image view itself. Two flags are shared by the listener and both gesture
 * listeners. mOnScale blocks panning during a pinch and for 300 ms after it. mPaused drops all
 * touches between onStop and onStart.
 */
package com.fenbelia;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.fenbelia.cache.BigImageLoader;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.view.GestureDetector;
import com.fenbelia.view.ImageViewTouch;
import com.fenbelia.view.ScaleGestureDetector;

public class BigPicActivity extends Activity {

	private ImageViewTouch mTouchImg;
	private String mPicUrl;
	/**
	 * Set in onStop and cleared in onStart. While it is true, dispatchTouchEvent consumes every
	 * event.
	 */
	private boolean mPaused;
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	/**
	 * True from onScaleBegin until 300 ms after onScaleEnd.
	 */
	private boolean mOnScale = false;
	private boolean mOnPagerScoll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_big);
		// Any failure while binding the view or starting the load closes the activity.
		try {
			mTouchImg = (ImageViewTouch) findViewById(R.id.big_pic);
			setupOnTouchListeners(mTouchImg);
			mPicUrl = getIntent().getStringExtra("headPath");
			// 将图片放大,处理图片加载异常
			if (StringUtil.isShow(mPicUrl)) {
				new BigImageLoader(this).DisplayImage(mPicUrl,mTouchImg,false);

			}
		} catch (Exception e) {
			finish();
		}

	}

	private ImageViewTouch getCurrentImageView() {
		return mTouchImg;
	}

	@Override
	protected void onStop() {
		super.onStop();
		mPaused = true;
	}

	public void onStart() {
		super.onStart();

		mPaused = false;
	}

	private void setupOnTouchListeners(View rootView) {

		// The scale detector is created only on API 7 (ECLAIR_MR1) or later. The touch listener
		// repeats this check because the field is null otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			mScaleGestureDetector = new ScaleGestureDetector(this,
					new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());

		View.OnTouchListener rootListener = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Tap and scroll detection is skipped during a pinch, so a two-finger gesture is
				// not also taken as a pan.
				if (!mOnScale && !mOnPagerScoll) {
					mGestureDetector.onTouchEvent(event);
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1
						&& !mOnPagerScoll) {
					mScaleGestureDetector.onTouchEvent(event); // for
																// pinch
																// zoom
				}
				ImageViewTouch imageView = getCurrentImageView();
				if (imageView != null && !mOnScale) {

					// Maps the bitmap bounds through the current matrix to get the picture's
					// on-screen rectangle. Example: a 1000 px bitmap at scale 2, shifted 300 px
					// left in a 720 px view, maps to left -300 and right 1700. Both sides
					// overflow, so the event is not forwarded. The 0.1 margin absorbs float
					// rounding at the edges.
					Matrix m = imageView.getImageViewMatrix();
					RectF rect = new RectF(0, 0, imageView.mBitmapDisplayed
							.getBitmap().getWidth(),
							imageView.mBitmapDisplayed.getBitmap().getHeight());
					m.mapRect(rect);

					// 图片左右两侧都超出控件时不把事件交给图片控件
					if (rect.right > imageView.getWidth() + 0.1
							&& rect.left < -0.1) {
						/** do nothing */
					} else {
						try {
							// Exceptions from the image view's own touch handling are swallowed so
							// that one event cannot close the screen.
							mTouchImg.onTouchEvent(event);
						} catch (Exception e) {
						}
					}
				}

				// Always consumes the event, whichever branch ran.
				return true;
			}
		};

		rootView.setOnTouchListener(rootListener);
	}

	public boolean dispatchTouchEvent(MotionEvent m) {
		if (mPaused) {
			return true; // ignore
		} else {
			return super.dispatchTouchEvent(m);
		}
	}

	/**
	 * 监听双击、单击 扩展GestureDetector.SimpleOnGestureListener 覆盖相应的方法 决定手势的动作
	 */
	private class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		/**
		 * During a pinch, the scroll is consumed without moving the picture. While paused, it
		 * reports the scroll as unhandled. Otherwise the picture pans by the negated distances and
		 * is then re-centred.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			boolean result = true;
			if (mOnScale) {
				// do nothing
			} else if (mPaused) {
				result = false;
			} else {
				ImageViewTouch imageView = getCurrentImageView();
				if (imageView != null) {
					imageView.panBy(-distanceX, -distanceY);
					imageView.center(true, true);
					imageView.center(true, true);
				}
			}
			return result;
		}

		@Override
		public boolean onUp(MotionEvent e) {
			return super.onUp(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Any confirmed single tap closes the viewer.
			BigPicActivity.this.finish();

			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			boolean result = true;
			if (mPaused) {
				result = false;
			} else {
				ImageViewTouch imageView = getCurrentImageView();
				if (imageView != null) {
					float zoom;
					// Example for an image smaller than the view: above scale 2, a double tap
					// returns to 1, otherwise it zooms to 3 at the tap point. In the other branch
					// the threshold is the midpoint of min and max zoom. With min 1 and max 4 the
					// threshold is 2.5: at scale 3 a double tap goes back to 1, and at scale 2 it
					// zooms to 4 at the tap point.
					if (imageView.mBaseZoom < 1f) { // image smaller than view
						if (imageView.getScale() > 2f) {
							zoom = 1f;
							imageView.zoomTo(zoom);
						} else {
							float mX = e.getX();
							float mY = e.getY();
							imageView.zoomToPoint(3f, mX, mY);
						}
					} else {
						if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
							zoom = imageView.mMinZoom;
							imageView.zoomTo(zoom);
						} else {
							float mX = e.getX();
							float mY = e.getY();
							imageView.zoomToPoint(imageView.mMaxZoom, mX, mY);
						}
					}

				}
			}
			return result;
		}
	}

	/**
	 * 缩放手势监听器 扩展ScaleGestureDetector.SimpleOnScaleGestureListener 将图片缩放
	 */
	private class MyOnScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * These hold the latest scale and pinch centre from onScale, so onScaleEnd can clamp to
		 * them.
		 */
		float currentScale = 0.0f;
		float currentMiddleX = 0.0f;
		float currentMiddleY = 0.0f;

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch imageView = getCurrentImageView();

			if (imageView != null) {

				// Clamps an overshoot after the pinch. For example, with max 3 and a pinch ending
				// at 4.5, it animates with ratio 1.5 down to 1, then sets scale 3 at the pinch
				// centre. Below min, it animates from currentScale up to min, then sets min.
				if (currentScale > imageView.mMaxZoom) {
					imageView.zoomToNoCenterWithAni(currentScale
							/ imageView.mMaxZoom, 1F, currentMiddleX,
							currentMiddleY);
					currentScale = imageView.mMaxZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else if (currentScale < imageView.mMinZoom) {
					imageView.zoomToNoCenterWithAni(currentScale,
							imageView.mMinZoom, currentMiddleX, currentMiddleY);
					currentScale = imageView.mMinZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else {
					imageView.zoomToNoCenter(currentScale, currentMiddleX,
							currentMiddleY);
				}
				imageView.center(true, true);
				// mOnScale is cleared 300 ms later on the view's handler, so finger movements just
				// after a pinch are not taken as a scroll.
				imageView.postDelayed(new Runnable() {

					public void run() {
						mOnScale = false;
					}
				}, 300);

			}
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector, float mx,
				float my) {
			ImageViewTouch imageView = getCurrentImageView();
			if (imageView != null) {
				// The new scale is the current scale times the detector factor, for example 2 ×
				// 1.1 = 2.2. It is always stored but applied only while the gesture is in
				// progress.
				float ns = imageView.getScale()
						* detector.getScaleFactor();
				currentScale = ns;
				currentMiddleX = mx;
				currentMiddleY = my;

				if (detector.isInProgress()) {
					imageView.zoomToNoCenter(ns, mx, my);
				}
			}
			return true;
		}
	}

	@Override
	protected void onPause() {
		// Page end is reported before super.onPause, paired with onPageStart in onResume.
		StatService.onPageEnd(BigPicActivity.this, "放大头像页面");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(BigPicActivity.this, "放大头像页面");
		super.onResume();
	}

}
