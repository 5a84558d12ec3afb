/*
 * Edits one product row of Product_tbl in master_i.db, chosen by the key passed in the
 * "login_data" extra, and manages that product's photo, stored as <key>.jpg in the databases
 * directory. onCreate loads the row into the fields, then wires the save button to an UPDATE, the
 * delete button to marking the row with status 'D', and a long press on the image to removing the
 * photo file. The photo button starts a camera capture whose result comes back through
 * onActivityResult, which chains capture, crop and storage by request code. outputFileUri carries
 * the image location between these steps, so each step relies on the one before having set it.
 */
package jalnetia.app.barcode.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class barcode_item_edit extends Activity {

	public TextView tv;
	public EditText et1, et2, et3, et4;
	public ImageView iv;
	public Button btn_save, btn_del, btn_imag_edit;
	/**
	 * Request codes pair up by Android version: 1 and 4 are the capture and crop on Android 7.0
	 * (N) and later, and 2 and 5 are the capture and crop before it.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_TAKE_PHOTO2 = 2;
	private static final int REQUEST_GALLERY = 3;
	private static final int REQUEST_CROP = 4;
	private static final int REQUEST_CROP2 = 5;
    /**
     * Location of the captured or cropped image; it is set before each camera or crop intent is
     * started and read when that intent's result arrives.
     */
    private Uri outputFileUri;
	/**
	 * Primary key of the product row, and also the base name of its photo file.
	 */
	String master_key = "";
	String Packagedir = "/data/data/jalnetia.app.barcode.client.android/databases/" ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.barcode_itme_edit);
		Intent intent = getIntent();
		// The key arrives under "login_data"; barcode_list sends the first column of the tapped
		// row here.
		master_key = intent.getStringExtra("login_data");
		et1 = (EditText) findViewById(R.id.barcode_edit_name);
		et2 = (EditText) findViewById(R.id.barcode_edit_price);
		et3 = (EditText) findViewById(R.id.barcode_edit_size);
		et4 = (EditText) findViewById(R.id.barcode_edit_memo);
		iv = (ImageView) findViewById(R.id.barcode_edit_img);
		// Shows the stored photo, or the default logo when no photo exists yet.
		get_imagfile();
		tv = (TextView) findViewById(R.id.barcode_edit_barcode);
		btn_save = (Button) findViewById(R.id.barcode_edit_save);
		btn_del = (Button) findViewById(R.id.barcode_edit_del);
		btn_imag_edit = (Button) findViewById(R.id.image_change);

		
		iv.setOnLongClickListener(	new OnLongClickListener(){

			public boolean onLongClick(View arg0) {
						AlertDialog.Builder ad3 = new AlertDialog.Builder(barcode_item_edit.this);
						ad3.setTitle("SAVE");
						ad3.setIcon(R.drawable.launcher_icon);
						ad3.setMessage("Do you want to delete image ?");
						ad3.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the photo file is removed and the product row is left as it
								// is; if no file exists, nothing changes.
								File file1= new File(Packagedir + master_key +".jpg");
								if(file1.exists() ==true)
								{
									file1.delete();
									Bitmap b =  BitmapFactory.decodeResource(getResources(), R.drawable.barcode_logo);
									iv.setImageBitmap(b);
								}						
							}
						});

						ad3.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});	
						ad3.show();

				// Returning false reports the long press as not consumed.
				return false;
			}

			
			
		});	
		
		
		
		
		SQLiteDatabase db = openOrCreateDatabase("master_i.db", Context.MODE_PRIVATE, null);
		// Columns read below are 1 barcode, 2 product name, 3 price, 4 size and 5 memo; the
		// barcode goes into a TextView and so cannot be edited.
		Cursor resultSet = db.rawQuery("SELECT * From Product_tbl Where master_key=?", new String[] { master_key });
		
		// With no matching row the fields keep their layout defaults, and a later save updates no
		// row.
		if( resultSet != null && resultSet.getCount() > 0)
		{
			resultSet.moveToFirst();
			tv.setText(resultSet.getString(1).toString());
			et1.setText(resultSet.getString(2).toString());
			et2.setText(resultSet.getString(3).toString());
			et3.setText(resultSet.getString(4).toString());
			et4.setText(resultSet.getString(5).toString());
		}	
		resultSet.close();
		db.close();
		
		btn_save.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

				AlertDialog.Builder ad = new AlertDialog.Builder(barcode_item_edit.this);
				ad.setTitle("SAVE");
				ad.setIcon(R.drawable.save);
				ad.setMessage("Do you want to edit?");
				ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
	
						SQLiteDatabase db = openOrCreateDatabase("master_i.db",
								Context.MODE_PRIVATE, null);
						
						String sql =  "update Product_tbl  set  product_name=?,";
									    sql += " price=?,";
									    sql += " size=?," ;
									    sql += " memo=?" ;
								 sql += " Where master_key =?";
						// Arguments bind in placeholder order, so et1 to et4 map to product_name,
						// price, size and memo, and the key goes last; reordering either side
						// would write values into the wrong columns.
						db.execSQL(sql, new Object[] { et1.getText().toString(), et2.getText().toString(),
								et3.getText().toString(), et4.getText().toString(), master_key });
						db.close();

						AlertDialog.Builder ad = new AlertDialog.Builder(
								barcode_item_edit.this);
						ad.setTitle("SAVE");
						ad.setIcon(R.drawable.launcher_icon);
						ad.setMessage("Save was completed");
						ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});		
						ad.show();
					}
				});

				ad.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});					
				ad.show();

			}
		});
		
		btn_del.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder ad = new AlertDialog.Builder(barcode_item_edit.this);
				ad.setTitle("Delete");
				ad.setIcon(R.drawable.trash);
				ad.setMessage("Do you want to delete ?");
				ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						SQLiteDatabase db = openOrCreateDatabase("master_i.db",
								Context.MODE_PRIVATE, null);
						
						// The row is kept but marked 'D', and barcode_list shows only rows with
						// status 'L', so the product drops out of the list; the photo file stays
						// on disk.
						String sql =  "update Product_tbl  set  bar_code_status ='D'";
								 sql += " Where master_key =?";
						db.execSQL(sql, new Object[] { master_key });
						db.close();
						// Closing returns to the list, whose onResume reloads the rows.
						barcode_item_edit.this.finish();
					}
				});

				ad.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});					
				ad.show();

				
			}
		});	
		

		btn_imag_edit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// From Android 7.0 (N) the camera is given an output Uri from ProviderUtil, and
				// the capture starts only if some app handles the intent; earlier versions start
				// the capture without an output location, and cropImage later finds the photo in
				// the media store.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  
					if (takePictureIntent.resolveActivity(barcode_item_edit.this.getPackageManager()) != null) {
						outputFileUri = ProviderUtil.getOutputMediaFileUri(getBaseContext());
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
						startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
					}
				}else
				{
					startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO2);
				}
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the stored photo untouched.
		if (resultCode == RESULT_OK) {

			 // On N and later the chain runs capture (1), then cropImageN, then crop (4), then
			 // drawFile; before N it runs capture (2), then cropImage, then crop (5), then
			 // drawFile2.
			 if (requestCode == REQUEST_TAKE_PHOTO) {

				if (outputFileUri != null) {
	
					 cropImageN( );
				}
				
			}else if (requestCode == REQUEST_CROP) {
				
				drawFile();
				get_imagfile();
				
			}else if (requestCode ==   REQUEST_TAKE_PHOTO2) {
				
				cropImage();
				
			}else if (requestCode == REQUEST_CROP2) {
				drawFile2();
				get_imagfile();
			}
		}
	}

	/**
	 * Reads the key's file again on every call, so the view reflects deletions and new crops; the
	 * full-size decode is stretched to the view with FIT_XY.
	 */
	protected void get_imagfile()
	{
		File file = new File(Packagedir + master_key + ".jpg");
		if(file.exists() == true) {
			Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
			iv.setImageBitmap(bm);	
			iv.setScaleType(ScaleType.FIT_XY);
		}else{
			iv.setImageResource(R.drawable.barcode_logo);
		}
	}
	
	private void drawFile() {
		
		
		Bitmap bm = null;
		try {
			// Reads the cropped result back from outputFileUri, which the crop intent was told to
			// overwrite, then re-encodes it as JPEG at quality 100 into the key's path, replacing
			// any earlier photo. On a read error the old photo stays and a toast shows the
			// message.
			bm = MediaStore.Images.Media.getBitmap(getContentResolver(), outputFileUri);
            
        } catch (IOException e1) {
            e1.printStackTrace();
            Toast.makeText(getBaseContext(), "IOException:" + e1.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
		SaveBitmapToFileCache(bm, Packagedir + master_key + ".jpg");
		
	}
	private void cropImage() {
		
        String[] projection = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns._ID
            };
        File file=null;
        // Take the last image in the external media store as the crop source
        try{
            final Cursor cursor = getContentResolver()
              .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, null);
            if (cursor != null && cursor.moveToLast()) {
                try{
                    // Column 0 is DATA, the image's file path.
                    file = new File(cursor.getString(0));
                }catch(Exception e) {}
            }
            if (cursor != null) cursor.close();
        }catch(Exception e) {}
        // With no image to crop the capture is dropped with a toast, as with no crop app.
        if (file == null) {
            Toast.makeText(this, "Cancel...", Toast.LENGTH_SHORT).show();
            return;
        }
                    
        // The crop writes back over this same file, so drawFile2 later copies from this path.
        outputFileUri = Uri.fromFile(file);
                    
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(outputFileUri, "image/*");

        // Asks the crop activity for a square 1:1 selection scaled to 500 by 500 pixels; the crop
        // activity reads these extras, not this class.
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, REQUEST_CROP2);
	} 		

	/**
	 * Copies the cropped file byte for byte into the key's path, then deletes the source. Copy
	 * errors are only logged, and the source is then kept.
	 */
	private void drawFile2() {
		File src = new File(outputFileUri.getPath());
		File dst = new File(Packagedir + master_key + ".jpg");
		try (FileInputStream inStream = new FileInputStream(src);
		    FileOutputStream outStream = new FileOutputStream(dst)) {
		    FileChannel inChannel = inStream.getChannel();
		    FileChannel outChannel = outStream.getChannel();
		    // transferTo copies from offset 0 through the source's full size; the source is
		    // deleted only after the copy returns without an exception.
		    inChannel.transferTo(0, inChannel.size(), outChannel);
		    outChannel.close();
		    inChannel.close();
		    outStream.close();
		    inStream.close();
		    src.delete();
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		get_imagfile();
	}
	private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {

        // createNewFile does nothing when the file already exists, and the FileOutputStream then
        // truncates it, so an older photo is overwritten; exceptions are only printed.
        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;

        try
        {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally 
        {
            try
            {
                out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }	
	
	
	private void cropImageN() {
		
		// Read and write access to the image Uri goes first to the camera package and then to the
		// first crop activity found, because the crop app reads the photo and writes its result
		// into the same Uri.
		barcode_item_edit.this.grantUriPermission(
	            "com.android.camera", outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(outputFileUri, "image/*");
        List<ResolveInfo> resInfoList =
        getPackageManager().queryIntentActivities(intent, 0);
 
        // When no activity handles the crop action, the capture is dropped with a toast and the
        // stored photo stays as it was.
        if (resInfoList.size() == 0) {
            Toast.makeText(this, "Cancel...", Toast.LENGTH_SHORT).show();
            return;
        }

        barcode_item_edit.this.grantUriPermission(
            resInfoList.get(0).activityInfo.packageName, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, REQUEST_CROP);
	} 

}
