/*
 * Tests the information screen. After sign-in, FAQ and news are loaded from the test backend and
 * checked for their counts and the first question's text. They are then found in the local cache,
 * and a second screen shows them from that cache. Finally each link on the screen is tapped, and
 * the intent it starts is checked: the social apps, the browser, the invitation and the FAQ mail.
 */
package jaldato.org.wallclaimerV2.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.InfoUtil;

/** News and FAQ from the server, cached and shown again; the links, invitation and FAQ mail. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Starts the test backend once for the whole class, before any test signs in.
        Backend.start();
    }

    /**
     * Collects every view whose text contains the label, clicks the first one and returns the
     * activity that the click started. If no view matches, get(0) throws.
     */
    private static Intent click(InfoActivity info, String text) {
        ArrayList<View> views = new ArrayList<>();
        info.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void newsAndFaqComeFromTheServerAreCachedAndEachLinkStartsItsIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.Client me = Claims.signIn();
        // The username is stored so that the invitation text can contain it, which is checked
        // further down.
        AccountUtil.setUsername(app, me.username);
        // The cache is empty before the first open, so the lists below must come from the server.
        assertNull(InfoUtil.getFaqAndNewsFromCache(app));

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ListView faq = info.findViewById(R.id.ListViewFAQ);
        Wait.until(() -> faq.getAdapter() != null);
        assertEquals(3, faq.getAdapter().getCount());
        View first = faq.getAdapter().getView(0, null, faq);
        assertEquals("How do I claim a wallpaper?", ((TextView) first.findViewById(R.id.textview_question)).getText().toString());
        assertEquals(1, ((ListView) info.findViewById(R.id.ListViewNews)).getAdapter().getCount());
        assertNotNull(InfoUtil.getFaqAndNewsFromCache(app));

        // Opened again, the lists show from the cache before any answer of the server.
        InfoActivity again = Robolectric.buildActivity(InfoActivity.class).create().get();
        assertEquals(3, ((ListView) again.findViewById(R.id.ListViewFAQ)).getAdapter().getCount());
        assertEquals(1, ((ListView) again.findViewById(R.id.ListViewNews)).getAdapter().getCount());

        assertEquals(Uri.parse("fb://page/123456789"), click(info, "Facebook").getData());
        assertEquals("com.instagram.android", click(info, "Instagram").getPackage());
        assertEquals(Uri.parse("twitter://user?user_id=123456789"), click(info, "Twitter").getData());
        info.findViewById(R.id.open_wallclaimer_browser).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(info).getNextStartedActivity().getAction());
        // The invitation and the FAQ mail are wrapped in chooser intents, so the real intent is
        // read from EXTRA_INTENT.
        Intent invite = click(info, "Invite your friends").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(me.username));
        info.findViewById(R.id.logo_mail).performClick();
        Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // For a mailto URI, the scheme-specific part is the bare address.
        assertEquals("faq@app.example", mail.getData().getSchemeSpecificPart());
    }
}
