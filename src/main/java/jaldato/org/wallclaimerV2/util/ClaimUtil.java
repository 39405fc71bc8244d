/*
 * Keeps the user's claims as one JSON list in the app's shared preferences, and keeps each claim's
 * picture as <claimId>.jpg in an images folder under the app files directory. Each list helper
 * reloads the whole list, changes it and writes the whole list back. Server responses become Claim
 * objects through createClaimObject. Picture files are written, renamed, read or exposed as Uris
 * by claim ID, and onlyKeepValidFiles deletes pictures whose ID is no longer in the saved list. A
 * separate default wallpaper lives in its own private folder.
 */
package jaldato.org.wallclaimerV2.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.domain.rest.ClaimRestResponse;
import jaldato.org.wallclaimerV2.domain.rest.ResponseReactionResponse;
import jaldato.org.wallclaimerV2.domain.rest.UserResponse;
import jaldato.org.wallclaimerV2.util.Exceptions.RenameException;
import jaldato.org.wallclaimerV2.util.Objects.Claim;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import jaldato.org.wallclaimerV2.util.Objects.ResponseReaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public abstract class ClaimUtil {
    /**
     * Subfolder of the app files directory that holds claim pictures; the save, rename, read, Uri
     * and cleanup methods all resolve files against it.
     */
    public static final String CACHE_HISTORY = "images/";

    private static ArrayList<Long> likedClaimIds = new ArrayList<>();

    public static void saveClaims(Context context, List<Claim> claimList) {
        saveClaims(context, claimList, false);
    }

    /**
     * Replaces the stored list with the JSON of claimList under the claimList key. With sync true,
     * commit writes to disk before returning; otherwise apply writes in the background.
     */
    public static void saveClaims(Context context, List<Claim> claimList, boolean sync) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);

        String json = claimListToJson(claimList);

        SharedPreferences.Editor editor = prefs.edit().
                putString(context.getString(R.string.claimList), json);

        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns no more bytes; the nested finally blocks close
     * both streams even when reading or writing throws.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }


    /**
     * Any reaction whose sender is the current user counts, whatever its type; a claim with no
     * reactions gives false.
     */
    public static boolean isClaimLikedByMe(Context context, Claim claim) {
        long myId = AccountUtil.getMyId(context);
        for (ResponseReaction response : claim.getResponses()) {
            if (response.getSenderId() == myId) {
                return true;
            }
        }
        return false;
    }

    private static String claimListToJson(List<Claim> claimList) {
        Gson gson = new Gson();
        return gson.toJson(claimList);
    }

    public static List<Claim> getClaimsFromMemory(Context context) {
        // get prefs
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        Gson gson = new Gson();


        String json = prefs.getString(context.getString(R.string.claimList), "");
        // An empty stored value means nothing was saved yet, so an empty list is returned instead
        // of parsing.
        if (json.matches("")) {
            return new ArrayList<>();
        }
        // The TypeToken subclass keeps the generic List<Claim> type so Gson builds Claim objects
        // rather than maps.
        Type type = new TypeToken<List<Claim>>() {
        }.getType();
        List<Claim> data = gson.fromJson(json, type);
        return data;
    }

    /**
     * Puts the new claim first and keeps the older ones. For example, [A, B] plus C gives
     * [C, A, B].
     */
    public static void add_extra_claim_and_save(Context context, Claim extra_claim) {
        List<Claim> claims = getClaimsFromMemory(context);
        claims.add(0, extra_claim);
        saveClaims(context, claims);
    }

    /**
     * Replaces every entry with the same ID, not only the first, then saves synchronously so a
     * read right after sees the change.
     */
    public static void update_claim_and_save(Context context, Claim extra_claim) {
        List<Claim> claims = getClaimsFromMemory(context);
        for (int i = 0; i < claims.size(); i++) {
            if (claims.get(i).getClaimID() == extra_claim.getClaimID()){
                claims.set(i, extra_claim);
            }

        }
        saveClaims(context, claims, true);
    }

    public static void remove_claim_and_save(Context context, Claim extra_claim) {
        List<Claim> claims = getClaimsFromMemory(context);
        for (int i = 0; i < claims.size(); i++) {
            if (claims.get(i).getClaimID() == extra_claim.getClaimID()){
                claims.remove(i);
                // Stepping back one index re-checks the element that slid into the removed slot,
                // so adjacent duplicates go too: removing ID 5 from [5, 5, 7] leaves [7].
                i--;
            }

        }
        saveClaims(context, claims);
    }

    /**
     * Builds a Claim from a server response. If the ISO timestamp cannot be parsed, the calendar
     * stays null and the readable string is empty, so claimTimeComparator sorts such a claim
     * first.
     */
    public static Claim createClaimObject(ClaimRestResponse claimResponse) {
        List<ResponseReaction> reactions = new ArrayList<>();
        for (ResponseReactionResponse resReactRes : claimResponse.getResponses()) {
            reactions.add(new ResponseReaction(resReactRes.getClaimId(), resReactRes.getType(), resReactRes.getSenderId()));
        }
        List<Friend> claimees = getClaimees(claimResponse.getClaimees());
        Friend claimer = Friend.fromUserResponse(claimResponse.getClaimer());

        String readableTimestamp = ISO8601.toReadableString(claimResponse.getTimestampISO());
        Calendar calendarTimestamp = null;
        try {
            calendarTimestamp = ISO8601.toCalendar(claimResponse.getTimestampISO());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new Claim(Long.valueOf(claimResponse.getId()), readableTimestamp,
                calendarTimestamp, claimer,  claimees, claimResponse.getMessage(),
                claimResponse.getUnread(), reactions, claimResponse.getReports());
    }

    private static List<Friend> getClaimees(List<UserResponse> listOfUsers) {
        List<Friend> claimees = new ArrayList<>();
        for (UserResponse user : listOfUsers) {
            claimees.add(Friend.fromUserResponse(user));
        }
        return claimees;
    }

    /**
     * Returns the first claim in list order that the current user received, or null if there is
     * none. Lists kept by add_extra_claim_and_save hold the newest claim first.
     */
    public static Claim getLastReceivedClaim(Context context, List<Claim> claims) {
        for (Claim c : claims) {
            if (c.isReceivedByMyself(AccountUtil.getMyId(context))) {
                return c;
            }
        }
        return null;
    }

    /**
     * Reads the stored list afresh on every call and returns the first claim with that ID, or
     * null.
     */
    public static Claim getClaimWithId(Context context, long ID) {
        List<Claim> c = getClaimsFromMemory(context);
        for (Claim temp : c) {
            if (temp.getClaimID() == ID) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Orders claims oldest first by their calendar timestamp; claims without one come first.
     */
    public static class claimTimeComparator implements Comparator<Claim> {
        @Override
        public int compare(Claim claim1, Claim claim2) {
            return Comparator.nullsFirst(Comparator.<Calendar>naturalOrder()).compare(claim1.getCalenderTimeStamp(), claim2.getCalenderTimeStamp());
        }
    }

    /**
     * Overwrites the single default wallpaper file in an app-private folder as JPEG at quality 80.
     * Write errors are only printed.
     */
    public static void saveDefaultWallpaper(Context context, Bitmap profileImage) {

        ContextWrapper cw = new ContextWrapper(context);

        File directory = cw.getDir("DefaultWallpaperFolder", Context.MODE_PRIVATE);

        File mypath = new File(directory, "DefaultWallpaper" + ".jpg");

        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            // Use the compress method on the BitMap object to write image to the OutputStream
            profileImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a file Uri, unlike getUriForClaim which returns a FileProvider content Uri; the
     * result is null until saveDefaultWallpaper has written the file.
     */
    public static Uri getDefaultWallpaperUri(Context context) {
        ContextWrapper cw = new ContextWrapper(context);

        File directory = cw.getDir("DefaultWallpaperFolder", Context.MODE_PRIVATE);

        File file = new File(directory, "DefaultWallpaper" + ".jpg");

        if (file.exists()) {
            return Uri.fromFile(file);
        }
        return null;
    }



    /**
     * Joins every non-empty sender name with " & ". For senders A and B the title ends "from: A &
     * B" after the final " & " is cut. With no named sender the last six characters, "from: ", are
     * cut instead.
     */
    public static String getTitleForNotificationOfClaimResponse(Claim c) {
        String title = "You received a \u2764\ufe0f from: ";
        boolean twoClaims = false;
        for (ResponseReaction response : c.getResponses()) {
            if (response.getSenderName().matches("")){
                continue;
            }
            title += response.getSenderName() + " & ";
            twoClaims = true;
        }
        if (twoClaims) {
            title = title.substring(0, title.length() - 3);
        }else {
            title = title.substring(0, title.length() - 6);
        }
        return title;
    }

    /**
     * The file is named by claim ID, so it is the one that renamePictureOfClaim,
     * getPictureForClaimWithClaimId, getUriForClaim and onlyKeepValidFiles look up. An existing
     * picture for the same ID is overwritten.
     */
    public static void savePictureOfClaim(Context context, Bitmap bitmapWallpaper, Claim claim) {
        if (bitmapWallpaper == null) {
            System.out.println("Error: bitmap is null when trying to save");
            return;
        }
        String fileName = claim.getClaimID() + ".jpg";

        File mediaStorageDir = new File(context.getFilesDir(), CACHE_HISTORY);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File pictureFile = new File(mediaStorageDir, fileName);
        try {
            pictureFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(pictureFile);
            try{
                bitmapWallpaper.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
            }catch (Exception e){
                e.printStackTrace();
            }finally{
                fos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Names are given without the .jpg extension. RenameException is thrown when renameTo returns
     * false, for example when the old file does not exist. The method is synchronized on the
     * class, so two renames never run at once.
     */
    public synchronized static void renamePictureOfClaim(Context context, String oldName, String newName) throws RenameException {
        String oldFileName = oldName + ".jpg";
        String newFileName = newName + ".jpg";
        final File dir = new File(context.getFilesDir(), CACHE_HISTORY);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File oldFile = new File(dir, oldFileName);
        final File newFile = new File(dir, newFileName);
        if (!oldFile.renameTo(newFile)) {
            throw new RenameException("RenameTo method failed");
        }
    }



    public static Bitmap getPictureForClaim(Context context, Claim claim) throws IOException {
        return getPictureForClaimWithClaimId(context, claim.getClaimID());
    }

    /**
     * A missing file makes the FileInputStream constructor throw FileNotFoundException; a file
     * that cannot be decoded yields a null bitmap.
     */
    public static Bitmap getPictureForClaimWithClaimId(Context context, long id) throws IOException {
        String fileName = String.valueOf(id + ".jpg");

        File dir = new File(context.getFilesDir(), CACHE_HISTORY);
        File f = new File(dir, fileName);

        FileInputStream is = new FileInputStream(f);
        Bitmap b = BitmapFactory.decodeStream(is);
        is.close();
        return b;
    }

    // returns the content uri of the stored picture of the claim, or null if the file doesn't exist
    public static Uri getUriForClaim(Context context, Claim claim) {
        String fileName = String.valueOf(claim.getClaimID() + ".jpg");

        File dir = new File(context.getFilesDir(), CACHE_HISTORY);
        File f = new File(dir, fileName);

        if (f.exists()) {
            // FileProvider requires this authority to match a provider declared for the app;
            // otherwise getUriForFile throws.
            return FileProvider.getUriForFile(context, "com.example.wallclaimer.fileprovider", f);
        }

        return null;
    }


    /**
     * Deletes every file in the images folder that is not a .jpg or whose ID is not in the stored
     * claim list; a missing folder makes listFiles return null, and nothing is done.
     */
    public static void onlyKeepValidFiles(Context context) {
        File dir = new File(context.getFilesDir(), CACHE_HISTORY);
        File[] files = dir.listFiles();
        if (files == null){
            return;
        }

        List<Claim> claims = getClaimsFromMemory(context);
        for (File f : files) {
            if (!claimListContainsFile(claims, f)) {
                f.delete();
            }
        }
    }

    private static boolean claimListContainsFile(List<Claim> claims, File f) {
        if (!f.getName().contains(".jpg")){
            return false;
        }
        // Takes the text before the last ".jpg" as the ID, so "42.jpg" gives 42. A non-numeric
        // name such as "x.jpg" makes parseLong throw NumberFormatException, which is not caught
        // here.
        long idOfFile = Long.parseLong(f.getName().substring(0, f.getName().lastIndexOf(".jpg")));
        for (Claim c: claims){
            if (c.getClaimID() == idOfFile){
                return true;
            }
        }
        return false;
    }
}
