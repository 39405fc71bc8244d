/*
 * Activity for choosing which friends belong to one list, whose name arrives as the "listName"
 * intent extra. onCreate loads all stored friends and copies them into friendList without the
 * pending ones. It marks each remaining friend selected when it is among that list's current
 * members and shows them through FriendsListViewAdapter. FloatingSetActionButton, a click handler
 * taking a View, turns the selections into added or removed memberships. It then saves and uploads
 * allFriends, flags the overview as changed and finishes the activity.
 */
package jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.FriendsListViewAdapter;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListMembers extends AppCompatActivity {

    private Context context;
    private String listName;
    /**
     * Copy of allFriends without pending friends; it is a new ArrayList of the same Friend
     * references, so membership edits made through it are part of allFriends when that is saved.
     */
    private List<Friend> friendList;
    private List<Friend> allFriends;
    private ListView ListViewListMembers;
    private TextView listNameTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTheme(R.style.AppTheme);
        context = getApplicationContext();
        setContentView(R.layout.activity_list_members);
        listName = getIntent().getStringExtra("listName");
        listNameTitle = findViewById(R.id.listName);
        listNameTitle.setText(context.getString(R.string.members_of) + " " + listName);
        ListViewListMembers = findViewById(R.id.ListViewListMembers);

        allFriends = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));
        friendList = new ArrayList<>(allFriends);

        // Filter out those with 'pending' status
        for (Iterator<Friend> iter = friendList.iterator(); iter.hasNext();) {
            Friend f = iter.next();
            // Pending friends are removed from friendList, a copy of allFriends, so they are
            // neither shown nor selectable, yet stay in allFriends, which is what gets saved.
            if (f.isPending()) {iter.remove();}
        }

        // Members are computed from the filtered list, so pending friends never count as members;
        // when the map has no entry for the name, an empty member list is used instead.
        List<Friend> membersList = FriendsUtil.getAllLists(friendList).get(listName);
        if (membersList == null) {membersList = new ArrayList<>();}

        FillListView(friendList, membersList);
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow((new View(context)).getWindowToken(), 0);
    }

    private void FillListView(List<Friend> friendList, List<Friend> list) {

        //select the appropriate ones;
        for (Friend f : friendList) {
            // Every shown friend gets its flag set to true or false, so a selection left over from
            // an earlier visit cannot carry over.
            f.selected = list.contains(f);
        }
        FriendsListViewAdapter adapter = new FriendsListViewAdapter(context, friendList, true, false, false, null);
        ListViewListMembers.setAdapter(adapter);
    }

    public void FloatingSetActionButton(View view) {

        for (Friend f : friendList) {
            //make sure to save a mutable list
            List<String> listMemberships = f.getListMemberships();
            // A friend without memberships gets a new list stored on itself first, so the add
            // below changes the friend rather than a detached list.
            if (listMemberships == null) {
                listMemberships = new ArrayList<>();
                f.setListMemberships(listMemberships);
            }

            if (f.selected) {
                //friend should have the list as list membership
                if (!listMemberships.contains(listName)) {
                    listMemberships.add(listName);
                }
            }  else {
                if (listMemberships.contains(listName)) {
                    // remove(Object) takes out the first occurrence of the name only.
                    listMemberships.remove(listName);
                }
            }

            //'delete' selection
            f.selected = false;
        }

        //save to local memory
        FriendsUtil.saveFriends(context, getString(R.string.friendsStorage), allFriends);
        FriendsUtil.updateListsOnServer(context, allFriends);

        // Shared flag read by Lists.fragmentBecameVisible to decide whether the lists tab must
        // reload from storage.
        FriendsOverviewActivity.setFriendsIndividualChanged(true);

        this.finish();
    }
}
