package com.fenbelia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 可缩放、拖动的大图。基础矩阵把图片居中缩放到控件内，用户的缩放平移记在另一个矩阵里；
 * getScale() 是相对基础大小的倍数。
 */
public class ImageViewTouch extends ImageView {

	public static class BitmapHolder {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}

	public final BitmapHolder mBitmapDisplayed = new BitmapHolder();
	/** 图片原始大小相对控件的比例，小于 1 表示图片比控件小 */
	public float mBaseZoom = 1f;
	public float mMinZoom = 1f;
	public float mMaxZoom = 4f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmapDisplayed.mBitmap = bm;
		mSuppMatrix.reset();
		setBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setBaseMatrix();
	}

	private void setBaseMatrix() {
		Bitmap bm = mBitmapDisplayed.mBitmap;
		mBaseMatrix.reset();
		if (bm != null && getWidth() > 0 && getHeight() > 0) {
			mBaseZoom = Math.max((float) bm.getWidth() / getWidth(), (float) bm.getHeight() / getHeight());
			float fit = 1f / mBaseZoom;
			mBaseMatrix.postScale(fit, fit);
			mBaseMatrix.postTranslate((getWidth() - bm.getWidth() * fit) / 2, (getHeight() - bm.getHeight() * fit) / 2);
		}
		setImageMatrix(getImageViewMatrix());
	}

	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale) {
		zoomToNoCenter(scale, getWidth() / 2f, getHeight() / 2f);
		center(true, true);
	}

	/** 把点 (x, y) 移到中央后缩放到 scale */
	public void zoomToPoint(float scale, float x, float y) {
		panBy(getWidth() / 2f - x, getHeight() / 2f - y);
		zoomTo(scale);
	}

	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		zoomToNoCenterValue(scale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	/** 只改缩放值（围绕 centerX, centerY），不重画 */
	public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, centerX, centerY);
	}

	/** 以 (centerX, centerY) 为中心，把控件从 fromScale 倍动画到 toScale 倍 */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float centerX, float centerY) {
		ScaleAnimation ani = new ScaleAnimation(fromScale, toScale, fromScale, toScale, centerX, centerY);
		ani.setDuration(300);
		startAnimation(ani);
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/** 图片比控件小时居中，否则不让边缘离开控件边缘 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bm = mBitmapDisplayed.mBitmap;
		if (bm == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bm.getWidth(), bm.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = horizontal ? offset(rect.left, rect.right, getWidth()) : 0;
		float dy = vertical ? offset(rect.top, rect.bottom, getHeight()) : 0;
		panBy(dx, dy);
	}

	private static float offset(float start, float end, int size) {
		if (end - start < size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
