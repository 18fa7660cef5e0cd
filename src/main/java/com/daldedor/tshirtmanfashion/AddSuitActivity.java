/*
 * Lets the user pick a suit photo from the gallery (request 123) or take one with the camera
 * (request 124), then passes the photo's URI to MainActivity under Utility.EXTRA_DATA and closes.
 * onClick starts one of the two requests, and onActivityResult matches the request code to find
 * the URI. For the camera, the URI is chosen before launch and saved with the instance state, so
 * it is still known when the result arrives. A cancelled pick leaves this screen open.
 */
package com.daldedor.tshirtmanfashion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class AddSuitActivity extends Activity implements View.OnClickListener {

	/**
	 * Target file for the camera shot; set just before the capture intent and read back in
	 * onActivityResult for request 124. It is kept in the saved state, since this screen may be
	 * recreated while the camera app is open.
	 */
	private Uri mImageCaptureUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_suit_layout);
		// The bundle is null on a first launch, so the URI is only restored after a recreation.
		if (savedInstanceState != null) {
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		}

		bindView();
		init();
		addListener();

	}

	private void bindView() {

	}

	private void init() {
		Utility.setFont(AddSuitActivity.this, findViewById(R.id.tvAddSuit));
	}

	private void addListener() {
		// Both image buttons share this activity's onClick, which tells them apart by view id.
		findViewById(R.id.imgCameraAdd).setOnClickListener(AddSuitActivity.this);
		findViewById(R.id.imgGalleryAdd).setOnClickListener(AddSuitActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgGalleryAdd:

			// Image selection from gallery
			Intent intentPhoto = new Intent();
			intentPhoto.setType("image/*");
			intentPhoto.setAction(Intent.ACTION_GET_CONTENT);
			// The picked image's URI comes back in data.getData() under request 123; the chooser
			// title is only shown to the user.
			startActivityForResult(Intent.createChooser(intentPhoto, "Albums"), 123);

			break;
		case R.id.imgCameraAdd:
			// Image capture from camera
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes into this file, and its result intent is not read, so the URI must
			// be set before startActivityForResult.
			mImageCaptureUri = Uri.fromFile(Utility.getOutputMediaFile(AddSuitActivity.this, "image"));
			cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			startActivityForResult(cameraIntent, 124);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 123) {
			if (resultCode == RESULT_OK) {

				Intent editSuitIntent = new Intent(AddSuitActivity.this, MainActivity.class);
				// The gallery result carries the URI in data, unlike the camera path below.
				editSuitIntent.putExtra(Utility.EXTRA_DATA, data.getData());
				startActivity(editSuitIntent);
				// Finishing keeps this screen out of the back stack behind MainActivity.
				finish();
			}
		} else if (requestCode == 124) {
			if (resultCode == RESULT_OK) {
				// Tells observers of that URI that its content has changed now that the camera has
				// written the file.
				getContentResolver().notifyChange(mImageCaptureUri, null);

				Intent editSuitIntent = new Intent(AddSuitActivity.this, MainActivity.class);
				editSuitIntent.putExtra(Utility.EXTRA_DATA, mImageCaptureUri);
				startActivity(editSuitIntent);
				finish();
			}
		}

	}
}
