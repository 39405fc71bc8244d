/*
 * Shows the info tab of a friend's profile, with a favourite checkbox and a delete button. The
 * friend from the host activity is swapped for the matching entry in the locally stored list, so
 * toggling the favourite changes that list in place before it is sent to the server and saved.
 * Deleting asks for confirmation and calls the server. It then removes the same entry from the
 * stored list, saves the list and closes the profile screen. The last-seen views are always hidden
 * here.
 */
package jaldato.org.wallclaimerV2.Activities.FriendProfileScreen;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.TabsInterface;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

import java.util.List;

public class InfoAboutFriend extends Fragment implements TabsInterface {

    private TextView TextViewLastSeen;
    private TextView TextViewLastSeenInfo;

    private CheckBox favo_checkbox;

    Context context;

    /**
     * Loaded once in onCreateView. Favourite changes and deletion both write this same list back
     * to storage.
     */
    private List<Friend> friendList;

    private Button buttonDeleteFriend;

    private View view;

    /**
     * After onCreateView this points into friendList, or is null when the friend is not stored. In
     * the null case the favourite toggle does nothing.
     */
    private Friend friend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_profile_info, container, false);

        context = getActivity();

        friend = ((FriendProfile) getActivity()).getFriend();
        friendList = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));
        // Must run after friendList is loaded, because the lookup searches that list.
        friend = FriendsUtil.getFriend(friendList, friend.getId());

        // SET FAV BUTTON LISTENER
        favo_checkbox = (CheckBox) view.findViewById(R.id.favo_checkbox);
        // After each click the handler sets the checked state from the model, so the box follows
        // friend.isFavourite rather than its own toggle.
        favo_checkbox.setOnClickListener(view -> favoBoxClicked());

        TextViewLastSeen = (TextView) view.findViewById(R.id.TextViewLastSeen);
        TextViewLastSeenInfo = (TextView) view.findViewById(R.id.TextViewLastSeenInfo);
        buttonDeleteFriend = (Button) view.findViewById(R.id.buttonDeleteFriend);
        TextViewLastSeenInfo.setVisibility(View.GONE);
        TextViewLastSeen.setVisibility(View.GONE);
        // UPDATE FAV BUTTON STATE
        if (friend != null)
            updateFavoCheckBox(friend.isFavourite());

        buttonDeleteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askDeleteFriend();
            }
        });

        return view;
    }

    @Override
    public void fragmentBecameVisible() {
    }

    private void favoBoxClicked() {
        if (friend == null) {
            return;
        }

        // Flips the flag on the stored entry, so true becomes false and false becomes true. The
        // whole list is then saved.
        if (friend.isFavourite()) {
            friend.setFavourite(false);
        } else {
            friend.setFavourite(true);
        }
        updateFavoCheckBox(friend.isFavourite());
        saveFavourites();
    }

    /**
     * The server update goes first. The same list is then written to storage under the
     * friendsStorage key.
     */
    private void saveFavourites() {
        FriendsUtil.updateFavoritesOnServer(context, friendList);
        FriendsUtil.saveFriends(context, getString(R.string.friendsStorage), friendList);
    }

    private void updateFavoCheckBox(boolean isFavourite) {
        favo_checkbox.setChecked(isFavourite);
    }

    private void askDeleteFriend() {
        AlertDialog.Builder ad = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        // Read from the profile, since friend is null when the friend is not stored locally.
        ad.setTitle(getString(R.string.sure_delete_friend, ((FriendProfile) getActivity()).getFriendName()));
        ad.setPositiveButton(getString(R.string.yes), (dialog, which) -> deleteFriend());
        ad.setNegativeButton(getString(R.string.no), (dialog, which) -> {

        });
        ad.create().show();
    }

    private void deleteFriend() {
        // Disabled while the request runs so the delete is not sent twice. It is enabled again
        // only on failure.
        buttonDeleteFriend.setEnabled(false);
        // The id comes from the activity rather than from friend, so deletion still works when the
        // friend is not in the stored list.
        WallClaimerApi.deleteFriend(((FriendProfile) getActivity()).getFriendId(), taskResult -> {
            if (taskResult.getError() != null) {
                Toast.makeText(context, getString(R.string.failed_delete_friend), Toast.LENGTH_SHORT).show();
                buttonDeleteFriend.setEnabled(true);
            } else {
                // friend came out of friendList, so this removes that same entry before the list
                // is saved (nothing when friend is null, i.e. not stored).
                friendList.remove(friend);
                FriendsUtil.saveFriends(context, getString(R.string.friendsStorage), friendList);
                // Closes the host activity once the friend has been removed.
                getActivity().finish();
            }
        }).execute();
    }
}
