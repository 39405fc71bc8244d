package jaldato.org.wallclaimerV2.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves bitmaps as JPEG where the gallery can see them.
 */
public class StorageUtil {


    /**
     * Saves a Bitmap object as a JPEG image to external storage.
     *
     * @param bitmap The bitmap to save.
     * @param filename The name of the image file.
     * @param folderName The folder used below the external storage directory on older devices.
     */
    public static void saveImageToExternalStorage(Context context, Bitmap bitmap,
                                                   String filename,String folderName) throws IOException {
        // From API 29 the image goes through MediaStore under the name as given; folderName is
        // not used on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null)
                throw new FileNotFoundException("ImageURI could not be found");

            saveStreamAsImage(resolver.openOutputStream(uri), bitmap);

            // Runs only after the bytes are written, so the row is updated last.
            values.put(MediaStore.Images.Media.IS_PENDING, false);
            resolver.update(uri, values, null, null);

        } else {
            // Before API 29 the file goes under the external storage root in folderName, and
            // filename is used without adding an extension.
            File file = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
            file.mkdirs();
            File file2 = new File(file, filename);

            Uri uri = Uri.fromFile(file2);
            if (uri == null)
                throw new FileNotFoundException("ImageURI could not be found");

            file2.createNewFile();

            saveStreamAsImage(new FileOutputStream(file2), bitmap);

            // Asks the media scanner to index the new file so it shows up in the gallery.
            Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(uri);
            context.sendBroadcast(mediaScanIntent);
        }

    }

    /**
     * Quality 80. The stream is always closed. Compression or flush errors are only printed, so
     * the caller cannot tell the save failed.
     */
    private static void saveStreamAsImage(OutputStream fos,Bitmap bitmap ){
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

            fos.flush();
        } catch (Exception f) {
            f.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
