/*
 * Lets the user place their own photo over a suit image, then save, view or set as wallpaper the
 * combined editor layout. The suit image comes from a list of drawable names stepped with
 * prev/next, a suit gallery activity, the device image picker, or a URL from a scan result. The
 * user photo comes from a default drawable, a live camera preview, the picker, or a crop screen
 * fed through TaskSaveImage. Static fields share the views, the suit position and the last chosen
 * path with the nested fragment and with later instances. btnDone needs selectedMediaBitmapPath to
 * be non-empty. The camera is opened by the photo popup, camera swap and onResume, and released by
 * cancel, the picture callback and onPause.
 */
package com.daldedor.tshirtmanfashion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dorsavex.imagecropping.view.ImageCropActivity;
import com.dorsavex.imagecropping.view.ScalingUtilities;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Points at the latest created activity; onCreate sets it before anything else runs.
	 */
	public static Context ctx;
	static AbsoluteLayout absMainLayout;
	int width;
	int height;
	private String mImagePathGallery;
	private Intent intent;
	/**
	 * Non-empty once any photo or suit image has been loaded; btnDone and btnSetWall refuse to run
	 * while it is null or empty.
	 */
	public static String selectedMediaBitmapPath;
	public static int POSITION;
	/**
	 * Drawable resource names, looked up by name with getIdentifier at each currSuitPos change.
	 */
	private static List<String> suitNameList = new ArrayList<String>();

	static ImageView imgPrd;
	static MultiTouchView multiTouchView;
	private ImageView imgCamera, imgSuit, imgDone;
	static ProgressBar pbLoader;

	RelativeLayout rlEditor;
	LinearLayout llSettings,llCameraSettings;

	/**
	 * currSuitPos indexes suitNameList and must stay in [0, totalSuitSize). init() replaces
	 * totalSuitSize with the list size, so an empty list makes the modulo in imgPrev/imgNext
	 * divide by zero.
	 */
	static int currSuitPos=0, totalSuitSize = 4;
	/**
	 * Set from the default drawable in init; TaskSaveImage and the 4040 result scale the user
	 * photo to this size.
	 */
	int imageWidth = 0, imageHeight = 0; // default user image size
	private InterstitialAd interstitial;
	LinearLayout llCamera;

	/**
	 * bindView must run before init, because init writes into multiTouchView and imgPrd, which are
	 * found only there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		ctx = this;
		POSITION = 0;

		bindView();
		init();
		addListeners();
		loadAd();
	}



	private void bindView() {
		rlEditor = (RelativeLayout) findViewById(R.id.rlEditor);
		imgSuit = (ImageView) findViewById(R.id.btnSuit);
		imgCamera = (ImageView) findViewById(R.id.btnCamera);
		imgDone = (ImageView) findViewById(R.id.btnDone);
		llCamera = (LinearLayout)findViewById(R.id.llSurfaceView);
		pbLoader = (ProgressBar) findViewById(R.id.view_progress);
		absMainLayout = (AbsoluteLayout) findViewById(R.id.absLayout);
		imgPrd = (ImageView) findViewById(R.id.imgProdImage);
		multiTouchView=(MultiTouchView)findViewById(R.id.userImage);

	}

	/**
	 * Replaces the suit list and its size, records the screen size, and puts the default drawable
	 * into multiTouchView before any extras are read.
	 */
	private void init() {
		suitNameList = Utility.getListOfFiles();
		totalSuitSize = suitNameList.size();
		intent = getIntent();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;

		//set default user image

		Bitmap itemBitmap = ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.default_user)).getBitmap();

		multiTouchView.setPinchWidget(itemBitmap);
		imageWidth =itemBitmap.getWidth();
		imageHeight =itemBitmap.getHeight();

		// A "POS" extra selects that suit, and an EXTRA_DATA URI is decoded into imgPrd; with
		// neither extra, imgPrd keeps the image the layout gives it.
		if (intent != null){

			Bundle extras = intent.getExtras();

			if(extras.containsKey("POS")){
				currSuitPos = intent.getIntExtra("POS", 0);
				Log.i("DORSAVEX","POSITION MainActivity onRes"+currSuitPos);
				int imageResource = getResources().getIdentifier(suitNameList.get(currSuitPos), "drawable", getPackageName());
				imgPrd.setImageResource(imageResource);
			}

			if(extras.containsKey(Utility.EXTRA_DATA)){

				Uri mImagePath = intent.getParcelableExtra(Utility.EXTRA_DATA);

				loadBitmap(mImagePath);

			}
		}else{

			int imageResource = getResources().getIdentifier(suitNameList.get(currSuitPos), "drawable", getPackageName());
			imgPrd.setImageResource(imageResource);

		}

	}

	/**
	 * llCameraSettings starts hidden; onResume reopens the camera only while it is visible, so a
	 * fresh start never opens the camera.
	 */
	private void addListeners() {

		findViewById(R.id.imgPrev).setOnClickListener(this);
		findViewById(R.id.imgNext).setOnClickListener(this);
		findViewById(R.id.imgEdit).setOnClickListener(this);
		imgDone.setOnClickListener(this);
		imgCamera.setOnClickListener(this);
		imgSuit.setOnClickListener(this);

		llSettings 	 = (LinearLayout)findViewById(R.id.llSettings);
		llCameraSettings = (LinearLayout) findViewById(R.id.llCameraSettings);
		
		llCameraSettings.setVisibility(View.INVISIBLE);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnSwapCamera).setOnClickListener(this);
		findViewById(R.id.btnTakePicture).setOnClickListener(this);
	}


	@Override
	protected void onResume() {
		super.onResume();

		//	disable drawing cache
		rlEditor.setDrawingCacheEnabled(false);
		rlEditor.refreshDrawableState();

		// onPause released the camera; a preview that is still showing opens it again.
		if (mCamera == null && llCameraSettings.getVisibility() == View.VISIBLE) {
			mCamera = Camera.open(currentCameraId);
			mCameraPreview = new CameraPreview(MainActivity.this, mCamera);
			llCamera.removeAllViews();
			llCamera.addView(mCameraPreview);
		}
	}

	/**
	 * Request codes: 0 is a scan result carrying an image URL, 123 a suit picked from the picker,
	 * 223 a user photo from the picker, 224 and 1001 a user photo path, 101 a suit index, and 4040
	 * the cropped photo.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0) {

			if (resultCode == RESULT_OK) {


				// The loader is hidden only when a bitmap arrives, so a failed download leaves it
				// showing.
				pbLoader.setVisibility(View.VISIBLE);
				String url = data.getStringExtra("SCAN_RESULT");

				new AsyncTask<String, Void, Bitmap>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						Toast.makeText(MainActivity.this,"Fetching image from server", Toast.LENGTH_SHORT).show();
					}

					@Override
					protected Bitmap doInBackground(String... params) {

						Bitmap bitmap = null;
						try {

							File f = Utility.getOutputMediaFile(MainActivity.this,"image");
							// Runs on the worker thread; the network fetch and the PNG write both
							// happen here, and any failure returns null or the bitmap already
							// decoded.
							bitmap = BitmapFactory.decodeStream(new URL(params[0]).openStream());

							FileOutputStream out = new FileOutputStream(f);
							bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

						} catch (Exception e) {
							e.printStackTrace();
						}

						return bitmap;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);

						if (result != null) {

							imgPrd.setImageBitmap(result);
							imgPrd.invalidate();

							pbLoader.setVisibility(View.GONE);

						}
					}
				}.execute(url);


			}

		}else if(requestCode == 123 || requestCode == 223){

			if (resultCode == RESULT_OK) {

				Uri selectedImageUri = data.getData();

				// Only a user photo (223) becomes imgEdit's crop source; a suit (123) leaves it.
				if (requestCode == 223) {
					mImagePathGallery = getGalleryImagePath(data);
				}

				// Before KitKat the image is read through a file path; from KitKat on it is read
				// through the content resolver, which also covers document URIs that have no
				// "_data" column.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){

					if(selectedImageUri.toString().startsWith("file:///")){

						selectedMediaBitmapPath = selectedImageUri.toString();
					}else{

						selectedMediaBitmapPath =getPath(selectedImageUri); 
					}
				}

				String path = null;

				if(selectedImageUri.toString().startsWith("file:///")){
					path= selectedImageUri.toString();
				}else{
					path =  getPath(selectedImageUri); 
				}

				// The path resolved above replaces the value from getGalleryImagePath; it is null
				// when the URI has no "_data" row, and imgEdit then shows its toast.
				if (requestCode == 223) {
					mImagePathGallery = path;
				}

				Log.i("DORSAVEX", "mImage Uri "+mImagePathGallery);

				try {


					// First pass decodes only the bounds, and the second pass decodes with a
					// power-of-two sample size. For a 1600x1200 image, 800x600 still passes both
					// checks, so scale becomes 2; 400x300 fails since 300 < 345. The bitmap is
					// therefore decoded at about 800x600.
					int scale = 1;
					String file1 = null;
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;


					FileDescriptor fileDescriptor = null;
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){

						File f = new File(selectedMediaBitmapPath);
						String file = f.getPath();

						file1 = file.substring(file.indexOf(":") + 1, file.length());
						BitmapFactory.decodeStream(new FileInputStream(file1), null, o);
					}else{
						try {
							ParcelFileDescriptor parcelFileDescriptor =getContentResolver().openFileDescriptor(selectedImageUri, "r");
							fileDescriptor = parcelFileDescriptor.getFileDescriptor();
							BitmapFactory.decodeStream(new FileInputStream(fileDescriptor), null, o);
							parcelFileDescriptor.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					while (o.outWidth / 2 >= 345 && o.outHeight / 2 >= 345) {
						o.outWidth /= 2;
						o.outHeight /= 2;
						scale *= 2;
					}
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = scale;
					o2.inPurgeable = true;

					Bitmap bmp = null;
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
						bmp = BitmapFactory.decodeStream(new FileInputStream(file1), null, o2);
					}else{
						try {
							ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImageUri, "r");
							fileDescriptor = parcelFileDescriptor.getFileDescriptor();
							bmp= BitmapFactory.decodeFileDescriptor(fileDescriptor, null, o2);
							parcelFileDescriptor.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// The same decode serves both targets: a picked suit replaces imgPrd, and a
					// picked user photo replaces the pinch widget.
					if(requestCode == 123){
						imgPrd.setImageBitmap(bmp);
					}else{
						multiTouchView.setPinchWidget(bmp);
					}

					// Leaves the field non-empty as a marker, so btnDone and btnSetWall accept the
					// editor after a picker load.
					selectedMediaBitmapPath = "image";

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}

		} else if (requestCode == 224) {

			// Reuses the path already held in selectedMediaBitmapPath; any exception is dropped,
			// and the current photo stays as it was.
			if (resultCode == RESULT_OK) {
				try {
					int scale = 1;
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					File f = new File(selectedMediaBitmapPath);

					String file = f.getPath();
					String file1 = file.substring(file.indexOf(":") + 1, file.length());
					BitmapFactory.decodeStream(new FileInputStream(file1), null, o);


					while (o.outWidth / 2 >= 345 && o.outHeight / 2 >= 345) {
						o.outWidth /= 2;
						o.outHeight /= 2;
						scale *= 2;
					}
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = scale;
					o2.inPurgeable = true;
					Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(file1), null, o2);
					multiTouchView.setPinchWidget(bmp);

					selectedMediaBitmapPath = "image";
				} catch (Exception e) { }
			}
		} else if (requestCode == 101) {

			if (resultCode == RESULT_OK) {

				// Position returned by ManSuitGallery; it is used unchecked as an index into
				// suitNameList.
				currSuitPos =data.getIntExtra("POS", 0);
				Log.i("DORSAVEX","POSITION "+currSuitPos);
				int imageResource = getResources().getIdentifier(suitNameList.get(currSuitPos), "drawable", getPackageName());
				imgPrd.setImageResource(imageResource);
			}
		} else if(requestCode == 1001){

			if (resultCode == RESULT_OK) {

				try {

					// The returned activity hands back a file path under "RESULT_IMAGE", which is
					// decoded with the same bounds-then-sample steps.
					selectedMediaBitmapPath =data.getStringExtra("RESULT_IMAGE");
					int scale = 1;
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					File f = new File(selectedMediaBitmapPath);
					String file = f.getPath();
					String file1 = file.substring(file.indexOf(":") + 1, file.length());
					BitmapFactory.decodeStream(new FileInputStream(file1), null, o);


					while (o.outWidth / 2 >= 345 && o.outHeight / 2 >= 345) {
						o.outWidth /= 2;
						o.outHeight /= 2;
						scale *= 2;
					}
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = scale;
					o2.inPurgeable = true;
					Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(file1), null, o2);
					multiTouchView.setPinchWidget(bmp);

					selectedMediaBitmapPath = "image";
				} catch (Exception e) { }

			}

		}else if(requestCode == 4040){

			if (resultCode == RESULT_OK) {

				// Reads temp.jpg from the app directory, which the crop screen works on. The size
				// requested is that of the default user image, so a cropped photo replaces the
				// placeholder at the same scale.
				Utility.refreshGallery(
						MainActivity.this,
						Utility.appDirectory + File.separator+ "temp.jpg");

				Bitmap bit = Utility.setSelectedImage(Utility.appDirectory + File.separator+ "temp.jpg", imageWidth, imageHeight);

				if(bit != null){
					multiTouchView.setPinchWidget(bit);
				}
			}
		}

		// Redraws both layers whatever branch ran, including when the result was cancelled.
		imgPrd.invalidate();
		multiTouchView.invalidate();
	}

	/**
	 * Decodes an image URI into imgPrd with the same path-or-descriptor split and 345-pixel
	 * sampling used by the picker results; it is called from init for an EXTRA_DATA launch.
	 */
	private void loadBitmap(Uri mImagePath) {

		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){

			if(mImagePath.toString().startsWith("file:///")){

				selectedMediaBitmapPath = mImagePath.toString();
			}else{

				selectedMediaBitmapPath =getPath(mImagePath); 
			}
		}

		try {
			int scale = 1;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileDescriptor fileDescriptor = null;
			String file1 = null;

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){

				File f = new File(selectedMediaBitmapPath);
				String file = f.getPath();

				file1 = file.substring(file.indexOf(":") + 1, file.length());
				BitmapFactory.decodeStream(new FileInputStream(file1), null, o);
			}else{
				try {

					ParcelFileDescriptor parcelFileDescriptor =getContentResolver().openFileDescriptor(mImagePath, "r");
					fileDescriptor = parcelFileDescriptor.getFileDescriptor();
					BitmapFactory.decodeStream(new FileInputStream(fileDescriptor), null, o);
					parcelFileDescriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			while (o.outWidth / 2 >= 345 && o.outHeight / 2 >= 345) {
				o.outWidth /= 2;
				o.outHeight /= 2;
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inPurgeable = true;

			Bitmap bmp = null;
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
				bmp = BitmapFactory.decodeStream(new FileInputStream(file1), null, o2);
			}else{
				try {
					ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(mImagePath, "r");
					bmp = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, o2);
					parcelFileDescriptor.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// On KitKat and later a failed descriptor open leaves bmp null, which clears imgPrd.
			imgPrd.setImageBitmap(bmp);
			imgPrd.invalidate();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Resolves a content URI through its "_data" column; null when there is none, as for a
	 * document URI.
	 */
	public String getPath(Uri uri) {
		String[] projection = { "_data" };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		int column_index = cursor.getColumnIndex("_data");
		String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
		cursor.close();
		return path;
	}

	/**
	 * Item 0 asks the suit gallery activity for an index (result 101), and item 1 asks the system
	 * picker for any image (result 123).
	 */
	private void openPopUpPrd() {

		final String[] arrItemTitle = { "Suit Gallery", "Gallery"};
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom));
		builder.setTitle("Suit");

		builder.setItems(arrItemTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// fire intent
				if(item == 0){

					Intent manSuitIntent = new Intent(MainActivity.this, ManSuitGallery.class);
					// Tells ManSuitGallery it was opened from the editor; the chosen index comes
					// back as "POS".
					manSuitIntent.putExtra("FROM", Utility.EXTRA_EDITOR);

					startActivityForResult(manSuitIntent, 101);
				}else{

					Intent intentPhoto = new Intent();
					intentPhoto.setType("image/*");
					intentPhoto.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intentPhoto,
							"Albums"), 123);
				}

			}
		});

		AlertDialog  alert = builder.create();
		alert.show();
	}

	/**
	 * Item 0 swaps the editor for a live camera preview in place, with no separate activity. Item
	 * 1 opens the picker with result 223.
	 */
	private void openPopUpUser() {

		final String[] arrItemTitle = { "Take Photo", "Gallery"};
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom));
		builder.setTitle("Your Photo");

		builder.setItems(arrItemTitle, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {


				if(item == 0){


					// Does nothing while a camera is already held, so the preview is never built
					// twice over an open camera.
					if(mCamera==null){

						absMainLayout.setVisibility(View.GONE);
						// Walks every camera and opens a front-facing one, recording its id for
						// later swaps; Camera.open() with no id is the fallback when no front
						// camera was found.
						for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++) {
							Camera.CameraInfo camInfo = new Camera.CameraInfo();
							Camera.getCameraInfo(camNo, camInfo);

							if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								mCamera = Camera.open(camNo);
								currentCameraId = camNo;
							}
						}

						if(mCamera == null){
							mCamera = Camera.open();
						}
						llCamera.setVisibility(View.VISIBLE);
						mCameraPreview = new CameraPreview(MainActivity.this, mCamera);
						llCamera.removeAllViews();
						llCamera.addView(mCameraPreview);

						// Shows the shutter, swap and cancel controls and hides the editor
						// controls; onResume checks this visibility to decide whether to reopen
						// the camera.
						llCameraSettings.setVisibility(View.VISIBLE);
						llSettings.setVisibility(View.INVISIBLE);

					}

				}else{

					Intent intentPhoto = new Intent();
					intentPhoto.setType("image/*");
					intentPhoto.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intentPhoto,"Albums"), 223);
				}

			}
		});

		AlertDialog  alert = builder.create();
		alert.show();
	}

	private Camera mCamera;
	CameraPreview mCameraPreview;
	int currentCameraId;

	/**
	 * Handles every button in the editor and in the camera overlay, with the cases keyed by view
	 * id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnCancel:{

			// Leaves camera mode, puts the default photo back, restores the editor controls and
			// releases the camera so other code can open it.
			absMainLayout.setVisibility(View.VISIBLE);
			llCamera.setVisibility(View.GONE);

			Bitmap itemBitmap = ((BitmapDrawable) this.getResources().getDrawable(
					R.drawable.default_user)).getBitmap();

			multiTouchView.setPinchWidget(itemBitmap);
			multiTouchView.invalidate();

			llCameraSettings.setVisibility(View.INVISIBLE);
			llSettings.setVisibility(View.VISIBLE);

			try {
				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			break;
		}

		case R.id.btnSuit:
			openPopUpPrd();
			break;

		case R.id.btnCamera:
			openPopUpUser();
			break;

		case R.id.btnDone: {

			// The path check stands for "the user has supplied a photo". Any load marks it,
			// including the "image" marker set after decoding.
			if(selectedMediaBitmapPath == null || selectedMediaBitmapPath.length() == 0){

				Toast.makeText(MainActivity.this, "Please add your photo", Toast.LENGTH_LONG).show();
			}else{

				//	enable drawing cache
				rlEditor.setDrawingCacheEnabled(true);
				rlEditor.refreshDrawableState();

				new Thread(){
					public void run() {
						try{


							// rlEditor's drawing cache is drawn on the UI thread, as views must be,
							// and handed over through a static field; ViewImage is started there too.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Utility.tempImage =  rlEditor.getDrawingCache();
									startActivity(new Intent(MainActivity.this, ViewImage.class));
								}
							});

						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();

			}
			break;
		}

		case R.id.imgEdit :{

			// Set by a 223 picker result or a taken picture. TaskSaveImage scales that file into
			// temp.jpg, then refresh opens the crop screen, whose result arrives as 4040.
			if(mImagePathGallery != null && mImagePathGallery.length() > 0){

				Log.i("DORSAVEX", "Gallery Path "+mImagePathGallery);
				new TaskSaveImage(mImagePathGallery).execute();

			}else
				Toast.makeText(this, getString(R.string.select_user_image_first), Toast.LENGTH_LONG).show();

			break;
		}

		case R.id.btnSwapCamera: {

			// With a single camera there is nothing to swap to, so the current preview is kept.
			if (Camera.getNumberOfCameras() != 1) {
				try {
					if (mCamera != null) {
						mCamera.stopPreview();
						mCamera.release();
						mCamera = null;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if(mCamera==null){

					// Takes the first camera that faces the other way from the current one.
					Camera.CameraInfo currentInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(currentCameraId, currentInfo);
					for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++) {
						Camera.CameraInfo camInfo = new Camera.CameraInfo();
						Camera.getCameraInfo(camNo, camInfo);

						if (camInfo.facing != currentInfo.facing) {
							currentCameraId = camNo;
							break;
						}
					}

					// If no camera faces the other way, currentCameraId is unchanged and the same
					// camera is reopened with a new preview.
					mCamera = Camera.open(currentCameraId);
					mCameraPreview = new CameraPreview(MainActivity.this, mCamera);
					llCamera.removeAllViews();
					llCamera.addView(mCameraPreview);
				}
			}

			break;
		}

		case R.id.btnTakePicture: {
			// mCamera is set while the preview is showing, onResume included; pressing this outside
			// camera mode throws a NullPointerException.
			mCamera.takePicture(null, null, mPicture);
			break;
		}

		case R.id.imgPrev : {

			// Java's % keeps the sign, so stepping back from 0 gives -1 % 4 = -1, and the check
			// below wraps it to 3.
			currSuitPos--;
			currSuitPos = currSuitPos % totalSuitSize;
			if(currSuitPos < 0) {
				currSuitPos = totalSuitSize-1;
			}

			Log.i("SUITFAHION", "POSITION "+currSuitPos);
			int imageResource = getResources().getIdentifier(suitNameList.get(currSuitPos), "drawable", getPackageName());
			imgPrd.setImageResource(imageResource);

			// Every suit change requests a new interstitial. After onPause cleared the field,
			// loadAd builds a new one with its listener first.
			if(interstitial!=null){
				interstitial.loadAd(new AdRequest.Builder().build());
			}else{
				loadAd();
			}
			break;
		}

		case R.id.imgNext : {

			currSuitPos++;
			// Stepping forward from the last index wraps to the first, for example 3 + 1 = 4 and 4
			// % 4 = 0.
			currSuitPos = Math.abs(currSuitPos % totalSuitSize);

			int imageResource = getResources().getIdentifier(suitNameList.get(currSuitPos), "drawable", getPackageName());
			imgPrd.setImageResource(imageResource);

			if(interstitial!=null){
				interstitial.loadAd(new AdRequest.Builder().build());
			}else{
				loadAd();
			}
			break;
		}

		case R.id.btnSetWall:



			try {

				// The drawing cache is taken on the UI thread. The worker thread then writes it to
				// a new media file, records that file's path and sets it as the wallpaper.
				if(selectedMediaBitmapPath == null || selectedMediaBitmapPath.length() == 0){

					Toast.makeText(MainActivity.this, "Please add your photo", Toast.LENGTH_LONG).show();
				}else{

					rlEditor.setDrawingCacheEnabled(true);
					rlEditor.refreshDrawableState();

					// Drawn here, on the UI thread; the thread only writes it.
					final Bitmap bitmap = rlEditor.getDrawingCache();
					new Thread(){
						public void run() {

							File f = Utility.getOutputMediaFile(MainActivity.this, "image");
							selectedMediaBitmapPath = f.getPath(); 

							try {

								FileOutputStream out = new FileOutputStream(f);
								// Quality 90 is used when the clicked view is btnSave, and 50
								// otherwise.
								if(v.getId() == R.id.btnSave){
									bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
								}else{
									bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
								}

								out.close();

								//		set user selected wallpaper 
								WallpaperManager myWallpaperManager = WallpaperManager.getInstance(MainActivity.this);
								try {

									myWallpaperManager.setBitmap(bitmap);

									runOnUiThread(new Runnable() {

										@Override
										public void run() {

											Toast.makeText(MainActivity.this, "Successfully set as wallpaper", Toast.LENGTH_LONG).show();
										}
									});

								} catch (Exception e) {
									e.printStackTrace();
								}

								// Turns the cache off after the wallpaper attempt, whether
								// setBitmap succeeded or not.
								rlEditor.setDrawingCacheEnabled(false);

							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();

				}

				break;

			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		default:
			break;
		}
	}

	/**
	 * Writes the JPEG bytes from the camera to a new media file and loads that file as the user
	 * photo. It also keeps the file as the crop source, returns to the editor and releases the
	 * camera.
	 */
	Camera.PictureCallback mPicture = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			// A null file means nothing is written and the preview stays up, with the camera still
			// held.
			File pictureFile =  Utility.getOutputMediaFile(MainActivity.this, "image");
			if (pictureFile != null) {

				try {
					FileOutputStream fos = new FileOutputStream(pictureFile);
					fos.write(data);
					fos.close();
				} catch (FileNotFoundException e) {
					// A shot that could not be written is not loaded.
					pictureFile = null;
				} catch (IOException e) {
					pictureFile = null;
				}

				if(pictureFile != null){

					selectedMediaBitmapPath = pictureFile.getPath();

					int scale = 1;
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;

					// Strips any "scheme:" prefix as in the picker path handling; for a plain path
					// indexOf returns -1, so the whole string is kept.
					String file1 = selectedMediaBitmapPath.substring(selectedMediaBitmapPath.indexOf(":") + 1, selectedMediaBitmapPath.length());

					// Makes the captured photo the source imgEdit sends to cropping.
					mImagePathGallery = file1;
					try {
						BitmapFactory.decodeStream(new FileInputStream(file1), null, o);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					while (o.outWidth / 2 >= 345 && o.outHeight / 2 >= 345) {
						o.outWidth /= 2;
						o.outHeight /= 2;
						scale *= 2;
					}
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = scale;
					o2.inPurgeable = true;

					Bitmap bmp = null;
					try {
						bmp = BitmapFactory.decodeStream(new FileInputStream(file1), null, o2);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					// Same layout switch as btnCancel, but the decoded photo is kept in place of
					// the default.
					absMainLayout.setVisibility(View.VISIBLE);
					llCamera.setVisibility(View.GONE);

					multiTouchView.setPinchWidget(bmp);
					multiTouchView.invalidate();

					llCameraSettings.setVisibility(View.INVISIBLE);
					llSettings.setVisibility(View.VISIBLE);

					try {
						if (mCamera != null) {
							mCamera.release();
							mCamera = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	};

	/**
	 * Decodes selectedMediaBitmapPath again into imgPrd with the 345-pixel sampling whenever the
	 * configuration changes; a missing file is printed and ignored.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {
			if(selectedMediaBitmapPath != null){

				int scale = 1;
				File f = new File(selectedMediaBitmapPath);
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;

				String file = f.getPath();
				String file1 = file.substring(file.indexOf(":") + 1, file.length());
				BitmapFactory.decodeStream(new FileInputStream(file1), null, o);

				while (o.outWidth / 2 >= 345 && o.outHeight / 2 >= 345) {
					o.outWidth /= 2;
					o.outHeight /= 2;
					scale *= 2;
				}


				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inPurgeable = true;
				Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(file1), null, o2);
				imgPrd.setImageBitmap(bmp);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a fresh interstitial for the unit id from resources and shows it as soon as it
	 * loads.
	 */
	public void loadAd(){

		interstitial = new InterstitialAd(this);

		interstitial.setAdUnitId(getString(R.string.aminter));
		AdRequest adRequest = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

				// onPause nulls the field, so an ad that finishes loading after the activity
				// paused is not shown.
				if(interstitial!=null && interstitial.isLoaded()){
					interstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) { }
		});
	}

	/**
	 * Scales a source image file to the default photo size into temp.jpg on a worker thread, under
	 * a progress dialog. On success it opens the crop screen.
	 */
	private class TaskSaveImage extends AsyncTask<Void, Void, Void>
	{

		private File sourceFile;
		private File destinationFile;
		private boolean saved;

		ProgressDialog pd;


		public TaskSaveImage(String path)
		{
			sourceFile = new File(path);
		}

		public TaskSaveImage(File sourceFile)
		{
			this.sourceFile = sourceFile;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd= new ProgressDialog(MainActivity.this);
			pd.setMessage("Please wait...");
			pd.show();
			// Resolved on the UI thread before doInBackground, which writes into it.
			destinationFile = new File(Utility.getAppFile(), "temp.jpg");
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try {
				// Passes the default user image size, so the crop screen gets a photo sized like
				// the placeholder.
				decodeFile(sourceFile.getAbsolutePath(), imageWidth, imageHeight);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * All errors, including OutOfMemoryError, are caught and printed; onPostExecute starts the
		 * crop screen only when temp.jpg was written.
		 */
		public void decodeFile(String path, final int DESIREDWIDTH, final int DESIREDHEIGHT) throws FileNotFoundException, Exception
		{
			try {
				Bitmap unscaledBitmap = ScalingUtilities.checkBitmap(path);
				Bitmap scaledBitmap = ScalingUtilities.convertSameSize(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT);

				FileOutputStream fos = new FileOutputStream(destinationFile);
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				saved = true;

				scaledBitmap.recycle();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			pd.dismiss();
			// saved is set in decodeFile only after the file was flushed and closed. A failed
			// scale or write skips the crop screen, and only the dialog closes.
			if (saved) {
				refresh();
			}
		}

	}

	/**
	 * Opens the crop screen for result 4040. Both overridePendingTransition calls and the
	 * no-animation flag suppress the switch animation.
	 */
	private void refresh() {

		Intent intent = new Intent(this, ImageCropActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		overridePendingTransition(0, 0);

		startActivityForResult(intent, 4040);

		overridePendingTransition(0, 0);
	}

	/**
	 * Returns "" when the result intent carries a MIME type or when no "_data" value is found, and
	 * the database path otherwise.
	 */
	private String getGalleryImagePath(Intent data) {
		Uri _uri = data.getData();
		String mImagePath = "";
		if (data.getType() == null) {

			String[] filePathColumn = { "_data" };

			Cursor cursor = getContentResolver().query(_uri, filePathColumn,
					null, null, null);
			// A document URI may give no cursor, no row or no "_data" column.
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex >= 0) {
					mImagePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
		}
		return mImagePath;
	}

	/**
	 * Clears the interstitial so a late onAdLoaded does not show it. The camera is released
	 * because only one client can hold it, and onResume reopens it if the preview is still
	 * visible.
	 */
	@Override
	protected void onPause() {

		interstitial = null;

		try {
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onPause();
	}

	/**
	 * A one-page pager adapter; each page is a new TestFragment that records its position.
	 */
	static final class TestAdapter extends FragmentPagerAdapter {
		public TestAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Fragment getItem(int position) {
			TestFragment f = new TestFragment();
			f.position=position;
			return f;
		}
	}

	/**
	 * Inflates activity_main and points the shared static views absMainLayout, imgPrd and
	 * multiTouchView at its own copies. After it runs, static code that uses these fields draws
	 * into the fragment's views.
	 */
	public static class TestFragment extends Fragment {
		String url="";
		Integer position=0;

		public TestFragment() {
			// A retained instance survives configuration changes, so its fields stay set across
			// rotation.
			setRetainInstance(true);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			RelativeLayout rlContainer = (RelativeLayout) inflater.inflate(R.layout.activity_main, null);

			absMainLayout = (AbsoluteLayout) rlContainer.findViewById(R.id.absLayout);

			imgPrd=(ImageView)rlContainer.findViewById(R.id.imgProdImage);
			multiTouchView=(MultiTouchView)rlContainer.findViewById(R.id.userImage);

			Bitmap itemBitmap = ((BitmapDrawable) this.getResources().getDrawable(
					R.drawable.default_user)).getBitmap();

			multiTouchView.setPinchWidget(itemBitmap);

			return rlContainer;
		}
	}
}
