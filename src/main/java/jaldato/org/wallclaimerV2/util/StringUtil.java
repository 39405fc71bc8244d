/*
 * Reads a string resource when a Context is present and returns a fallback otherwise; the
 * two-argument form falls back to an empty string.
 */
package jaldato.org.wallclaimerV2.util;

import android.content.Context;

import androidx.annotation.Nullable;

public class StringUtil {

    public static String getWallClaimerString(int resourceId, @Nullable Context c){
        return getWallClaimerString(resourceId,c,"");
    }

    /**
     * A null c returns zeroDefault without touching resources.
     */
    public static String getWallClaimerString(int resourceId, @Nullable Context c, String zeroDefault){
        return c == null ? zeroDefault : c.getString(resourceId);
    }

}
