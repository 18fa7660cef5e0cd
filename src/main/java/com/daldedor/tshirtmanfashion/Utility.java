package com.daldedor.tshirtmanfashion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shared constants, files and bitmap helpers of the app's screens.
 */
public class Utility {

	public static final String EXTRA_DATA = "EXTRA_DATA";
	public static final String EXTRA_START = "EXTRA_START";
	public static final String EXTRA_EDITOR = "EXTRA_EDITOR";

	/** The editor's capture, handed to ViewImage. */
	public static Bitmap tempImage;

	/**
	 * Built once, when the class loads, from the external storage root.
	 */
	public static String appDirectory = Environment.getExternalStorageDirectory() + File.separator + "ManSuitFashion";

	/** The file that the crop screen's camera writes and reads back. */
	public static File mFileTemp = new File(appDirectory, "temp_photo.jpg");

	public static File getAppFile() {
		File dir = new File(appDirectory);
		// Made on each call so callers may write into it straight away; an existing folder stays
		// as it is.
		dir.mkdirs();
		return dir;
	}

	/** A new, uniquely named image file in the app's folder; null when it can't be made. */
	public static File getOutputMediaFile(Context context, String type) {
		return createFile(getAppFile(), type, ".jpg");
	}

	/** A new, uniquely named file for a finished look, in its own folder under the app's folder. */
	public static File getOutputMediaFileStyle(Context context, String type) {
		File dir = new File(getAppFile(), "MyStyle");
		dir.mkdirs();
		return createFile(dir, type, ".png");
	}

	private static File createFile(File dir, String type, String suffix) {
		try {
			// createTempFile puts a random part between prefix and suffix, so names don't clash;
			// it needs the prefix, type plus "_", at least three characters long.
			return File.createTempFile(type + "_", suffix, dir);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void setFont(Context context, View view) {
		((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf"));
	}

	/** The names of the suit drawables. */
	public static List<String> getListOfFiles() {
		String[] suits = MyApplication.getAppContext().getResources().getStringArray(R.array.suits);
		// Copied into an ArrayList, since Arrays.asList has a fixed size.
		return new ArrayList<String>(Arrays.asList(suits));
	}

	public static void refreshGallery(Context context, String path) {
		// With no MIME types the scanner goes by the file's extension.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/** The image file scaled to width x height, or null where it can't be decoded. */
	public static Bitmap setSelectedImage(String path, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap == null ? null : getResizedBitmap(bitmap, width, height);
	}

	public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
		// Aspect isn't kept: 400 x 300 scaled to 120 x 160 is stretched.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
