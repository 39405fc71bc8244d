/*
 * Adapter that draws a list of friends mixed with divider rows. Flags given at construction decide
 * whether rows can be selected, show a friend action button, or act as search results. Divider
 * rows are always inflated fresh and tagged with a string, which lets friend rows detect and
 * replace them when they are recycled. Selection taps flip a friend's selected flag, redraw the
 * list and notify the send screen interface, which must be set through its setter before any
 * selectable row or divider is tapped. Action button taps send or cancel a friend request, and
 * each server reply updates the friend, the list and the stored friends list.
 */
package jaldato.org.wallclaimerV2.util.ListViewAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jaldato.org.wallclaimerV2.Activities.FriendsSendScreen.IndividualFriendsSend;
import jaldato.org.wallclaimerV2.Activities.FriendsSendScreen.SendScreenInterface;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.ErrorType;
import jaldato.org.wallclaimerV2.ServerConnection.ServerError;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import jaldato.org.wallclaimerV2.util.ProfilePictures.ProfilePictureUtil;
import jaldato.org.wallclaimerV2.util.ProfilePictures.ProfileViewHolder;

import java.util.List;

public class FriendsListViewAdapter extends ArrayAdapter<Friend> {

    /**
     * Same list handed to the base adapter; getView reads rows through getItem.
     */
    public List<Friend> Friends;

    /**
     * Built once from the adapter's context and used to inflate every row.
     */
    LayoutInflater inflater;

    private Boolean selectable;
    private Boolean actionButtonVisible;
    private Boolean isSearchResult;
    private ListSearchResultsInterface listSearchResultsInterface;
    private ShowDialogFriendLimitReachedInterface showDialogFriendLimitReachedInterface;
    /**
     * Null until setSendScreenInterface is called; selection and divider listeners call it on
     * every tap.
     */
    private SendScreenInterface sendScreenInterface;


    public FriendsListViewAdapter(Context context, List<Friend> friends, Boolean selectable, Boolean actionButtonVisible, Boolean isSearchResult, ListSearchResultsInterface listSearchResultsInterface, ShowDialogFriendLimitReachedInterface showDialogFriendLimitReachedInterface) {
        super(context, R.layout.adapter_element_friend, friends);
        this.Friends = friends;
        this.selectable = selectable;
        this.actionButtonVisible = actionButtonVisible;
        this.isSearchResult = isSearchResult;
        this.listSearchResultsInterface = listSearchResultsInterface;
        this.showDialogFriendLimitReachedInterface = showDialogFriendLimitReachedInterface;
        inflater = LayoutInflater.from(getContext());

    }

