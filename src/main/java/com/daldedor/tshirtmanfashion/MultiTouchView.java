package com.daldedor.tshirtmanfashion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The user's photo in the editor: one finger drags it, two fingers scale it about the point
 * between them.
 */
public class MultiTouchView extends View {

	private Bitmap mBitmap;
	/**
	 * Filtering smooths the photo when it is drawn scaled.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final ScaleGestureDetector mScaleDetector;
	/** Offset of the photo's centre from the view's centre, and its scale. */
	private float mOffsetX, mOffsetY, mScale = 1;
	private float mLastX, mLastY;

	public MultiTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Moves the centre so the point under the fingers stays put: view 400 wide, offset
				// 0, focus x 100, factor 2 gives offset 100; the pixel 100 left of centre lands
				// 200 left of 300, still at 100.
				mOffsetX += (getWidth() / 2f + mOffsetX - detector.getFocusX()) * (factor - 1);
				mOffsetY += (getHeight() / 2f + mOffsetY - detector.getFocusY()) * (factor - 1);
				mScale *= factor;
				invalidate();
				return true;
			}
		});
	}

	/** Shows the bitmap in place of the one before, centred at its own size. */
	public void setPinchWidget(Bitmap bitmap) {
		mBitmap = bitmap;
		mOffsetX = mOffsetY = 0;
		mScale = 1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		canvas.save();
		canvas.translate(getWidth() / 2f + mOffsetX, getHeight() / 2f + mOffsetY);
		canvas.scale(mScale, mScale);
		canvas.drawBitmap(mBitmap, -mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f, mPaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the detector, one-finger ones too, so it sees a pinch begin.
		mScaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// During a pinch the focus math already moves the photo; dragging as well would move it
		// twice.
		if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
			mOffsetX += event.getX() - mLastX;
			mOffsetY += event.getY() - mLastY;
			invalidate();
		}
		// The drag goes on from the finger that stays down.
		int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		// Set on every event, DOWN too, so the next MOVE adds only the motion since then.
		mLastX = event.getX(index);
		mLastY = event.getY(index);
		return true;
	}
}
