/*
 * Inserts an empty image/jpeg row into the shared external image store and returns that row's
 * content Uri for a camera app to fill.
 */
package jalnetia.app.barcode.client.android;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Gives the camera app a content:// Uri to write its picture to, since from API 24 a file:// Uri
 * can't be handed to another app. The Uri is a new JPEG entry in the media store.
 */
public class ProviderUtil {

	/**
	 * Each call adds a new row, so a repeated tap makes another entry.
	 */
	public static Uri getOutputMediaFileUri(Context context) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
