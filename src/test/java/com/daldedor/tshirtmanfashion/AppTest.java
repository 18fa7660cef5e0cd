/*
 * Drives the app's screens end to end under Robolectric and checks each result by the colours that
 * views and files show. Picker serves picked images and answers media store calls. The helpers
 * write solid-colour images, build touch events and answer the requests that a screen starts for a
 * result, and each test then reads pixels back. The screens pass pictures through temp.jpg in the
 * app's folder and through static fields such as Utility.tempImage, so tests reset or rewrite
 * these before use.
 */
package com.daldedor.tshirtmanfashion;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dorsavex.imagecropping.view.CropImageView;
import com.dorsavex.imagecropping.view.EraseCropBitmapActivity;
import com.dorsavex.imagecropping.view.EraserView;
import com.dorsavex.imagecropping.view.ImageCropActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes drawing real, so pixels read back reflect what a view or bitmap
 * actually rendered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

	/**
	 * The centre colours of the four suits in grid order: position 0 shows SUIT1, position 1 shows
	 * SUIT2, and so on.
	 */
	static final int SUIT1 = 0xFF1A237E, SUIT2 = 0xFF424242, SUIT3 = 0xFF6D4C41, SUIT4 = 0xFFB71C1C;
	/**
	 * USER is the colour at the centre of the editor's default photo. GREEN and BLUE are the
	 * colours of the pictures that the tests pick or shoot.
	 */
	static final int USER = 0xFFF0B27A, GREEN = 0xFF00C000, BLUE = 0xFF0000C0;

	/**
	 * The device's gallery: a picked image is a file, served with its "_data" column, which a
	 * document Uri (one with a query) lacks. As the media store, it answers the scan of a camera's
	 * output file with a content Uri of the same path, and an insert with a new file.
	 */
	public static class Picker extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whether the Uri has a query decides the column name. A plain Uri reads as a file
			// with a "_data" path, and a document Uri offers only "_id". Either way the single row
			// holds the Uri's path.
			MatrixCursor cursor = new MatrixCursor(new String[] { uri.getQuery() == null ? "_data" : "_id" });
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
		}
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://picker" + arg));
			return out;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) {
			try {
				// Each insert gets its own new temp file, so two inserts never share an output
				// file.
				return Uri.parse("content://picker" + File.createTempFile("media", ".jpg").getPath());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void freshProcess() {
		// Static fields outlive a single test, so each test starts from the state of a new
		// process.
		MainActivity.selectedMediaBitmapPath = null;
		Utility.tempImage = null;
		Robolectric.setupContentProvider(Picker.class, "picker");
		Robolectric.setupContentProvider(Picker.class, MediaStore.AUTHORITY);
	}

	static File write(File file, int color, int width, int height, Bitmap.CompressFormat format) throws IOException {
		// A solid one-colour image. Camera shots use JPEG, and other pictures use PNG, which keeps
		// colour and alpha exact.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 100, out);
		}
		return file;
	}

	static Intent picked(int color) throws IOException {
		// A 400x300 PNG whose content Uri carries the file's absolute path, in the form Picker
		// expects.
		File file = write(File.createTempFile("picked", ".png"), color, 400, 300, Bitmap.CompressFormat.PNG);
		return new Intent().setData(Uri.parse("content://picker" + file.getPath()));
	}

	static Intent document(int color) throws IOException {
		// The "?document" query makes Picker answer with "_id" instead of "_data", so no file path
		// column is offered.
		return new Intent().setData(Uri.parse(picked(color).getDataString() + "?document"));
	}

	static File temp() {
		return new File(Utility.getAppFile(), "temp.jpg");
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 500 rounds of 10 ms, about five seconds, and idles the main looper each
		// round so that posted results get delivered. The final assert fails the test on timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void assertColor(int expected, int actual) {
		for (int shift = 0; shift < 32; shift += 8) {
			// Checks each byte (blue, green, red, then alpha, from the low end) within 11, which
			// absorbs JPEG and filtering error. For example, 0xFF00C000 against 0xFF05BA03 passes,
			// with differences of 3, 6, 5 and 0.
			assertTrue(Integer.toHexString(actual), Math.abs((expected >>> shift & 255) - (actual >>> shift & 255)) < 12);
		}
	}

	/** The colour that the view shows at (x, y), or at its centre. */
	static int pixel(View view, float x, float y) {
		// The view must already be laid out, since the render covers its whole area at its current
		// size.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel((int) x, (int) y);
	}

	static int centre(View view) {
		return pixel(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** A touch event of one or more fingers at (x, y) pairs. */
	static MotionEvent touch(int action, float... xy) {
		// Each pointer's id equals its index, so id 1 is always the second pair.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Times, meta state, buttons, device, edge flags, source and flags are all zero, and
		// precision is 1. The caller has to encode any pointer index into the action.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** One finger down at the first point, through the others, and up at the last. */
	static void stroke(View view, float... xy) {
		// Every later pair, the last one included, gets a MOVE, so the UP repeats the final point.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
		for (int i = 2; i < xy.length; i += 2) {
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
		}
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
	}

	static void click(Activity activity, int id) {
		// performClick returns true only when a click listener ran, so a view without one fails
		// the test.
		assertTrue(activity.findViewById(id).performClick());
	}

	static void choose(int item) {
		// Clicks the given row of the list in the most recent AlertDialog, such as the camera or
		// suit popup.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets anything that the button's handler posted to the main thread run before the
		// test continues.
		shadowOf(getMainLooper()).idle();
	}

	static IntentForResult startedFor(Activity activity, int requestCode) {
		// The same start is also dropped from the plain list of started activities, so a later
		// started() call sees the next start instead.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).getNextStartedActivity();
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	/** Answers the request that the activity started last with RESULT_OK and data. */
	static void reply(Activity activity, int requestCode, Intent data) {
		// The result is delivered against the very intent that was started for it.
		shadowOf(activity).receiveResult(startedFor(activity, requestCode).intent, RESULT_OK, data);
	}

	/** The camera app: writes a shot to the file that EXTRA_OUTPUT names and answers RESULT_OK. */
	static void cameraShot(Activity activity, int requestCode, int color) throws IOException {
		IntentForResult shot = startedFor(activity, requestCode);
		// The screen names the shot's file through EXTRA_OUTPUT, and the shot is written straight
		// to that path.
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(output.getPath()), color, 300, 400, Bitmap.CompressFormat.JPEG);
		// Null data, as a camera app that wrote to EXTRA_OUTPUT returns.
		shadowOf(activity).receiveResult(shot.intent, RESULT_OK, null);
	}

	static byte[] jpeg(int color) {
		// Bytes for the editor's mPicture callback, which the tests call themselves.
		Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shot.eraseColor(color);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	static Intent started(Activity activity, Class<?> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views are laid out before any pixels are read.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static MainActivity editor(int position) {
		// POS is the index of the suit that the editor opens on.
		return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("POS", position));
	}

	static int suit(Activity editor) {
		return centre(editor.findViewById(R.id.imgProdImage));
	}

	static int photo(Activity editor) {
		return centre(editor.findViewById(R.id.userImage));
	}

	static void pickPhoto(MainActivity editor, int color) throws IOException {
		// Item 1 of the camera popup is the gallery, which is answered under request 223.
		click(editor, R.id.btnCamera);
		choose(1);
		reply(editor, 223, picked(color));
	}

	static void tap(ManSuitGallery gallery, int position) throws InterruptedException {
		GridView grid = gallery.findViewById(R.id.gridview1img);
		// The grid's cells appear only after layout, so the test waits until the tapped cell
		// exists.
		await(() -> grid.getChildCount() > position);
		grid.performItemClick(grid.getChildAt(position), position, 0);
	}

	@Test
	public void launcherShowsTheSuitGrid() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.daldedor.tshirtmanfashion");
		// Resolves the first activity that answers the launcher intent for the package.
		String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		assertEquals(ManSuitGallery.class.getName(), launcher);
		GridView grid = start(ManSuitGallery.class, main).findViewById(R.id.gridview1img);
		assertEquals(4, grid.getAdapter().getCount());
		// The cell's image arrives after a delay, so the check waits until the ImageView has a
		// drawable.
		await(() -> grid.getChildCount() > 1 && ((ImageView) ((ViewGroup) grid.getChildAt(1)).getChildAt(0)).getDrawable() != null);
		assertColor(SUIT2, centre(((ViewGroup) grid.getChildAt(1)).getChildAt(0)));
	}

	// The launcher (no extras) and FROM=EXTRA_START open the editor on the tapped suit.
	@Test
	public void tapOnASuitOpensTheEditorOnIt() throws Exception {
		Intent fromStart = new Intent(RuntimeEnvironment.getApplication(), ManSuitGallery.class).putExtra("FROM", Utility.EXTRA_START);
		// Runs the same check for both launch intents.
		for (Intent intent : new Intent[] { new Intent(RuntimeEnvironment.getApplication(), ManSuitGallery.class), fromStart }) {
			ManSuitGallery gallery = start(ManSuitGallery.class, intent);
			tap(gallery, 1);
			// The gallery finishes itself once it has started the editor.
			assertTrue(gallery.isFinishing());
			assertColor(SUIT2, suit(start(MainActivity.class, started(gallery, MainActivity.class))));
		}
	}

	@Test
	public void addSuitFromGalleryOrCameraOpensTheEditorWithIt() throws Exception {
		ManSuitGallery gallery = start(ManSuitGallery.class, null);
		click(gallery, R.id.imgAddSuit);
		Intent add = started(gallery, AddSuitActivity.class);

		AddSuitActivity fromGallery = start(AddSuitActivity.class, add);
		click(fromGallery, R.id.imgGalleryAdd);
		// Picking from the gallery answers request 123, and the camera button asks under 124.
		reply(fromGallery, 123, picked(GREEN));
		assertColor(GREEN, suit(start(MainActivity.class, started(fromGallery, MainActivity.class))));

		// The screen may be recreated while the camera app is open.
		ActivityController<AddSuitActivity> fromCamera = Robolectric.buildActivity(AddSuitActivity.class, add).setup();
		click(fromCamera.get(), R.id.imgCameraAdd);
		// The shot's reply goes to the new instance, which must still know where the camera was
		// told to write.
		fromCamera.recreate();
		cameraShot(fromCamera.get(), 124, BLUE);
		assertColor(BLUE, suit(start(MainActivity.class, started(fromCamera.get(), MainActivity.class))));
	}

	@Test
	public void prevAndNextCycleTheSuitsAndWrap() {
		MainActivity editor = editor(3);
		// From suit 3, Next wraps to index 0 and then moves to 1. Two Prev steps then go back to 0
		// and wrap to 3.
		click(editor, R.id.imgNext);
		assertColor(SUIT1, suit(editor));
		click(editor, R.id.imgNext);
		assertColor(SUIT2, suit(editor));
		click(editor, R.id.imgPrev);
		click(editor, R.id.imgPrev);
		assertColor(SUIT4, suit(editor));
	}

	// FROM=EXTRA_EDITOR hands POS back with RESULT_OK and starts nothing.
	@Test
	public void suitPopupTakesASuitFromTheGridOrAPicture() throws Exception {
		MainActivity editor = editor(0);
		click(editor, R.id.btnSuit);
		choose(0);
		// Item 0 of the suit popup opens the suit grid under request 101.
		IntentForResult request = startedFor(editor, 101);
		assertEquals(Utility.EXTRA_EDITOR, request.intent.getStringExtra("FROM"));
		ManSuitGallery gallery = start(ManSuitGallery.class, request.intent);
		tap(gallery, 2);
		// In this mode the gallery starts nothing and hands POS back. The test passes its result
		// intent to the editor by hand, and the tapped position 2 shows SUIT3.
		assertNull(shadowOf(gallery).getNextStartedActivity());
		assertEquals(RESULT_OK, shadowOf(gallery).getResultCode());
		shadowOf(editor).receiveResult(request.intent, RESULT_OK, shadowOf(gallery).getResultIntent());
		assertColor(SUIT3, suit(editor));

		click(editor, R.id.btnSuit);
		// Item 1 asks the gallery under request 123.
		choose(1);
		reply(editor, 123, picked(GREEN));
		assertColor(GREEN, suit(editor));
	}

	@Test
	public void cameraPopupTakesThePhotoFromThePreviewOrTheGallery() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Registering a back camera and a front camera gives the swap button a second camera to
		// open.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("POS", 0)).setup();
		MainActivity editor = controller.get();
		ViewGroup preview = editor.findViewById(R.id.llSurfaceView);
		click(editor, R.id.btnCamera);
		choose(0);
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.llCameraSettings).getVisibility());
		View first = preview.getChildAt(0);
		assertTrue(first instanceof CameraPreview);
		click(editor, R.id.btnSwapCamera);
		// Swapping replaces the preview child with a new view.
		assertNotSame(first, preview.getChildAt(0));
		// The shot is taken after the activity goes through pause and resume.
		controller.pause().resume();
		click(editor, R.id.btnTakePicture);
		assertEquals(View.GONE, preview.getVisibility());
		// The shutter hides the preview, and the test then calls the picture callback directly
		// with a BLUE JPEG.
		editor.mPicture.onPictureTaken(jpeg(BLUE), null);
		assertColor(BLUE, photo(editor));

		click(editor, R.id.btnCamera);
		choose(0);
		// Cancel hides the preview, and the photo's centre shows USER again.
		click(editor, R.id.btnCancel);
		assertEquals(View.GONE, preview.getVisibility());
		assertColor(USER, photo(editor));

		click(editor, R.id.btnCamera);
		choose(1);
		// A document Uri has no "_data" column, yet the picked picture still reaches the photo.
		reply(editor, 223, document(GREEN));
		assertColor(GREEN, photo(editor));
	}

	@Test
	public void userPhotoMovesWithOneFingerAndScalesWithTwo() {
		MainActivity editor = editor(0);
		View view = editor.findViewById(R.id.userImage);
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// Before any gesture, the point 100 px below centre lies outside the photo.
		assertNotEquals(USER, pixel(view, x, y + 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 100, y - 100));
		// ACTION_POINTER_DOWN with pointer index 1 in the bits above ACTION_POINTER_INDEX_SHIFT,
		// which is how a second finger going down is encoded.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(touch(secondDown, x - 100, y - 100, x + 100, y + 100));
		// The fingers spread along the diagonal from about 283 px apart to 849, a total factor of
		// 3. Their focus stays at the view's centre, which is also the photo's centre, so
		// MultiTouchView's offset change is (centre - focus) * (factor - 1) = 0 and the photo
		// grows in place.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 200, y - 200, x + 200, y + 200));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 300, y - 300, x + 300, y + 300));
		int secondUp = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Lifting the second finger, at index 1, leaves index 0 as the finger that MultiTouchView
		// keeps tracking for the drag.
		view.dispatchTouchEvent(touch(secondUp, x - 300, y - 300, x + 300, y + 300));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 300, y - 300));
		assertColor(USER, pixel(view, x, y + 100));

		// Moves of +50 and +50 from the down point shift the photo 100 px right, so its colour now
		// reaches x + 100 but no longer x - 100.
		stroke(view, x, y, x + 50, y, x + 100, y);
		assertColor(USER, pixel(view, x + 100, y));
		assertNotEquals(USER, pixel(view, x - 100, y));
	}

	@Test
	public void editCropsThePhotoAndTakesTheResultBack() throws Exception {
		MainActivity editor = editor(0);
		pickPhoto(editor, GREEN);
		click(editor, R.id.imgEdit);
		// The crop screen starts only after a delay, so the test waits for the start.
		await(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
		IntentForResult crop = startedFor(editor, 4040);
		assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
		// temp.jpg holds a 120 px wide scaled copy of the picked picture, with transparent pixels
		// around the picture itself.
		Bitmap scaled = BitmapFactory.decodeFile(temp().getPath());
		assertEquals(120, scaled.getWidth());
		assertColor(GREEN, centre(scaled));
		assertEquals(Color.TRANSPARENT, scaled.getPixel(60, 10));

		// With temp.jpg gone, RESULT_OK leaves the photo as it was. Once the file holds a BLUE
		// picture, the same result shows that picture.
		assertTrue(temp().delete());
		shadowOf(editor).receiveResult(crop.intent, RESULT_OK, null);
		assertColor(GREEN, photo(editor));
		write(temp(), BLUE, 120, 160, Bitmap.CompressFormat.PNG);
		shadowOf(editor).receiveResult(crop.intent, RESULT_OK, null);
		assertColor(BLUE, photo(editor));
	}

	@Test
	public void tracingAnOutlineOffersCropNonCropAndCancel() throws Exception {
		// A 120x160 picture is drawn unscaled from the top left, so y 150 lies inside it and y 170
		// lies below it.
		write(temp(), GREEN, 120, 160, Bitmap.CompressFormat.PNG);
		ImageCropActivity crop = start(ImageCropActivity.class, null);
		View view = crop.findViewById(R.id.svMainImageForCrop);
		assertColor(GREEN, pixel(view, 60, 150));
		assertNotEquals(GREEN, pixel(view, 60, 170));

		// Closing the square outline opens a dialog. Its negative button starts the eraser without
		// cropping and its positive button starts it cropped, both under request 404. Its neutral
		// button restarts the crop screen.
		stroke(view, 10, 10, 100, 10, 100, 100, 10, 100);
		press(DialogInterface.BUTTON_NEGATIVE);
		IntentForResult nonCrop = startedFor(crop, 404);
		assertEquals(EraseCropBitmapActivity.class.getName(), nonCrop.intent.getComponent().getClassName());
		assertEquals(false, nonCrop.intent.getBooleanExtra("crop", true));
		stroke(view, 10, 10, 100, 10, 100, 100, 10, 100);
		press(DialogInterface.BUTTON_POSITIVE);
		IntentForResult cropped = startedFor(crop, 404);
		assertEquals(true, cropped.intent.getBooleanExtra("crop", false));
		stroke(view, 10, 10, 100, 10, 100, 100, 10, 100);
		press(DialogInterface.BUTTON_NEUTRAL);
		started(crop, ImageCropActivity.class);

		// A cancelled eraser restarts the crop screen, while RESULT_OK passes through to the crop
		// screen's own caller.
		shadowOf(crop).receiveResult(nonCrop.intent, Activity.RESULT_CANCELED, null);
		started(crop, ImageCropActivity.class);
		shadowOf(crop).receiveResult(cropped.intent, RESULT_OK, null);
		assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());
	}

	// The crop screen's camera and gallery replace its picture.
	@Test
	public void cropScreenCameraAndGalleryReplaceThePicture() throws Exception {
		write(temp(), GREEN, 120, 160, Bitmap.CompressFormat.PNG);
		// With external storage mounted, the camera button asks for a shot under request 102.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageCropActivity crop = start(ImageCropActivity.class, null);
		click(crop, R.id.imgCropCamera);
		cameraShot(crop, 102, BLUE);
		// After the shot the screen restarts as a new instance, and that instance shows the BLUE
		// shot.
		await(() -> shadowOf(crop).peekNextStartedActivity() != null);
		ImageCropActivity again = start(ImageCropActivity.class, started(crop, ImageCropActivity.class));
		assertColor(BLUE, centre(again.findViewById(R.id.svMainImageForCrop)));

		click(again, R.id.imgCropGallery);
		// A document without a path leaves the picture; a result with a MIME type replaces it.
		reply(again, 101, document(GREEN));
		click(again, R.id.imgCropGallery);
		Intent typed = picked(GREEN);
		// The same picture again, this time with an explicit MIME type.
		reply(again, 101, typed.setDataAndType(typed.getData(), "image/png"));
		await(() -> shadowOf(again).peekNextStartedActivity() != null);
		started(again, ImageCropActivity.class);
		// The gallery picture is written over temp.jpg before the screen restarts.
		assertColor(GREEN, centre(BitmapFactory.decodeFile(temp().getPath())));
	}

	static EraserView eraser(Activity erase) {
		// The view that EraseCropBitmapActivity adds to llEraser.
		return (EraserView) ((ViewGroup) erase.findViewById(R.id.llEraser)).getChildAt(0);
	}

	static EraseCropBitmapActivity erase(boolean crop) throws IOException {
		// Writes a fresh 120x160 GREEN temp.jpg, then starts the eraser with the given "crop"
		// extra.
		write(temp(), GREEN, 120, 160, Bitmap.CompressFormat.PNG);
		return start(EraseCropBitmapActivity.class, new Intent().putExtra("crop", crop));
	}

	@Test
	public void eraserErasesUndoesRedoesAndWritesTheResult() throws Exception {
		EraseCropBitmapActivity erase = erase(false);
		EraserView view = eraser(erase);
		// At the default width, a stroke along row 40 from x 20 to 100 clears (40,40).
		stroke(view, 20, 40, 60, 40, 100, 40);
		assertEquals(Color.TRANSPARENT, view.getBitmap().getPixel(40, 40));
		click(erase, R.id.btnUndo);
		assertColor(GREEN, view.getBitmap().getPixel(40, 40));
		click(erase, R.id.btnRedo);
		assertEquals(Color.TRANSPARENT, view.getBitmap().getPixel(40, 40));

		// Raising the seek bar widens the eraser, so a stroke along row 100 also clears (60,115),
		// 15 px off its line.
		click(erase, R.id.btnEraserSize);
		((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seek_lineSize)).setProgress(40);
		stroke(view, 20, 100, 60, 100, 100, 100);
		assertEquals(Color.TRANSPARENT, view.getBitmap().getPixel(60, 115));

		click(erase, R.id.btnEraseDone);
		assertEquals(RESULT_OK, shadowOf(erase).getResultCode());
		assertTrue(erase.isFinishing());
		// Done wrote temp.jpg as PNG. (40,50), 10 px from the first stroke, and (40,70), 30 px
		// from the wider stroke, both stay GREEN.
		Bitmap written = BitmapFactory.decodeFile(temp().getPath());
		assertEquals(Color.TRANSPARENT, written.getPixel(40, 40));
		assertColor(GREEN, written.getPixel(40, 50));
		assertColor(GREEN, written.getPixel(40, 70));
	}

	@Test
	public void doneCapturesTheEditorForTheViewScreen() throws Exception {
		MainActivity editor = editor(0);
		pickPhoto(editor, GREEN);
		click(editor, R.id.btnDone);
		await(() -> shadowOf(editor).peekNextStartedActivity() != null);
		started(editor, ViewImage.class);
		// The capture is exactly as wide as the rlEditor layout.
		assertEquals(editor.findViewById(R.id.rlEditor).getWidth(), Utility.tempImage.getWidth());
		assertColor(GREEN, centre(Utility.tempImage));
	}

	@Test
	public void editorSetsTheCaptureAsWallpaper() throws Exception {
		MainActivity editor = editor(0);
		pickPhoto(editor, GREEN);
		click(editor, R.id.btnSetWall);
		await(() -> "Successfully set as wallpaper".equals(ShadowToast.getTextOfLatestToast()));
		// The wallpaper is the drawing cache, which the editor recycles once it is set; the copy it
		// saved shows what it held.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(editor)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		Bitmap saved = BitmapFactory.decodeFile(MainActivity.selectedMediaBitmapPath);
		assertEquals(saved.getWidth(), wallpaper.getWidth());
		assertColor(GREEN, centre(saved));
	}

	@Test
	public void viewScreenSavesSharesSetsWallpaperAndListsSuits() throws Exception {
		// ViewImage shows Utility.tempImage, so a 200x300 GREEN capture is set before the screen
		// starts.
		Utility.tempImage = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		Utility.tempImage.eraseColor(GREEN);
		ViewImage view = start(ViewImage.class, null);

		click(view, R.id.btnSave);
		await(() -> "Image Saved".equals(ShadowToast.getTextOfLatestToast()));
		// Save writes exactly one file under MyStyle.
		File[] saved = new File(Utility.getAppFile(), "MyStyle").listFiles();
		assertEquals(1, saved.length);
		assertColor(GREEN, centre(BitmapFactory.decodeFile(saved[0].getPath())));

		click(view, R.id.btnShare);
		await(() -> shadowOf(view).peekNextStartedActivity() != null);
		// Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND, which carries the picture
		// as EXTRA_STREAM.
		Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertColor(GREEN, centre(BitmapFactory.decodeFile(stream.getPath())));

		click(view, R.id.btnSetWall);
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(view)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// The wallpaper is scaled to the display width.
		assertEquals(view.getResources().getDisplayMetrics().widthPixels, wallpaper.getWidth());
		assertColor(GREEN, centre(wallpaper));

		click(view, R.id.imgList);
		started(view, ManSuitGallery.class);
	}

	@Test
	public void rotationKeepsTheEditorAndShowsTheShot() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("POS", 0)).setup();
		MainActivity editor = controller.get();
		editor.mPicture.onPictureTaken(jpeg(BLUE), null);
		Configuration landscape = new Configuration(editor.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rotating keeps the same instance instead of recreating it, and the shot is still shown.
		controller.configurationChange(landscape);
		assertSame(editor, controller.get());
		assertColor(BLUE, suit(editor));
	}

	@Test
	public void withoutAPhotoDoneWallpaperAndEditOnlyToast() throws Exception {
		// Without a user photo, Done and the wallpaper button only show the same toast.
		MainActivity editor = editor(0);
		click(editor, R.id.btnDone);
		assertEquals("Please add your photo", ShadowToast.getTextOfLatestToast());
		click(editor, R.id.btnSetWall);
		assertEquals("Please add your photo", ShadowToast.getTextOfLatestToast());
		// A suit from the gallery is no photo to edit.
		click(editor, R.id.btnSuit);
		choose(1);
		reply(editor, 123, picked(GREEN));
		click(editor, R.id.imgEdit);
		assertEquals(editor.getString(R.string.select_user_image_first), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());
	}

	@Test
	public void undoRedoAndResetFollowTheStrokes() throws Exception {
		EraseCropBitmapActivity erase = erase(false);
		EraserView view = eraser(erase);
		// With nothing drawn, Undo and Redo only show toasts, and Reset reports that the picture
		// is already reset.
		click(erase, R.id.btnUndo);
		assertEquals("No undo move available", ShadowToast.getTextOfLatestToast());
		click(erase, R.id.btnRedo);
		assertEquals("No Redo move available", ShadowToast.getTextOfLatestToast());
		click(erase, R.id.btnUndo);
		click(erase, R.id.btnReset);
		assertEquals("Image Alrready reset!!!!", ShadowToast.getTextOfLatestToast());

		stroke(view, 20, 40, 60, 40, 100, 40);
		// After a stroke, Reset asks for confirmation first, and its OK button brings back the
		// GREEN pixels.
		click(erase, R.id.btnReset);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnOk).performClick();
		assertColor(GREEN, view.getBitmap().getPixel(40, 40));
		assertEquals("Image Reset.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cropKeepsOnlyTheTracedPartAndNonCropTheWhole() throws Exception {
		write(temp(), GREEN, 120, 160, Bitmap.CompressFormat.PNG);
		// Tracing the square from (10,10) to (100,100) sets CropImageView.cropPath for the eraser
		// started next.
		stroke(start(ImageCropActivity.class, null).findViewById(R.id.svMainImageForCrop), 10, 10, 100, 10, 100, 100, 10, 100);
		// Cropped, the inside point (50,50) keeps GREEN and (50,130), below the square, is
		// transparent. Uncropped, the whole picture stays.
		Bitmap cropped = eraser(erase(true)).getBitmap();
		assertColor(GREEN, cropped.getPixel(50, 50));
		assertEquals(Color.TRANSPARENT, cropped.getPixel(50, 130));
		Bitmap whole = eraser(erase(false)).getBitmap();
		assertColor(GREEN, whole.getPixel(50, 130));
	}
}
