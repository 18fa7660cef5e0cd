/*
 * Loads the shared temp.jpg, masks it to the outline that CropImageView last closed when the
 * "crop" extra is true, and places it in an EraserView. The buttons forward to that view. Done
 * writes the view's bitmap back over temp.jpg as PNG, sets RESULT_OK and finishes. With the extra
 * true, CropImageView.cropPath has to be set before this screen starts.
 */
package com.dorsavex.imagecropping.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.daldedor.tshirtmanfashion.R;
import com.daldedor.tshirtmanfashion.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Erases parts of temp.jpg, cut to the traced outline when the "crop" extra is true, and writes
 * the result back to temp.jpg.
 */
public class EraseCropBitmapActivity extends Activity implements View.OnClickListener {

	private EraserView eraserView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erase_crop_activity);

		Bitmap bitmap = BitmapFactory.decodeFile(tempFile().getPath());
		// Without the extra, the whole picture goes to the eraser unmasked.
		if (getIntent().getBooleanExtra("crop", false)) {
			bitmap = cropToOutline(bitmap);
		}
		eraserView = new EraserView(this, bitmap, bitmap.getWidth(), bitmap.getHeight());
		((LinearLayout) findViewById(R.id.llEraser)).addView(eraserView);

		findViewById(R.id.btnUndo).setOnClickListener(this);
		findViewById(R.id.btnRedo).setOnClickListener(this);
		findViewById(R.id.btnReset).setOnClickListener(this);
		findViewById(R.id.btnEraserSize).setOnClickListener(this);
		findViewById(R.id.btnEraseDone).setOnClickListener(this);
	}

	private static File tempFile() {
		return new File(Utility.getAppFile(), "temp.jpg");
	}

	/** Keeps what lies inside CropImageView's outline; the rest turns transparent. */
	private static Bitmap cropToOutline(Bitmap source) {
		// The masked copy keeps the source's size, so its pixels line up with the outline, which
		// CropImageView records in the picture's own pixels.
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The default paint fills the closed path opaque, marking the part of the picture to keep.
		canvas.drawPath(CropImageView.cropPath, paint);
		// SRC_IN draws source pixels only where the canvas already has alpha. For a square traced
		// from (10,10) to (100,100) over a 120x160 picture, (50,50) keeps its colour and (50,130)
		// stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnUndo:
				eraserView.onClickUndo();
				break;
			case R.id.btnRedo:
				eraserView.onClickRedo();
				break;
			case R.id.btnReset:
				eraserView.reset();
				break;
			case R.id.btnEraserSize:
				eraserView.displaySeekbarDialog();
				break;
			case R.id.btnEraseDone:
				try {
					FileOutputStream out = new FileOutputStream(tempFile());
					// PNG keeps the erased, transparent pixels. The file keeps its .jpg name, and
					// BitmapFactory decodes by the file's contents.
					eraserView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
		}
	}
}
