/*
 * Drives the sales summary screen against the TestRows seed: its default list of today's sales,
 * the method spinner, the date pickers, the export button, row taps and exit. setUp seeds the rows
 * and starts the screen afresh before each test. Rows are then read back through the adapter with
 * TestRows.texts and colour.
 */
package jalnetia.app.barcode.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataviewTest {

	/**
	 * Centre colours that a row's picture must show: METHOD_A on Green tea, whose sales are
	 * sell_meth '1', and METHOD_B on Rice cake, sold as '2'.
	 */
	static final int METHOD_A = 0xFF1976D2;
	static final int METHOD_B = 0xFFF57C00;
	Dataview view;
	ListView lv;

	@Before
	public void setUp() {
		TestRows.seed();
		view = Robolectric.buildActivity(Dataview.class).setup().get();
		lv = view.findViewById(R.id.dataview_listm);
	}

	@Test
	public void summaryGroupsTodaysSalesByProduct() {
		// The list holds the header, one row for each product and the total. Today there are two
		// Green tea sales at 1,234, giving 2,468, and one Rice cake at 3,500. The 2000 sale lies
		// outside the default range, so the total is 2,468 + 3,500 = 5,968 over 3 items.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("Barcode\n(Name)|Price|EA", TestRows.texts(lv, 0));
		assertEquals("8801234567890\n(Green tea)|2,468|2", TestRows.texts(lv, 1));
		assertEquals(METHOD_A, TestRows.colour(lv, 1, R.id.dataview_imag));
		assertEquals("8809876543210\n(Rice cake)|3,500|1", TestRows.texts(lv, 2));
		assertEquals(METHOD_B, TestRows.colour(lv, 2, R.id.dataview_imag));
		assertEquals("Total : |5,968|3", TestRows.texts(lv, 3));
	}

	@Test
	public void methodFilterKeepsItsSalesAndAnEmptyRangeSaysNoData() {
		// Spinner position 2 leaves only the sell_meth '2' sale. Position 3 matches none of the
		// seeded sales, so only the header and a 'No data' row remain, with no total row.
		search(2);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("8809876543210\n(Rice cake)|3,500|1", TestRows.texts(lv, 1));
		assertEquals("Total : |3,500|1", TestRows.texts(lv, 2));

		search(3);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Barcode\n(Name)|Price|EA", TestRows.texts(lv, 0));
		assertEquals("No data||", TestRows.texts(lv, 1));
	}

	@Test
	public void pickedDatesFillTheFieldsAndTheNextSearch() {
		// Picker months are zero-based, so 0 is January. The range 2000-01-01 to 2000-01-31 holds
		// only the 2000-01-15 Rice cake sale, which position 0 lets through.
		pick(R.id.dateview_btn_startdate, 2000, 0, 1);
		pick(R.id.dateview_btn_enddate, 2000, 0, 31);
		assertEquals("2000-01-01", ((TextView) view.findViewById(R.id.dateview_txv_startdate)).getText().toString());
		assertEquals("2000-01-31", ((TextView) view.findViewById(R.id.dateview_txv_enddate)).getText().toString());
		search(0);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("8809876543210\n(Rice cake)|3,500|1", TestRows.texts(lv, 1));
	}

	@Test
	public void excelWritesTheSummaryFile() throws Exception {
		// The export is looked for at this path relative to the working directory. The finally
		// block empties and removes it, and removes sdcard only when nothing else is left in it.
		File folder = new File("sdcard/Barcodeexport");
		try {
			view.findViewById(R.id.dateview_btn_excel).performClick();
			File[] files = folder.listFiles();
			assertEquals(1, files.length);
			// The name must be fourteen digits. The content is tab-separated, with CRLF between
			// lines and none after the total.
			assertTrue(files[0].getName(), files[0].getName().matches("\\d{14}\\.csv"));
			assertEquals("Barcode(name)\tPrice\t EA\r\n8801234567890(Green tea)\t2,468\t2\r\n8809876543210(Rice cake)\t3,500\t1\r\nTotal\t5,968\t3",
					new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
			assertEquals("Information", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			for (File file : folder.listFiles()) {
				file.delete();
			}
			folder.delete();
			folder.getParentFile().delete();
		}
	}

	@Test
	public void tappingAProductRowOpensItAndTheSummaryReloads() {
		// The header and total rows carry no product, so tapping them starts nothing.
		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(3);
		assertNull(shadowOf(view).getNextStartedActivity());

		barcode_item_edit edit = TestRows.open(view, R.id.dataview_listm, 2);
		assertEquals("2", edit.getIntent().getStringExtra("login_data"));
		edit.et1.setText("Rice bun");
		edit.findViewById(R.id.barcode_edit_save).performClick();
		TestRows.answer("Do you want to edit?", DialogInterface.BUTTON_POSITIVE);
		// Handing the edit screen's own start intent back with RESULT_OK makes the summary reload,
		// and the reloaded row shows the new name.
		shadowOf(view).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
		assertEquals("8809876543210\n(Rice bun)|3,500|1", TestRows.texts(lv, 2));
	}

	@Test
	public void exitClosesTheSummary() {
		view.findViewById(R.id.dateview_btn_exit).performClick();
		assertTrue(view.isFinishing());
	}

	private void search(int method) {
		((Spinner) view.findViewById(R.id.dateview_spn_slotname)).setSelection(method);
		view.findViewById(R.id.dateview_btn_serche).performClick();
	}

	private void pick(int button, int year, int month, int day) {
		view.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
