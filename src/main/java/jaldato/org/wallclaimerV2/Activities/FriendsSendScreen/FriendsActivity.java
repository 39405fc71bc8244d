/*
 * Lets the user pick which friends receive a claim, then starts ClaimService with them and returns
 * to MainActivity. A single tab holds an IndividualFriendsSend page, which fills the static
 * all_friends_combined list and calls selectionChanged after each selection change.
 * selectionChanged updates the count on the send button and decides when the button is enabled.
 * Each onResume fetches the server's claim limits, which decide whether a send is free or must go
 * through a rewarded ad first. The first ad is loaded only once the screen switches to ad mode.
 * The file name, folder and message from the launching intent are passed on to the service.
 */
package jaldato.org.wallclaimerV2.Activities.FriendsSendScreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.TabsInterface;
import jaldato.org.wallclaimerV2.Activities.MainActivity;
import jaldato.org.wallclaimerV2.Activities.PreviewScreenActivity;
import jaldato.org.wallclaimerV2.Activities.SettingsActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.AsyncTaskResult;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.Services.ClaimService;
import jaldato.org.wallclaimerV2.domain.rest.LimitResponse;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class FriendsActivity extends AppCompatActivity implements SendScreenInterface {

    /**
     * Static and public, so code holding only the class can reach it. It is reassigned from the
     * layout on every onCreate.
     */
    public static Button sendButton;
    private String fname;
    private String fileLocation;
    private String claimMessage;
    Typeface arvo;
    PageAdapterSend adapter;
    /**
     * Rows of the friends page, including the two divider entries.
     * IndividualFriendsSend.FillListView rebuilds it in place and its select-all helpers change
     * its flags. This class only reads it, to count and collect the selected friends.
     */
    public static List<Friend> all_friends_combined = new ArrayList<>();
    /**
     * Null before the first load and after a failed load, a failed show or a dismissal. While it
     * is null, showAd sends the claim directly.
     */
    private RewardedAd mRewardedAd;


    private static ProgressBar progressBarAdLoading;
    /**
     * Set when the first load starts. handleCannotSendFreeClaim runs on resume and on selection
     * changes in ad mode, so this flag makes it call loadAd only once. Later loads come only from
     * a dismissal without a reward.
     */
    private boolean adLoadingInitialised;
    /**
     * Set by the reward listener in showAd and sent to ClaimService as the "watchedRewardedAd"
     * extra.
     */
    private boolean watchedRewardedAd;


    // limits for claim on phone
    private boolean canSendFreeClaim = true;
    /**
     * Largest number of selected friends allowed in a free send. It stays 20 until
     * checkClaimLimitInfo replaces it with the stored value or the server's value.
     */
    private int claimeesLimit = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_friends_send);

        TextView tvSend = (TextView) findViewById(R.id.sendButtonEnd);
        arvo = Typeface.createFromAsset(getAssets(), "Arvo-Bold.ttf");
        tvSend.setTypeface(arvo);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout_send);

        sendButton = (Button) findViewById(R.id.sendButtonEnd);
        // Stays disabled until selectionChanged sees at least one selected friend.
        sendButton.setEnabled(false);

        progressBarAdLoading = findViewById(R.id.progressBarAdLoading);


        // Tab Titles
        tabLayout.addTab(tabLayout.newTab().setText(getApplicationContext().getString(R.string.friends_tab_title)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager_send);

        // Creating TabPagerAdapter adapter
        adapter = new PageAdapterSend(getSupportFragmentManager(), tabLayout.getTabCount());
        // The adapter receives tabLayout.getTabCount(), which is 1 because only one tab was added.
        // So PageAdapterSend.getItem is only asked for position 0.
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // instantiateItem hands back the page already held for that position. The cast
                // works because the only page, IndividualFriendsSend, implements TabsInterface.
                TabsInterface tabsInterface = (TabsInterface) viewPager.getAdapter().instantiateItem(viewPager, tab.getPosition());
                tabsInterface.fragmentBecameVisible();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Reads the extras after the views are set up. onNewIntent reads them again if this
        // instance is reused.
        readIntentInfo(getIntent());
    }

    private void readIntentInfo(Intent intent) {
        if (intent != null) {
            fname = intent.getStringExtra(getString(R.string.FILENAME));
            fileLocation = intent.getStringExtra(getString(R.string.FILEFOLDER));
            claimMessage = intent.getStringExtra(getString(R.string.claimMessage));
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Overwrites all three fields, with null for any extra the new intent lacks.
        readIntentInfo(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for example after coming back from
        // SettingsActivity, so the limits are current when the user taps send.
        checkClaimLimitInfo();
    }

    /**
     * With "available" unset or true, a free send within the limit goes straight to sendClaim and
     * every other case goes through showAd. For example, with limit 20 and 25 friends selected,
     * showAd runs, and it still sends directly if no ad is loaded.
     */
    public void onSendButtonClicked(View view) {
        SharedPreferences settings = this.getSharedPreferences(getResources().getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        if (settings.getBoolean("available", true)) {
            if (canSendFreeClaim) {
                // check if the amount of claimees is higher than what is allowed
                if (countSelectedFriends() > claimeesLimit) {
                    showAd();
                } else {
                    // send full claim
                    sendClaim();
                }
            } else {
                // daily limit reached, show ad
                showAd();
            }
        } else {
            // unavailable
            showUnavailableDialog(FriendsActivity.this, "You are unavailable, change back to available in settings.");
        }
    }

    private void sendClaim() {
        sendButton.setEnabled(false);

        // collect the selected friends, skipping the list dividers
        TreeSet<Friend> selectedFriends = new TreeSet<Friend>();
        // Divider rows carry selected flags too, so they are filtered out. The TreeSet orders
        // friends by Friend's natural order and keeps only one of any friends that compare equal.
        // As a Serializable it can go into the Bundle.
        for (Friend f : all_friends_combined) {
            if (!f.isListDivider && f.selected) {
                selectedFriends.add(f);
            }
        }
        // With nothing selected no service starts, and the button stays disabled from the line
        // above.
        if (!selectedFriends.isEmpty()) {

            Intent i = new Intent(this, ClaimService.class);
            Bundle b = new Bundle();
            b.putSerializable("sendToTreeSet", selectedFriends);
            i.putExtras(b);
            i.putExtra(getString(R.string.FILENAME), fname);
            i.putExtra(getString(R.string.FILEFOLDER), fileLocation);
            i.putExtra(getString(R.string.claimMessage), claimMessage);
            // extra set to true if they watched a rewarded ad
            i.putExtra("watchedRewardedAd", watchedRewardedAd);
            startService(i);

            // NEW_TASK with CLEAR_TASK leaves MainActivity as the only activity, so back cannot
            // return to this screen or to the preview.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }


    private void showUnavailableDialog(Context context, String message) {
        // setCancelable(false) means the dialog closes only through one of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {
                    // do nothing
                    dialog.cancel();
                })
                .setNegativeButton("Go to settings", (dialog, id) -> startActivity(new Intent(FriendsActivity.this, SettingsActivity.class)));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On an error the last stored limit is used (20 if none was stored) and free sends are
     * allowed. On success the new limit is stored, and zero or fewer remaining free claims switch
     * the screen to ad mode, while more switch free sends back on.
     */
    private void checkClaimLimitInfo() {
        // The callback keeps the server's limit in shared preferences, so a later failed request
        // can fall back to the last value received.
        WallClaimerApi.getClaimLimitInfo((AsyncTaskResult<LimitResponse> asyncTaskResult) -> {
            SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
            if (asyncTaskResult.getError() != null) {
                claimeesLimit = settings.getInt("claimeesLimit", 20);
                canSendFreeClaim = true;
            } else {
                LimitResponse l = asyncTaskResult.getResult();
                claimeesLimit = l.getClaimeesLimit();
                SharedPreferences.Editor myEdit = settings.edit();
                myEdit.putInt("claimeesLimit", claimeesLimit);
                myEdit.apply();
                // Only this branch updates the button icons. When free claims come back, the ad
                // icons are cleared later, by selectionChanged.
                if (l.getDailyFreeClaimsRemaining() <= 0) {
                    canSendFreeClaim = false;
                    handleCannotSendFreeClaim();
                } else {
                    canSendFreeClaim = true;
                }
            }
        }).execute();
    }

    /**
     * Puts a movie icon left and a play icon right on the send button to show that an ad is
     * needed, then starts the first ad load.
     */
    private void handleCannotSendFreeClaim() {
        //set send button to video image
        IconicsDrawable mv = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_movie).color(getResources().getColor(R.color.green)).sizeDp(30);
        IconicsDrawable play = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_play_circle_filled).color(getResources().getColor(R.color.green)).sizeDp(30);
        sendButton.setCompoundDrawablesWithIntrinsicBounds(mv, null, play, null);

        if (!adLoadingInitialised) {
            adLoadingInitialised = true;
            loadAd();
        }
    }

    private void loadAd() {
        // Besides showing progress, the bar's visibility marks whether a load has finished.
        // selectionChanged reads it as GONE meaning "no longer loading".
        progressBarAdLoading.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Bundle bundle = new Bundle();
                        bundle.putString("errorCode", String.valueOf(loadAdError.getCode()));
                        bundle.putString("errorMessage", loadAdError.getMessage());
                        FirebaseAnalytics.getInstance(FriendsActivity.this).logEvent("onVideoAdFailedToLoad", bundle);
                        // Only the two no-fill codes hide the bar and may enable the button. For
                        // any other error the bar stays visible and the button keeps its state, so
                        // selectionChanged keeps it disabled.
                        switch (loadAdError.getCode()) {
                            case AdRequest.ERROR_CODE_MEDIATION_NO_FILL:
                            case AdRequest.ERROR_CODE_NO_FILL:
                                // no ad available, let the user send without one
                                progressBarAdLoading.setVisibility(View.GONE);
                                // Enables only with a selection, matching selectionChanged, which
                                // disables the button at zero.
                                if (countSelectedFriends() > 0) {
                                    sendButton.setEnabled(true);
                                }
                                break;
                        }
                        mRewardedAd = null;
                        Toast.makeText(FriendsActivity.this, "Failed to load ad", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // Callbacks are attached before the button can be enabled, so any ad that
                        // showAd displays already has them.
                        mRewardedAd = rewardedAd;
                        setAdCallBackFunctions();
                        progressBarAdLoading.setVisibility(View.GONE);
                        if (countSelectedFriends() > 0) {
                            sendButton.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Wires the display lifecycle of the held ad. A failure to show clears the ad so the next tap
     * sends directly. A dismissal sends only if the reward flag was set, and otherwise loads a new
     * ad.
     */
    private void setAdCallBackFunctions() {
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                sendButton.setEnabled(true);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Toast.makeText(FriendsActivity.this, "Failed to show ad", Toast.LENGTH_SHORT).show();
                sendButton.setEnabled(true);
                // let user send anyway: with no ad held, showAd sends directly
                mRewardedAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // only send if the user watched the ad, otherwise reload the ad
                mRewardedAd = null;
                // Closing the ad before earning the reward disables the button and loads a new ad.
                // onAdLoaded enables the button again.
                if (watchedRewardedAd) {
                    sendClaim();
                } else {
                    // disable send button ad reload
                    sendButton.setEnabled(false);
                    loadAd();
                }

            }
        });
    }


    /**
     * Shows the held ad, or sends at once when none is held, for example after a no-fill load or a
     * failed show.
     */
    private void showAd() {
        if (mRewardedAd != null) {
            // activity, reward listener
            mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Only records the reward. The send happens in onAdDismissedFullScreenContent,
                    // which checks this flag.
                    watchedRewardedAd = true;
                }
            });
        } else {
            // no ad loaded, send without one
            sendClaim();
        }
    }

    @Override
    public void onBackPressed() {
        // This is null until the pager has called setPrimaryItem, and then the else branch handles
        // back.
        Fragment fragment = adapter.getCurrentFragment();
        if (fragment instanceof IOnBackPressed) {
            // When the page has not used the press (its search is closed), the existing
            // PreviewScreenActivity is brought to the front instead of this activity finishing.
            if (!((IOnBackPressed) fragment).onBackPressed()) {
                Intent i = new Intent(this, PreviewScreenActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityIfNeeded(i, 0);
            }
        } else {

            Intent i = new Intent(this, PreviewScreenActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityIfNeeded(i, 0);
        }
    }

    /**
     * Counts only real friends. For example, a list with both dividers and 3 selected friends
     * returns 3.
     */
    private int countSelectedFriends() {
        int sum = 0;
        for (Friend f : all_friends_combined) {
            if (!f.isListDivider && f.selected) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * The button shows the count, for example "(3)" after the send text. Over the limit, or with
     * no free claims left, the button is enabled only once an ad is loaded or a load found none.
     * Otherwise the ad icons are cleared and the button is enabled.
     */
    @Override
    public void selectionChanged() {

        int selectedFriendsCount = countSelectedFriends();
        if (selectedFriendsCount > 0) {
            sendButton.setText(getApplicationContext().getResources().getString(R.string.send_button_text) + " (" + selectedFriendsCount + ")");

            if (selectedFriendsCount > claimeesLimit) {
                // disable send button and show that you need to watch ad
                // enable button after ad has loaded, or once a load has ended without one (the
                // progress bar is hidden then) so the user can send without it
                sendButton.setEnabled(mRewardedAd != null || adLoadingInitialised && progressBarAdLoading.getVisibility() == View.GONE);
                handleCannotSendFreeClaim();
            } else {
                if (canSendFreeClaim) {
                    // Removes the ad icons that handleCannotSendFreeClaim may have set earlier.
                    sendButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    sendButton.setEnabled(true);
                } else {
                    //disable n show videoimages
                    sendButton.setEnabled(mRewardedAd != null || adLoadingInitialised && progressBarAdLoading.getVisibility() == View.GONE);
                    handleCannotSendFreeClaim();
                }
            }
        } else {
            // With no friends selected the count is dropped from the text, and any ad icons stay
            // as they were.
            sendButton.setEnabled(false);
            sendButton.setText(R.string.send_button_text);
        }

    }
}
