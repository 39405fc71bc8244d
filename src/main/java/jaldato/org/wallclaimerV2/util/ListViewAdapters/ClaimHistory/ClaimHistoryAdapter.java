/*
 * Binds a list of claims to chat-like rows, each showing the claim image, sender or receiver text,
 * a timestamp, a profile picture and a heart button. getView inflates or reuses a row and caches
 * its subviews in a holder. It then picks one of three layouts: an onboarding placeholder for
 * claim ID -1, a left-aligned received claim, or a right-aligned sent claim. Send status and
 * whether a local image exists decide whether the retry, sending or download overlay shows. Taps
 * start services (resend, like, unlike) or activities, and deleting a failed claim is reported
 * through the interface given to the constructor.
 */
package jaldato.org.wallclaimerV2.util.ListViewAdapters.ClaimHistory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.Activities.FriendProfileScreen.FriendProfile;
import jaldato.org.wallclaimerV2.Activities.SeePictureFromInternalMemory;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.Services.ClaimService;
import jaldato.org.wallclaimerV2.Services.LikeService;
import jaldato.org.wallclaimerV2.Services.WallpaperDownloaderService;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Dialogs.BottomSheetSendToFragment;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.Objects.Claim;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import jaldato.org.wallclaimerV2.util.Objects.ResponseReaction;
import jaldato.org.wallclaimerV2.util.PositionHolder;
import jaldato.org.wallclaimerV2.util.ProfilePictures.ProfilePictureUtil;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Every row uses the adapter_element_claim layout; the resource id passed to the constructor only
 * goes to the superclass.
 */
public class ClaimHistoryAdapter extends ArrayAdapter<Claim> {

    private Context mContext;
    private ClaimHistoryInterface claimHistoryInterface;

    /**
     * Caches one row's subviews so findViewById runs once per inflated row. currentClaim is
     * reassigned on every bind, and listeners that read holder.currentClaim at tap time act on the
     * claim the row shows then.
     */
    static class ClaimHistoryViewHolder extends PositionHolder{
        Claim currentClaim;
        TextView textViewSenderReceiver;
        TextView textViewClaimMessage;
        TextView textViewDateTime;
        ImageView imageViewLeft;
        ImageView imageViewRight;
        CardView cardViewLeft;
        CardView cardViewRight;
        ImageView claimView;
        RelativeLayout retryView;
        ImageView retryIcon;
        RelativeLayout sendingView;
        ImageView sendingIcon;
        RelativeLayout downloadView;
        ImageView downloadIcon;
        ProgressBar progressBarDownload;
        LikeButton likeButton;
        ConstraintLayout constraintLayoutHeartButton;
    }

    /**
     * Starts as 60 raw pixels, but the constructor replaces it with 60dp in pixels. The text uses
     * it as left padding on received rows and right padding on sent rows, so it clears the profile
     * picture card.
     */
    private int textpadding = 60;

