/*
 * Tests the product list screen against the TestRows seed: which products it lists, how each row
 * reads, the search box, and a row tap that opens the product screen. setUp seeds the rows and
 * starts a fresh list before each test.
 */
package jalnetia.app.barcode.client.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class barcode_listTest {

	/**
	 * Centre colour of the picture shown for a product that has no photo file.
	 */
	static final int LOGO = 0xFF606060;
	barcode_list list;
	ListView lv;

	@Before
	public void setUp() {
		TestRows.seed();
		list = Robolectric.buildActivity(barcode_list.class).setup().get();
		lv = list.findViewById(R.id.barcode_listm);
	}

	@Test
	public void listsTheLiveProductsWithTheLogo() {
		// The 'D' product is left out, and prices are shown with thousands grouping.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Name : Green tea|Barcode : 8801234567890|Price : 1,234|Size : 500ml|Memo : cold shelf", TestRows.texts(lv, 0));
		assertEquals("Name : Rice cake|Barcode : 8809876543210|Price : 3,500|Size : 1kg|Memo : daily", TestRows.texts(lv, 1));
		assertEquals(LOGO, TestRows.colour(lv, 0, R.id.tab2_image2));
	}

	@Test
	public void searchFiltersAllFieldsAndKeepsTheListWhenNothingMatches() {
		// 'dail' matches only Rice cake's memo. A search with no match shows 'No Data' and keeps
		// the previous one-row result, and an empty search lists both products again.
		search("dail");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Name : Rice cake|Barcode : 8809876543210|Price : 3,500|Size : 1kg|Memo : daily", TestRows.texts(lv, 0));

		search("no such thing");
		assertEquals("No Data", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, lv.getAdapter().getCount());

		search("");
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void tappingARowOpensThatProduct() {
		barcode_item_edit edit = TestRows.open(list, R.id.barcode_listm, 1);
		assertEquals("2", edit.getIntent().getStringExtra("login_data"));
		assertEquals("8809876543210", ((TextView) edit.findViewById(R.id.barcode_edit_barcode)).getText().toString());
		// The edit fields show the raw price 3500, not the list's 3,500, and login_data carries
		// master_key 2.
		assertEquals("Rice cake|3500|1kg|daily", edit.et1.getText() + "|" + edit.et2.getText() + "|" + edit.et3.getText() + "|" + edit.et4.getText());
	}

	private void search(String text) {
		((EditText) list.findViewById(R.id.barcode_list_serach)).setText(text);
		list.findViewById(R.id.barcode_list_serach_bt).performClick();
	}
}
