// Stand-in for the Ralnolia shortcut library, which no registry serves: publishes the shortcuts
// that ralnolia.RalnoliaGenerated builds (its first list: all shortcuts) as the app's dynamic
// shortcuts through ShortcutManager.
package ralnolia;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;

public final class Ralnolia {

    private Ralnolia() {
    }

    public static void create(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        shortcutManager.setDynamicShortcuts(RalnoliaGenerated.createShortcuts(context).get(0));
    }
}
