/*
 * Adapter that lists received friend requests, each with accept and decline buttons and its own
 * spinners. Accepting calls the add-friend endpoint; on success the request is marked as a friend
 * and moved from the stored received-requests list to the stored friends list, and its row stays
 * with the accept button reading as friends. Declining calls the decline endpoint; on success the
 * request is dropped from storage and from the adapter's list. Both actions disable both buttons
 * during the call and re-enable them on failure, and a friend-limit error goes to the given
 * interface instead of a toast.
 */
package jaldato.org.wallclaimerV2.util.ListViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.ErrorType;
import jaldato.org.wallclaimerV2.ServerConnection.ServerError;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import jaldato.org.wallclaimerV2.util.PositionHolder;
import jaldato.org.wallclaimerV2.util.ProfilePictures.ProfilePictureUtil;

import java.util.List;

public class ReceivedRequestsAdapter extends ArrayAdapter<Friend> {
    /**
     * Same list given to the base adapter, so removing an item here removes its row once
     * notifyDataSetChanged runs.
     */
    private List<Friend> requests;
    /**
     * Receives the username when accepting fails because the friend limit was reached.
     */
    private ShowDialogFriendLimitReachedInterface receivedRequestsInterface;

    public ReceivedRequestsAdapter(Context context, List<Friend> requests, ShowDialogFriendLimitReachedInterface receivedRequestsInterface) {
        super(context, R.layout.adapter_element_friend_request, requests);
        this.requests = requests;
        this.receivedRequestsInterface = receivedRequestsInterface;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReceivedRequestViewHolder h;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_element_friend_request, parent, false);
            h = setHolder(convertView);
            convertView.setTag(h);
        } else {
            // Only a view tagged with this holder class is reused; a view with any other tag
            // causes a fresh inflation.
            if (convertView.getTag().getClass().equals(ReceivedRequestViewHolder.class)) {
                h = (ReceivedRequestViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_element_friend_request, parent, false);
                h = setHolder(convertView);
                convertView.setTag(h);
            }
        }

        // Storing the item on the holder lets the click listeners read the friend that is bound
        // now, even after the view is recycled for another row.
        h.user = getItem(position);
        h.position = position;
        if(h.user.getFullname() != null && !h.user.getFullname().equals("")){
            h.TextViewFullName.setText(h.user.getFullname());
            h.TextViewUserName.setText("@" + h.user.getUsername());
            h.TextViewUserName.setVisibility(View.VISIBLE);
        }else{
            h.TextViewFullName.setText(h.user.getUsername());
            h.TextViewUserName.setVisibility(View.GONE);
        }
        // Buttons and spinners follow the request shown now; a recycled view still has those of the one before.
        boolean accepted = h.user.type == Friend.friendType.FRIEND;
        h.buttonAccept.setText(accepted ? R.string.friends_button_status : R.string.accept);
        h.buttonAccept.setEnabled(!accepted);
        h.buttonDecline.setEnabled(true);
        h.buttonDecline.setVisibility(accepted ? View.GONE : View.VISIBLE);
        h.progressBarAccept.setVisibility(View.GONE);
        h.progressBarDecline.setVisibility(View.GONE);
        final ReceivedRequestViewHolder holder = h;
        // The listeners read holder.user when the click happens instead of capturing the item, so
        // a recycled view acts on the request it currently shows.
        h.buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Accept(holder.user, holder.buttonAccept,holder.buttonDecline, holder.progressBarAccept, position);
            }
        });
        h.buttonDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Decline(holder.user, holder.buttonDecline, holder.buttonAccept, holder.progressBarDecline, position);
            }
        });
        // Looked up on every bind because the holder does not keep the image view.
        ImageView profileImage = convertView.findViewById(R.id.profileImage);
        if(h.user.getProfilePicture() != null && !h.user.getProfilePicture().equals("")){
            ProfilePictureUtil.SetImage(convertView, h.user.getProfilePicture(), profileImage, ProfilePictureUtil.SIZE_SMALL, position);
        }else{
            profileImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_profile_picture));
        }
        return convertView;
    }

    private void Accept(final Friend friend, final Button button, final Button buttonDecline, final ProgressBar progressBar, int position) {
        progressBar.setVisibility(View.VISIBLE);
        button.setEnabled(false);
        buttonDecline.setEnabled(false);
        WallClaimerApi.addFriend(friend.getId(), result -> {
            if (result.getError() != null) {
                // A friend-limit error re-enables both buttons, hides the spinner and returns
                // early, so no toast appears; the interface gets the username.
                if(result.getError() instanceof ServerError && ((ServerError) result.getError()).getErrorType() == ErrorType.FRIEND_LIMIT_REACHED){
                    button.setEnabled(true);
                    buttonDecline.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    receivedRequestsInterface.showDialogFriendLimitReached(friend.getUsername());
                    return;
                }else{
                    Toast.makeText(getContext(), getContext().getString(R.string.failed_accept_friend_request), Toast.LENGTH_SHORT).show();
                    button.setEnabled(true);
                    buttonDecline.setEnabled(true);
                }
            } else {
                // Takes the favorite flag from the server's reply before the friend is stored.
                friend.setFavourite(result.getResult().isFavorite());
                friend.type = Friend.friendType.FRIEND;
                button.setText(getContext().getString(R.string.friends_button_status));
                buttonDecline.setVisibility(View.GONE);
                // The request moves between the two stored lists, received requests first and then
                // friends; it stays in this adapter's list and shows as accepted.
                List<Friend> friendRequests = FriendsUtil.retrieveFriends(getContext(),getContext().getResources().getString(R.string.friendsStorageReceivedRequests));
                friendRequests.remove(friend);
                FriendsUtil.saveFriends(getContext(),getContext().getResources().getString(R.string.friendsStorageReceivedRequests), friendRequests);
                List<Friend> friends = FriendsUtil.retrieveFriends(getContext(),getContext().getResources().getString(R.string.friendsStorage));
                // Appended without checking whether the stored friends list already holds this
                // friend.
                friends.add(friend);
                FriendsUtil.saveFriends(getContext(),getContext().getResources().getString(R.string.friendsStorage), friends);
            }
            // Reached on success and on errors other than the friend limit, so the spinner hides
            // in both cases.
            progressBar.setVisibility(View.GONE);
        }).execute();
    }

    private void Decline(final Friend friend, final Button button, final Button buttonAccept, final ProgressBar progressBar, int position) {
        progressBar.setVisibility(View.VISIBLE);
        button.setEnabled(false);
        buttonAccept.setEnabled(false);
        WallClaimerApi.declineFriendRequest(friend.getId(), result -> {
            if (result.getError() != null) {
                Toast.makeText(getContext(), getContext().getString(R.string.failed_decline_friend_request), Toast.LENGTH_SHORT).show();
                button.setEnabled(true);
                buttonAccept.setEnabled(true);
            } else {
                // Removal from storage and from the adapter's list both rely on Friend's equals.
                List<Friend> friendRequests = FriendsUtil.retrieveFriends(getContext(),getContext().getResources().getString(R.string.friendsStorageReceivedRequests));
                friendRequests.remove(friend);
                FriendsUtil.saveFriends(getContext(),getContext().getResources().getString(R.string.friendsStorageReceivedRequests), friendRequests);
                requests.remove(friend);
                notifyDataSetChanged();
            }
            progressBar.setVisibility(View.GONE);
        }).execute();
    }

    /**
     * Caches the row's text views, buttons and spinners; the profile image view is not cached.
     */
    private ReceivedRequestViewHolder setHolder(View convertView){
        ReceivedRequestViewHolder h = new ReceivedRequestViewHolder();
        h.TextViewFullName = convertView.findViewById(R.id.TextViewFullName);
        h.TextViewUserName = convertView.findViewById(R.id.TextViewUserName);
        h.buttonAccept = convertView.findViewById(R.id.ButtonFriendAccept);
        h.buttonDecline = convertView.findViewById(R.id.ButtonFriendDecline);
        h.progressBarAccept = convertView.findViewById(R.id.ProgressBarAccept);
        h.progressBarDecline = convertView.findViewById(R.id.ProgressBarDecline);
        return h;
    }

    /**
     * The position field set in getView comes from PositionHolder.
     */
    static class ReceivedRequestViewHolder extends PositionHolder {
        TextView TextViewFullName, TextViewUserName;
        Button buttonAccept, buttonDecline;
        ProgressBar progressBarAccept, progressBarDecline;

        /**
         * The request currently bound to this row, read by the click listeners.
         */
        Friend user;
    }
}
