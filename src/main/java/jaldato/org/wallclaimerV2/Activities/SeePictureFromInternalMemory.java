/*
 * Shows one saved claim picture full screen, along with its sender or recipients, date and
 * message, and lets the user report it, like it, share it or set it as wallpaper. onCreate reads
 * the Claim passed in the starting Intent and fills the views. It then wires the report button and
 * calls setClaimLayout, which picks between the owner view (received-likes counter) and the
 * receiver view (like button plus report toggle). Report calls go through WallClaimerApi, and
 * their callbacks update the shared claim field, save it through ClaimUtil, broadcast
 * "CLAIM_UPDATED" and redraw the layout. Likes and wallpaper changes are handed off to services by
 * Intent.
 */
package jaldato.org.wallclaimerV2.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.ClaimReportType;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.AsyncTaskResult;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.Services.LikeService;
import jaldato.org.wallclaimerV2.Services.setAsWallpaperService;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Dialogs.BottomSheetReceivedLikesFragment;
import jaldato.org.wallclaimerV2.util.Dialogs.BottomSheetSendToFragment;
import jaldato.org.wallclaimerV2.util.Objects.Claim;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import jaldato.org.wallclaimerV2.util.Objects.Report;
import jaldato.org.wallclaimerV2.util.Objects.ResponseReaction;

