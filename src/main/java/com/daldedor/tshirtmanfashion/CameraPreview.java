package com.daldedor.tshirtmanfashion;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera's live preview; MainActivity opens and releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Size or format changes re-attach the same holder.
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void startPreview(SurfaceHolder holder) {
		// A released camera throws here; MainActivity opens a new one for the next preview.
		try {
			// Stopped first: surfaceChanged comes after surfaceCreated has already started a
			// preview, and the display is swapped only with none running.
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
