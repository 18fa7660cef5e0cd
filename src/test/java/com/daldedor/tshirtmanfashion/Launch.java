/*
 * Finds the launcher activity through the package manager, builds and resumes it, then pumps the
 * main looper repeatedly before rendering the window's root view into an ARGB bitmap and saving it
 * as PNG.
 */
package com.daldedor.tshirtmanfashion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: runs the launcher activity in Robolectric and writes its screen to
 * target/screen.png. Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match, so an app that declares no launcher activity fails here
		// with IndexOutOfBoundsException.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// setup() drives create, start, resume and visible, so the decor view is attached and laid
		// out with a real size.
		Activity activity = Robolectric.buildActivity(type, main).setup().get();
		// Fifty rounds of a 20 ms sleep followed by idle() let main-thread tasks posted during
		// startup run.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View screen = activity.getWindow().getDecorView();
		// createBitmap throws IllegalArgumentException if the view's width or height is zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and the target directory must
		// already exist or FileOutputStream throws FileNotFoundException.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.activityInfo.name + "; screen: " + png.getAbsolutePath());
	}
}
