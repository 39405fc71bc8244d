/*
 * Fragment tab that shows the user's friend lists. It reads the stored friends and groups them by
 * list name into the static FriendsActivity.ListOfLists. It hands that same list to a selectable
 * ListsListViewAdapter, or shows a no-lists message when there are none. Each time the tab becomes
 * visible, it recomputes every list's selected flag from the selection state of
 * FriendsActivity.all_friends_combined and refreshes the rows.
 */
package jaldato.org.wallclaimerV2.Activities.FriendsSendScreen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.TabsInterface;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.ListsListViewAdapter;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import jaldato.org.wallclaimerV2.util.Objects.ListOfFriends;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListSend extends Fragment implements TabsInterface {

    Context context;
    View view;
    private Map<String, List<Friend>> allLists = new HashMap<>();
    private List<Friend> allFriendsList;
    private ListView ListViewLists;
    private TextView textViewNoLists;
    ArrayAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.tabs_list_send, container, false);

        context = getActivity();

        allFriendsList = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));
        allLists = FriendsUtil.getAllLists(allFriendsList);

        Set<String> listnames = allLists.keySet();
        // ListOfLists is rebuilt from scratch each time the view is created, so entries from an
        // earlier view are dropped. FillListView reads it, so this loop must finish first.
        FriendsActivity.ListOfLists = new ArrayList<>();

        for (String name : listnames){
            ListOfFriends list = new ListOfFriends();
            list.ListName = name;
            list.FriendsInList = allLists.get(name);
            FriendsActivity.ListOfLists.add(list);
        }

        ListViewLists = (ListView) view.findViewById(R.id.ListViewLists);
        textViewNoLists = (TextView) view.findViewById(R.id.TextViewNoLists);

        FillListView();
        
        return view;
    }

    private void FillListView(){

        // With no lists the adapter is never created and stays null, which fragmentBecameVisible
        // checks before refreshing.
        if (FriendsActivity.ListOfLists.size()==0){
            textViewNoLists.setVisibility(View.VISIBLE);
        } else
        {
            textViewNoLists.setVisibility(View.GONE);
            // The adapter holds the same list object, so flags changed in fragmentBecameVisible
            // show after notifyDataSetChanged.
            adapter = new ListsListViewAdapter(context, FriendsActivity.ListOfLists, true);
            ListViewLists.setAdapter(adapter);
        }
    }

    @Override
    public void fragmentBecameVisible() {
        // A list counts as selected only if all of its friends are selected
        for (ListOfFriends list : FriendsActivity.ListOfLists){
            // Starts true, so a list with no friends, or whose friends are absent from
            // all_friends_combined, counts as selected; friends X (selected) and Y (not selected)
            // give false.
            Boolean selected = true;
            for (Friend friend_in_list : list.FriendsInList){
                for (Friend other_list_friend : FriendsActivity.all_friends_combined){
                    if (friend_in_list.equals(other_list_friend)){
                        if (!other_list_friend.selected){
                            selected = false;
                        }
                    }
                }
            }
            list.selected= selected;
        }
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
