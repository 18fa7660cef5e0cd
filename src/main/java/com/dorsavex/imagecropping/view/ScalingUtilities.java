package com.dorsavex.imagecropping.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Decodes and scales the pictures that the editor and the crop screen write to temp.jpg.
 */
public class ScalingUtilities {

	public static Bitmap checkBitmap(String path) {
		// null when the file is missing or can't be decoded.
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * A width x height bitmap with the source scaled to fit inside it, its aspect kept, centred;
	 * the rest is transparent.
	 */
	public static Bitmap convertSameSize(Bitmap source, int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Fits the limiting side: 400 x 300 into 120 x 160 gives scale 0.3, a 120 x 90 image, left
		// 0, top 35.
		float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
		float scaledWidth = source.getWidth() * scale;
		float scaledHeight = source.getHeight() * scale;
		float left = (width - scaledWidth) / 2;
		float top = (height - scaledHeight) / 2;
		new Canvas(result).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