    public void setSendScreenInterface(SendScreenInterface sendScreenInterface) {
        this.sendScreenInterface = sendScreenInterface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileViewHolder h;
        final Friend friend = getItem(position);
        // Divider rows carry their section title in the username field and skip the holder
        // pattern, always inflating a new view.
        if (friend.isListDivider) {
            convertView = inflater.inflate(R.layout.adapter_element_divider, parent, false);
            final TextView dividerText = convertView.findViewById(R.id.TextViewDivider);
            dividerText.setText(friend.getUsername());
            // if the list is selectable, we need to be able to select the entire section in one
            if(selectable){
                // Tapping a divider selects every friend in its section, chosen by matching its
                // text against the favorites and other-friends divider strings; any other divider
                // text does nothing.
                dividerText.setOnClickListener(view -> {
                    // general cases for divider selections
                    if(friend.getUsername().equals(getContext().getString(R.string.favorites_divider_text))){
                        // checks off all the favorites within the friends and updates the UI
                        IndividualFriendsSend.SelectAllFavorites();
                        sendScreenInterface.selectionChanged();
                    } else if (friend.getUsername().equals(getContext().getString(R.string.other_friends_divider_text))) {
                        IndividualFriendsSend.SelectAllOthers();
                        sendScreenInterface.selectionChanged();
                    }
                });
            }
            // A String tag marks the view as a divider, so a friend row that later receives it as
            // convertView fails the holder class check and inflates a new row.
            convertView.setTag("Divider");
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_element_friend, parent, false);
                h = new ProfileViewHolder();
                h.checkedIcon = convertView.findViewById(R.id.icon_checked);
                h.relativeLayout = convertView.findViewById(R.id.relative_layout);
                h.TextViewFullName = convertView.findViewById(R.id.TextViewFullName);
                h.TextViewUserName = convertView.findViewById(R.id.TextViewUserName);
                h.button = convertView.findViewById(R.id.ButtonFriendAction);
                h.progressBar = convertView.findViewById(R.id.ProgressBarActionButton);
                h.profileImage = convertView.findViewById(R.id.profileImage);
                convertView.setTag(h);
            } else {
                // A recycled view may be a divider whose tag is a String, so only a
                // ProfileViewHolder tag is reused.
                if (convertView.getTag().getClass().equals(ProfileViewHolder.class)) {
                    h = (ProfileViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.adapter_element_friend, parent, false);
                    h = new ProfileViewHolder();
                    h.checkedIcon = convertView.findViewById(R.id.icon_checked);
                    h.relativeLayout = convertView.findViewById(R.id.relative_layout);
                    h.TextViewFullName = convertView.findViewById(R.id.TextViewFullName);
                    h.TextViewUserName = convertView.findViewById(R.id.TextViewUserName);
                    h.button = convertView.findViewById(R.id.ButtonFriendAction);
                    h.progressBar = convertView.findViewById(R.id.ProgressBarActionButton);
                    h.profileImage = convertView.findViewById(R.id.profileImage);
                    convertView.setTag(h);
                }
            }
            h.position = position;
            // Hidden on every bind so that a spinner from a recycled row does not carry over to
            // this friend.
            h.progressBar.setVisibility(View.GONE);

            // With a full name, that name fills the main line and '@' plus the username fills the
            // second; with a null or empty name, the username takes the main line and the second
            // line is hidden. For example, 'Ann Lee' and 'ann' show as 'Ann Lee' over '@ann'.
            if(friend.getFullname() != null && !friend.getFullname().equals("")){
                h.TextViewFullName.setText(friend.getFullname());
                h.TextViewUserName.setText("@" + friend.getUsername());
                h.TextViewUserName.setVisibility(View.VISIBLE);

            }else{
                h.TextViewFullName.setText(friend.getUsername());
                h.TextViewUserName.setVisibility(View.GONE);
            }

            if(friend.selected){
                h.checkedIcon.setVisibility(View.VISIBLE);
            }else{
                h.checkedIcon.setVisibility(View.GONE);
            }

            // Selected rows get the green2 background and unselected rows green, so the colour
            // follows the flag on every redraw.
            if(selectable) {
               if(friend.selected){
                   convertView.setBackgroundResource(R.color.green2);
               }else{
                   convertView.setBackgroundResource(R.color.green);
               }

                // Flipping the flag and calling notifyDataSetChanged redraws all rows, which
                // updates the check icon and background from the new value.
                h.relativeLayout.setOnClickListener(view1 -> {
                    friend.selected = !friend.selected;
                    notifyDataSetChanged();
                    sendScreenInterface.selectionChanged();
                });
            }