import com.github.chrisbanes.photoview.PhotoView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SeePictureFromInternalMemory extends AppCompatActivity {
    private PhotoView photoView;
    /**
     * Set only once the claim's bitmap has loaded, so share_image and set_wallpaper treat null as
     * "no picture available".
     */
    private Uri uri;
    private TextView noPictureFoundTextview;
    private TextView senderView, dateView, messageView;
    private Button reportButton;
    private ProgressBar reportButtonProgress;
    private Context context;

    /**
     * Claim read from the starting Intent; every later method reads and changes this one instance.
     */
    private Claim claim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getApplicationContext();

        // Without a signed-in user, this returns before setContentView, so none of the views below
        // are bound or used.
        if(!AccountUtil.firebaseUserExists()) {
            Toast.makeText(context, getString(R.string.you_are_not_logged_in), Toast.LENGTH_SHORT).show();
            SettingsActivity.signOut(context);
            return;
        }

        setContentView(R.layout.activity_see_picture_from_internal_memory);
        getWindow().setStatusBarColor(getResources().getColor(R.color.greenVeryDark));
        // Slidr lets the user dismiss the screen by swiping from the bottom; an
        // IllegalStateException it throws is only logged, and the screen opens without the swipe.
        try {
            Slidr.attach(this, new SlidrConfig.Builder()
                    .position(SlidrPosition.BOTTOM)
                    .scrimColor(getResources().getColor(R.color.greenVeryDark))
                    .scrimStartAlpha(1f)
                    .build());
        }
        catch (IllegalStateException e){
            e.printStackTrace();
        }

        photoView =  findViewById(R.id.fullscreen_photo_view);
        noPictureFoundTextview =  findViewById(R.id.text_in_fullscreen_photo_view);
        senderView = findViewById(R.id.fullscreen_sender);
        reportButton = findViewById(R.id.fullscreen_report);
        reportButtonProgress = findViewById(R.id.fullscreen_report_progress_bar);
        messageView = findViewById(R.id.fullscreen_message);
        dateView = findViewById(R.id.textview_time_claim);

        ImageButton menuButton = findViewById(R.id.ButtonMenuPictureInternalMemory);
        setMenuButton(menuButton);

        Intent intent = getIntent();
        // With no Intent this block is skipped and claim stays null, so setClaimLayout below hides
        // the like and report controls.
        if (intent != null) {
            claim = (Claim) intent.getSerializableExtra(context.getString(R.string.show_claim));
            // Returning here leaves the report button without a listener and skips setClaimLayout,
            // so only the error text is shown.
            if(claim == null){
                senderView.setText(getString(R.string.Oops));
                messageView.setText(getString(R.string.not_loaded_image));
                return;
            }
            // An empty message removes the view from the layout rather than showing a blank line.
            if (claim.getMessage().equals("")) {
                messageView.setVisibility(View.GONE);
            }
            else {
                messageView.setText(claim.getMessage());
            }
            dateView.setText(claim.getReadableTimeStamp());
            // Own claims list who they were sent to; received claims name the sender.
            if (claim.isSentByMyself(AccountUtil.getMyId(context))) {
                senderView.setText(claim.getSentToText(getApplicationContext()));
            }
            else{
                senderView.setText(claim.getReceivedFromText());
            }

            // A claim ID of -1 shows the bundled onboarding image and hides the wallpaper/share
            // menu; the early return also skips report and like setup.
            if(claim.getClaimID() == -1){
                photoView.setImageDrawable(getDrawable(R.drawable.onboarding));
                menuButton.setVisibility(View.GONE);
                return;
            }

            try {
                // If the bitmap is null, uri stays null and the photo view keeps its layout
                // default, yet the report and like controls are still set up.
                Bitmap image = ClaimUtil.getPictureForClaim(context, claim);
                BitmapDrawable ob = new BitmapDrawable(getResources(), image);
                if (image != null) {
                    photoView.setImageDrawable(ob);
                    uri =  ClaimUtil.getUriForClaim(context, claim);
                }
            } catch (IOException e) {
                noPictureFoundTextview.setVisibility(View.VISIBLE);
                noPictureFoundTextview.setText(getString(R.string.noPictureFound));
                e.printStackTrace();
                return;
            }
        }

        sendReportButtonInit();
        setClaimLayout();
    }

    /**
     * Called at the end of onCreate and again after every report callback, so the button text
     * always matches the current report list.
     */
    private void setClaimLayout(){
        ConstraintLayout likeLayout =  findViewById(R.id.heart_with_counter);
        if(claim == null) {
            likeLayout.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
            return;
        }
        likeLayout.setVisibility(View.VISIBLE);
        if(claim.isSentByMyself(AccountUtil.getMyId(context))) {
            getLikesForPicture(likeLayout);
            reportButton.setVisibility(View.GONE);
        }
        else {
            setLikeButtonProperties(likeLayout);
            // A non-empty report list means the user already reported this claim, so the same
            // button offers to cancel it.
            if(claim.getReports().size() != 0) {
                reportButton.setText(getString(R.string.cancel_report));
            }
            else reportButton.setText(getString(R.string.report));
        }
    }

    /**
     * On success the local report list is emptied and saved, and the broadcast tells other screens
     * the claim changed. Loading is cleared and the layout redrawn whether or not the call failed.
     */
    private void onReportDelete(AsyncTaskResult<?> result) {
        if(result.getError() == null) {
            claim.setReports(new ArrayList<>());
            ClaimUtil.update_claim_and_save(this, claim);
            sendBroadcast(new Intent("CLAIM_UPDATED"));
        } else {
            Toast.makeText(this, R.string.failed_delete_report, Toast.LENGTH_SHORT).show();
        }
        setReportLoading(false);
        setClaimLayout();
    }

    /**
     * The new report replaces the whole local list, so it holds exactly one entry afterwards,
     * which matches the single-report check in sendReportButtonInit.
     */
    private void onReportCreate(AsyncTaskResult<?> result, ClaimReportType type) {
        if(result.getError() == null) {
            Report report = new Report(claim.getClaimID(), type, AccountUtil.getMyId(context));
            List<Report> reports = new ArrayList<>();
            reports.add(report);
            claim.setReports(reports);
            ClaimUtil.update_claim_and_save(this, claim);
            sendBroadcast(new Intent("CLAIM_UPDATED"));
        } else {
            Toast.makeText(this, R.string.failed_create_report, Toast.LENGTH_SHORT).show();
        }
        setReportLoading(false);
        setClaimLayout();
    }

    private void sendReportButtonInit() {
        reportButton.setOnClickListener(view -> {
            // The delete request reuses the type of the first stored report.
            if(claim.getReports().size() != 0) {
                Report report = claim.getReports().get(0);
                setReportLoading(true);
                WallClaimerApi.sendDeleteClaimReport(claim.getClaimID(), report.getType(), this::onReportDelete)
                        .execute();
            } else {
                ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AppTheme_PopupMenu);
                PopupMenu reportMenu = new PopupMenu(ctw, reportButton);
                Menu menu = reportMenu.getMenu();
                ClaimReportType[] reportTypes = ClaimReportType.values();
                for (ClaimReportType type : reportTypes) {
                    // Each menu item ID is the enum ordinal, so reportTypes[itemId] below maps
                    // back to the type; for example, the third constant has ordinal 2, item ID 2
                    // and resolves to reportTypes[2].
                    menu.add(Menu.NONE, type.ordinal(), Menu.NONE, type.toString(context.getResources()));
                }
                reportMenu.setOnMenuItemClickListener(menuClick -> {
                    ClaimReportType type = reportTypes[menuClick.getItemId()];
                    // The button is swapped for the progress bar until onReportCreate runs.
                    setReportLoading(true);
                    WallClaimerApi.sendClaimReport(claim.getClaimID(), type, result -> onReportCreate(result, type))
                            .execute();
                    return true;
                });
                reportMenu.show();
            }
        });
    }

    /**
     * Sends the claim's file URI to another app, granting it temporary read access, since it could
     * not otherwise open this app's file.
     */
    public void share_image() {
        if( uri == null) {
            Toast.makeText(context, getString(R.string.noImageCouldBeLoaded_share), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent sendIntent;
        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setType("image/jpeg");
        startActivity(sendIntent);
    }

    /**
     * The URI travels as a string extra under "imageUri"; the service does the actual wallpaper
     * change.
     */
    public void set_wallpaper(){
        if(uri == null) {
            Toast.makeText(context, getString(R.string.noImageCouldBeSetAsWallpaper), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent i = new Intent(this, setAsWallpaperService.class);
        i.putExtra("imageUri", uri.toString());
        startService(i);
    }

    public void openSenders(View v) {
        // Only claims the user sent themselves have a recipient list worth showing.
        if(!claim.isSentByMyself(AccountUtil.getMyId(context)))return;

        BottomSheetSendToFragment bottomSheet = new BottomSheetSendToFragment();
        List<Friend> receivers = claim.getReceivers();
        List<Long> unread = claim.getUnread();
        // A receiver is marked selected when their ID is not in the unread list; with receivers 5
        // and 7 and unread [7], friend 5 is selected and friend 7 is not. When unread is null, the
        // selected flags keep whatever values they already had.
        if(unread != null) { //if a picture that has been sent, but the other side didn't open it yet.
            for (Friend friend : receivers) {
                friend.selected = !unread.contains(friend.getId());
            }
        }
        bottomSheet.friendList = receivers;
        bottomSheet.claimID = claim.getClaimID();
        bottomSheet.show(getSupportFragmentManager(), null);
    }

    private void setReportLoading(boolean isLoading) {
        if(isLoading) {
            // INVISIBLE rather than GONE keeps the button's space, so the progress bar takes its
            // place without the layout shifting.
            reportButton.setVisibility(View.INVISIBLE);
            reportButtonProgress.setVisibility(View.VISIBLE);
        } else {
            reportButton.setVisibility(View.VISIBLE);
            reportButtonProgress.setVisibility(View.INVISIBLE);
        }
    }

    private void setMenuButton(ImageButton menuButton){
        menuButton.setOnClickListener(c -> {
            ContextThemeWrapper ctw = new ContextThemeWrapper(SeePictureFromInternalMemory.this, R.style.AppTheme_PopupMenu);
            PopupMenu popup = new PopupMenu(ctw, menuButton);
            popup.getMenuInflater().inflate(R.menu.menu_internal_picture, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                // item1 sets the wallpaper and item2 shares; both show a toast instead when uri is
                // null.
                switch (item.getItemId()) {
                    case R.id.item1:
                        set_wallpaper();
                        break;
                    case R.id.item2:
                        share_image();  break;
                }
                return true;
            });
            popup.show();
        });
    }

    /**
     * Receiver view: the counter stays hidden, and the heart reflects and toggles the user's own
     * like.
     */
    private void setLikeButtonProperties(ConstraintLayout likeLayout) {
        LikeButton heartButton =  findViewById(R.id.hearts);
        TextView counterView =  findViewById(R.id.like_counter);
        counterView.setVisibility(View.GONE);
        likeLayout.setVisibility(View.VISIBLE);
        heartButton.setVisibility(View.VISIBLE);
        heartButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                likeClick();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                unlikeClick();
            }
        });
        // The initial state comes from ClaimUtil's local record of this user's likes.
        heartButton.setLiked(ClaimUtil.isClaimLikedByMe(context, claim));
    }

    /**
     * The claim ID extra uses a key from string resources, while the like flag uses the literal
     * "isLike".
     */
    private void startLikeService(boolean isLike) {
            Intent intent = new Intent(this, LikeService.class);
            intent.putExtra("isLike", isLike);
            intent.putExtra(context.getString(R.string.claim_id_passed), claim.getClaimID());
            startService(intent);
    }

    private void likeClick() {
        startLikeService(true);
    }
    private void unlikeClick(){
        startLikeService(false);
    }

    /**
     * Owner view: the heart shows how many reactions arrived. With no reactions it returns early
     * and leaves the heart and counter as the layout defines them.
     */
    private void getLikesForPicture(ConstraintLayout likeLayout){
        TextView counterView = findViewById(R.id.like_counter);
        LikeButton heartButton = findViewById(R.id.hearts);

        List<ResponseReaction> reactions = claim.getResponses();
        if(reactions == null || reactions.size() == 0) return;

        likeLayout.setVisibility(View.VISIBLE);
        counterView.setVisibility(View.VISIBLE);
        heartButton.setVisibility(View.VISIBLE);
        heartButton.setLiked(true);
        counterView.setText(String.valueOf(reactions.size()));
        // Each click toggles the liked state, so two clicks in a row end liked again. Both happen
        // before the click listener below replaces the button's own click handling.
        heartButton.performClick();
        heartButton.performClick(); //dirty hack..

        // After this, tapping the heart opens the list of friends who reacted instead of toggling
        // a like.
        heartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetReceivedLikesFragment bottomSheet = new BottomSheetReceivedLikesFragment();
                List<ResponseReaction> reactions = claim.getResponses();
                List<Friend> receivers = claim.getReceivers();
                List<Friend> filteredReceivers = new ArrayList<>();
                // A receiver is added once for each reaction whose sender ID matches theirs, so a
                // friend with two reactions appears twice.
                for (Friend friend : receivers) {
                    for (ResponseReaction reaction : reactions) {
                        if (friend.getId() == reaction.getSenderId()) {
                            filteredReceivers.add(friend);
                        }
                    }
                }
                bottomSheet.friendList = filteredReceivers;
                bottomSheet.show(getSupportFragmentManager(), null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finish() follows the default back handling so the activity is closed as well.
        super.onBackPressed();
        finish();
    }
}
