package com.dorsavex.imagecropping.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daldedor.tshirtmanfashion.Utility;

import java.io.File;

/**
 * Shows temp.jpg from the app's folder at its own size from the top left corner; a finger traces
 * an outline over it, which is closed when the finger lifts.
 */
public class CropImageView extends View {

	public interface CompleteSelectionListener {
		void onCompleteSelection();
	}

	/** The last closed outline, in the picture's own pixels, for EraseCropBitmapActivity. */
	public static Path cropPath;

	private final Bitmap mBitmap;
	private final Path mPath = new Path();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CompleteSelectionListener mListener;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read once, here; null when temp.jpg is missing or won't decode, and then only the
		// outline shows.
		mBitmap = BitmapFactory.decodeFile(new File(Utility.getAppFile(), "temp.jpg").getPath());
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		mPaint.setColor(Color.RED);
	}

	public void setOnCompleteSelectionListener(CompleteSelectionListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			// Unscaled at (0, 0), so touch positions are the picture's own pixels.
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Unmasked action: a second finger's events match no case and only redraw.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPath.reset();
				mPath.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				mPath.lineTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				mPath.lineTo(event.getX(), event.getY());
				// Closing joins the last point to the first, so any trace encloses an area.
				mPath.close();
				// A copy, so the next touch resetting mPath leaves the saved outline as it was.
				cropPath = new Path(mPath);
				if (mListener != null) {
					mListener.onCompleteSelection();
				}
				break;
		}
		invalidate();
		return true;
	}
}
