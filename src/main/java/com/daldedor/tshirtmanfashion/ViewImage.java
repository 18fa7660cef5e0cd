/*
 * Shows the shared bitmap in Utility.tempImage and lets the user save it as a PNG file, share it,
 * set it as wallpaper, or open the suit gallery. init displays the bitmap only when it is
 * non-null, while the button handlers read it directly. Save and share run on background threads
 * and post their UI work back with runOnUiThread. Setting the wallpaper runs on the UI thread. Ads
 * load when the screen is created and load again after each share or wallpaper action.
 */
package com.daldedor.tshirtmanfashion;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

public class ViewImage extends Activity implements View.OnClickListener {

	private int height, width;
	ImageView imgDemo, imgSave, imgShare, imgSetWall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_image);

		// bindComponent has to run first, because init and addListener use the views it looks up.
		bindComponent();
		init();
		addListener();
		loadAd();

	}

	private void init() {
		if (Utility.tempImage != null) {
			imgDemo.setImageBitmap(Utility.tempImage);
		}

		// The screen size is stored for the wallpaper resize in onClick.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;
	}

	private void bindComponent() {
		imgDemo = (ImageView) findViewById(R.id.imgDemo);

		imgSave = (ImageView) findViewById(R.id.btnSave);
		imgShare = (ImageView) findViewById(R.id.btnShare);
		imgSetWall = (ImageView) findViewById(R.id.btnSetWall);
	}

	private void addListener() {
		imgSave.setOnClickListener(this);
		imgShare.setOnClickListener(this);
		imgSetWall.setOnClickListener(this);
		findViewById(R.id.imgList).setOnClickListener(this);
	}

	public void loadAd() {
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		final InterstitialAd interstitial = new InterstitialAd(ViewImage.this);
		interstitial.setAdUnitId(getString(R.string.aminter));

		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);

		// Set the AdListener.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:

			new Thread() {

				@Override
				public void run() {
					File f = Utility.getOutputMediaFileStyle(ViewImage.this, "image");
					try (FileOutputStream out = new FileOutputStream(f)) {
						// PNG is lossless, so the quality value 90 has no effect on the output.
						Utility.tempImage.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
						// The toast is posted only after compress and close succeed, so it appears
						// only once the file is written.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(ViewImage.this, "Image Saved", Toast.LENGTH_LONG).show();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
						// No partial file is left behind.
						if (f != null) {
							f.delete();
						}
					}
				}

			}.start();

			break;
		case R.id.btnShare:
			new Thread() {
				public void run() {
					try {

						// insertImage adds the bitmap to the shared image collection and returns
						// its URI as a string, which the send intent attaches as EXTRA_STREAM.
						String path = MediaStore.Images.Media.insertImage(getContentResolver(), Utility.tempImage, "title", null);
						final Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/png");

						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
						shareIntent.putExtra(Intent.EXTRA_TEXT, "Get Exclusive " + getString(R.string.app_name) + " from : "
								+ "https://play.google.com/store/apps/details?id=" + getPackageName());

						// The chooser is started back on the UI thread after the insert finishes
						// on the worker thread.
						runOnUiThread(new Runnable() {
							public void run() {
								startActivity(Intent.createChooser(shareIntent, "Share Your New Suit..."));
							}
						});

					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			}.start();

			// Reloading brings up another interstitial after each share, shown once it loads.
			loadAd();

			break;
		case R.id.btnSetWall:
			WallpaperManager myWallpaperManager = WallpaperManager.getInstance(ViewImage.this);
			try {

				// The bitmap is resized to the screen size read in init, e.g. 1080 by 1920, before
				// it is set as wallpaper.
				myWallpaperManager.setBitmap(Utility.getResizedBitmap(Utility.tempImage, width, height));
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ViewImage.this, "Successfully set as wallpaper", Toast.LENGTH_LONG).show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// This runs on the UI thread already, so the failure toast is shown directly.
				Toast.makeText(ViewImage.this, "Could not set as wallpaper", Toast.LENGTH_LONG).show();
			}
			loadAd();
			break;
		case R.id.imgList:
			Intent manSuitGalleryIntent = new Intent(ViewImage.this, ManSuitGallery.class);
			// The gallery opens without extras, so a tap there opens MainActivity.
			startActivity(manSuitGalleryIntent);

			break;

		default:
			break;
		}
	}

}