    public ClaimHistoryAdapter(Context context, int resource, List<Claim> objects, ClaimHistoryInterface claimHistoryInterface){
        super(context, resource, objects);
        mContext = context;
        this.claimHistoryInterface = claimHistoryInterface;
        // The cast truncates: density 1.5 gives 90 px and density 2.75 gives 165 px.
        textpadding = (int) (60 * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Each id must exist in adapter_element_claim, otherwise the field stays null and the first
     * use in getView throws.
     */
    private ClaimHistoryViewHolder setHolder(View convertView){
        ClaimHistoryViewHolder holder = new ClaimHistoryAdapter.ClaimHistoryViewHolder();
        holder.textViewSenderReceiver = convertView.findViewById(R.id.textview_claimSender_or_Receiver);
        holder.textViewClaimMessage = convertView.findViewById(R.id.textview_claimMessage);
        holder.textViewDateTime = convertView.findViewById(R.id.TextViewTimeClaim);
        holder.imageViewLeft = convertView.findViewById(R.id.ImageViewLeft);
        holder.imageViewRight = convertView.findViewById(R.id.ImageViewRight);
        holder.cardViewLeft = convertView.findViewById(R.id.CardViewLeft);
        holder.cardViewRight = convertView.findViewById(R.id.CardViewRight);
        holder.claimView = convertView.findViewById(R.id.image_view_claim_element);
        holder.retryView = convertView.findViewById(R.id.view_retry);
        holder.retryIcon = convertView.findViewById(R.id.image_view_retry);
        holder.sendingView = convertView.findViewById(R.id.view_sending);
        holder.sendingIcon = convertView.findViewById(R.id.image_view_sending);
        holder.downloadView = convertView.findViewById(R.id.view_download);
        holder.downloadIcon = convertView.findViewById(R.id.image_view_download);
        holder.progressBarDownload = convertView.findViewById(R.id.progressBarDownload);
        holder.likeButton = convertView.findViewById(R.id.hearts_history);
        holder.constraintLayoutHeartButton = convertView.findViewById(R.id.heart_with_counter_history);

        return holder;
    }

    /**
     * Replaces every item with the given claims, then asks the list to redraw all rows.
     */
    public void swapClaims(List<Claim> claims) {
        clear();
        addAll(claims);
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClaimHistoryAdapter.ClaimHistoryViewHolder holder;
        if(convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.adapter_element_claim, parent, false);
            holder = setHolder(convertView);
            convertView.setTag(holder);
        } else if (convertView.getTag().getClass().equals(ClaimHistoryAdapter.ClaimHistoryViewHolder.class)){
            // View is being recycled, retrieve viewholder
            holder = (ClaimHistoryAdapter.ClaimHistoryViewHolder) convertView.getTag();
        } else {
            // An old view with another viewholder is being recycled
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.adapter_element_claim, parent, false);
            holder = setHolder(convertView);
            convertView.setTag(holder);
        }

        // Always set current claim
        holder.currentClaim = getItem(position);
        // The row's index is stored on the PositionHolder base; the same index is also handed to
        // ProfilePictureUtil.SetImage below.
        holder.position = position;
        // Reset on every bind so a spinner from a download started on a row's previous claim does
        // not carry over to the recycled row.
        holder.progressBarDownload.setVisibility(View.GONE);

        // Onboarding placeholder claim
        if (holder.currentClaim.getClaimID() == -1){
            holder.textViewSenderReceiver.setText(R.string.Sender_name_onboarding_image);
            holder.textViewClaimMessage.setText(R.string.Message_onboarding_image);
            holder.textViewClaimMessage.setVisibility(View.VISIBLE);
            Drawable d = getContext().getResources().getDrawable(R.drawable.onboarding);
            holder.claimView.setImageDrawable(d);
            holder.cardViewLeft.setVisibility(View.VISIBLE);
            holder.cardViewRight.setVisibility(View.GONE);
            holder.textViewSenderReceiver.setPadding(textpadding,0,0,0);
            holder.textViewClaimMessage.setPadding(textpadding,0,0,0);
            holder.textViewDateTime.setPadding(textpadding,0,0,0);
            holder.textViewClaimMessage.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            holder.textViewDateTime.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

            ProfilePictureUtil.SetImage(convertView, "", holder.imageViewLeft, ProfilePictureUtil.SIZE_HISTORY, position);

            holder.textViewDateTime.setVisibility(View.INVISIBLE);
            holder.retryView.setVisibility(View.GONE);
            holder.sendingView.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.GONE);
            holder.constraintLayoutHeartButton.setVisibility(View.GONE);
            // The placeholder image still opens the full-screen viewer like a real claim.
            setOnClickListener(holder.claimView, holder.currentClaim);
            return convertView;
        }
        holder.textViewClaimMessage.setText(holder.currentClaim.getMessage());

        // An empty message uses GONE rather than INVISIBLE, so the text view takes no space in the
        // row.
        if (holder.currentClaim.getMessage().equals("")){
            holder.textViewClaimMessage.setVisibility(View.GONE);
        } else {
            holder.textViewClaimMessage.setVisibility(View.VISIBLE);
        }

