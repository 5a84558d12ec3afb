/*
 * Opens the app's private master_i.db once when the process starts and makes sure both tables
 * exist, leaving any existing rows and columns as they are.
 */
package jalnetia.app.barcode.client.android;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates master_i.db's tables on start where they don't exist yet. Product_tbl's columns keep
 * the order that the screens read by position: 0 master_key, 1 barcode, 2 name, 3 price, 4 size,
 * 5 memo. bar_code_status is 'L' (live) or 'D' (deleted); inout_tbl holds one row a sale.
 */
public class barcode_application extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SQLiteDatabase db = openOrCreateDatabase("master_i.db", Context.MODE_PRIVATE, null);
		// IF NOT EXISTS makes this a no-op on later starts, so a changed column list here never
		// reaches a database that already has the table.
		db.execSQL("CREATE TABLE IF NOT EXISTS Product_tbl (master_key INTEGER PRIMARY KEY, barcode TEXT,"
				+ " product_name TEXT, price INTEGER, size TEXT, memo TEXT, bar_code_status TEXT)");
		// sell_datetime is yyyyMMddHHmmss; sell_meth is '1', '2' or '3'.
		db.execSQL("CREATE TABLE IF NOT EXISTS inout_tbl (master_key INTEGER, sell_datetime TEXT, sell_meth TEXT)");
		db.close();
	}
}
