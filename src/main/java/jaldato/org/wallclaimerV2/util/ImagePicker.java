/*
 * Builds a chooser that offers gallery-pick and camera-capture targets, then turns the activity
 * result back into a downsampled, upright Bitmap. getPickImageIntent points the camera output at a
 * temp file named tempImage in the external cache. On return, getSelectedImageUri decides from the
 * result intent whether the image is that temp file or the returned data URI. getImageFromResult
 * then decodes the image with getImageResized and corrects its orientation through
 * getRotationOldImagePicker and rotate, while the static minWidthQuality sets the decode size for
 * every call.
 */
package jaldato.org.wallclaimerV2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import jaldato.org.wallclaimerV2.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {


    private static final String TAG = "ImagePicker";
    private static final String TEMP_IMAGE_NAME = "tempImage";

    /**
     * Target width for decoding: getImageResized stops trying larger decodes as soon as a decoded
     * width reaches this value.
     */
    private static final int DEFAULT_MIN_WIDTH_QUALITY = 1080;
    /**
     * Private and never reassigned in this class, so every decode compares against 1080.
     */
    private static int minWidthQuality = DEFAULT_MIN_WIDTH_QUALITY;

    /**
     * Uses the app name string as the chooser title.
     */
    @Nullable
    public static Intent getPickImageIntent(@NonNull Context context) {
        return getPickImageIntent(context,null);
    }

    /**
     * Returns null when no installed activity handles either the pick or the capture intent. Each
     * matching activity gets its own copy of the intent, pinned to that activity's package. The
     * last copy in the list becomes the chooser's main intent, and the rest go in
     * EXTRA_INITIAL_INTENTS. Capture copies are added after pick copies, so the main intent is a
     * camera app whenever one exists.
     */
    @Nullable
    public static Intent getPickImageIntent(@NonNull Context context, @Nullable String title) {
        Intent chooserIntent = null;

        List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra("return-data", true);
        // The camera app writes the full-size photo to the file behind this URI;
        // getSelectedImageUri later builds a URI for the same path to read it back.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri(context));

        intentList = addIntentsToList(context, intentList, pickIntent);
        intentList = addIntentsToList(context, intentList, takePhotoIntent);

        if (intentList.size() > 0) {
            if (title == null)
                chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),context.getString(R.string.app_name));
            else
                chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),title);

            // The main intent was removed from the list first, so it is not offered twice.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));
        }

        return chooserIntent;
    }

    /**
     * Appends to list in place and returns that same list in PackageManager order; if no activity
     * matches, the list is left unchanged.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            // The copy keeps the action, data and extras such as EXTRA_OUTPUT; setPackage then
            // restricts it to one app.
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
            Log.d(TAG, "Intent: " + intent.getAction() + " package: " + packageName);
        }
        return list;
    }

    /**
     * From API 24 the file is shared through the file provider as a content URI; otherwise a
     * plain file URI is used.
     */
    private static Uri getPhotoUri(@NonNull Context context) {
        // The authority must match a FileProvider the app declares for this path, or getUriForFile
        // throws IllegalArgumentException.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(context, "com.example.wallclaimer.fileprovider", getTempFile2(context)) :
                Uri.fromFile(getTempFile2(context));
    }

    /**
     * Same as the one-argument form but for a given file; getSelectedImageUri passes the file from
     * getImageFile, so the URI points at the camera's output path.
     */
    private static Uri getPhotoUri(@NonNull Context context,@NonNull File f) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(context, "com.example.wallclaimer.fileprovider", f) :
                Uri.fromFile(f);
    }


    /**
     * Returns null unless resultCode is RESULT_OK, and when the image cannot be opened or decoded.
     * The image is decoded downsampled first and rotated afterwards, using the gallery orientation
     * column for picked images.
     */
    public static Bitmap getImageFromResult(@NonNull Context context, int resultCode,
                                             @Nullable Intent imageReturnedIntent) {
        Log.d(TAG, "getImageFromResult, resultCode: " + resultCode);
        Bitmap bm = null;
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedImage = getSelectedImageUri(context, imageReturnedIntent);
            Log.d(TAG, "selectedImage: " + selectedImage);
            bm = getImageResized(context,selectedImage);
            // isCamera applies the same test as getSelectedImageUri, so the rotation source
            // follows the URI that was decoded: EXIF for the camera temp file, the MediaStore
            // orientation column for a gallery pick.
            int rotation = getRotationOldImagePicker(context, selectedImage,
                    isCamera(imageReturnedIntent,getImageFile(context)));
            bm = rotate(bm,rotation);
        }
        return bm;
    }

    private static File getImageFile(@NonNull Context context){
        // Both branches give the same path in the external cache; only the branch for API 24 and
        // below calls mkdirs on its directory.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.N ?
                getTempFile2(context):getTempFile(context);
    }

    private static boolean isCamera(@Nullable Intent intent, @NonNull File imageFile){
        // The result counts as a camera capture when there is no result intent, no data URI, or
        // the data URI text contains the temp file path. A gallery URI that does not contain that
        // path counts as a pick.
        return (intent == null ||
                intent.getData() == null  ||
                intent.getData().toString().contains(imageFile.toString()) );
    }


    public static Uri getSelectedImageUri(@NonNull Context context,@Nullable Intent imageReturnedIntent) {

        boolean isCamera;
        File imageFile = getImageFile(context);

        isCamera = isCamera(imageReturnedIntent, imageFile);
        Uri selectedImage;
        if (isCamera) {
            selectedImage = getPhotoUri(context,imageFile);
        } else {
            // The intent is non-null here, because isCamera returns true for a null intent.
            selectedImage = imageReturnedIntent.getData();
        }

        return selectedImage;
    }

    private static File getTempFile(@NonNull Context context) {
        File imageFile = new File(context.getExternalCacheDir(), TEMP_IMAGE_NAME);
        // Makes sure the cache directory exists before the camera app writes into it; the boolean
        // result is ignored.
        imageFile.getParentFile().mkdirs();
        return imageFile;
    }

    private static File getTempFile2(@NonNull Context context) {
        return new File(context.getExternalCacheDir(), TEMP_IMAGE_NAME);
    }




    /**
     * Opens the URI read-only through the content resolver, so both content and file URIs work,
     * then decodes with the given inSampleSize. Returns null if the URI cannot be opened or the
     * data does not decode. BitmapFactory rounds inSampleSize down to a power of two, so 5 decodes
     * like 4 and 3 like 2.
     */
    private static Bitmap decodeBitmap (Context context,Uri imageUri, int sampleSize){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor =
                    context.getContentResolver().openAssetFileDescriptor(imageUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        Bitmap actuallyUsableBitmap = BitmapFactory.decodeFileDescriptor(
                fileDescriptor.getFileDescriptor(), null, options);
        try {
            // The descriptor is closed after decoding, whether or not the decode produced a
            // bitmap.
            fileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (actuallyUsableBitmap == null)
            return null;
        Log.d(TAG,options.inSampleSize+" sample method bitmap ... " +
                actuallyUsableBitmap.getWidth() + " " + actuallyUsableBitmap.getHeight());

        return actuallyUsableBitmap;
    }

    /**
     * Decodes at sample sizes 5, 3, 2 and 1 in turn and keeps the first bitmap whose width reaches
     * minWidthQuality, or the full-size bitmap if none does. Example: a 4000-pixel-wide photo
     * decoded at 5 (treated as 4) is about 1000 px wide, which is under 1080. It is then decoded
     * at 3 (treated as 2) to about 2000 px, and the loop stops there. A failed decode at any step
     * returns null.
     */
    public static Bitmap getImageResized(Context context,@NonNull Uri selectedImage) {
        int[] sampleSizes;
        sampleSizes = new int[]{5, 3, 2, 1};
        Bitmap resizedBitmap = null;
        int i = 0;
        do {
            Bitmap bitmap = decodeBitmap(context,selectedImage,sampleSizes[i]);
            if (bitmap == null)
                return null;

            Log.d(TAG, "resizer: new bitmap width = " + bitmap.getWidth());
            resizedBitmap = bitmap;
            i++;
        } while (resizedBitmap.getWidth() < minWidthQuality &&
                i < sampleSizes.length);
        return resizedBitmap;
    }


    /**
     * In this variant a gallery image reads EXIF first and falls back to the MediaStore
     * orientation column only when the EXIF tag is absent. getImageFromResult uses the Old variant
     * instead.
     */
    public static int getRotationNewImagePicker(Context context,@NonNull Uri selectedImage, boolean isCamera){
        int rotate;
        if (isCamera) {
            rotate = getRotationFromCamera(context,selectedImage);
        } else {
            rotate = getImageRotation(context,selectedImage);
        }
        Log.d(TAG, "Image rotation: " + rotate);
        return rotate;
    }

    /**
     * Gallery images here use only the MediaStore ORIENTATION column and never EXIF.
     */
    public static int getRotationOldImagePicker(Context context,@NonNull Uri selectedImage, boolean isCamera){
        int rotate;
        if (isCamera) {
            rotate = getRotationFromCamera(context,selectedImage);
        } else {
            rotate = getRotationFromGallery(context,selectedImage);
        }
        Log.d(TAG, "Image rotation: " + rotate);
        return rotate;
    }

    /**
     * Reads EXIF through the content resolver (the URI is a content URI from API 24). It returns
     * 0 on any exception, and for orientations other than the three plain rotations, including
     * mirrored ones.
     */
    private static int getRotationFromCamera(Context context,@NonNull Uri imageFile) {
        int rotate = 0;
        try (InputStream in = context.getContentResolver().openInputStream(imageFile)) {
            ExifInterface exif = new ExifInterface(in);

            // Defaulting to NORMAL makes a missing tag give 0 degrees.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    private static int getImageRotation(Context context,@NonNull Uri imagePath){
        int rotation;
        try (InputStream in = context.getContentResolver().openInputStream(imagePath)) {
            ExifInterface imageFile = new ExifInterface(in);
            int orientation = imageFile.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            // Using UNDEFINED as the default lets a missing tag fall through to the MediaStore
            // query, while a tag that is present and NORMAL maps to 0 through exifToDegrees.
            rotation = (orientation == ExifInterface.ORIENTATION_UNDEFINED) ?
                    getRotationFromMediaStore(context, imagePath) :
                    exifToDegrees(orientation);

        } catch (IOException e) {
            // Only IOException is caught, so a URI that cannot be opened gives 0.
            rotation = 0;
        }

        return rotation;
    }

    /**
     * Reads the ORIENTATION column of the first row and returns 0 when there is no cursor, no row,
     * or any exception, which is logged. The finally block closes the cursor whenever one was
     * returned.
     */
    private static int getRotationFromGallery(Context context,@NonNull Uri imageUri) {
        int result = 0;
        String[] column = {MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(imageUri, column, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int orientationColumnIndex = cursor.
                        getColumnIndex(column[0]);
                result = cursor.getInt(orientationColumnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns the stored ORIENTATION value in degrees, or 0 when the query returns no cursor or no
     * row. The cursor is closed.
     */
    private static int getRotationFromMediaStore(Context context, @NonNull Uri imageUri) {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = context.getContentResolver().query(imageUri, columns, null, null, null);
        if (cursor == null)
            return 0;

        try {
            if (!cursor.moveToFirst())
                return 0;

            int orientationColumnIndex = cursor.getColumnIndex(columns[1]);
            return cursor.getInt(orientationColumnIndex);
        } finally {
            cursor.close();
        }
    }

    /**
     * A rotation of 0 returns bm itself. Any other value returns a new filtered bitmap turned
     * clockwise by that many degrees, with width and height swapped for 90 and 270. The source
     * bitmap is left as is.
     */
    public static Bitmap rotate(Bitmap bm, int rotation) {
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap bmOut = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            return bmOut;
        }

        return bm;
    }




    /**
     * Maps only the three plain rotation constants; mirrored and transposed orientations, as well
     * as NORMAL and UNDEFINED, all give 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }

}
