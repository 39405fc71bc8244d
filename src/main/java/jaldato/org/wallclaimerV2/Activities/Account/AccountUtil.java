/*
 * Keeps the signed-in account's local state as key/value pairs in one private SharedPreferences
 * file: a logged-in flag, the user's numeric id, the username and the full name. The file name and
 * every key come from string resources. Each getter and setter opens that file afresh, so callers
 * only need a Context. firebaseUserExists instead asks Firebase Auth directly, so the two views of
 * "logged in" can differ.
 */
package jaldato.org.wallclaimerV2.Activities.Account;

import android.content.Context;
import android.content.SharedPreferences;

import jaldato.org.wallclaimerV2.R;

import com.google.firebase.auth.FirebaseAuth;

public class AccountUtil {

    public static boolean getHasLoggedIn(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // Returns false when the flag was never written, which sends a fresh install to the
        // sign-in screens.
        return prefs.getBoolean(context.getString(R.string.hasLoggedIn), false);

    }
    public static void setHasLoggedIn(Context context, Boolean hasLoggedIn){
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read straight after this sees the new value.
        prefs.edit().putBoolean(context.getString(R.string.hasLoggedIn), hasLoggedIn).apply();

    }

    public static boolean firebaseUserExists(){

        // Reflects the session Firebase Auth holds on the device, not the stored hasLoggedIn flag.
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }


    public static long getMyId(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // Returns 0 when no id has been stored.
        return prefs.getLong(context.getString(R.string.myId), 0);

    }
    public static void setMyId(Context context, long myId){
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        prefs.edit().putLong(context.getString(R.string.myId), myId).apply();
    }

    public static String getUsername(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // Returns an empty string, not null, when unset; getFullname uses the same default.
        return prefs.getString(context.getString(R.string.username), "");

    }
    public static void setUsername(Context context, String username){
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        prefs.edit().putString(context.getString(R.string.username), username).apply();
    }

    public static String getFullname(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        return prefs.getString(context.getString(R.string.fullname), "");

    }
    public static void setFullname(Context context, String fullname){
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        prefs.edit().putString(context.getString(R.string.fullname), fullname).apply();

    }
}
