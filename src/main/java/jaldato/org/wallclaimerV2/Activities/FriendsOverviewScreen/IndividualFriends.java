/*
 * Shows the user's friends as one list, split into favourites and others under two divider rows,
 * with tap to open a profile and long press to toggle favourite or delete. Local storage is the
 * working copy: startup and resume draw from it, then getFriends fetches the server list, merges
 * it with the stored one, saves and redraws, while edits update the buckets and storage and are
 * sent to the server. The floating button opens a debounced user search behind the warning gate,
 * and picking a result calls back into AddFriendFromSearchList. New incoming requests found by a
 * fetch are passed to the hosting FriendsOverviewActivity to prompt the user.
 */
package jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jaldato.org.wallclaimerV2.Activities.FriendProfileScreen.FriendProfile;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.ErrorType;
import jaldato.org.wallclaimerV2.ServerConnection.ServerError;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.domain.rest.AddFriendResponse;
import jaldato.org.wallclaimerV2.domain.rest.FriendResponseEntry;
import jaldato.org.wallclaimerV2.domain.rest.UserSearchMatchResponse;
import jaldato.org.wallclaimerV2.util.DialogUtil;
import jaldato.org.wallclaimerV2.util.Dialogs.AddFriendDialog;
import jaldato.org.wallclaimerV2.util.Dialogs.InfoDialog;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.JavaUtil.Thunk;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.FriendsListViewAdapter;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.ListSearchResultsInterface;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndividualFriends extends Fragment implements TabsInterface, ListSearchResultsInterface {

    /**
     * The list adapter is built over this object, and later redraws only clear and refill it
     * before notifyDataSetChanged; row order is favourites divider, favourites, others divider,
     * others.
     */
    List<Friend> all_friends_combined = new ArrayList<>();

    ListView ListViewAllFriends;
    /**
     * Buckets of non-pending friends split by the favourite flag; null until InitListView runs,
     * and getFriends uses that null to choose between a first build and an in-place refresh.
     */
    List<Friend> favorites, other_friends;
    /**
     * Static, so it is shared by every instance of this fragment; holds all stored friends
     * including pending ones, unlike the buckets.
     */
    private static List<Friend> friendList;
    private SwipeRefreshLayout swipeLayout;
    ArrayAdapter<Friend> AdapterFriends;
    Context context;
    private FloatingActionButton fab;
    private View view;
    /**
     * Set when the add button is pressed; AddFriendFromSearchList dismisses it, so a picked search
     * result relies on this dialog already existing.
     */
    AddFriendDialog addFriendDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_individuals, container, false);

        context = this.getActivity();
        ListViewAllFriends = view.findViewById(R.id.ListViewAllFriends);
        setOnClickListeners(ListViewAllFriends);
        swipeLayout = view.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.green));

        // The layout is passed along so getFriends can stop the spinner when the request finishes.
        swipeLayout.setOnRefreshListener(() -> {
            getFriends(swipeLayout);
        });

        fab = view.findViewById(R.id.fabIndv);
        IconicsDrawable drawable = new IconicsDrawable(context)
                .icon(MaterialDesignIconic.Icon.gmi_plus)
                .color(getResources().getColor(R.color.colorPrimary))
                .sizeDp(24);
        fab.setImageDrawable(drawable);

        fab.setOnClickListener(view -> {
            // The add-friend dialog is built now but shown only when the warning gate runs the
            // thunk.
            Thunk dialog = createAddFriendDialog();
            FriendsOverviewUtil.showReceivedRequestsDialog(context, dialog);
        });

        // The stored list is drawn right away so the screen is filled before any server reply;
        // null becomes an empty list so InitListView still builds the dividers and adapter.
        friendList = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));
        if (friendList == null) {
            friendList = new ArrayList<>();
        }

        InitListView(friendList);

        return view;
    }

    /**
     * Creates the dialog eagerly and returns a thunk that shows it and wires the search; each run
     * of the thunk adds another text watcher to the input.
     */
    private Thunk createAddFriendDialog() {
        addFriendDialog = new AddFriendDialog(getActivity());

        return () -> {
            addFriendDialog.show();
            ListView listview = addFriendDialog.listViewSearchResults;
            ProgressBar progressBar = addFriendDialog.progressBar;
            AutoCompleteTextView input = addFriendDialog.input;
            final IndividualFriends thisFragment = this;

            input.requestFocus();
            InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            input.setSelection(0);

            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Under three characters the results are cleared at once; the delayed check
                    // below applies the same rule to whatever text is current when it fires.
                    if (editable.toString().length() < 3) {
                        listview.setAdapter(null);
                        progressBar.setVisibility(View.GONE);
                    }

                    // Snapshot used to debounce: every keystroke schedules its own check 400 ms
                    // later, and only a check whose snapshot still equals the field's text sends a
                    // search. Typing "abc" then "abcd" within 400 ms: the "abc" check sees "abcd"
                    // and does nothing, the "abcd" check searches.
                    final String s = editable.toString();

                    // A Handler created without a looper uses the current thread's, here the UI
                    // thread of the text watcher, so the delayed code may touch views.
                    Handler handler = new Handler();

                    handler.postDelayed(() -> {
                        if (editable.toString().length() > 2) {
                            if (s.equals(input.getText().toString())) {
                                progressBar.setVisibility(View.VISIBLE);

                                WallClaimerApi.search(editable.toString(), serverApiResult -> {
                                    if (serverApiResult.getError() != null) {
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(context, context.getString(R.string.failed_connect_server), Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // A reply for an older query is dropped if the user typed
                                    // after it was sent, so the results never lag behind the
                                    // field.
                                    if (s.equals(input.getText().toString())) {
                                        UserSearchMatchResponse[] matches = serverApiResult.getResult();
                                        final List<Friend> matchingFriends = new ArrayList<>();

                                        for (UserSearchMatchResponse match : matches) {
                                            matchingFriends.add(Friend.fromUserResponse(match.getUser()));
                                        }

                                        // Passing this fragment as the ListSearchResultsInterface
                                        // lets a picked row call AddFriendFromSearchList.
                                        final FriendsListViewAdapter adapter =
                                                new FriendsListViewAdapter(context,
                                                        matchingFriends,
                                                        false,
                                                        false,
                                                        true,
                                                        thisFragment,
                                                        null);
                                        listview.setAdapter(adapter);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }).execute();
                            }
                        } else {
                            listview.setAdapter(null);
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 400);
                }
            });
        };
    }

    /**
     * Called from a search result row: sends the friend request and records the outcome in
     * friendList and storage. The server replies FRIEND for an immediate friendship, and any other
     * type is stored as a pending request.
     */
    @Override
    public void AddFriendFromSearchList(Friend friend) {
        addFriendDialog.dismiss();
        ProgressDialog pd = DialogUtil.createProgressDialog(context);
        pd.show();

        WallClaimerApi.addFriend(friend.getId(), result -> {

            if (result.getError() != null) {
                // The friend-limit case gets its own dialog naming the user; any other failure is
                // a short toast. Both paths dismiss the progress dialog and store nothing.
                if (result.getError() instanceof ServerError &&
                        ((ServerError)result.getError()).getErrorType() == ErrorType.FRIEND_LIMIT_REACHED) {
                    pd.dismiss();
                    InfoDialog friendLimitDialog = new InfoDialog(getActivity(),
                            getString(R.string.limit_friends_reached, friend.getUsername()));
                    friendLimitDialog.show();
                    friendLimitDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            friendLimitDialog.dismiss();
                        }
                    });
                } else {
                    Toast.makeText(context, getString(R.string.failed_send_friend_request), Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
                return;
            }

            AddFriendResponse response = result.getResult();

            Friend.friendType type = response.getFriendType();

            // Stored copy that is appended to and saved alongside friendList; contains relies on
            // Friend's equals to skip someone already present.
            List<Friend> friends = FriendsUtil.retrieveFriends(getContext(), getContext().getResources().getString(R.string.friendsStorage));

            if (type.equals(Friend.friendType.FRIEND)) {
                friend.setFavourite(response.isFavorite());
                friend.type = type;

                if (!friendList.contains(friend)) {
                    friendList.add(friend);
                    friends.add(friend);

                    FriendsUtil.saveFriends(getContext(), getContext().getResources().getString(R.string.friendsStorage), friends);

                    // Runs after saveFriends because updateUINoRefresh reloads friendList from
                    // storage; redrawing first would show the old list.
                    updateUINoRefresh();
                    Toast.makeText(context, getString(R.string.friend_added_toast), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, friend.getUsername() + getString(R.string.is_already_your_friend_toast), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, getString(R.string.friend_request_sent_toast), Toast.LENGTH_SHORT).show();
                // Pending entries stay out of the buckets, so nothing is redrawn here; the entry
                // appears in the activity's pending dialog instead.
                friend.setPending(true);
                if (!friendList.contains(friend)) {
                    friendList.add(friend);
                    friends.add(friend);

                    FriendsUtil.saveFriends(getContext(), getContext().getResources().getString(R.string.friendsStorage), friends);
                }
            }
            pd.dismiss();
        }).execute();
    }

    /**
     * Fetches the full relationship list and makes it the stored and shown state. Confirmed
     * friends and sent requests share one list, sent ones flagged pending, while received requests
     * go to another; any other entry type is skipped.
     */
    private void getFriends(final SwipeRefreshLayout swipeLayout) {
        WallClaimerApi.getFriendsV2(result -> {
            if (result.getError() == null) {
                List<Friend> favorites_sent_requests = new ArrayList<>();
                List<Friend> received_requests = new ArrayList<>();

                for (FriendResponseEntry entry : result.getResult()) {
                    Friend f = Friend.fromExtendedUserResponse(entry.getUser());
                    f.type = entry.getFriendType();

                    switch (f.type) {
                        case FRIEND:
                            f.setFavourite(entry.isFavorite());
                            favorites_sent_requests.add(f);
                            break;
                        case SENT:
                            f.setPending(true);
                            favorites_sent_requests.add(f);
                            break;
                        case RECEIVED:
                            received_requests.add(f);
                            break;
                    }
                }

                // Both lists are put in Friend's natural order before they are stored.
                Collections.sort(favorites_sent_requests);
                Collections.sort(received_requests);

                // After detaching, getActivity() returns null and no longer equals context, so
                // storage and views are left alone.
                if (context == getActivity()) { //Don't handle if it got destroyed in the meantime.
                    List<Friend> oldFriends = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));
                    // The merge of the server list with the previously stored one is what gets
                    // saved and drawn.
                    List<Friend> folist = FriendsUtil.cachedVSserverFavos(context, favorites_sent_requests, oldFriends);
                    FriendsUtil.saveFriends(context, getString(R.string.friendsStorage), folist);
                    FriendsUtil.saveFriends(context, getString(R.string.friendsStorageReceivedRequests), received_requests);
                    // The first successful fetch with no buckets yet builds the list view; later
                    // fetches redraw in place, and updateUINoRefresh reads back the list saved
                    // just above.
                    if (favorites == null || other_friends == null) {
                        InitListView(folist);
                    } else {
                        friendList = folist;
                        updateUINoRefresh();
                    }
                    // Checked on every successful fetch, which includes pull to refresh and each
                    // resume.
                    addedMeAsFriend(received_requests);
                }
            }
            // Stops the spinner on failure too; swipeLayout is null when the call comes from
            // onResume.
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
        }).execute();
    }

    /**
     * Builds the buckets and the adapter from scratch; a null list leaves the buckets null and the
     * view unchanged. Pending entries are left out, so a list holding only pending entries shows
     * just the two dividers.
     */
    private void InitListView(List<Friend> list) {
        if (list == null) return;

        favorites = new ArrayList<>();
        other_friends = new ArrayList<>();

        for (Friend f : list) {
            if (!f.isPending()) {
                if (f.isFavourite())
                    favorites.add(f);
                else
                    other_friends.add(f);
            }
        }

        all_friends_combined.clear();
        // Divider rows are Friend objects with id -1 and isListDivider set; the click handlers
        // tell them apart by that flag.
        Friend favorites_divider = new Friend(-1, getContext().getString(R.string.favorites_divider_text));
        favorites_divider.isListDivider = true;
        all_friends_combined.add(favorites_divider);
        all_friends_combined.addAll(favorites);
        Friend other_divider = new Friend(-1, getContext().getString(R.string.other_friends_divider_text));
        other_divider.isListDivider = true;
        all_friends_combined.add(other_divider);
        all_friends_combined.addAll(other_friends);

        // Adding items to listview
        AdapterFriends = new FriendsListViewAdapter(context, all_friends_combined, false, false, false, null, null);

        ListViewAllFriends.setAdapter(AdapterFriends);
    }

    private void showProfile(Friend f) {
        Intent i = new Intent(context, FriendProfile.class);
        i.putExtra(getString(R.string.friendPassed), f);
        startActivity(i);
    }

    /**
     * Flips the favourite flag and moves the friend between buckets; if the friend is in neither
     * bucket only the flag changes. Remove then add keeps one entry in friendList, now at its end.
     * The whole list goes to the server and to storage, and the redraw sorts the buckets without
     * reloading.
     */
    private void add_or_remove_favourites(Friend f) {
        f.setFavourite(!f.isFavourite());

        if (favorites.contains(f)) {
            favorites.remove(f);
            other_friends.add(f);
        } else if (other_friends.contains(f)) {
            other_friends.remove(f);
            favorites.add(f);
        }
        friendList.remove(f);
        friendList.add(f);

        FriendsUtil.updateFavoritesOnServer(context, friendList);
        FriendsUtil.saveFriends(context, getString(R.string.friendsStorage), friendList);

        updateUIQuickNoRefresh();
    }

    /**
     * Removes locally, redraws and saves before the server call, so the row disappears at once; a
     * server error puts the friend back through undoLocalDelete.
     */
    private void deleteFriend(Friend f) {
        friendList.remove(f);

        if (favorites.contains(f))
            favorites.remove(f);
        else if (other_friends.contains(f)) {
            other_friends.remove(f);
        }

        updateUIQuickNoRefresh();
        FriendsUtil.saveFriends(context, getString(R.string.friendsStorage), friendList);
        WallClaimerApi.deleteFriend(f.getId(), serverApiResult -> {
            if (serverApiResult.getError() != null) {
                Toast.makeText(context, getString(R.string.failed_delete_friend), Toast.LENGTH_SHORT).show();
                undoLocalDelete(f);
            }
        }).execute();
    }

    /**
     * Puts the friend back into the bucket matching its current favourite flag, then redraws and
     * saves.
     */
    private void undoLocalDelete(Friend f) {
        friendList.add(f);

        if (f.isFavourite())
            favorites.add(f);
        else
            other_friends.add(f);

        updateUIQuickNoRefresh();
        FriendsUtil.saveFriends(context, getString(R.string.friendsStorage), friendList);
    }


    /**
     * Prompts when the server reports a received request that is not in the ignored list. Example:
     * ignored [A], received [A, B] prompts because of B; building the dialog thunk then stores [A,
     * B] as ignored, so the next fetch with [A, B] stays quiet.
     */
    private void addedMeAsFriend(List<Friend> received_requests) {
        //check if people not in previous list
        boolean update_needed = false;
        List<Friend> oldReceivedRequests = FriendsUtil.retrieveFriends(context, getString(R.string.friendsIgnored));

        for (Friend f : received_requests) {
            if (!oldReceivedRequests.contains(f))
                update_needed = true;
        }

        if (update_needed) {
            // Goes through the activity because its dialog redraws the pager on dismiss; with no
            // activity attached the prompt is skipped.
            FriendsOverviewActivity friendsOverviewActivity = ((FriendsOverviewActivity) getActivity());
            if (friendsOverviewActivity != null) {
                Thunk dialog = friendsOverviewActivity.showDialogReceivedRequests(received_requests);
                FriendsOverviewUtil.showReceivedRequestsDialog(friendsOverviewActivity, dialog);
            }
        }

        // With no received requests the ignored list is emptied, so a request ignored before
        // prompts again if it is sent later.
        if (received_requests.size() == 0) {
            FriendsUtil.saveFriends(context, getString(R.string.friendsIgnored), received_requests);
        }
    }

    /**
     * Redraws from the current buckets without reading storage: sorts them, refills
     * all_friends_combined in place and notifies the adapter.
     */
    private void updateUIQuickNoRefresh() {
        Collections.sort(favorites);
        Collections.sort(other_friends);

        all_friends_combined.clear();
        Friend favorites_divider = new Friend(-1, getString(R.string.favorites_divider_text));
        favorites_divider.isListDivider = true;
        all_friends_combined.add(favorites_divider);
        all_friends_combined.addAll(favorites);
        Friend other_divider = new Friend(-1, getString(R.string.other_friends_divider_text));
        other_divider.isListDivider = true;
        all_friends_combined.add(other_divider);
        all_friends_combined.addAll(other_friends);

        AdapterFriends.notifyDataSetChanged();

        ImageView imageView = view.findViewById(R.id.ArrowAddFriend);

        // A size of 2 means only the two divider rows, i.e. no non-pending friends, so the
        // add-friend arrow hint is shown.
        if (all_friends_combined.size() == 2) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads friendList from storage (dialogs such as received requests write only there), rebuilds
     * the buckets from it, dropping pending entries, then redraws.
     */
    public void updateUINoRefresh() {
        friendList = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));
        // Requires the buckets to exist, so InitListView must already have run with a non-null
        // list.
        favorites.clear();
        other_friends.clear();
        for (Friend f : friendList) {
            if (!f.isPending()) {
                if (f.isFavourite())
                    favorites.add(f);
                else
                    other_friends.add(f);
            }
        }

        all_friends_combined.clear();
        Friend favorites_divider = new Friend(-1, getString(R.string.favorites_divider_text));
        favorites_divider.isListDivider = true;
        all_friends_combined.add(favorites_divider);
        all_friends_combined.addAll(favorites);
        Friend other_divider = new Friend(-1, getString(R.string.other_friends_divider_text));
        other_divider.isListDivider = true;
        all_friends_combined.add(other_divider);
        all_friends_combined.addAll(other_friends);

        // The displayed order comes from this call, which sorts the buckets and refills
        // all_friends_combined again.
        updateUIQuickNoRefresh();
    }

    @Override
    public void onResume() {
        // Every resume starts a server fetch; when the list already exists it is first redrawn
        // from storage, so changes saved while paused appear before the reply.
        super.onResume();
        if (AdapterFriends == null) {
            getFriends(null);
        } else {
            friendList = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));
            updateUINoRefresh();
            getFriends(null);
        }
    }

    /**
     * Divider rows are ignored on tap and swallow a long press without opening a menu.
     */
    private void setOnClickListeners(ListView listview) {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend friend = (Friend) listview.getItemAtPosition(position);

                if (!friend.isListDivider)
                    showProfile(friend);
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Friend friend = (Friend) listview.getItemAtPosition(position);

                // Returning true marks the long press handled, so a tap is not also delivered.
                if (friend.isListDivider)
                    return true;

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
                builder.setTitle(getString(R.string.friends_options_menu_title) + friend.getUsername() + "?");

                CharSequence[] items = friend.isFavourite()
                        ? new CharSequence[]{getString(R.string.remove_favourites_menu_option), getString(R.string.delete_friend_menu_option)}
                        : new CharSequence[]{getString(R.string.make_favourite_menu_option), getString(R.string.delete_friend_menu_option)};

                // Index 0 is the favourite toggle in either wording and index 1 is delete,
                // matching both arrays above.
                builder.setItems(items, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            add_or_remove_favourites(friend);
                            break;
                        case 1:
                            deleteFriend(friend);
                            break;
                    }
                });

                builder.show();
                return true;
            }
        });
    }

    /**
     * Called by FriendsOverviewActivity when the tab is selected; it does nothing, so selecting
     * the tab starts no reload.
     */
    @Override
    public void fragmentBecameVisible() {
    }
}
