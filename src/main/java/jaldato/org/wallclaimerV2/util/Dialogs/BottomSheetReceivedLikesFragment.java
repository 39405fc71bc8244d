/*
 * A bottom sheet that lists a given set of users through the shared friends adapter, with the
 * adapter's options switched off. Tapping a row reloads the stored friends and looks the tapped
 * user up by id. If that user is a confirmed friend, their profile opens; otherwise a short toast
 * is shown.
 */
package jaldato.org.wallclaimerV2.util.Dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import jaldato.org.wallclaimerV2.Activities.FriendProfileScreen.FriendProfile;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.FriendsListViewAdapter;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * friendList must be set before the sheet is shown, because onCreateView hands it straight to the
 * adapter. The sheet saves it, so a sheet the system recreates gets it back.
 */
public class BottomSheetReceivedLikesFragment extends BottomSheetDialogFragment {
    public List<Friend> friendList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_received_likes, container, false);
        // A non-null bundle means the sheet is being recreated, so the saved list replaces
        // whatever the field holds.
        if (savedInstanceState != null) {
            friendList = (List<Friend>) savedInstanceState.getSerializable("friendList");
        }

        FriendsListViewAdapter adapter = new FriendsListViewAdapter(getContext(), friendList, false,
                false, false, null, null);
        ListView listReceivedLikes = v.findViewById(R.id.ListViewLikesFrom);
        listReceivedLikes.setAdapter(adapter);

        listReceivedLikes.setOnItemClickListener((parent, view, position, id) -> {
            // Only this row's id and username are used. The stored record is what gets passed on,
            // so the profile receives the full friend.
            Friend friend = (Friend) (listReceivedLikes.getItemAtPosition(position));
            List<Friend> friendsList = FriendsUtil.retrieveFriends(getContext(),
                    getContext().getString(R.string.friendsStorage));
            Friend fullFriend = FriendsUtil.getFriend(friendsList, friend.getId());

            // Null means the id is not in storage, and any type other than FRIEND also gets the
            // toast instead of a profile.
            if (fullFriend == null || fullFriend.type != Friend.friendType.FRIEND) {
                Toast.makeText(getContext(), getString(R.string.you_and_are_not_friends, friend.getUsername()),
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getContext(), FriendProfile.class);
                intent.putExtra(getContext().getString(R.string.friendPassed), fullFriend);
                getContext().startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is copied into an ArrayList so that a serializable list goes into the bundle
        // whatever List type the field holds. The copy shares the same Friend objects.
        outState.putSerializable("friendList", new ArrayList<>(friendList));
    }
}
