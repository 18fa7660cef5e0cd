/*
 * Lets the user pick an image from the gallery (request 101) or the camera (request 102), scales
 * it to the crop view's size and saves it to the app folder through TaskSaveImage, then restarts
 * itself. When the crop view reports a finished selection, a dialog chooses between cropped and
 * uncropped output and opens EraseCropBitmapActivity with request 404. A successful result from
 * that activity is passed back to this activity's caller, and any other result restarts this
 * screen.
 */
package com.dorsavex.imagecropping.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.daldedor.tshirtmanfashion.R;
import com.daldedor.tshirtmanfashion.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * take photo from mobile camera or gallery
 * 
 */
public class ImageCropActivity extends Activity implements View.OnClickListener,
		CropImageView.CompleteSelectionListener {
	private CropImageView svMainImageForCrop;

	/**
	 * Crop view size, captured when a result arrives and used as the target size for scaling.
	 */
	int imageHeight = 0;
	int imageWidth = 0;

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_crop_activity);

		bindView();
		init();
		addListener();
	}

	private void bindView() {
		Utility.setFont(this, findViewById(R.id.tvHeader));
		svMainImageForCrop = (CropImageView) findViewById(R.id.svMainImageForCrop);
	}

	private void addListener() {
		findViewById(R.id.imgCropCamera).setOnClickListener(this);
		findViewById(R.id.imgCropGallery).setOnClickListener(this);
		svMainImageForCrop.setOnCompleteSelectionListener(this);
	}

	private void init() {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.imgCropCamera:
				takePicture();
				break;
			case R.id.imgCropGallery:
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request 101; onActivityResult resolves the chosen Uri to a file path.
				startActivityForResult(galleryIntent, 101);
				break;
			default:
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Captured before the task starts, because TaskSaveImage reads these fields from its
		// background thread.
		imageHeight = svMainImageForCrop.getHeight();
		imageWidth = svMainImageForCrop.getWidth();
		String path = "";
		switch (requestCode) {
			case 101:
				if (resultCode == Activity.RESULT_OK) {
					path = getGalleryImagePath(data);
					new TaskSaveImage(path).execute();
				}

				break;
			case 102:
				if (resultCode == Activity.RESULT_OK) {
					// The camera was told to write to Utility.mFileTemp, so that file is the
					// source rather than the Intent data.
					new TaskSaveImage(Utility.mFileTemp).execute();
				}
				break;

			case 404:
				if (resultCode == Activity.RESULT_OK) {
					// Passes the editor's success on to this activity's caller.
					setResult(RESULT_OK);
					finish();
				}
				else {
					refresh();
				}
				break;
			default:
				break;
		}
	}

	private String getGalleryImagePath(Intent data) {

		Uri imgUri = data.getData();
		String filePath = "";

		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		// Resolves the content Uri to a file path through the MediaStore DATA column, whatever
		// MIME type the result carries. Only the first row is read; the path stays empty where
		// there is no cursor, row or DATA value.
		Cursor cursor = getContentResolver().query(imgUri, filePathColumn, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			if (cursor.moveToFirst() && columnIndex >= 0 && !cursor.isNull(columnIndex)) {
				filePath = cursor.getString(columnIndex);
			}
			cursor.close();
		}

		return filePath;
	}

	/**
	 * Restarts this activity; the overridePendingTransition calls around startActivity, together
	 * with the no-animation flag, keep the restart free of transition animations.
	 */
	private void refresh() {
		Intent intent = new Intent(this, ImageCropActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		overridePendingTransition(0, 0);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri mImageCaptureUri = null;

		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state))
				mImageCaptureUri = Uri.fromFile(Utility.mFileTemp);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 102);
		}
		catch (ActivityNotFoundException e) {
			// Only logged; when no camera app handles the Intent, nothing else happens.
			Log.e("error", "cannot take picture" + e);
		}
	}

	@Override
	public void onCompleteSelection() {
		// Crop and Non-crop both open the editor under request 404, with the crop flag set to true
		// or false; Cancel restarts this activity.
		final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent in = null;
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						in = new Intent(ImageCropActivity.this, EraseCropBitmapActivity.class);
						in.putExtra("crop", true);
						startActivityForResult(in, 404);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						in = new Intent(ImageCropActivity.this, EraseCropBitmapActivity.class);
						in.putExtra("crop", false);
						startActivityForResult(in, 404);
						break;
					case DialogInterface.BUTTON_NEUTRAL:
						refresh();
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// setCancelable(false) on the shown dialog stops back presses and outside taps from
		// dismissing it, so one of the three buttons must be chosen.
		builder.setMessage("Do you Want to save Crop or Non-crop image?").setPositiveButton("Crop", dialogClickListener)
				.setNegativeButton("Non-crop", dialogClickListener).setNeutralButton("Cancel", dialogClickListener).show().setCancelable(false);

	}

	/**
	 * Scales the chosen image to the crop view's size and writes it as temp.jpg in the app folder,
	 * then reloads the activity. Errors are only logged, and the screen then stays as it was.
	 */
	private class TaskSaveImage extends AsyncTask<Void, Void, Void> {
		private File sourceFile;
		private File destinationFile;
		/**
		 * Set only after the scaled file is fully written and closed; onPostExecute restarts the
		 * activity only in that case.
		 */
		private boolean saved;
		ProgressDialog pd;

		public TaskSaveImage(String path) {
			sourceFile = new File(path);
		}

		public TaskSaveImage(File file) {
			sourceFile = file;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the progress dialog is showing while
			// the file is processed.
			pd = new ProgressDialog(ImageCropActivity.this);
			pd.setMessage("Please wait...");
			pd.show();

			destinationFile = new File(Utility.getAppFile(), "temp.jpg");

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				decodeFile(sourceFile.getAbsolutePath(), imageWidth, imageHeight);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public void decodeFile(String filePath, int DESIREDWIDTH, int DESIREDHEIGHT) throws FileNotFoundException, Exception {
			try {
				Bitmap unscaledBitmap = ScalingUtilities.checkBitmap(filePath);

				Bitmap scaledBitmap = ScalingUtilities.convertSameSize(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT);
				FileOutputStream fos = new FileOutputStream(destinationFile);
				// Written as PNG under the temp.jpg name; the quality of 100 is ignored because
				// PNG is lossless.
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				saved = true;
				// The scaled bitmap is only needed to write the file, so its memory is freed once
				// the file is written.
				scaledBitmap.recycle();

			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (saved) {
				refresh();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Reports cancellation to the caller, then closes.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
