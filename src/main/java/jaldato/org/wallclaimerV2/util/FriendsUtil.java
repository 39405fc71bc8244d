/*
 * Caches friend lists as JSON in shared-preference files named by a caller-given key and keeps
 * favourites in step with the server. updateFavoritesOnServer sets a modified flag in the main
 * preferences before sending the favourite IDs and clears it only when the server reports no
 * error. cachedVSserverFavos reads that flag: while it is set, the cached list wins and is resent;
 * otherwise the server's list is used. retrieveFriends reads back what saveFriends wrote and sorts
 * it.
 */
package jaldato.org.wallclaimerV2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.AsyncTaskResult;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendsUtil {



    // converts a set of numeric strings to a set of longs
    public static Set<Long> setStringToSetLong(Set<String> s) {
        Set<Long> set = new HashSet<>();
        for (String sr : s) {
            set.add(Long.parseLong(sr));
        }
        return set;
    }


    /**
     * Linear search; returns the first friend with a matching ID, or null when none matches.
     */
    public static Friend getFriend(List<Friend> friends, long id) {
        for (Friend f : friends) {
            if (f.getId() == id) {
                return f;
            }
        }
        return null;
    }

    public static void updateFavoritesOnServer(Context context, List<Friend> friends) {
        // mark the cached favorites as modified until the server confirms the update
        SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE).edit();
        editor.putBoolean(context.getString(R.string.modifiedFavoCache), true).apply();

        List<Long> ids = new ArrayList<>();
        for (Friend fr : friends) {
            if (fr.isFavourite()) {
                ids.add(fr.getId());
            }
        }
        WallClaimerApi.updateFavorites(ids, result -> {
            // On error the modified flag stays true, so the next cachedVSserverFavos call sends
            // the cached favourites again.
            if (result.getError() != null) {
                Toast.makeText(context, context.getString(R.string.failed_update_favorites),
                        Toast.LENGTH_SHORT).show();
            } else {
                editor.putBoolean(context.getString(R.string.modifiedFavoCache), false).apply();
            }
        }).execute();
    }

    public static List<Friend> cachedVSserverFavos(Context context, List<Friend> friendsFavoritesServer, List<Friend> friendsFavoritesCached) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        boolean cachedMoreUpToDateThanServer = prefs.getBoolean(context.getString(R.string.modifiedFavoCache), false);

        // The cached list is returned at once, while the server update finishes asynchronously.
        if (cachedMoreUpToDateThanServer) {
            updateFavoritesOnServer(context, friendsFavoritesCached);
            return friendsFavoritesCached;
        } else {
            return friendsFavoritesServer;
        }
    }

    /**
     * Clearing removes every key in the preferences file named by key, so that file ends up
     * holding only this list. The method is synchronized on the class, so concurrent saves do not
     * interleave.
     */
    public static synchronized void saveFriends(Context context, String key, List<Friend> friends) {
        SharedPreferences.Editor preferencesFavo = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        // first clear previous saved (also to delete old values!)
        preferencesFavo.clear();
        preferencesFavo.apply();
        Gson gson = new Gson();
        String json = gson.toJson(friends);
        preferencesFavo.putString(context.getString(R.string.friendSaveList), json);
        preferencesFavo.apply();
    }

    public static List<Friend> retrieveFriends(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                key, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(context.getString(R.string.friendSaveList), "");
        Type type = new TypeToken<List<Friend>>() {
        }.getType();
        // Gson returns null for the empty default, which is replaced by an empty list so callers
        // never get null.
        List<Friend> friends = gson.fromJson(json, type);

        if (friends == null) {
            friends = new ArrayList<>();
        }

        // Sorted by Friend's natural ordering, so Friend must be Comparable.
        Collections.sort(friends);
        return friends;
    }
}
