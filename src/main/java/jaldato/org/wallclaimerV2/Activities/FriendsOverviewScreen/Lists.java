/*
 * Tab fragment of the friends overview that shows each friend list derived from the stored friends
 * and lets the user add, rename, re-member or delete a list. onCreateView and updateUI build
 * ListOfLists from FriendsUtil.getAllLists, and the ListsListViewAdapter is created from that list
 * once and only notified afterwards. Tapping a row opens a menu that routes to changeGroupName,
 * editMembers or deleteList. Adding a list and editing members both open the ListMembers activity,
 * while renaming and deleting change memberships on freshly read friends, then save locally and
 * upload through FriendsUtil. allLists backs the uniqueness check and is reloaded by updateUI,
 * which onResume calls every time.
 */
package jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import jaldato.org.wallclaimerV2.Activities.Account.Validate;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.Dialogs.AddListDialog;
import jaldato.org.wallclaimerV2.util.Dialogs.InfoDialog;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.ListsListViewAdapter;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import jaldato.org.wallclaimerV2.util.Objects.ListOfFriends;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Lists, (tab of Friendsoverview screen). Will show friend Lists.
 *
 */
public class Lists extends Fragment implements TabsInterface {

    /**
     * Final, so updateUI clears and refills it in place and the adapter built from it in
     * FillListView is only notified, never rebuilt.
     */
    private final List<ListOfFriends> ListOfLists = new ArrayList<>();
    View view;
    private FloatingActionButton fab;
    Context context;
    /**
     * Loaded in onCreateView and read from storage again before deleteList and changeGroupName
     * change and save it, so that changes saved elsewhere since then are kept. updateUI reads
     * storage into a local variable and leaves this field unchanged.
     */
    private List<Friend> allFriends;
    private ListView ListViewLists;
    private ArrayAdapter adapter;

