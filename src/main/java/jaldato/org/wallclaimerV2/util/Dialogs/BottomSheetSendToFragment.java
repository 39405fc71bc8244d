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
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.FriendsListViewAdapter;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

//For creating a bottom sheet dialog that shows what friends we already shared the wall with.
public class BottomSheetSendToFragment extends BottomSheetDialogFragment {
    /**
     * Must be assigned before the sheet is shown; the adapter and the unread loop both use it, and
     * the loop changes its entries in place. The sheet saves it and claimID, so a sheet the system
     * recreates gets them back.
     */
    public List<Friend> friendList;
    /**
     * -1 means no claim, so the server lookup is skipped and no selection flags are touched.
     */
    public long claimID = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_send_to_dialog, container, false);
        if (savedInstanceState != null) {
            friendList = (List<Friend>) savedInstanceState.getSerializable("friendList");
            claimID = savedInstanceState.getLong("claimID", -1);
        }

        final FriendsListViewAdapter adapter = new FriendsListViewAdapter(getContext(), friendList, false,
                false, false, null, null);
        ListView listSentTo = v.findViewById(R.id.ListViewSentTo);
        listSentTo.setAdapter(adapter);

        listSentTo.setOnItemClickListener((parent, view, position, id) -> {
            Friend friend = (Friend) (listSentTo.getItemAtPosition(position));
            List<Friend> friendsList = FriendsUtil.retrieveFriends(getContext(),
                    getContext().getString(R.string.friendsStorage));
            // Reloaded on each tap so the stored friend type decides whether the profile opens.
            Friend fullFriend = FriendsUtil.getFriend(friendsList, friend.getId());

            if (fullFriend == null || fullFriend.type != Friend.friendType.FRIEND) {
                Toast.makeText(getContext(), getString(R.string.you_and_are_not_friends, friend.getUsername()),
                        Toast.LENGTH_SHORT).show();
            } else {
                    Intent intent = new Intent(getContext(), FriendProfile.class);
                    intent.putExtra(getContext().getString(R.string.friendPassed), fullFriend);
                    getContext().startActivity(intent);
            }
        });

        //compute the list of friends we already shared this claim with.
        if (claimID != -1) {
            // The result arrives after onCreateView has returned, so the marks show up later
            // through notifyDataSetChanged.
            WallClaimerApi.getClaimUnread(claimID, result -> {
                // On error nothing changes and every entry keeps its earlier selected flag.
                if (result.getError() == null) {
                    Collection<Long> unread = result.getResult().getUnread();

                    //friends whose id is not in the unread list are marked as selected.
                    if (unread != null) {
                        // With unread {5} and friends 4 and 5, friend 4 becomes selected and
                        // friend 5 does not.
                        for (Friend friend : friendList) {
                            friend.selected = !unread.contains(friend.getId());
                        }
                    }

                    // Runs even when unread is null, in which case the flags are left as they
                    // were.
                    adapter.notifyDataSetChanged();
                }
            }).execute();
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("friendList", new ArrayList<>(friendList));
        outState.putLong("claimID", claimID);
    }
}
