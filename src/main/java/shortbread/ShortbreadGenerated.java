/*
 * Builds the app's launcher shortcuts on request: a single "claimclick" shortcut that opens
 * MainActivity with ACTION_VIEW and a claimClick extra set to true. MainActivity's parent
 * activities are stacked beneath it, so the shortcut opens inside the app's normal back stack.
 */
package shortbread;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Icon;

import jaldato.org.wallclaimerV2.Activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ShortbreadGenerated {
  /**
   * The body is empty, so calling this has no effect.
   */
  public static void callMethodShortcut(Activity activity) {
  }

  /**
   * Returns two lists: all shortcuts first, then the shortcuts to disable, which stays empty here.
   */
  public static List<List<ShortcutInfo>> createShortcuts(Context context) {
    List<ShortcutInfo> allShortcuts = new ArrayList<>();
    List<ShortcutInfo> disabledShortcuts = new ArrayList<>();
    ShortcutInfo shortcut;

    shortcut = new ShortcutInfo.Builder(context, "claimclick")
        .setShortLabel("Claim")
        .setIcon(Icon.createWithResource(context, jaldato.org.wallclaimerV2.R.drawable.wallclaimer_icon_notification))
        .setIntents(TaskStackBuilder.create(context)
            .addParentStack(MainActivity.class)
            .addNextIntent(new Intent(context, MainActivity.class).setAction(Intent.ACTION_VIEW).putExtra("claimClick", true))
            .getIntents())
        .setRank(0)
        .build();
    // setRank(0) asks the launcher to list this shortcut first.
    allShortcuts.add(shortcut);

    return Arrays.asList(allShortcuts, disabledShortcuts);
  }
}
