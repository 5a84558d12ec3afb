/*
 * Shared test helpers. seed writes a fixed set of products and sales into master_i.db, and exec
 * and query reach that database directly. The other methods read what the screens show: texts and
 * colour build list rows through the adapter. open follows a row tap to the product screen, and
 * answer presses a dialog button and lets the main looper run what the press posted.
 */
package jalnetia.app.barcode.client.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tests' rows in master_i.db, put in with bound values, and what they read off the screens. */
final class TestRows {

	/**
	 * Local date at the moment the class loads. Seeded sale times append HHmmss to it to match
	 * sell_datetime's yyyyMMddHHmmss, so those sales fall on today.
	 */
	static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	/** Two live products and a deleted one; today's sales of both, and one sale on 2000-01-15. */
	static void seed() {
		// The photo folder must exist and hold no photo for keys 1 to 3, so every product starts
		// with no photo file.
		new File(barcode_list.PACKAGE_DIR).mkdirs();
		for (int key = 1; key <= 3; key++) {
			photo(key).delete();
		}
		// Values go in Product_tbl's column order, ending with bar_code_status. Key 3 is 'D' and
		// has no sales.
		exec("INSERT INTO Product_tbl VALUES (?, ?, ?, ?, ?, ?, ?)", 1, "8801234567890", "Green tea", 1234, "500ml", "cold shelf", "L");
		exec("INSERT INTO Product_tbl VALUES (?, ?, ?, ?, ?, ?, ?)", 2, "8809876543210", "Rice cake", 3500, "1kg", "daily", "L");
		exec("INSERT INTO Product_tbl VALUES (?, ?, ?, ?, ?, ?, ?)", 3, "8800000000001", "Old item", 900, "S", "gone", "D");
		exec("INSERT INTO inout_tbl VALUES (?, ?, ?)", 1, TODAY + "090000", "1");
		exec("INSERT INTO inout_tbl VALUES (?, ?, ?)", 1, TODAY + "091500", "1");
		exec("INSERT INTO inout_tbl VALUES (?, ?, ?)", 2, TODAY + "100000", "2");
		exec("INSERT INTO inout_tbl VALUES (?, ?, ?)", 2, "20000115100000", "2");
	}

	/**
	 * Opens and closes the database on every call; args bind to the statement's ? marks in order.
	 */
	static void exec(String sql, Object... args) {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("master_i.db", Context.MODE_PRIVATE, null);
		db.execSQL(sql, args);
		db.close();
	}

	/** The first row of a query, its columns joined with "|". */
	static String query(String sql, String... args) {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("master_i.db", Context.MODE_PRIVATE, null);
		Cursor cursor = db.rawQuery(sql, args);
		StringBuilder row = new StringBuilder();
		// No matching row gives an empty string, and a NULL column is appended as the text 'null'.
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.append(i == 0 ? "" : "|").append(cursor.getString(i));
			}
		}
		cursor.close();
		db.close();
		return row.toString();
	}

	static File photo(int key) {
		return new File(barcode_list.PACKAGE_DIR + key + ".jpg");
	}

	/** The texts of a list row as the adapter binds it, joined with "|". */
	static String texts(ListView lv, int position) {
		StringBuilder row = new StringBuilder();
		texts(lv.getAdapter().getView(position, null, lv), row);
		// Drops the leading '|'. A row without any TextView leaves the builder empty, and
		// substring(1) then throws.
		return row.substring(1);
	}

	private static void texts(View view, StringBuilder row) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), row);
			}
		} else if (view instanceof TextView) {
			row.append("|").append(((TextView) view).getText());
		}
	}

	/** The colour at the middle of the picture that a list row shows. */
	static int colour(ListView lv, int position, int imageId) {
		return colour((ImageView) lv.getAdapter().getView(position, null, lv).findViewById(imageId));
	}

	static int colour(ImageView image) {
		// The image must hold a BitmapDrawable, or the cast fails.
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** Taps a list row and starts the product screen with the intent that the tap started. */
	static barcode_item_edit open(Activity from, int listId, int position) {
		ListView lv = from.findViewById(listId);
		shadowOf(lv).performItemClick(position);
		// The tap must start the screen for a result, and Robolectric does not run the started
		// screen itself, so it is built here from the same intent.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(barcode_item_edit.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(barcode_item_edit.class, intent).setup().get();
	}

	/** Checks the message of the dialog on top and presses one of its buttons. */
	static void answer(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Runs what the button click posted to the main thread before the caller checks its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
