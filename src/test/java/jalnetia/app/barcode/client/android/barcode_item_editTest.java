/*
 * Tests the product screen opened from the product list: saving and deleting behind confirm
 * dialogs, removing a photo, and taking one through a camera app and an optional crop app. The
 * photo flow is tested both from API 24 and before it. Each test seeds rows and starts the list
 * through an ActivityController, so pause and resume make the list reload, and opens products with
 * TestRows.open. Camera and crop apps are faked by registering intent filters, and the pre-24
 * media store by a stub content provider.
 */
package jalnetia.app.barcode.client.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class barcode_item_editTest {

	/**
	 * Action of the crop intent the screen sends; install registers a fake app for it so the
	 * intent resolves.
	 */
	static final String CROP = "com.android.camera.action.CROP";
	ActivityController<barcode_list> list;
	ListView lv;

	@Before
	public void setUp() {
		TestRows.seed();
		list = Robolectric.buildActivity(barcode_list.class).setup();
		lv = list.get().findViewById(R.id.barcode_listm);
	}

	@Test
	public void saveStoresTheEditsOnOkOnly() {
		barcode_item_edit edit = TestRows.open(list.get(), R.id.barcode_listm, 0);
		edit.et1.setText("Black tea");
		edit.et2.setText("2000");
		edit.et3.setText("1L");
		edit.et4.setText("warm shelf");
		edit.findViewById(R.id.barcode_edit_save).performClick();
		// The negative answer leaves the row as seeded, and only the positive one writes. The
		// price is stored as the plain number 2000, while the list shows it grouped as 2,000 once
		// a resume reloads it.
		TestRows.answer("Do you want to edit?", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Green tea|1234|500ml|cold shelf", TestRows.query("SELECT product_name, price, size, memo FROM Product_tbl WHERE master_key=?", "1"));

		edit.findViewById(R.id.barcode_edit_save).performClick();
		TestRows.answer("Do you want to edit?", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Save was completed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Black tea|2000|1L|warm shelf", TestRows.query("SELECT product_name, price, size, memo FROM Product_tbl WHERE master_key=?", "1"));
		list.pause().resume();
		assertEquals("Name : Black tea|Barcode : 8801234567890|Price : 2,000|Size : 1L|Memo : warm shelf", TestRows.texts(lv, 0));
	}

	@Test
	public void deleteMarksTheProductAndClosesTheScreen() {
		barcode_item_edit edit = TestRows.open(list.get(), R.id.barcode_listm, 0);
		edit.findViewById(R.id.barcode_edit_del).performClick();
		TestRows.answer("Do you want to delete ?", DialogInterface.BUTTON_POSITIVE);
		// Deleting only sets the status to 'D', so the row stays in the table, but the reloaded
		// list drops it and shows one row.
		assertEquals("D", TestRows.query("SELECT bar_code_status FROM Product_tbl WHERE master_key=?", "1"));
		assertTrue(edit.isFinishing());
		list.pause().resume();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Name : Rice cake|Barcode : 8809876543210|Price : 3,500|Size : 1kg|Memo : daily", TestRows.texts(lv, 0));
	}

	@Test
	public void cameraThenCropSavesAndShowsThePhoto() throws Exception {
		// Registering both lets the camera and crop intents resolve to an app.
		install(new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
		install(new IntentFilter(CROP, "image/*"));
		barcode_item_edit edit = TestRows.open(list.get(), R.id.barcode_listm, 0);
		edit.findViewById(R.id.image_change).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", uri.getScheme());
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);

		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(CROP, crop.getAction());
		// The crop reads from and writes back to the same Uri the camera filled, at 500 by 500.
		assertEquals(uri, crop.getData());
		assertEquals(uri, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(500, crop.getIntExtra("outputX", 0));
		assertEquals(500, crop.getIntExtra("outputY", 0));
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);

		// The expected colour is read from the saved file rather than fixed in advance. The edit
		// screen, and the list row after a resume, must both show it, and it must differ from the
		// logo.
		int saved = centre(BitmapFactory.decodeFile(TestRows.photo(1).getPath()));
		assertEquals(saved, TestRows.colour(edit.iv));
		list.pause().resume();
		assertEquals(saved, TestRows.colour(lv, 0, R.id.tab2_image2));
		assertNotEquals(barcode_listTest.LOGO, saved);
	}

	@Test
	public void withoutACropAppThePhotoStays() {
		install(new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
		barcode_item_edit edit = TestRows.open(list.get(), R.id.barcode_listm, 0);
		edit.findViewById(R.id.image_change).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// With no crop app, the camera's result ends in a 'Cancel...' toast, no crop is started
		// and no photo is saved.
		assertEquals("Cancel...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivityForResult());
		assertFalse(TestRows.photo(1).exists());
	}

	@Test
	public void before24TheNewestMediaImageIsCroppedAndCopied() throws Exception {
		final File older = picture("older", Color.RED);
		final File newest = picture("newest", Color.GREEN);
		// The bytes are read before the flow runs, since the screen removes newest once it has
		// used it.
		byte[] bytes = Files.readAllBytes(newest.toPath());
		barcode_item_edit edit = photoBefore24(older, newest);
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Before API 24 the camera gets no output Uri; the crop is later fed the newest
		// media-store image instead.
		assertNull(camera.getExtras());
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);

		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(CROP, crop.getAction());
		assertEquals(Uri.fromFile(newest), crop.getData());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
		// Photo 1 holds newest's exact bytes, so the file is copied, not re-encoded, and the
		// source file is removed.
		assertArrayEquals(bytes, Files.readAllBytes(TestRows.photo(1).toPath()));
		assertFalse(newest.exists());
		assertEquals(Color.GREEN, TestRows.colour(edit.iv));
		older.delete();
	}

	@Test
	public void before24AnEmptyMediaStoreCancelsTheCrop() {
		barcode_item_edit edit = photoBefore24();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals("Cancel...", ShadowToast.getTextOfLatestToast());
		// With no media rows there is nothing to crop, so the screen toasts 'Cancel...' and starts
		// nothing.
		assertNull(shadowOf(edit).getNextStartedActivityForResult());
	}

	@Test
	public void longPressDeletesThePhotoAndShowsTheLogo() throws Exception {
		// A red photo is written before the screen opens, so the screen loads that file.
		try (FileOutputStream out = new FileOutputStream(TestRows.photo(1))) {
			square(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		barcode_item_edit edit = TestRows.open(list.get(), R.id.barcode_listm, 0);
		assertEquals(Color.RED, TestRows.colour(edit.iv));
		edit.iv.performLongClick();
		TestRows.answer("Do you want to delete image ?", DialogInterface.BUTTON_POSITIVE);
		assertFalse(TestRows.photo(1).exists());
		assertEquals(barcode_listTest.LOGO, TestRows.colour(edit.iv));
	}

	/** Opens the first product with the media store holding the files, and taps the photo as API 23 would. */
	private barcode_item_edit photoBefore24(final File... files) {
		// Answers the 'media' authority with one row for each file: its path, then 1, 2, ... in
		// file order, so the last file carries the largest number. Selection and sort order are
		// ignored. MatrixCursor.addRow needs exactly as many values as the projection has columns,
		// so the screen's query must ask for two.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(projection);
				for (int i = 0; i < files.length; i++) {
					cursor.addRow(new Object[] { files[i].getPath(), i + 1 });
				}
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		barcode_item_edit edit = TestRows.open(list.get(), R.id.barcode_listm, 0);
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is lowered only around the click, where the screen picks its pre-24 path. It is
		// restored at once so later steps and other tests see the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
		edit.findViewById(R.id.image_change).performClick();
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		return edit;
	}

	/** Stands in for a device's app that answers the filter's action. */
	private void install(IntentFilter filter) {
		// The action doubles as the fake activity's class name, under a made-up package.
		ComponentName app = new ComponentName("device.apps", filter.getAction(0));
		// Implicit intents sent with startActivity match only filters that include
		// CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(list.get().getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(list.get().getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	private static File picture(String name, int colour) throws Exception {
		File file = File.createTempFile(name, ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			square(colour).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static Bitmap square(int colour) {
		// A solid 40 by 40 square, so every pixel, including the centre one read back, has exactly
		// the given colour.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return bitmap;
	}

	private static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
