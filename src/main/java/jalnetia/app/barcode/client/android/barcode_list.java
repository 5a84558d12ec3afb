/*
 * Lists the products in master_i.db whose status is 'L' and filters them by a search text; each
 * row shows the name, barcode, formatted price, size, memo and a thumbnail of the product's photo.
 * get_all_barcode_imformation runs the query, builds Order objects and the parallel pk_key list of
 * primary keys, and installs a fresh OrderAdapter. A tap on a row opens barcode_item_edit with
 * that row's key. The query runs again from onCreate, the search button and onResume, so edits and
 * deletions made in the edit screen show up on return.
 */
package jalnetia.app.barcode.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class barcode_list extends Activity {

	ListView lv;
	/**
	 * Photos are read from <key>.jpg in this directory, where barcode_item_edit writes them.
	 */
	public static final String PACKAGE_DIR = "/data/data/jalnetia.app.barcode.client.android/databases/" ;
	EditText et_hinttxt;
	/**
	 * Primary keys in list order; a tapped position indexes this list, so it must be rebuilt
	 * together with the adapter items.
	 */
	public ArrayList<String> pk_key ;
	Button bt_serch ;
	InputMethodManager mInputMethodManager;
	/**
	 * Row count of the last non-empty query; OrderAdapter sizes its view arrays from it when
	 * constructed.
	 */
	int data_count = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.barcode_list);
		mInputMethodManager = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);	
		// This load runs before lv is assigned, which works because the method looks up the
		// ListView itself.
		get_all_barcode_imformation("*");	
		
		lv = (ListView) findViewById(R.id.barcode_listm);
		
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				String str = pk_key.get(position);
					Intent in = new Intent(barcode_list.this,barcode_item_edit.class);
					in.putExtra("login_data", str);
					startActivity(in);
			}
		});
	
		et_hinttxt= (EditText) findViewById(R.id.barcode_list_serach);
		bt_serch= (Button) findViewById(R.id.barcode_list_serach_bt);
		bt_serch.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View view) {
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// Empty search text falls back to "*", the no-filter marker, so typing a literal *
				// also lists every row.
				if(et_hinttxt.getText().length() > 0)
				{
					get_all_barcode_imformation(et_hinttxt.getText().toString());
				}else{
					get_all_barcode_imformation("*");
				}
			}
		});		
		
        // Runs the search once at start with the field's initial text.
        bt_serch.performClick();							
	}

	
	/**
	 * Runs the query for str and rebuilds arr_ord, pk_key and the adapter from scratch on each
	 * call that finds rows.
	 */
	void get_all_barcode_imformation(String str)
	{
		DecimalFormat comma = new DecimalFormat("#,###");
		SQLiteDatabase db = openOrCreateDatabase( "master_i.db", Context.MODE_PRIVATE, null);
		
		String sql =  "SELECT * From Product_tbl where bar_code_status='L' ";
		String[] args = null;
		if(!str.equals("*"))
		{			
			sql= "SELECT * From Product_tbl where bar_code_status='L'  and (product_name like ?";
			sql+= " or barcode like ?";
			sql+= " or price like ?";
			sql+= " or size like ?";
			sql+= " or memo like ?)";		
			// Each LIKE term gets the same pattern, bound as an argument rather than spliced into
			// the SQL; for example, "12" becomes "%12%" and matches a price of 3120 or a name
			// containing 12.
			String pattern = "%" + str + "%";
			args = new String[] { pattern, pattern, pattern, pattern, pattern };
		}			
		Cursor resultSet = db.rawQuery(sql+"order by master_key  ", args);		
		if( resultSet != null && resultSet.getCount() > 0)
		{
			data_count = resultSet.getCount();
			resultSet.moveToFirst();
			arr_ord = new ArrayList<Order>();
			Order[] item = new Order[data_count];
			pk_key=new ArrayList<String>();			
			for(int i=0; i < resultSet.getCount();i++)
			{
						// A photo is decoded with inSampleSize 4, a quarter of its width and
						// height, so a 500 by 500 crop becomes a 125 by 125 thumbnail; products
						// without a file get the logo.
						if(new File(PACKAGE_DIR+ resultSet.getString(0).toString() +".jpg").exists() == true)
						{
							BitmapFactory.Options	o = new BitmapFactory.Options();
							o.inScaled = true;	
							o.inSampleSize = 4;
							Bitmap photo = BitmapFactory.decodeFile((new File(PACKAGE_DIR+resultSet.getString(0).toString()+".jpg")).getAbsolutePath(),o);		
							 // Price is read as an integer and grouped by "#,###", so 1234567
							 // displays as 1,234,567.
							 item[i] = new Order("Name : "+resultSet.getString(2).toString(),"Barcode : "+resultSet.getString(1).toString(), "Price : "+comma.format(resultSet.getInt(3)), "Size : "+resultSet.getString(4).toString(),"Memo : "+resultSet.getString(5).toString(), photo );	
						}else{
							
							Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.barcode_logo);
							 item[i] = new Order("Name : "+resultSet.getString(2).toString(),"Barcode : "+resultSet.getString(1).toString(), "Price : "+comma.format(resultSet.getInt(3)), "Size : "+resultSet.getString(4).toString(),"Memo : "+resultSet.getString(5).toString(), b);	
						}
						// pk_key and arr_ord gain one entry per row in the same order, so each
						// list position maps to its key.
						pk_key.add(resultSet.getString(0));
						arr_ord.add(item[i]);
						resultSet.moveToNext();
					}
			
					lv = (ListView) findViewById(R.id.barcode_listm);		

					// A new adapter replaces the old one, so the view arrays inside it match this
					// query's data_count.
					ord_adapter = new OrderAdapter(this, R.layout.barcode_list_row, arr_ord);
					ord_adapter.notifyDataSetChanged();
					lv.setAdapter(ord_adapter);
					lv.setCacheColorHint(Color.BLUE);
					
		}else{
			
			// With no rows only this dialog appears, and any earlier adapter and pk_key stay in
			// place, so the list keeps showing the earlier result.
			AlertDialog.Builder ad = new AlertDialog.Builder(barcode_list.this);
		
			ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
				ad.setIcon(R.drawable.barcode_logo);
				ad.setTitle("Alert");
				
				ad.setMessage("No Data");
				ad.show();
	
		}
		resultSet.close();
		db.close();
	
		
	}

	ArrayList<Order> arr_ord = null;
	OrderAdapter ord_adapter = null;
    /**
     * Holds one row's five display strings, already prefixed with their labels, and the bitmap
     * shown beside them.
     */
    class Order{
     	
   		private String Item1; 
   	    private String Item2;
   	    private String Item3;
   	    private String Item4;
   	    private String Item5;
   	    private Bitmap image_resourse;

         public Order(String item1,String item2, String item3, String item4, String item5,Bitmap Image){
             Item1 = item1;
             Item2 = item2;
             Item3 = item3;
             Item4 = item4;
             Item5 = item5;
             image_resourse = Image;
        }
        public String getItem1(){
            return Item1;
        }
        public String getItem2(){
            return Item2;
        }
        public String getItem3(){
            return Item3;
        }
        public String getItem4(){
            return Item4;
        }
        public String getItem5(){
            return Item5;
        }
        public Bitmap get_image_resourse(){
            return image_resourse;
        }
    }     
     
    
    
    class OrderAdapter extends ArrayAdapter <Order>{
        
    	private ArrayList<Order> items;
        private Context context;
        
    	/**
    	 * Per-position view slots, sized when the adapter is built; positions come from the item
    	 * list, whose size equals data_count for the adapter built in get_all_barcode_imformation.
    	 */
    	TextView t1[] = new TextView[data_count];
    	TextView t2[] = new TextView[data_count];
    	TextView t3[] = new TextView[data_count];
    	TextView t4[] = new TextView[data_count];
    	TextView t5[] = new TextView[data_count];
        ImageView im[] = new ImageView[data_count];
        public OrderAdapter(Context context, int textViewResourceId, ArrayList<Order> items) {

                super(context, textViewResourceId, items);
                this.items = items;
                this.context = context;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row view is reused as given, and only a missing one is inflated.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.barcode_list_row, null);
                }
               
                Order item = items.get(position);
                
                // Every field is set on each call because a recycled view still holds the previous
                // row's text and image.
                if (item != null) {
                        t1[position] = (TextView) v.findViewById(R.id.text1);
                        t2[position] = (TextView) v.findViewById(R.id.text2);
                        t3[position] = (TextView) v.findViewById(R.id.text3);
                        t4[position] = (TextView) v.findViewById(R.id.text4);
                        t5[position] = (TextView) v.findViewById(R.id.text5);
                        im[position]= (ImageView) v.findViewById(R.id.tab2_image2);
                        
                        if (t1[position] != null) {
                              t1[position].setText(item.getItem1());
                            }
                            if(t2[position] != null){
                                t2[position].setText(item.getItem2());
                            }
                            if(t3[position] != null){
                                t3[position].setText(item.getItem3());
                            }  
                            if(t4[position] != null){
                                t4[position].setText(item.getItem4());
                            }  
                            if(t5[position] != null){
                                t5[position].setText(item.getItem5());
                            }            
                            if (im[position] !=null){
                                im[position].setImageBitmap(item.get_image_resourse());
                            }
                    // The image takes layout weight 5 within the row's LinearLayout.
                    LinearLayout.LayoutParams param =(LinearLayout.LayoutParams) im[position].getLayoutParams();
                    param.weight = 5.0f;
                    im[position].setLayoutParams(param);
                }
                
                return v;

        }    


}	
	 @Override
	 public void onResume() {
		 	// Reloading all rows here shows changes made in barcode_item_edit, but it ignores any
		 	// search text entered earlier.
		 	get_all_barcode_imformation("*");		 
		    super.onResume();
		 }   	



}