    /**
     * List name to member friends, from FriendsUtil.getAllLists; isUniqueListName and
     * changeGroupName read it, so it has to be reloaded after any rename or delete, which updateUI
     * does.
     */
    private Map<String, List<Friend>> allLists = new HashMap<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_lists, container, false);
        context = getActivity();

        fab = view.findViewById(R.id.fabGroup);

        IconicsDrawable plusIcon1 = new IconicsDrawable(context)
                .icon(MaterialDesignIconic.Icon.gmi_plus)
                .color(getResources().getColor(R.color.colorPrimary))
                .sizeDp(24);

        fab.setImageDrawable(plusIcon1);
        fab.setOnClickListener(v -> {
            createAddListDialog();
        });

        ListViewLists = (ListView) view.findViewById(R.id.ListViewLists2);

        allFriends = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));
        allLists = FriendsUtil.getAllLists(allFriends);

        for (String name: allLists.keySet()) {
            ListOfFriends localGroup = new ListOfFriends();
            localGroup.ListName = name;
            localGroup.FriendsInList = allLists.get(name);
            ListOfLists.add(localGroup);
        }

        FillListView();

        return view;
    }

    private void FillListView() {
        boolean selectable = false;
        adapter = new ListsListViewAdapter(context, ListOfLists, selectable);
        ListViewLists.setAdapter(adapter);

        ListViewLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's position is used directly as an index into ListOfLists.
                ListOfFriends friendsFromList = ListOfLists.get(position);
                whatToDoWithLocalGroup(friendsFromList);
            }
        });
    }

    private void createAddListDialog() {

        List<Friend> allFriends = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));

        // When storage holds no friends at all, only an info dialog is shown, whose OK button just
        // dismisses it; no add dialog opens.
        if (allFriends.size() == 0){
            InfoDialog myDialog = new InfoDialog(getActivity(), getString(R.string.friends_needed_before_creating_list));
            myDialog.show();
            myDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                }
            });
        }
        else {

            AddListDialog addListDialog = new AddListDialog(getActivity());

            addListDialog.show();

            EditText et = addListDialog.autoCompleteTextView;

            // Force the soft keyboard open
            et.setSelection(0);
            et.requestFocus();

            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);

            et.setSelection(0);

            // Reopens the keyboard each time the name field regains focus, since the forced toggle
            // above only fires once.
            et.setOnFocusChangeListener((v, hasFocus) -> {

                if (hasFocus) {
                    InputMethodManager imm1 = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            });

            duringTypingCheckListName(et);
            final EditText input =  et;

            addListDialog.addButton.setOnClickListener(view -> {
                String newListName = input.getText().toString();
                // The name is checked again on press because the typing watcher only shows errors
                // and does not block the button; editMembers only opens ListMembers with the name,
                // and nothing is saved here.
                if (Validate.isValidListName(newListName) && isUniqueListName(newListName)) {
                    editMembers(newListName);
                    addListDialog.dismiss();
                } else {
                    Toast.makeText(context, getString(R.string.invalid_listname), Toast.LENGTH_SHORT).show();
                }
            });
            addListDialog.cancelButton.setOnClickListener(view -> addListDialog.cancel());
        }
    }

    private void duringTypingCheckListName(EditText input) {
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                String groupName = s.toString();

                boolean validGroupName = Validate.isValidListName(groupName);
                boolean uniqueName = isUniqueListName(groupName);

                if (!validGroupName) {
                    input.setError(getString(R.string.invalid_listname));
                }

                // A non-unique name overwrites any invalid-name error with the uniqueness message;
                // an invalid but unique name keeps the invalid-name error, and only a valid unique
                // name shows the done icon.
                if (!uniqueName) {
                    input.setError(getString(R.string.list_name_must_be_unique));
                } else if (validGroupName && uniqueName){
                    input.setCompoundDrawablesWithIntrinsicBounds(null,null,null, null);
                    input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_done_test, 0);

                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    private boolean isUniqueListName(String name) {
        // Compared against allLists as last loaded, so renaming to the name of an existing list,
        // e.g. "Work" while "Work" is listed, is refused.
        return !allLists.containsKey(name);
    }

    private void whatToDoWithLocalGroup(ListOfFriends localGroup) {
        String localGroupName = localGroup.ListName;

        CharSequence options[] = new CharSequence[] {getString(R.string.edit_name_menu_option), getString(R.string.edit_members_menu_option), getString(R.string.delete_list_menu_option)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.lists_options_menu_title ) + localGroupName + "?");
        builder.setItems(options, (dialog, which) -> {
            // which is the tapped index into options: 0 renames, 1 edits members, 2 deletes.
            switch (which) {
                case 0: changeGroupName(localGroupName);
                    break;
                case 1: editMembers(localGroupName);
                    break;
                case 2: deleteList(localGroupName);
                    break;
            }
        });
        builder.show();
    }

    private void deleteList(String listToDelete) {
        allFriends = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));
        // removeListFromFriends saves and uploads the change, and updateUI then rebuilds rows and
        // allLists from storage.
        removeListFromFriends(listToDelete, allFriends);
        updateUI();
    }

    private void changeGroupName(String oldName) {
        // Members are captured from allLists before the dialog opens; the OK handler later edits
        // these Friend objects' membership lists.
        List <Friend> list = allLists.get(oldName);

        AlertDialog.Builder newGroupNameDialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        newGroupNameDialog.setTitle(getString(R.string.pick_new_name_dialog_title));

        View view = LayoutInflater.from(context).inflate(R.layout.edittext_list_rename, (ViewGroup) this.view.findViewById(android.R.id.content), false);
        final EditText input = view.findViewById(R.id.input);
        input.setText(oldName);
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        input.requestFocus();

        // The watcher is attached after setText(oldName), so the old name is not flagged at first;
        // submitting it unchanged fails isUniqueListName and shows the invalid-name toast.
        duringTypingCheckListName(input);
        newGroupNameDialog.setView(view);

        newGroupNameDialog.setPositiveButton(getString(R.string.OK_button_text), (dialog, which) -> {
            String updatedListName = input.getText().toString();

            if (Validate.isValidListName(updatedListName) && isUniqueListName(updatedListName)) {
                allFriends = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));
                changeListName(oldName, updatedListName, list, allFriends);
                updateUI();
            } else {
                Toast.makeText(context, getString(R.string.invalid_listname), Toast.LENGTH_SHORT).show();
            }

        });
        newGroupNameDialog.setNegativeButton(getString(R.string.cancel_button_text), (dialog, which) -> dialog.cancel());
        newGroupNameDialog.show();
    }

    private void changeListName(String oldName, String newName, List<Friend> list, List<Friend> allFriends) {

        //Change user data
        for (Friend oldFriend : list) {

            // Memberships are read from the old Friend object but stored on the matching freshly
            // read friend, replacing its memberships; a friend whose id is no longer stored is
            // skipped. Example: ["Work","Gym"] renamed Work to Team becomes ["Gym","Team"], since
            // the new name is appended at the end.
            Friend userToUpdate = FriendsUtil.getFriend(allFriends,oldFriend.getId() );
            List<String> lists = oldFriend.getListMemberships();
            if (lists != null && userToUpdate != null) {
                if (lists.contains(oldName)) {
                    lists.remove(oldName);
                    lists.add(newName);
                    userToUpdate.setListMemberships(lists);
                } } } // Repeat for all User Items

        //Update the object held by the adapter
        for (ListOfFriends group:  ListOfLists) {

            // The row is renamed in place, and the adapter is notified for each matching row.
            if (group.ListName.equals(oldName)) {
                group.ListName = newName;
                adapter.notifyDataSetChanged();
            }
        }
        // Only allFriends, the freshly read list holding the updated friends, is saved and
        // uploaded.
        FriendsUtil.saveFriends(context, getString(R.string.friendsStorage), allFriends);
        FriendsUtil.updateListsOnServer(context, allFriends);
    }

    private void removeListFromFriends(String name, List<Friend> allFriends) {

        //Adjust friends memberships
        for (Friend friend : allFriends) {

            List<String> lists = friend.getListMemberships();
            if (lists != null) {
                if (lists.contains(name)) {
                    // remove(Object) takes out the first occurrence of the name only.
                    lists.remove(name);
                    friend.setListMemberships(lists);
                }
            }
        }
        //Update the object held by the adapter
        for (ListOfFriends list : ListOfLists) {

            if (list.ListName.equals(name)) {
                // Breaking right after the removal stops the for-each over a list that was just
                // modified, which would otherwise throw ConcurrentModificationException on the
                // next step.
                ListOfLists.remove(list);
                adapter.notifyDataSetChanged();
                break;
            } }
        //Save changes to local memory
        FriendsUtil.saveFriends(context, getString(R.string.friendsStorage), allFriends);
        //save changes to server
        FriendsUtil.updateListsOnServer(context, allFriends);
    }

    private void editMembers(String localGroupName) {

        InputMethodManager imm1 = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides a soft keyboard left open by the add dialog before ListMembers starts.
        imm1.hideSoftInputFromWindow(view.getWindowToken(), 0);


        Intent myIntent =  new Intent(context, ListMembers.class);
        myIntent.putExtra("listName",localGroupName);
        startActivity(myIntent);
    }


    private void updateUI() {
        // Rebuilding all rows from storage makes edits saved by ListMembers appear here; the arrow
        // hint below is shown only when no list remains.
        List<Friend> friendList = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));
        allLists = FriendsUtil.getAllLists(friendList);
        Set<String> listnames = allLists.keySet();
        ListOfLists.clear();

        for (String name: listnames) {
            ListOfFriends localGroup = new ListOfFriends();
            localGroup.ListName = name;
            localGroup.FriendsInList = allLists.get(name);
            ListOfLists.add(localGroup);
        }
        adapter.notifyDataSetChanged();
        if (ListOfLists.size() == 0) {
            ((ImageView) view.findViewById(R.id.ArrowAddList)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) view.findViewById(R.id.ArrowAddList)).setVisibility(View.GONE);
        }

        //Change FriendsIndividualsChanged to false: the lists were just reloaded
        FriendsOverviewActivity.setFriendsIndividualChanged(false);
    }

    @Override
    public void fragmentBecameVisible() {
        //Update the list friends
        if (FriendsOverviewActivity.getIndividualFriendsChanged()) {
            // Reloads only when the shared flag is set, as ListMembers does after saving; updateUI
            // clears it again.
            updateUI();
        }
    }

    @Override
    public void onResume()
    {
        // Refresh the list with possibly added or deleted friends or lists
        super.onResume();

        // Reloads unconditionally on every resume, including the first display and each return
        // from ListMembers.
        updateUI();
    }

}
