/*
 * Shows a sales summary for a chosen date range and an optional sell method, read from the local
 * SQLite database master_i.db, and can also write that summary to a tab-separated .csv file.
 * onCreate sets both date labels to today, wires the buttons and loads the list once. get_list and
 * export_excel build their queries from the current text of start_day and end_day and from the
 * spinner position, so those views must be bound before either runs. The shared date listener
 * writes into whichever label start_end selects. Tapping a data row opens barcode_item_edit with
 * that row's master key, and the list is reloaded on return.
 */
package jalnetia.app.barcode.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Dataview extends Activity{

	/**
	 * Last date picked, shared by both pickers so each dialog opens on the most recently chosen
	 * date; mmonth is zero-based, as Calendar returns it.
	 */
	int myear;
	int mmonth;
	int mday;
	public TextView  start_day;
	public TextView  end_day;
	public Button btn_search;
	public Button btn_excel;
	public Button btn_end;
	public Button btn_start;
	public Button btn_exit;
	public ListView lv;
	/**
	 * One entry per list row, at the same index as the adapter's Order; header, total and "No
	 * data" rows hold "x". get_list replaces it on every reload.
	 */
	public ArrayList<String> pk_key;


	Spinner spn_slotname;

	/**
	 * Row count of the latest list: query rows plus header and total, or 2 when empty.
	 * OrderAdapter sizes its view arrays from this value when it is constructed, so it must be set
	 * before the adapter is built.
	 */
	int data_count=0;
	/**
	 * Which label the next date pick fills: 0 for start, 1 for end. Each button sets it before
	 * showing its dialog.
	 */
	int start_end = 0;
	ListView list = null;


	
	final String temp_file_name  ="";

	@Override
    public void onCreate(Bundle icicle) {
       this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       super.onCreate(icicle);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.dataview);

       start_day = (TextView) findViewById(R.id.dateview_txv_startdate);
       end_day = (TextView) findViewById(R.id.dateview_txv_enddate);

       final Calendar c = Calendar.getInstance();
	   myear = c.get(Calendar.YEAR);
	   mmonth = c.get(Calendar.MONTH);
	   mday = c.get(Calendar.DAY_OF_MONTH);

	   // One is added because Calendar.MONTH counts from 0, so month index 2 is shown as "03"; the
	   // queries rely on this yyyy-MM-dd shape.
	   start_day.setText(String.format("%04d", myear)+"-"+String.format("%02d", mmonth+1)+"-"+String.format("%02d", mday));
	   end_day.setText(String.format("%04d", myear)+"-"+String.format("%02d", mmonth+1)+"-"+String.format("%02d", mday));


	   btn_start =  (Button) findViewById(R.id.dateview_btn_startdate);
       btn_end =  (Button) findViewById(R.id.dateview_btn_enddate);

       spn_slotname =  (Spinner) findViewById(R.id.dateview_spn_slotname);
	   // Position 0 of this spinner means no sell-method filter; any other position is compared as
	   // text with inout_tbl.sell_meth.
	   ArrayAdapter<CharSequence> adapter_type = ArrayAdapter.createFromResource(this, R.array.slot_name,  android.R.layout.simple_spinner_dropdown_item);
	   spn_slotname.setAdapter(adapter_type);
       
       btn_start.setOnClickListener(new View.OnClickListener() {
       		public void onClick(View v) {
       			start_end = 0;
       			new DatePickerDialog(Dataview.this, dateSetListener, myear, mmonth, mday).show();
       		}
       	});
       btn_end.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			start_end = 1;
     			new DatePickerDialog(Dataview.this, dateSetListener, myear, mmonth, mday).show();
    		}
    	});
       btn_search =  (Button)findViewById(R.id.dateview_btn_serche);
       btn_excel =  (Button)findViewById(R.id.dateview_btn_excel);
       btn_exit =  (Button)findViewById(R.id.dateview_btn_exit);
       
       btn_search.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			get_list();
    		}
    	});
       
       btn_excel.setOnClickListener(new View.OnClickListener() {
   		public void onClick(View v) {
   			export_excel();
   		}
   	});
       
       btn_exit.setOnClickListener(new View.OnClickListener() {
   		public void onClick(View v) {
   			finish();
   		}
   	});
       
       // The first load runs before lv is bound; this works because get_list finds the list view
       // by id itself.
       get_list();
       
       lv = (ListView) findViewById(R.id.dataview_listm);
       lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	   	    public void onItemClick(AdapterView<?> parent,  View v, int position, long id) {
	   	    	// Rows marked "x" (header, total, "No data") are not editable, so a tap on them
	   	    	// does nothing.
	   	    	if(pk_key.get(position).equals("x")==true){
	   	    		return;
	   	    	}
	   	    	
	   	    	String key = pk_key.get(position);	//pk키 상수값 

	        	Intent intent = new Intent(Dataview.this, barcode_item_edit.class);
	        	intent.putExtra("login_data", key);

	        	// The request code is not checked; onActivityResult reloads for any return.
	        	startActivityForResult(intent,0);	//그리고 이 이름으로 데이터를 넘겨줄테니 받아서 처리해 
	   	    	        	
	   	    	    }
	   	    });
		 
	}

    //엑셀 csv포멧으로 파일생성 및 시간대별 바코드
	
	void export_excel(){
	
		// The folder is created if absent; the same path is used for the file and shown in the
		// success message.
		File export_folder = new File("sdcard/Barcodeexport/");
		if(!export_folder.exists()) export_folder.mkdirs();
		
		Calendar c = Calendar.getInstance();
		int cYear = c.get(Calendar.YEAR);
		int cMonth = c.get(Calendar.MONTH)+1;
		int cDay = c.get(Calendar.DAY_OF_MONTH);
		int cHour = c.get(Calendar.HOUR_OF_DAY);
		int cMinute = c.get(Calendar.MINUTE);
		int cSecond = c.get(Calendar.SECOND);

		// The name is the current time as yyyyMMddHHmmss, each part zero-padded; for example hour
		// 9 and minute 5 become "0905".
		String file_name = String.format("%04d", cYear)+String.format("%02d", cMonth)+String.format("%02d", cDay)+String.format("%02d", cHour)+String.format("%02d", cMinute)+String.format("%02d", cSecond);
				
		// Groups thousands and shows no fraction digits, so 1234567 prints as "1,234,567" and 0
		// prints as "0".
		DecimalFormat df= new DecimalFormat("#,###");

		SQLiteDatabase db = openOrCreateDatabase("master_i.db", MODE_PRIVATE, null);


		//Spinner Slot_name_information
		String  search_text = 	"SELECT a.barcode  || '(' || a.product_name || ')'  " +
								", a.price *count(b.master_key)"+
								", count(b.master_key) from Product_tbl as a " +
								"left join inout_tbl as b on a.master_key = b.master_key " +
								"  where  substr( b.sell_datetime, 1,8)  >='"+start_day.getText().toString().replace("-", "").trim()+"'";	
		search_text += "  and     substr( b.sell_datetime, 1,8)  <='"+end_day.getText().toString().replace("-", "").trim()+"'";

		// Adds the sell-method filter only when a specific method is selected.
		if(spn_slotname.getSelectedItemPosition() > 0){
			search_text += "  and   b.sell_meth='" + Integer.toString(spn_slotname.getSelectedItemPosition()) +"'";
		}
		search_text += " Group by a.master_key";
		search_text += " Order by b.sell_datetime, b.master_key";
		
		Cursor cursor = db.rawQuery(search_text, null);
		
		
		
		// With no rows, the cursor and database are closed and nothing is written or shown.
		if(cursor!=null){
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				
				String export_text ="";
				
				// Columns are tab-separated and lines end in CRLF; the total line added later has
				// no line ending.
				export_text += "Barcode(name)"+"\t"+"Price"+"\t"+" EA"+"\r\n";
				double sum_count = 0;
				double sum_price = 0;
				for(int g = 0; g < cursor.getCount(); g++)	{
					// Totals are summed as doubles from the int columns and printed once after all
					// product rows.
					sum_price += cursor.getInt(1);
					sum_count += cursor.getInt(2);
					export_text += cursor.getString(0).toString()+"\t"
							+df.format(cursor.getInt(1))+"\t"
							+df.format(cursor.getInt(2))+"\r\n";
					
					cursor.moveToNext();
				}
				// Cursor and database are closed before the file is written, so the IOException
				// path needs no cleanup for them.
				cursor.close();
				db.close();
				export_text += "Total\t"+df.format(sum_price)+"\t"+df.format(sum_count);	

				try{
					File myFile = new File("sdcard/Barcodeexport/"+file_name +".csv");

					FileOutputStream fOut = new FileOutputStream(myFile);

					BufferedWriter myOutWriter = 
					new BufferedWriter(new OutputStreamWriter(fOut,"UTF8"));

					myOutWriter.write(export_text);
					myOutWriter.close();

					fOut.close();
								
					// Shown only after the writer and stream have closed without an exception.
					AlertDialog.Builder ad = new AlertDialog.Builder(this);
					ad.setTitle("Information");
					ad.setIcon(R.drawable.launcher_icon);
					ad.setMessage("Save was completed. Save folder :sdcard/Barcodeexport/");
					ad.setNegativeButton("Close", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							return;
						}
					});
					ad.show();
				}
				catch(IOException e){
					Toast.makeText(this, "IOException:" + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
		
				
				
				
			}else{
				cursor.close();
				db.close();
			}
		}
	}
	

	
	/**
	 * Rebuilds the list and pk_key from the same query as export_excel, plus sell_meth and
	 * master_key columns, and installs a new OrderAdapter each time.
	 */
	void get_list(){
		// 로컬 DB의 판매 집계를 Order Adapter로 리스트에 뿌린다
		
		
		pk_key = new ArrayList<String>();
		
		DecimalFormat df= new DecimalFormat("#,###");

		
		SQLiteDatabase db = openOrCreateDatabase("master_i.db", MODE_PRIVATE, null);


		//Spinner Slot_name_information
		String  search_text = "SELECT a.barcode  || '\n(' || a.product_name || ')' " +  
											", a.price *count(b.master_key) " +
											" , count(b.master_key), b.sell_meth, b.master_key " +
											" from Product_tbl as a " +
											"left join inout_tbl as b on a.master_key = b.master_key " +
											"  where  substr( b.sell_datetime, 1,8)  >='"+start_day.getText().toString().replace("-", "").trim()+"'";	
		search_text += "  and     substr( b.sell_datetime, 1,8)  <='"+end_day.getText().toString().replace("-", "").trim()+"'";

		if(spn_slotname.getSelectedItemPosition() > 0){
			search_text += "  and   b.sell_meth='" + Integer.toString(spn_slotname.getSelectedItemPosition()) +"'";
		}
		search_text += " Group by a.master_key";
		search_text += " Order by b.sell_datetime, b.master_key";
		
		Cursor cursor = db.rawQuery(search_text, null);
		
		
		
		if(cursor!=null && cursor.getCount()>0){
				// Two extra slots hold the header and total; for example 3 query rows give 5, with
				// the total at index 4.
				data_count = cursor.getCount()+2;
				cursor.moveToFirst();
					 
				final ArrayList<Order> o = new ArrayList<Order>();//메모리에 공간을 만들어
				Order order[] = new Order[data_count];		//order변수를 메모리에 선언 선언한 내용을 ArrayList에 담아 
	
				order[0] = new Order("Barcode\n(Name)","Price","EA",null);
				o.add(order[0]);
				pk_key.add("x");
				
				double sum_count = 0;
				double sum_price = 0;
				// Holds the icon for the current row; it is chosen by the sell_meth value in
				// column 3.
				Bitmap bitmapOrg = null;

				for(int g = 0; g < cursor.getCount(); g++)	{
					sum_price += cursor.getInt(1);
					sum_count += cursor.getInt(2);
					
					// Column 3 is b.sell_meth; only the values "1", "2" and "3" load an icon.
					if( cursor.getString(3).equals("1") ){
					     bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.a);
					}
					else if( cursor.getString(3).equals("2") ){
					     bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.b);				
					}
					else if( cursor.getString(3).equals("3") ){
					     bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.c);				
					}
					
					order[g+1] = new Order(cursor.getString(0).toString(),df.format(cursor.getInt(1)),df.format(cursor.getInt(2)),bitmapOrg);
					o.add(order[g+1]);
					// Column 4 is b.master_key. It is stored at the same position as the row's
					// Order so that a tap can pass it to the edit screen.
					pk_key.add(cursor.getString(4));
						
					cursor.moveToNext();
				}
				
		 		// The total row takes the last slot, data_count - 1, and is marked "x" so it
		 		// cannot be tapped.
		 		order[data_count-1] = new Order("Total : ",df.format(sum_price),df.format(sum_count),null);
				o.add(order[data_count-1] );
				pk_key.add("x");
				cursor.close();
				db.close();
				

				ListView listView = (ListView) findViewById(R.id.dataview_listm);
		
				OrderAdapter oAdapter = new OrderAdapter(this,R.layout.dataview_list_row,o);

				listView.setAdapter(oAdapter);	//리스트 뷰에 디피되 
				// The cache color hint sets the background the list uses while it scrolls.
				listView.setCacheColorHint(Color.BLUE);

				
			}else{	
				
				// Empty result: only a header and a "No data" row, so data_count is 2 and both
				// keys are "x".
				data_count = 2;
				final ArrayList<Order> o = new ArrayList<Order>();//메모리에 공간을 만들어
				Order order[] = new Order[data_count];		//order변수를 메모리에 선언 선언한 내용을 ArrayList에 담아 
				
				
				
				order[0] = new Order("Barcode\n(Name)","Price","EA",null);
				o.add(order[0]);
				pk_key.add("x");
				order[1] = new Order("No data","","",null);
				o.add(order[1]);
				pk_key.add("x");
				cursor.close();
				db.close();
				
				ListView listView = (ListView) findViewById(R.id.dataview_listm);
				
				OrderAdapter oAdapter = new OrderAdapter(this,R.layout.dataview_list_row,o);

				listView.setAdapter(oAdapter);	//리스트 뷰에 디피되 
				listView.setCacheColorHint(Color.BLUE);

				
				
			}
	}
    



    /**
     * One listener serves both date buttons; start_end, set just before the dialog opens, decides
     * which label changes.
     */
    DatePickerDialog.OnDateSetListener dateSetListener =
        new DatePickerDialog.OnDateSetListener() {

	            public void onDateSet(DatePicker view,
                int year, int monthOfYear, int dayOfMonth) {
            	myear = year;
               mmonth = monthOfYear;
                mday = dayOfMonth;
                
                // Only the chosen label changes; the other keeps its date until picked again.
                if(start_end == 0){
                	
                	start_day.setText(String.format("%04d", myear)+"-"+String.format("%02d", mmonth+1)+"-"+String.format("%02d", mday));
                }else{
                    end_day.setText(String.format("%04d", myear)+"-"+String.format("%02d", mmonth+1)+"-"+String.format("%02d", mday));             	
                }
 	
            }
        };




	/**
	 * Runs when barcode_item_edit returns.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The list is reloaded whatever the result code, so changes made in the edit screen show
		// up on return.
		get_list();
	}
	
	/**
	 * One list row: three texts and an optional icon, which is null for the header, total and "No
	 * data" rows.
	 */
	class Order {
		private String Item1;
		private String Item2;
		private String Item3;
		private Bitmap Image_resourse;

		public Order(String val1, String val2, String val3, Bitmap val4){
			Item1 = val1;
			Item2 = val2;
			Item3 = val3;
			Image_resourse = val4;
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
		public Bitmap get_image_resourse(){
			
			return Image_resourse;
		}
	}
 
	class OrderAdapter extends ArrayAdapter<Order> {
 
		/**
		 * Sized from data_count when the adapter is created and indexed by row position, so they
		 * match the list built just before.
		 */
		TextView [] t1 = new TextView [data_count];
		TextView [] t2 = new TextView [data_count];
		TextView [] t3 = new TextView [data_count];
		ImageView[] im = new ImageView[data_count];
		
		private ArrayList<Order> items;
		private Context context;
 
		public OrderAdapter(Context context, int textViewResourceId, ArrayList<Order> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;
		}
 
	      @Override
	      public View getView(int position, View convertView, ViewGroup parent) {
	    	  
	        View v = convertView;
	        // A new row layout is inflated only when there is no recycled view to reuse.
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.dataview_list_row, null);
	        }
	        // Views are recycled, so the header, position 0, is set gray and every other row clear.
	        if(position==0)
	        	v.setBackgroundColor(Color.LTGRAY);
	        else
	        	v.setBackgroundColor(Color.TRANSPARENT);

	        Order o = items.get(position);
	        // The texts and image are set on every call, so a recycled view shows no values from
	        // its previous row.
	        if (o != null) {
	        	t1[position] = (TextView) v.findViewById(R.id.dataview_text1);
	        	t2[position] = (TextView) v.findViewById(R.id.dataview_text2);
	        	t3[position] = (TextView) v.findViewById(R.id.dataview_text3);
	        	im[position] = (ImageView) v.findViewById(R.id.dataview_imag);
               if (t1[position] != null) {t1[position].setText(o.getItem1());}
               if (t2[position] != null) {t2[position].setText(o.getItem2());}
               if (t3[position] != null) {t3[position].setText(o.getItem3());}
               if (im[position] != null) {im[position].setImageBitmap(o.get_image_resourse());}
	          }
	        
	        return v;
	      }
	}
	
	
}
