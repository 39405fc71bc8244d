/*
 * Fragment for the FriendProfile activity that shows each friend list built from the stored
 * friends and marks the lists the profiled friend belongs to. onCreateView loads the stored
 * friends and swaps the activity's friend for the matching stored instance. It then builds one
 * ListOfFriends per list name returned by FriendsUtil.getAllLists and hands them to
 * ListsListViewAdapter2, with this fragment as the ListsListViewInterface callback.
 * SaveSelectedLists writes the new memberships into that same stored friend object, then saves and
 * uploads the whole friend list.
 */
package jaldato.org.wallclaimerV2.Activities.FriendProfileScreen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.TabsInterface;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.ListsListViewAdapter2;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.ListsListViewInterface;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import jaldato.org.wallclaimerV2.util.Objects.ListOfFriends;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListsOfFriend extends Fragment implements TabsInterface, ListsListViewInterface{

    private View view;
    private Context context;
    private Friend friend;
    private List<Friend> friendList = new ArrayList<>();
    private List<String> listMembershipsThisFriend = new ArrayList<>();
    private ListView ListViewGroupsOfFriend;
    private List<ListOfFriends> ListOfLists = new ArrayList<>();
    private Map<String, List<Friend>> allLists = new HashMap<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_profile_groups_of_friend, container, false);
        context = getActivity();
        ListViewGroupsOfFriend = (ListView) view.findViewById(R.id.ListViewGroupsOfFriend);

        friendList = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));
        friend = ((FriendProfile) getActivity()).getFriend();

        if (friend == null) {
            Toast.makeText(context, getString(R.string.failed_retrieve_friend_data), Toast.LENGTH_SHORT).show();
        } else {

            // Replace the activity's friend with the instance held in friendList, so that
            // setListMemberships in SaveSelectedLists changes an object that saveFriends actually
            // writes; a null result skips building the list view entirely.
            friend = FriendsUtil.getFriend(friendList, friend.getId());

            if (friend != null) {

                listMembershipsThisFriend = friend.getListMemberships();

                allLists = FriendsUtil.getAllLists(friendList);

                for (String name: allLists.keySet()) {
                    ListOfFriends localGroup = new ListOfFriends();
                    localGroup.ListName = name;
                    localGroup.FriendsInList = allLists.get(name);
                    // A list starts out selected only when its name is among this friend's current
                    // memberships; other lists are shown unselected.
                    if (listMembershipsThisFriend.contains(name)) {
                        localGroup.selected = true;
                    }
                    ListOfLists.add(localGroup);
                }
                FillListView();
            }
        }
        return view;
    }

    private void FillListView() {
        ListsListViewAdapter2 adapter = new ListsListViewAdapter2(context, ListOfLists, this);
        ListViewGroupsOfFriend.setAdapter(adapter);
    }

    //Inherited interface method
    @Override
    public void fragmentBecameVisible() {
        ;
    }

    @Override
    public void SaveSelectedLists(List<String> selectedLists) {
        // FillListView, and with it the adapter that receives this callback, is only reached once
        // the stored friend was found, so friend is non-null whenever this runs.
        friend.setListMemberships(selectedLists);
        FriendsUtil.saveFriends(context, getString(R.string.friendsStorage), friendList);
        FriendsUtil.updateListsOnServer(context, friendList);
    }
}
