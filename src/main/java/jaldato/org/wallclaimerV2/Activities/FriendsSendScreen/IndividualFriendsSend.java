/*
 * Shows the send screen's friend list. It fills the list from stored friends first, then fetches
 * friends from the server, merges them with the stored list and saves the result. It redraws only
 * if the set of friends changed. An unfiltered fill rebuilds FriendsActivity.all_friends_combined,
 * which the activity uses to count and send. A search fills a separate list built from the same
 * friendsList objects, so the activity still counts flags set on search rows. Each new list
 * adapter gets the host's SendScreenInterface, so selection changes reach the send button.
 */
package jaldato.org.wallclaimerV2.Activities.FriendsSendScreen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.TabsInterface;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.AsyncTaskResult;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.domain.rest.FriendResponseEntry;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.FriendsListViewAdapter;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndividualFriendsSend extends Fragment implements TabsInterface, IOnBackPressed {

    FloatingActionButton fabSearch;
    SearchView searchView;
    private TextView textViewNoFriends;
    /**
     * The last full list shown or fetched. Searches filter it, and new server results are compared
     * with it.
     */
    private List<Friend> friendsList;

    /**
     * Static so the static select-all helpers can notify it. Each FillListView call that shows
     * rows replaces it.
     */
    static FriendsListViewAdapter adapterFriends;
    /**
     * The activity at view creation. getFriends compares it with getActivity() before touching the
     * UI.
     */
    Context c;
    private View v;
    private ListView ListViewAllFriends;


    SendScreenInterface sendScreenInterface;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (context instanceof SendScreenInterface) {
            sendScreenInterface = (SendScreenInterface) context;
        } else {
            // Failing in onAttach stops a host without SendScreenInterface before any adapter
            // needs it.
            throw new RuntimeException(context.toString()
                    + " must implement SendScreenInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.tab_individuals_send, container, false);
        c = getActivity();
        ListViewAllFriends = (ListView) v.findViewById(R.id.ListViewAllFriends);
        textViewNoFriends = (TextView) v.findViewById(R.id.TextViewNoFriends);

        // Stored friends are shown at once, before the server request in getFriends returns.
        friendsList = FriendsUtil.retrieveFriends(c, getString(R.string.friendsStorage));
        FillListView(friendsList, false);
        getFriends();

        fabSearch = v.findViewById(R.id.fab_search);
        searchView = v.findViewById(R.id.searchView);

        IconicsDrawable search = new IconicsDrawable(c).icon(MaterialDesignIconic.Icon.gmi_search).color(getResources().getColor(R.color.colorPrimary)).sizeDp(24);
        fabSearch.setImageDrawable(search);


        // setIconified(false) expands the search view for typing, and the fab is hidden while
        // search is open.
        fabSearch.setOnClickListener(view -> {
            searchView.setIconified(false);
            searchView.setVisibility(View.VISIBLE);
            fabSearch.hide();

        });
        // Returning true takes over closing, so the view is hidden and the fab brought back here.
        searchView.setOnCloseListener(() -> {
            searchView.setVisibility(View.GONE);
            fabSearch.show();
            return true;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Nothing extra on submit, because filtering already runs on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query matches everyone, since contains("") is true. Clearing the text
                // therefore lists all friends with both dividers.
                FilterFriends(s);

                return false;
            }
        });
        return v;
    }


    /**
     * Matches a substring in either name, ignoring case. For example, "an" matches username "Dan"
     * or full name "Anna Lee". all_friends_combined is left unchanged.
     */
    public void FilterFriends(String Username) {
        List<Friend> filteredList = new ArrayList<>();
        for (Friend f : friendsList) {
            if (f.getUsername().toLowerCase().contains(Username.toLowerCase()) || f.getFullname().toLowerCase().contains(Username.toLowerCase())) {
                filteredList.add(f);
            }
        }
        FillListView(filteredList, true);
    }

    /**
     * A null list changes nothing. An empty unfiltered list empties the rows and
     * all_friends_combined and shows the no-friends text, while an empty search result still shows
     * both dividers. Pending friends are left out of both groups,
     * and dividers use id -1.
     */
    public void FillListView(List<Friend> friends, boolean addDividers) {
        if (friends == null) return;

        if (friends.size() == 0 && !addDividers) {
            textViewNoFriends.setVisibility(View.VISIBLE);
            FriendsActivity.all_friends_combined.clear();
            ListViewAllFriends.setAdapter(null);
        } else {
            textViewNoFriends.setVisibility(View.GONE);
            List<Friend> favoriteFriends = new ArrayList<>();
            List<Friend> otherFriends = new ArrayList<>();
            for (Friend friend : friends) {
                // Pending entries (sent requests from getFriends) are kept in storage but never
                // shown.
                if (friend.isPending()) continue;
                if (friend.isFavourite()) {
                    favoriteFriends.add(friend);
                } else {
                    otherFriends.add(friend);
                }
            }
            // Search results go into a new list, so all_friends_combined keeps every friend.
            // Friends selected before a search still count when the search hides them.
            if (addDividers) {
                List<Friend> combinedLists = new ArrayList<>();
                Friend favoritesDiv = new Friend(-1L, getString(R.string.favorites_divider_text));
                favoritesDiv.isListDivider = true;
                combinedLists.add(favoritesDiv);
                combinedLists.addAll(favoriteFriends);
                Friend otherFriendsDiv = new Friend(-1L, getString(R.string.other_friends_divider_text));
                otherFriendsDiv.isListDivider = true;
                combinedLists.add(otherFriendsDiv);
                combinedLists.addAll(otherFriends);
                adapterFriends = new FriendsListViewAdapter(c, combinedLists, true, false, false, null, null);
                adapterFriends.setSendScreenInterface(sendScreenInterface);
                ListViewAllFriends.setAdapter(adapterFriends);
            } else {
                // Cleared and refilled in place, so the activity keeps reading the same list
                // object.
                FriendsActivity.all_friends_combined.clear();
                Friend favoritesDiv = new Friend(-1L, getString(R.string.favorites_divider_text));
                favoritesDiv.isListDivider = true;
                FriendsActivity.all_friends_combined.add(favoritesDiv);
                FriendsActivity.all_friends_combined.addAll(favoriteFriends);
                Friend otherFriendsDiv = new Friend(-1L, getString(R.string.other_friends_divider_text));
                otherFriendsDiv.isListDivider = true;
                FriendsActivity.all_friends_combined.add(otherFriendsDiv);
                FriendsActivity.all_friends_combined.addAll(otherFriends);
                adapterFriends = new FriendsListViewAdapter(c, FriendsActivity.all_friends_combined, true, false, false, null, null);
                adapterFriends.setSendScreenInterface(sendScreenInterface);
                ListViewAllFriends.setAdapter(adapterFriends);
            }
        }
    }

    /**
     * Toggles the favourites: if every favourite is already selected it clears them all, otherwise
     * it selects them all. For example, with 2 of 3 selected, all 3 become selected, and a second
     * call clears them. With no favourites nothing changes. adapterFriends must already be set.
     */
    public static void SelectAllFavorites() {
        boolean allFavoritesSelected = true;
        for (Friend f : FriendsActivity.all_friends_combined) {
            if (f.isListDivider) continue;
            if (f.isFavourite() && !f.selected) {
                allFavoritesSelected = false;
                break;
            }
        }

        for (Friend f : FriendsActivity.all_friends_combined) {
            if (f.isListDivider) continue;
            if (f.isFavourite()) {
                f.selected = !allFavoritesSelected;
            }
        }
        adapterFriends.notifyDataSetChanged();

    }

    /**
     * Same toggle as SelectAllFavorites, applied to non-favourite friends.
     */
    public static void SelectAllOthers() {
        boolean allOthersSelected = true;
        for (Friend f : FriendsActivity.all_friends_combined) {
            if (f.isListDivider) continue;
            if (!f.isFavourite() && !f.selected) {
                allOthersSelected = false;
                break;
            }
        }
        for (Friend f : FriendsActivity.all_friends_combined) {
            if (f.isListDivider) continue;
            if (!f.isFavourite()) {
                f.selected = !allOthersSelected;
            }
        }
        adapterFriends.notifyDataSetChanged();
    }

    private void getFriends() {
        // FRIEND entries keep their favourite flag, SENT entries become pending, and other types
        // are dropped. The list is then sorted by Friend's natural order.
        WallClaimerApi.getFriendsV2((AsyncTaskResult<FriendResponseEntry[]> asyncTaskResult) -> {
            if (asyncTaskResult.getError() == null) {
                List<Friend> friendsResponse = new ArrayList<>();
                for (FriendResponseEntry r : asyncTaskResult.getResult()) {
                    Friend f = Friend.fromExtendedUserResponse(r.getUser());
                    f.type = r.getFriendType();
                    switch (f.type) {
                        case FRIEND:
                            f.setFavourite(r.isFavorite());
                            friendsResponse.add(f);
                            break;
                        case SENT:
                            f.setPending(true);
                            friendsResponse.add(f);
                            break;
                        default:
                            break;
                    }
                }
                Collections.sort(friendsResponse);
                // only touch the UI while still attached to the same activity
                if (c == getActivity()) {
                    // The stored list is read again and merged with the server list through
                    // FriendsUtil. The result is saved, so the next onCreateView starts from it.
                    List<Friend> friendsCached = FriendsUtil.retrieveFriends(c, getString(R.string.friendsStorage));

                    List<Friend> merged = FriendsUtil.cachedVSserverFavos(c, friendsResponse, friendsCached);

                    FriendsUtil.saveFriends(c, getString(R.string.friendsStorage), merged);

                    // Redraws only when sizes differ or some shown friend is missing from the
                    // merge. For example, 5 shown against 5 merged, all contained, means no
                    // redraw.
                    if (!containsTheSameFriends(merged, friendsList)) {
                        System.out.println("IndividualFriendsSend: updating the UI... ");
                        // keep the current selection on the refreshed list
                        for (Friend oldFriend : friendsList) {
                            // Selections are carried over by id, so a friend ticked before the
                            // response stays ticked on the new list.
                            if (oldFriend.selected) {
                                for (Friend friendToSend : merged) {
                                    if (oldFriend.getId() == friendToSend.getId()) {
                                        friendToSend.selected = true;
                                    }
                                }
                            }
                        }
                        friendsList = merged;
                        // friendsList changes even when updateUI skips drawing during a search, so
                        // the next filter already sees the new friends.
                        updateUI();
                    }
                }
            }
        }).execute();
    }

    private boolean containsTheSameFriends(List<Friend> a, List<Friend> b) {
        // The size check comes first because containsAll alone would accept a longer list a.
        if (a.size() != b.size()) return false;
        return a.containsAll(b);
    }


    @Override
    public void fragmentBecameVisible() {
        // Refocuses an open search and redraws the rows from their current selected flags.
        if (searchView.getVisibility() == View.VISIBLE) {
            searchView.requestFocus();
        }
        if (adapterFriends != null) {
            adapterFriends.notifyDataSetChanged();
        }
    }

    private void updateUI() {
        if (searchView.getVisibility() == View.GONE) {
            FillListView(friendsList, false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // While search is open, back only closes it, and returning true keeps FriendsActivity from
        // leaving the screen.
        if (searchView.getVisibility() == View.VISIBLE) {
            searchView.setQuery("", false);
            searchView.setVisibility(View.GONE);
            searchView.clearFocus();
            fabSearch.show();
            return true;
        } else {
            return false;
        }
    }
}
