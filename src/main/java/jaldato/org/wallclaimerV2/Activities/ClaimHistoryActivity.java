/*
 * Shows the user's claim history in a list and keeps it in step with the server and the local
 * store. onCreate fills the adapter from claims stored in memory, then asks the server for the
 * history. The server list replaces the local one in place, and claims that were FAILED or SENDING
 * are put back at their old positions. The merged list is then saved. While the screen is resumed,
 * a receiver reloads the stored claims on "CLAIM_UPDATED" and shows warning or block messages for
 * the content actions. Pull to refresh runs the server fetch again.
 */
package jaldato.org.wallclaimerV2.Activities;

import static jaldato.org.wallclaimerV2.util.Objects.Claim.SendStatus.FAILED;
import static jaldato.org.wallclaimerV2.util.Objects.Claim.SendStatus.SENDING;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.domain.rest.ClaimRestResponse;
import jaldato.org.wallclaimerV2.util.ClaimFetchUtil;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.DialogUtil;
import jaldato.org.wallclaimerV2.util.Error.BlockAndWarnUtil;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.ClaimHistory.ClaimHistoryAdapter;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.ClaimHistory.ClaimHistoryInterface;
import jaldato.org.wallclaimerV2.util.Objects.Claim;
import jaldato.org.wallclaimerV2.util.TypeFaceUtil;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ClaimHistoryActivity extends AppCompatActivity implements ClaimHistoryInterface {

    private ListView listView;
    private ClaimHistoryAdapter adapter;
    private Context context;
    private SwipeRefreshLayout swipeLayout;
    private ClaimUpdateReceiver claimUpdateReceiver;

    /**
     * Static, so it outlives this instance. It is given to the adapter in onCreate and later
     * changed in place by the server merge, which then calls notifyDataSetChanged.
     */
    private static List<Claim> claimList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_claim_history);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = getApplicationContext();

        TypeFaceUtil.initialize_title(this, R.id.claimHistory_title);
        initialize_swipeRefresh();
        loadAd();

        listView = (ListView) findViewById(R.id.listview_claimHistory);

        claimList = ClaimUtil.getClaimsFromMemory(context);

        adapter = new ClaimHistoryAdapter(ClaimHistoryActivity.this, android.R.layout.simple_list_item_1, claimList, this);
        listView.setAdapter(adapter);

        // Starts only after the adapter is set, because the server callback calls
        // adapter.notifyDataSetChanged.
        getClaimHistoryFromServer();
    }


    private void initialize_swipeRefresh() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout_claimhistory);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.green));
        // The spinner shows from the start and is turned off in both the error and the success
        // branch of the server callback.
        swipeLayout.setRefreshing(true);

        swipeLayout.setOnRefreshListener(() -> {
            getClaimHistoryFromServer();
        });
    }

    private void loadAd(){
        AdView mAdView = findViewById(R.id.adViewBannerHistory);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // One receiver per instance is reused; it is registered in onResume and unregistered in
        // onPause, so broadcasts are handled only while this screen is in front.
        if (claimUpdateReceiver == null) claimUpdateReceiver = new ClaimUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLAIM_UPDATED");
        intentFilter.addAction("CLAIM_CONTENT_WARNING");
        intentFilter.addAction("CLAIM_CONTENT_BLOCK");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, claimUpdateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Reloads the stored claims on every resume, so changes made while paused show up.
        refreshClaimList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (claimUpdateReceiver != null) {
            unregisterReceiver(claimUpdateReceiver);
        }
    }

    private class ClaimUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("CLAIM_UPDATED")) refreshClaimList();
            if (intent.getAction().equals("CLAIM_CONTENT_WARNING"))BlockAndWarnUtil.showContentWarningMessage(ClaimHistoryActivity.this);
            if (intent.getAction().equals("CLAIM_CONTENT_BLOCK"))BlockAndWarnUtil.showContentBlockMessage(ClaimHistoryActivity.this);
        }
    }

    private  void checkForNewClaim(@NonNull Context applicationContext) {

        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(applicationContext.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // A missing "available" key counts as available; only a stored false shows the dialog, and
        // the claim fetch below runs either way.
        if (sharedPreferences.getBoolean("available", true) == false)
            DialogUtil.showDialogOk(this, getString(R.string.you_are_unavailable_now));

        ClaimFetchUtil.getClaim(this);

    }

    private void getClaimHistoryFromServer() {
        // The user id is read once before the async request and used to decide which claims get a
        // duplicate.
        final long MyID = AccountUtil.getMyId(context);

        WallClaimerApi.getClaimHistory((asyncTaskResult) -> {

            if (asyncTaskResult.getError() != null) {

                // On error the list and the adapter are left untouched; only the spinner stops.
                swipeLayout.setRefreshing(false);

            } else {

                // A snapshot of the previous list is needed because claimList is cleared next, and
                // the FAILED and SENDING claims are restored from this snapshot.
                List<Claim> tmpClaimList = new ArrayList<>(claimList);
                claimList.clear();

                for (ClaimRestResponse claimRestResponse : asyncTaskResult.getResult()) {

                    Claim newClaim = ClaimUtil.createClaimObject(claimRestResponse);
                    if (newClaim != null) {
                        // Claims that need duplication for this user get an extra copy in front of them
                        if (newClaim.needsDuplication(MyID)) {
                            // The extra copy keeps the id, timestamps, sender, message, responses
                            // and reports, but gets new empty lists in the two other positions,
                            // and it is added just before the original.
                            Claim duplicatedClaim = new Claim(newClaim.getClaimID(), newClaim.getReadableTimeStamp(), newClaim.getCalenderTimeStamp(), newClaim.getSender(), new ArrayList<>(), newClaim.getMessage(), new ArrayList<>(), newClaim.getResponses(), newClaim.getReports());
                            claimList.add(duplicatedClaim);
                        }
                        claimList.add(newClaim);
                    }
                }

                //Now we make sure the failed claims stay at the position they were, when we failed them
                claimLoop:
                for (int pos=0; pos<tmpClaimList.size();pos++){
                    // For each FAILED or SENDING claim, the loop scans forward for the next claim
                    // that is neither. It finds that claim by id in the new list and inserts the
                    // failed one just before it. Example: old [A, F, B] and new [C, A, B] gives
                    // the anchor B at index 2, so the result is [C, A, F, B]. If an anchor is not
                    // in the new list, the scan moves on to the next one.
                    if(tmpClaimList.get(pos).getSendStatus()== FAILED || tmpClaimList.get(pos).getSendStatus() == SENDING){
                        for(int start=pos; start< tmpClaimList.size();start++){
                            if(tmpClaimList.get(start).getSendStatus()!= FAILED && tmpClaimList.get(start).getSendStatus() != SENDING){
                                Long positionID = tmpClaimList.get(start).getClaimID();
                                for(int find=0;find<claimList.size();find++){
                                    if(claimList.get(find).getClaimID()==positionID){
                                        claimList.add(find,tmpClaimList.get(pos));
                                        continue claimLoop;
                                    }

                                }
                            }
                        }
                        // Reached when no later anchor exists in the new list, so the claim goes
                        // to the end.
                        claimList.add(tmpClaimList.get(pos));


                    }
                }

                // A list that would be empty gets a single Claim built with id -1 instead.
                if (claimList.size() == 0) claimList.add(new Claim(-1L));

                adapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
                // Saves the merged list, including the restored claims and any placeholder, so the
                // next load from memory matches what is shown.
                ClaimUtil.saveClaims(context, claimList);
            }
        }).execute();

        // Runs right after the request is started, not after it finishes.
        checkForNewClaim(context);
    }

    @Override
    public void DeleteFailedClaim(Claim ClaimToDelete) {
        // Removes the first claim with a matching id. The break right after remove stops the
        // for-each from going on over the changed list, which would throw
        // ConcurrentModificationException.
        for (Claim claim:claimList){
            if(claim.getClaimID()==ClaimToDelete.getClaimID()){
                claimList.remove(claim);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void refreshClaimList(){
    // Hands the adapter a freshly loaded list from memory via swapClaims.
    adapter.swapClaims(ClaimUtil.getClaimsFromMemory(context));
    }
}
