/*
 * Shows an info screen with two swipeable tabs, news and FAQ, plus icon buttons that open social
 * pages, the website, a share sheet and a mail composer. onCreate connects a ViewPager to a
 * TabLayout and then fills both lists through setFAQAndNews. That method first draws any cached
 * JSON, then asks the server through WallClaimerApi and redraws from the reply. Parsing turns each
 * JSON entry into a two-string array that FAQAdapter renders. The public methods taking a View are
 * click handlers, so their names must match the layout's onClick attributes.
 */
package jaldato.org.wallclaimerV2.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.util.InfoUtil;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.FAQAdapter;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends Activity {
    /**
     * Application context, used for the cache and the stored username so that neither keeps a
     * reference to this activity.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = getApplicationContext();
        // Icon setup has to run after setContentView, because it looks up the buttons in the
        // inflated layout.
        setIconLinks();

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new MyPagerAdapter());
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The tab titles come from the adapter's getPageTitle, so the tabs read News then FAQ in
        // page order.
        tabLayout.setupWithViewPager(viewPager);
        setFAQAndNews();

        Button inviteFriendsBut = findViewById(R.id.ButtonInviteFriends);
        Drawable icon = new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_person_add)
                .color(getResources().getColor(R.color.colorPrimary))
                .sizeDp(24);
        inviteFriendsBut.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    private void setFAQAndNews(){
        // The cached copy is drawn at once so the lists are filled even before, or without, a
        // server reply.
        JSONObject cachedFaqsAndNews = InfoUtil.getFaqAndNewsFromCache(context);
        if(cachedFaqsAndNews != null){
            setNewsAndFaq(cachedFaqsAndNews);
        }

        WallClaimerApi.getFAQs(result -> {
            // On a request error the callback returns early, leaving the cached lists, or empty
            // lists if nothing was cached, on screen.
            if(result.getError() != null){
                return;
            }
            JSONObject json = null;
            try {
                json = new JSONObject(result.getResult());
            } catch (JSONException e) {
                // A body that is not JSON keeps the cached content, like a failed request.
                e.printStackTrace();
                return;
            }
            if(json != cachedFaqsAndNews){
                // A successfully parsed reply overwrites the cache before the lists are redrawn,
                // so the next visit starts from this reply.
                InfoUtil.updateFaqsAndNewsCache(context, json);
                setNewsAndFaq(json);
            }
        }).execute();

    }

    /**
     * Expects an object with a "news" array and a "faq" array; for example
     * {"faq":[{"Q":"q","A":"a"}],"news":[]} gives one FAQ row and an empty news list. A missing
     * key or a malformed entry throws JSONException, which is only logged, so every list not yet
     * replaced keeps its old adapter.
     */
    private void setNewsAndFaq(JSONObject newsAndFaq){
        List<String[]> faqs, news;
        JSONArray newsJsonArray;
        try {
            // The news array is read first, so a reply without "news" changes neither list.
            newsJsonArray = newsAndFaq.getJSONArray("news");
            faqs = getFaqs(newsAndFaq.getJSONArray("faq"));
            FAQAdapter faqAdapter = new FAQAdapter(this, 0, faqs);
            ListView faqListView = findViewById(R.id.ListViewFAQ);
            faqListView.setAdapter(faqAdapter);

            news = getNews(newsJsonArray);
            FAQAdapter newsAdapter = new FAQAdapter(this, 0, news);
            ListView newsListView = findViewById(R.id.ListViewNews);
            newsListView.setAdapter(newsAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setIconLinks(){
        setIconOpenWebsite();
        setMailIcon();

    }

    /**
     * Each entry becomes {question, answer} taken from the "Q" and "A" keys; an entry missing
     * either key throws and ends the whole parse.
     */
    private List<String[]> getFaqs(JSONArray faqsJson) throws JSONException {
        List<String[]> faqs = new ArrayList<>();
        for (int i = 0; i < faqsJson.length(); i++) {
            String[] q_a = new String[2];
            q_a[0] = faqsJson.getJSONObject(i).getString("Q");
            q_a[1] = faqsJson.getJSONObject(i).getString("A");
            faqs.add(q_a);
        }
        return faqs;
    }

    /**
     * Same shape as getFaqs, using "title" and "content", so the FAQ adapter can draw news rows as
     * well.
     */
    private List<String[]> getNews(JSONArray newsJson) throws JSONException {
        List<String[]> newsList = new ArrayList<>();
        for (int i = 0; i < newsJson.length(); i++) {
            String[] el = new String[2];
            el[0] = newsJson.getJSONObject(i).getString("title");
            el[1] = newsJson.getJSONObject(i).getString("content");
            newsList.add(el);
        }
        return newsList;
    }

    private void setIconOpenWebsite() {
        ImageButton WWW = findViewById(R.id.open_wallclaimer_browser);

        IconicsDrawable www = new IconicsDrawable(this).icon(FontAwesome.Icon.faw_globe_americas)
                .color(getResources().getColor(R.color.colorAccent)).sizeDp(35);

        WWW.setImageDrawable(www);
    }

    private void setMailIcon() {
        ImageButton mail = findViewById(R.id.logo_mail);

        IconicsDrawable mailIc = new IconicsDrawable(this).icon(FontAwesome.Icon.faw_envelope)
                .color(getResources().getColor(R.color.colorAccent)).sizeDp(35);

        mail.setImageDrawable(mailIc);
    }

    /**
     * Tries the native app through its own URI scheme first; when no app handles that scheme,
     * startActivity throws ActivityNotFoundException and the web page opens instead.
     */
    public void openFacebook(View v) {
        Intent fbintent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/123456789"));
        try {
            startActivity(fbintent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleApp/")));
        }
    }

    public void openInstagram(View v) {
        Uri uri = Uri.parse("http://instagram.com/_u/exampleapp");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        // Limiting the intent to the native app's package makes a missing app raise
        // ActivityNotFoundException, which sends the user to the plain web URL.
        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/exampleapp")));
        }
    }

    public void openTwitter(View v) {
        Intent twintent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=123456789"));
        try {
            startActivity(twintent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleapp")));
        }

    }

    public void openSite(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example")));
    }

    public void inviteFriends(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.friend_invitation_subject));
        // The user's stored username follows the translated invitation text, and store and website
        // links come after it.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.friend_invitation_text) +
                AccountUtil.getUsername(context) + "'. [Android] https://play.google.com/store/apps/details?id=jaldato.org.wallclaimerV2 [More info] https://www.app.example/");


        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
    }

    public void sendFAQMail(View view){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle email, with
        // the address filled in.
        intent.setData(Uri.fromParts("mailto", "faq@app.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.contact_salutation));
        startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
    }
}