            if (actionButtonVisible) {
                h.button.setVisibility(View.VISIBLE);
                // RECEIVED shows the same add text as NONE, so tapping it also sends addFriend;
                // FRIEND disables the button and shows white text on a green row.
                switch (friend.type) {
                    case NONE: {
                        h.button.setText(R.string.add_button_status);
                        h.button.setEnabled(true);
                        h.button.setTextColor(convertView.getResources().getColor(R.color.green));
                        break;
                    }
                    case SENT: {
                        h.button.setText(R.string.cancel_button_status);
                        h.button.setEnabled(true);
                        h.button.setTextColor(convertView.getResources().getColor(R.color.green));
                        break;
                    }
                    case FRIEND: {
                        convertView.setBackgroundResource(R.color.green);
                        h.button.setText(R.string.friends_button_status);
                        h.button.setEnabled(false);
                        h.button.setTextColor(Color.WHITE);
                        break;
                    }
                    case RECEIVED: {
                        h.button.setText(R.string.add_button_status);
                        h.button.setEnabled(true);
                        h.button.setTextColor(convertView.getResources().getColor(R.color.green));
                        break;
                    }
                }
                // Copied to a final local so the anonymous listener can capture it.
                final ProfileViewHolder holder = h;
                h.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action is chosen by the button's current text, not by friend.type:
                        // add text sends a request, cancel text withdraws one, and the friends
                        // text matches neither.
                        if (holder.button.getText().equals(getContext().getString(R.string.add_button_status))) {
                            AddFriend(friend, holder.button, holder.progressBar);
                        }
                        if (holder.button.getText().equals(getContext().getString(R.string.cancel_button_status))) {
                            CancelRequest(friend, holder.button, holder.progressBar);
                        }
                    }
                });
            }
            // Runs after the action-button block, so when both flags are set this add label and
            // listener replace the earlier ones, and the tap goes to the search interface instead
            // of the server.
            if (isSearchResult) {
                h.button.setVisibility(View.VISIBLE);
                h.button.setText(R.string.add_button_status);
                h.button.setOnClickListener(v -> {
                    listSearchResultsInterface.AddFriendFromSearchList(friend);
                });
            }

            // A null or empty picture reference falls back to the default profile drawable.
            if(friend.getProfilePicture() != null && !friend.getProfilePicture().equals("")){
                ProfilePictureUtil.SetImage(convertView, friend.getProfilePicture(), h.profileImage, ProfilePictureUtil.SIZE_SMALL, position);
            }else{
                h.profileImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_profile_picture));
            }
        }
        return convertView;
    }

    /**
     * Shows the spinner and disables the button while the request runs. On failure it re-enables
     * the button, then shows the limit dialog for a FRIEND_LIMIT_REACHED server error or a toast
     * for any other error.
     */
    private void AddFriend(final Friend friend, final Button button, final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        button.setEnabled(false);
        WallClaimerApi.addFriend(friend.getId(), result -> {
            if (result.getError() != null) {
                button.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                if(result.getError() instanceof ServerError && ((ServerError) result.getError()).getErrorType() == ErrorType.FRIEND_LIMIT_REACHED){
                    showDialogFriendLimitReachedInterface.showDialogFriendLimitReached(friend.getUsername());
                }else{
                    Toast.makeText(getContext(), getContext().getString(R.string.failed_send_friend_request), Toast.LENGTH_SHORT).show();
                }
            } else {
                // On success the friend becomes SENT and pending and the list is redrawn; the
                // friend is added to the stored friends list only if contains does not find it,
                // and the list is saved back.
                button.setText(R.string.cancel_button_status);
                friend.type = Friend.friendType.SENT;
                friend.setPending(true);
                notifyDataSetChanged();
                List<Friend> friends = FriendsUtil.retrieveFriends(getContext(),getContext().getResources().getString(R.string.friendsStorage));
                if(!friends.contains(friend)){
                    friends.add(friend);
                }
                FriendsUtil.saveFriends(getContext(),getContext().getResources().getString(R.string.friendsStorage), friends);
                button.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
        }).execute();
    }

    /**
     * Unlike AddFriend, this resets the button and spinner at the end of the callback after either
     * outcome.
     */
    private void CancelRequest(final Friend friend, final Button button, final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        button.setEnabled(false);
        WallClaimerApi.cancelFriendRequest(friend.getId(), result -> {
            if (result.getError() != null) {
                Toast.makeText(getContext(), getContext().getString(R.string.failed_cancel_friend_request), Toast.LENGTH_SHORT).show();
            } else {
                button.setText(R.string.add_button_status);
                friend.type = Friend.friendType.NONE;
                notifyDataSetChanged();
                List<Friend> friends = FriendsUtil.retrieveFriends(getContext(),getContext().getResources().getString(R.string.friendsStorage));
                // Removal uses Friend's equals; if no stored entry matches, the list is saved
                // unchanged.
                friends.remove(friend);
                FriendsUtil.saveFriends(getContext(),getContext().getResources().getString(R.string.friendsStorage), friends);
            }
            button.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }).execute();
    }
}
