/*
 * Keeps the FAQ and news JSON in the app's private SharedPreferences, under the key named by the
 * cachedFaqAndNews string resource. updateFaqsAndNewsCacheWithCall fetches the data through
 * WallClaimerApi.getFAQs and, on success, stores it with updateFaqsAndNewsCache.
 * getFaqAndNewsFromCache reads it back as a JSONObject.
 */
package jaldato.org.wallclaimerV2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.AsyncTaskResult;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUtil {



    /**
     * Returns null when nothing is cached or when the stored text does not parse as JSON; the
     * parse error is logged.
     */
    public static JSONObject getFaqAndNewsFromCache(Context c){
        SharedPreferences sharedPreferences = c.getSharedPreferences(c.getString(R.string.sharedPrefs),Context.MODE_PRIVATE);
        String cache = sharedPreferences.getString(c.getString(R.string.cachedFaqAndNews),null);

        if(cache == null)
            return null;
        else {
            try {
                JSONObject cacheJSON = new JSONObject(cache);
                return cacheJSON;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns before the request finishes. A result carrying an error leaves the previous cache
     * untouched.
     */
    public static void updateFaqsAndNewsCacheWithCall(Context c){
        AsyncTask<Void, Void, AsyncTaskResult<String>> task
                = WallClaimerApi.getFAQs((result) -> {
            JSONObject resultFaqAndNews;
            if(result.getError() != null){
                return;
            }else {
                resultFaqAndNews = new JSONObject(result.getResult());
                updateFaqsAndNewsCache(c,resultFaqAndNews);
            }
        });
        task.execute();
    }

    public static void updateFaqsAndNewsCache(Context c,JSONObject faqsAndNews){
        SharedPreferences sharedPreferences = c.getSharedPreferences(c.getString(R.string.sharedPrefs),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(c.getString(R.string.cachedFaqAndNews),faqsAndNews.toString());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new value.
        editor.apply();
    }

}
