/*
 * Asks both widget providers, Widget and WidgetTransparent, to refresh by broadcasting
 * ACTION_APPWIDGET_UPDATE with the IDs of all their placed instances.
 */
package jaldato.org.wallclaimerV2.util;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import jaldato.org.wallclaimerV2.Widget.Widget;
import jaldato.org.wallclaimerV2.Widget.WidgetTransparent;
import jaldato.org.wallclaimerV2.util.Objects.Claim;

public class WidgetUtil {

    public static void updateWidget(Service context, Claim associated_claim) {
        // The claim serves only as a guard: a null claim skips the refresh, and the claim is not
        // passed on.
        if(associated_claim == null)
            return;
        updateWidget(context,Widget.class);
        updateWidget(context, WidgetTransparent.class);
    }

    /**
     * The intent is explicit to the provider class, so only that provider receives it; when no
     * instances are placed, the ID array is empty.
     */
    private static void updateWidget(Service context,Class widgetClass){
        Intent intent = new Intent(context.getApplicationContext(),
                widgetClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Pass the ids of all instances of this widget so each one is updated
        int[] ids = AppWidgetManager.getInstance(context.getApplication()).getAppWidgetIds(
                new ComponentName(context.getApplication(), widgetClass));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

}
