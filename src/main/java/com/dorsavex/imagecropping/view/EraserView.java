/*
 * Erases parts of an image with the finger and keeps the result in an editable bitmap. The
 * constructor copies the source into mBitmap, and touch events build mPath. When the finger lifts,
 * the stroke is committed to paths along with a copy of the eraser paint, and every committed path
 * is replayed onto mBitmap with a CLEAR paint. Undo and redo move paths between paths and
 * undonePaths and rebuild mBitmap from workingBitmap, which is also what the reset dialog
 * restores. isReset records whether there is anything to reset, and the seek bar dialog sets the
 * stroke width for strokes drawn afterwards.
 */
package com.dorsavex.imagecropping.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedor.tshirtmanfashion.R;
import com.daldedor.tshirtmanfashion.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class EraserView extends View {

	/**
	 * Minimum movement in pixels, on either axis, before a move event adds a curve segment to the
	 * stroke.
	 */
	private static final float TOUCH_TOLERANCE = 5;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mPaint, mBitmapPaint;
	private float mX, mY;
	/**
	 * Committed strokes in drawing order; undo takes from the end and redo appends back to it.
	 */
	private ArrayList<Path> paths = new ArrayList<Path>();
	/**
	 * Strokes removed by undo, most recent last; emptied whenever a new stroke is committed or the
	 * image is reset.
	 */
	private ArrayList<Path> undonePaths = new ArrayList<Path>();
	/** The paint, and so the eraser size, that each committed path was drawn with. */
	private HashMap<Path, Paint> pathPaints = new HashMap<Path, Paint>();
	/**
	 * Base image that undo, redo and reset copy from; it is only ever copied, never drawn on.
	 */
	private Bitmap workingBitmap;
	private SeekBar seekLineSize;
	private TextView txtSeek;
	private AlertDialog seekbarDialog;
	/**
	 * Stroke width chosen on the seek bar, 0 to 40; also the initial eraser width.
	 */
	private int paintSize = 5;
	private Context context;
	private Dialog resetDialog;

	int lastFilter = -1;
	/**
	 * True when there are no strokes to discard, so reset() shows a toast instead of the dialog;
	 * set false on each committed stroke or redo.
	 */
	private boolean isReset = true;

	public EraserView(Context c, Bitmap source, int width, int height) {
		super(c);
		context = c;
		createResetDialog();
		// transparent stroke that clears pixels where it is drawn
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.TRANSPARENT);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(paintSize);
		// CLEAR mode sets the covered pixels to fully transparent, so the paint colour itself has
		// no effect.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaint.setAntiAlias(true);
		mPaint.clearShadowLayer();

		this.workingBitmap = source;
		// editable copy of the source bitmap
		mBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		// drawBitmapForSave replaces this canvas so that it always targets the current mBitmap
		// after undo or redo swaps the bitmap.
		mCanvas = new Canvas(mBitmap);

		mPath = new Path();

		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		// SRC mode copies mBitmap's pixels, transparency included, over whatever the view canvas
		// already holds.
		mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	/**
	 * Changes only the base for later undo, redo and reset; the displayed mBitmap keeps its
	 * current pixels until one of those rebuilds it.
	 */
	public void setWorkingBitmap(Bitmap bitmap) {
		this.workingBitmap = bitmap;
		invalidate();
	}

	/**
	 * Builds the reset dialog once, at construction, and reset() only shows it; its OK button
	 * discards all strokes and restores mBitmap from workingBitmap.
	 */
	private void createResetDialog() {
		resetDialog = new Dialog(context, R.style.dialog);
		resetDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		resetDialog.setContentView(R.layout.delete_custom_dialog_icon);
		TextView tvFileSize = (TextView) resetDialog.findViewById(R.id.tv_file_size);
		TextView tvFileName = (TextView) resetDialog.findViewById(R.id.tv_file_name);

		TextView tvTitle = (TextView) resetDialog.findViewById(R.id.tv_title);

		// and title for your alert alert
		tvTitle.setText(context.getString(R.string.app_name));
		Utility.setFont(context, tvTitle);
		Utility.setFont(context, tvFileSize);
		Utility.setFont(context, tvFileName);

		tvFileName.setText(context.getString(R.string.reset_image));
		tvFileSize.setText("");

		Button btnOk = (Button) resetDialog.findViewById(R.id.btnOk);
		Button btnCancel = (Button) resetDialog.findViewById(R.id.btnCancel);

		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
				mCanvas = new Canvas(mBitmap);
				paths.clear();
				undonePaths.clear();
				pathPaints.clear();
				mPath = new Path();
				invalidate();
				System.gc();
				toastMessage("Image Reset.");
				resetDialog.dismiss();
				// Marks the image as clean so that a second reset() only shows a toast.
				isReset = true;
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				resetDialog.dismiss();

			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * Affects the current and later strokes only, since committed strokes keep their own paint
	 * copy; paintSize is not changed, so the seek bar still opens at its last value.
	 */
	public void setEraserSize(int size) {
		mPaint.setStrokeWidth(size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		// mBitmap already holds every committed erase; the paths are drawn again on the view
		// canvas with their own paints, and the live stroke is drawn last with the current paint
		// so it shows while the finger is down.
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		for (Path p : paths) {
			canvas.drawPath(p, pathPaints.get(p));
		}
		canvas.drawPath(mPath, mPaint);

	}

	private void touch_start(float x, float y) {
		// Reusing mPath works because touch_up swaps in a fresh Path after committing the old one.
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// From (100,100), a move to (103,104) is ignored because neither offset reaches 5, while a
		// move to (106,100) adds a quadratic curve with control point (100,100) that ends at the
		// midpoint (103,100).
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void touch_up() {
		System.gc();
		// Extends the stroke to the last accepted point, which the curves only reached halfway.
		mPath.lineTo(mX, mY);
		// A new stroke ends any chance of redo, so the paints of undone paths are dropped with
		// them; undo keeps those paints in the map until this point so that redo can replay them.
		pathPaints.keySet().removeAll(undonePaths);
		undonePaths.clear();
		paths.add(mPath);
		// A copy, so later seek bar changes to mPaint do not resize this stroke.
		pathPaints.put(mPath, new Paint(mPaint));
		isReset = false;
		drawBitmapForSave();

		// A fresh Path is needed because the committed one is now held by paths and pathPaints.
		mPath = new Path();
	}

	/**
	 * Draws every committed path onto mBitmap through a new Canvas; callers that replace mBitmap
	 * must call it afterwards, as undo and redo do, or the bitmap would lack the remaining erases.
	 */
	void drawBitmapForSave() {
		mCanvas = new Canvas(mBitmap);
		for (Path path : paths) {
			// Every path is replayed with the eraser size it was drawn with.
			mCanvas.drawPath(path, pathPaints.get(path));
		}
	}

	/**
	 * Opens the confirm dialog only when strokes exist since the last reset; otherwise shows a
	 * toast.
	 */
	public void reset() {
		if (resetDialog != null && !isReset) {
			resetDialog.show();
		}
		else {
			toastMessage("Image Alrready reset!!!!");
		}
	}

	/**
	 * Builds and shows a one-off dialog with the same layout and OK action as the reset dialog,
	 * but without the toast or the isReset update.
	 */
	private void mConfirmDialog() {
		final Dialog builder = new Dialog(context, R.style.dialog);
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.delete_custom_dialog_icon);
		builder.show();
		TextView tvFileSize = (TextView) builder.findViewById(R.id.tv_file_size);
		TextView tvFileName = (TextView) builder.findViewById(R.id.tv_file_name);

		TextView tvTitle = (TextView) builder.findViewById(R.id.tv_title);

		// and title for your alert alert
		tvTitle.setText(context.getString(R.string.app_name));
		Utility.setFont(context, tvTitle);
		Utility.setFont(context, tvFileSize);
		Utility.setFont(context, tvFileName);

		tvFileName.setText(context.getString(R.string.reset_image));
		tvFileSize.setText("");

		Button btnOk = (Button) builder.findViewById(R.id.btnOk);
		Button btnCancel = (Button) builder.findViewById(R.id.btnCancel);

		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
				mCanvas = new Canvas(mBitmap);
				paths.clear();
				undonePaths.clear();
				pathPaints.clear();
				mPath = new Path();
				invalidate();
				System.gc();
				builder.dismiss();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				builder.dismiss();

			}
		});
	}

	public void onClickUndo() {
		System.gc();
		if (paths.size() > 0) {
			// Undo rebuilds from the base image because cleared pixels cannot be restored by
			// drawing; the removed path keeps its entry in pathPaints for redo.
			mBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
			undonePaths.add(paths.remove(paths.size() - 1));
			drawBitmapForSave();
			invalidate();
		}
		else {
			// With no strokes left, there is nothing to reset either.
			isReset = true;
			toastMessage("No undo move available");
		}

	}

	public void onClickRedo() {
		System.gc();
		if (undonePaths.size() > 0) {
			// The restored path is replayed with the paint it was committed with, since pathPaints
			// still holds that paint.
			mBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
			paths.add(undonePaths.remove(undonePaths.size() - 1));
			drawBitmapForSave();
			invalidate();
			isReset = false;
		}
		else {
			toastMessage("No Redo move available");
		}
	}

	private void toastMessage(String s) {
		Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Inflates a new dialog on each call; the seek bar starts at paintSize, and every change
	 * updates both the label and mPaint's width for strokes still to be drawn.
	 */
	public void displaySeekbarDialog() {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.seekbar_dailog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(layout);

		seekbarDialog = builder.create();
		seekbarDialog.setTitle(context.getString(R.string.eraser_thickness));
		seekbarDialog.setCanceledOnTouchOutside(true);
		seekbarDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				seekbarDialog.dismiss();
			}
		});
		seekbarDialog.show();
		seekLineSize = (SeekBar) layout.findViewById(R.id.seek_lineSize);
		txtSeek = (TextView) layout.findViewById(R.id.txt_Seek);
		seekLineSize.setMax(40);
		seekLineSize.setProgress(paintSize);
		txtSeek.setText(Integer.toString(convertIntToPercentage(seekLineSize.getProgress())) + "%");

		seekLineSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				txtSeek.setText(Integer.toString(convertIntToPercentage(progress)) + "%");
				paintSize = seekBar.getProgress();
				mPaint.setStrokeWidth(paintSize);

			}
		});
	}

	/**
	 * Maps the 0 to 40 range to a percentage: 40 gives 100, and the default 5 gives 12.5, which
	 * rounds to 13.
	 */
	private int convertIntToPercentage(int progress) {
		return Math.round(progress * 10 / 4.0F);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Returning true on every event keeps the view receiving the rest of the gesture; actions
		// other than these three change nothing.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
		}
		return true;
	}
}