        // Computed before the status branches. A null uri means no local image, which selects the
        // download branch below; the same uri is later handed to Picasso.
        Uri uri = ClaimUtil.getUriForClaim(getContext(), holder.currentClaim);
        // The checks run in a fixed order: FAILED, then SENDING, then a missing image, otherwise
        // no overlay. A failed claim without a local image therefore shows retry, not download.
        // Each branch sets all three overlays because a recycled row may show any of them.
        if (holder.currentClaim.getSendStatus() == Claim.SendStatus.FAILED) {
            IconicsDrawable d = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_refresh).color(Color.WHITE).sizeDp(36);
            holder.retryIcon.setImageDrawable(d);
            holder.retryView.setVisibility(View.VISIBLE);
            holder.sendingView.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.GONE);
            // Asks ClaimService to resend, passing the claim's ID under TEMP_ID together with
            // RETRY=true.
            holder.retryView.setOnClickListener(v -> {
                Intent i = new Intent(getContext(), ClaimService.class);
                i.putExtra("RETRY", true);
                i.putExtra("TEMP_ID", holder.currentClaim.getClaimID());
                getContext().startService(i);
            });
            // A long press confirms and then deletes. The claim is removed from storage first, and
            // the owner is told through DeleteFailedClaim; this adapter does not remove the item
            // from its own list here.
            holder.retryView.setOnLongClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
                builder.setTitle(mContext.getString(R.string.delete_failed_claim));
                builder.setPositiveButton(mContext.getString(R.string.Delete), (dialog, id) -> {
                    ClaimUtil.remove_claim_and_save(getContext(), holder.currentClaim);
                    claimHistoryInterface.DeleteFailedClaim(holder.currentClaim);
                });
                builder.setNegativeButton(mContext.getString(R.string.cancel_button_text), null);
                builder.show();
                return true;
            });

        } else if (holder.currentClaim.getSendStatus() == Claim.SendStatus.SENDING) {
            IconicsDrawable d = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_send).color(Color.WHITE).sizeDp(36);
            holder.sendingIcon.setImageDrawable(d);
            holder.retryView.setVisibility(View.GONE);
            holder.sendingView.setVisibility(View.VISIBLE);
            holder.downloadView.setVisibility(View.GONE);
            // Replaces any listener left on the overlay from an earlier binding with one that does
            // nothing.
            holder.sendingView.setOnClickListener(v -> {
            });

        } else if (uri == null) {
            IconicsDrawable d = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_file_download).color(Color.WHITE).sizeDp(36);
            holder.downloadIcon.setImageDrawable(d);
            holder.retryView.setVisibility(View.GONE);
            holder.sendingView.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.VISIBLE);
            // Hides the button and shows the spinner, then fetches the image content by claim ID.
            // On error the button returns so the user can try again. On success the content is
            // decoded to a bitmap and saved for the claim.
            holder.downloadView.setOnClickListener(v -> {
                holder.progressBarDownload.setVisibility(View.VISIBLE);
                holder.downloadView.setVisibility(View.GONE);
                // The row may show another claim by the time the reply arrives.
                final Claim requestedClaim = holder.currentClaim;
                WallClaimerApi.getClaimContent(requestedClaim.getClaimID(), result -> {
                    holder.progressBarDownload.setVisibility(View.GONE);
                    if (result.getError() != null) {
                        // Show the download button again so the user can retry
                        holder.downloadView.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, R.string.failed_get_missing_image, Toast.LENGTH_SHORT).show();
                    } else {
                        Bitmap image = WallpaperDownloaderService.StringToBitMap(result.getResult().getContent());
                        ClaimUtil.savePictureOfClaim(getContext(), image, requestedClaim);
                        // Inside the lambda, this is the adapter. Redrawing makes getView
                        // recompute the uri, which now resolves to the saved file, so the row
                        // drops the download overlay and loads the image.
                        this.notifyDataSetChanged();
                    }
                }).execute();
            });

        } else {
            holder.retryView.setVisibility(View.GONE);
            holder.sendingView.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.GONE);
        }


        // Retrieve the name if the claim comes from another person
        if (!holder.currentClaim.isSentByMyself(AccountUtil.getMyId(getContext()))) {
            String receivedFromString = holder.currentClaim.getReceivedFromText();
            holder.textViewSenderReceiver.setText(receivedFromString);
            // Looks up the sender in the stored friends list by sender ID; the result is null when
            // the sender is not in that list.
            Friend friend = FriendsUtil.getFriend(FriendsUtil.retrieveFriends(getContext(),getContext().getString(R.string.friendsStorage)), holder.currentClaim.getSender().getId());

            holder.cardViewLeft.setVisibility(View.VISIBLE);
            holder.cardViewRight.setVisibility(View.GONE);
            holder.textViewSenderReceiver.setPadding(textpadding,0,0,0);
            holder.textViewClaimMessage.setPadding(textpadding,0,0,0);
            holder.textViewDateTime.setPadding(textpadding,0,0,0);
            holder.textViewClaimMessage.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            holder.textViewDateTime.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

            // If the sender is not found, SetImage gets an empty picture string instead of a
            // friend's picture.
            String picture = friend != null ? friend.getProfilePicture() : "";
            ProfilePictureUtil.SetImage(convertView, picture, holder.imageViewLeft, ProfilePictureUtil.SIZE_HISTORY, position);
            holder.textViewSenderReceiver.setOnClickListener(v -> {
                // Only a friend of type FRIEND opens the profile screen. A missing friend or any
                // other type shows a toast naming the sender's username.
                if (friend != null && friend.type == Friend.friendType.FRIEND) {
                    Intent i = new Intent(getContext(), FriendProfile.class);
                    i.putExtra(getContext().getString(R.string.friendPassed), friend);
                    getContext().startActivity(i);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.you_and_are_not_friends,
                            holder.currentClaim.getSender().getUsername()), Toast.LENGTH_SHORT).show();
                }
            });
            // On received claims the heart is a working like/unlike toggle with no counter.
            setLikeButtonPropertiesForReceivedClaim(convertView, holder.currentClaim, holder.likeButton, holder.constraintLayoutHeartButton);
        } else {
            String sentToText = holder.currentClaim.getSentToText(getContext());
            holder.textViewSenderReceiver.setText(sentToText);
            holder.cardViewLeft.setVisibility(View.GONE);
            holder.cardViewRight.setVisibility(View.VISIBLE);
            holder.textViewSenderReceiver.setPadding(0,0,textpadding,0);
            holder.textViewClaimMessage.setPadding(0,0,textpadding,0);
            holder.textViewDateTime.setPadding(0,0,textpadding,0);
            holder.textViewClaimMessage.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            holder.textViewDateTime.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            // Sent rows show the claim sender's own picture on the right card.
            ProfilePictureUtil.SetImage(convertView, holder.currentClaim.getSender().getProfilePicture(), holder.imageViewRight, ProfilePictureUtil.SIZE_HISTORY, position);
            // Opens a bottom sheet listing the receivers, each marked selected when its ID is not
            // in the unread list. For example, receivers 5 and 7 with unread [7] give 5 selected
            // and 7 not. With a null unread list the flags stay as they were. The Friend objects
            // in the claim's own receiver list are changed, and the cast needs an adapter built
            // with a FragmentActivity context.
            holder.textViewSenderReceiver.setOnClickListener(v -> {
                BottomSheetSendToFragment bottomSheetSendToFragment = new BottomSheetSendToFragment();
                List<Friend> tempFriendList = holder.currentClaim.getReceivers();
                List<Long> tempUnread = holder.currentClaim.getUnread();
                if (tempUnread != null) {
                    for (Friend f : tempFriendList) {
                        f.selected = !tempUnread.contains(f.getId());
                    }
                }
                bottomSheetSendToFragment.friendList = tempFriendList;
                bottomSheetSendToFragment.claimID = holder.currentClaim.getClaimID();
                bottomSheetSendToFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(), null);
            });
            // On sent claims the heart only shows how many reactions came back.
            setHeartViewWithLikes(convertView, holder.currentClaim, holder.likeButton, holder.constraintLayoutHeartButton);
        }

        // Set here, not in the placeholder path, which hides the timestamp instead.
        holder.textViewDateTime.setText(holder.currentClaim.getReadableTimeStamp());
        holder.textViewDateTime.setVisibility(View.VISIBLE);

        // A target height of 0 makes Picasso scale the height to keep the aspect ratio at 500 px
        // wide.
        Picasso.get().load(uri).resize(500, 0).into(holder.claimView);

        setOnClickListener(holder.claimView, holder.currentClaim);
        return convertView;
    }


    /**
     * The counter is hidden and the button enabled because this row may earlier have shown a sent
     * claim with a disabled, counted heart. Liking sends isLike=true to LikeService and unliking
     * sends false. The starting state comes from ClaimUtil.isClaimLikedByMe.
     */
    private void setLikeButtonPropertiesForReceivedClaim(View convertView, Claim claim, LikeButton heartButton, ConstraintLayout constraintLayoutHeartButton) {
        TextView textViewCounter = convertView.findViewById(R.id.like_counter_history);
        textViewCounter.setVisibility(View.GONE);
        constraintLayoutHeartButton.setVisibility(View.VISIBLE);
        heartButton.setVisibility(View.VISIBLE);
        heartButton.setEnabled(true);
        Context context = getContext();
        heartButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                likeClick(context, claim);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                unlikeClick(context, claim);
            }
        });
        heartButton.setLiked(ClaimUtil.isClaimLikedByMe(context, claim));
    }


    /**
     * The guard repeats getView's own branch test, so this only acts on claims sent by the current
     * account. With no responses the heart block is hidden. Otherwise the button is forced to
     * liked and disabled, so it is display-only, and the counter shows the number of reactions;
     * for example, three reactions show "3".
     */
    private void setHeartViewWithLikes(View convertView, Claim claim, LikeButton heartButton, ConstraintLayout constraintLayoutHeartButton) {
        if (!claim.isSentByMyself(AccountUtil.getMyId(getContext()))) return;

        TextView textViewCounter = convertView.findViewById(R.id.like_counter_history);

        List<ResponseReaction> reactions = claim.getResponses();
        if (reactions == null || reactions.size() == 0){
            constraintLayoutHeartButton.setVisibility(View.GONE);
            heartButton.setVisibility(View.GONE);
            textViewCounter.setVisibility(View.GONE);
        } else {
            constraintLayoutHeartButton.setVisibility(View.VISIBLE);
            textViewCounter.setVisibility(View.VISIBLE);
            heartButton.setVisibility(View.VISIBLE);
            heartButton.setLiked(true);
            textViewCounter.setText(String.valueOf(reactions.size()));
            heartButton.setEnabled(false);
        }

    }

    private void likeClick(Context context, Claim claim) {
        startLikeService(true, context, claim);
    }

    private void unlikeClick(Context context, Claim claim) {
        startLikeService(false, context, claim);
    }

    /**
     * Builds the intent for the like service: the like or unlike flag under isLike, and the claim
     * ID under the key from the claim_id_passed string resource.
     */
    private void startLikeService(boolean isLike, Context context, Claim claim) {
        Intent intent = new Intent(context, LikeService.class);
        intent.putExtra("isLike", isLike);
        intent.putExtra(context.getString(R.string.claim_id_passed), claim.getClaimID());
        context.startService(intent);
    }

    /**
     * Opens SeePictureFromInternalMemory with the whole claim as an extra under the show_claim
     * key. The claim is captured when the listener is set, and every bind sets it again, so the
     * viewer gets the claim bound at that time.
     */
    private void setOnClickListener(ImageView claimView, Claim claim){
        claimView.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), SeePictureFromInternalMemory.class);
            intent.putExtra(getContext().getString(R.string.show_claim), claim);
            getContext().startActivity(intent);
        });
    }

}
