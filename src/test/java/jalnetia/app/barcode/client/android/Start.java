/*
 * Builds the application and can first run a file of SQL on master_i.db. It then starts every
 * launcher activity of this package in turn, printing its view tree and any alert dialogs it
 * raised. print walks the views depth-first and prints one line for each TextView, while a list
 * view prints one line for each adapter row, assembled by texts. Nothing is asserted; the printed
 * output is the result.
 */
package jalnetia.app.barcode.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric as a device's launcher would, and prints what each screen
 * shows. Not a test: the plain test run leaves it out. Run it with
 * mvn test -Dtest=Start [-Dsql=FILE], where FILE's statements run on master_i.db first, standing
 * in for the data that reaches a device from outside this app.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws Exception {
		// The first commit's screens leave their cursors open; the warnings would bury the output.
		CloseGuard.setEnabled(false);
		Application app = RuntimeEnvironment.getApplication();
		String sql = System.getProperty("sql");
		if (sql != null) {
			SQLiteDatabase db = app.openOrCreateDatabase("master_i.db", Context.MODE_PRIVATE, null);
			// Splits only on a ';' that ends a line, after optional whitespace, or ends the file.
			// So 'A;\nB;' gives A and B, while a ';' in the middle of a line stays in its
			// statement; blank pieces are skipped.
			for (String statement : new String(Files.readAllBytes(Paths.get(sql)), StandardCharsets.UTF_8).split(";\\s*(\\n|$)")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
			db.close();
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Counts the dialogs already handled across all activities. Because getShownDialogs keeps
		// every dialog shown so far, each dialog is printed once, under the activity that showed
		// it, and non-alert dialogs are passed over without being revisited.
		int dialogs = 0;
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
			System.out.println("== " + info.loadLabel(app.getPackageManager()) + " (" + info.activityInfo.name + ")");
			Intent intent = new Intent(main).setClassName(app, info.activityInfo.name);
			Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
			print(activity.getWindow().getDecorView());
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (; dialogs < shown.size(); dialogs++) {
				if (shown.get(dialogs) instanceof AlertDialog) {
					AlertDialog dialog = (AlertDialog) shown.get(dialogs);
					System.out.println("  [dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
				}
			}
		}
	}

	private static void print(View view) {
		// ListView is checked before ViewGroup so its rows come from the adapter: each row is
		// built with getView whether or not it was laid out. A null adapter prints no rows.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				StringBuilder row = new StringBuilder("  [row " + i + "]");
				texts(list.getAdapter().getView(i, null, list), row);
				System.out.println(row);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
	}

	private static void texts(View view, StringBuilder row) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), row);
			}
		} else if (view instanceof TextView) {
			// Newlines become spaces so each row stays on one printed line.
			row.append(" | ").append(((TextView) view).getText().toString().replace("\n", " "));
		}
	}
}
