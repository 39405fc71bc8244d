/*
 * Fills the friends tab of a profile with the shown friend's friends, fetched from the server.
 * onCreateView loads the locally stored friend list and looks the shown friend up in it by id; the
 * request starts only when a match is found. The async callback turns each server user into a
 * Friend and sorts the list. FillListView then marks each entry with the type of the matching
 * stored friend and binds the list adapter. Tapping an entry of type FRIEND opens another profile
 * screen, and the isDestroyed flag set in onDestroy stops a late callback from touching the
 * fragment.
 */
package jaldato.org.wallclaimerV2.Activities.FriendProfileScreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.TabsInterface;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.AsyncTaskResult;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.domain.rest.UserResponse;
import jaldato.org.wallclaimerV2.util.Dialogs.InfoDialog;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.FriendsListViewAdapter;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.ShowDialogFriendLimitReachedInterface;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendsOfFriend extends Fragment implements TabsInterface, ShowDialogFriendLimitReachedInterface {

    private Context context;

    private ListView ListViewFriendsOfFriend;

    /**
     * Holds the user's stored friends. It decides whether to fetch at all, and FillListView copies
     * each entry's type from it.
     */
    private List<Friend> friendList = new ArrayList<>();
    /**
     * Filled only by the server callback, which appends to it.
     */
    private List<Friend> friendsOfFriendList = new ArrayList<>();

    /**
     * Set in onDestroy and read by the server callback, which returns early once it is true.
     */
    boolean isDestroyed = false;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_profile_friends_of_friend, container, false);

        context = getActivity();

        ListViewFriendsOfFriend = (ListView) view.findViewById(R.id.ListViewFriendsOfFriend);
        ListViewFriendsOfFriend.setItemsCanFocus(false);


        friendList = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));

        Friend friend = ((FriendProfile) getActivity()).getFriend();
        if (friend == null) {
            Toast.makeText(context, getString(R.string.failed_retrieve_friend_data), Toast.LENGTH_SHORT).show();
            return view;
        }
        // Replaces the profile's friend with the stored entry that has the same id. When getFriend
        // gives null, the request is skipped and the list stays empty with no message.
        friend = FriendsUtil.getFriend(friendList, friend.getId());
        if (friend != null) {
            getFriendsOfFriend(friend.getId());
        }
        return view;
    }

    @Override
    public void fragmentBecameVisible() {
    }

    private void getFriendsOfFriend(long friendId) {
        final ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.ProgressIndicator);
        progressbar.setVisibility(View.VISIBLE);

        // The request runs when the returned task's execute is called. Its callback is the only
        // place the list and the progress bar are updated.
        WallClaimerApi.getFriendsOfFriend(friendId, (AsyncTaskResult<UserResponse[]> taskResult) -> {
            if (isDestroyed) {
                return;
            }
            // On error a toast is shown, but the code still falls through to sort and fill. The
            // list then shows whatever was already collected, and the spinner is hidden in both
            // cases.
            if (taskResult.getError() != null) {
                Toast.makeText(context, getString(R.string.failed_get_friends_of_friend), Toast.LENGTH_SHORT).show();
            } else {
                UserResponse[] friendsOfFriend = taskResult.getResult();
                for (UserResponse userResponse : friendsOfFriend) {
                    friendsOfFriendList.add(Friend.fromUserResponse(userResponse));
                }
            }
            // Sorting relies on Friend's natural ordering.
            Collections.sort(friendsOfFriendList);
            FillListView();
            progressbar.setVisibility(View.GONE);
        }).execute();
    }

    /**
     * For each fetched entry, scans every stored friend and copies the type of any with the same
     * id. With n fetched and m stored entries this makes n times m comparisons. Entries with no
     * stored match keep the type set by fromUserResponse.
     */
    private void FillListView() {
        List<Friend> allFriends = new ArrayList<>();
        long currentId;
        for (Friend currentFriend : friendsOfFriendList) {
            currentId = currentFriend.getId();
            for (Friend oldFriend : friendList) {
                if (oldFriend.getId() == currentId) {
                    currentFriend.type = oldFriend.type;
                }
            }
            allFriends.add(currentFriend);
        }
        // Create our custom Listview Adapter
        FriendsListViewAdapter adapter = new FriendsListViewAdapter(getContext(), allFriends, false, true, false, null, this);

        ListViewFriendsOfFriend.setAdapter(adapter);
        ListViewFriendsOfFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Friend friend = (Friend) (ListViewFriendsOfFriend.getItemAtPosition(i));
                // Only entries that are already the user's friends open a profile, because the
                // profile tabs look the friend up in local storage.
                if (friend.type == Friend.friendType.FRIEND) {
                    Intent intent = new Intent(getContext(), FriendProfile.class);
                    intent.putExtra(getString(R.string.friendPassed), friend);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    public void showDialogFriendLimitReached(String errorMessage) {
        // Called by the list adapter through ShowDialogFriendLimitReachedInterface. The server's
        // message is formatted into the limit_friends_reached string.
        final InfoDialog infoDialog = new InfoDialog(getActivity(), context.getString(R.string.limit_friends_reached, errorMessage));
        infoDialog.show();
        infoDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });
    }
}
