/*
 * Adapter that draws one row per ListOfFriends with its name and a list icon. When built as
 * selectable, it highlights selected rows and lets a tap toggle a list. After a toggle it calls
 * FriendsActivity.updateListViewFriendsOnListSelectionChange with that list. It then recomputes
 * every list's selected flag from FriendsActivity.all_friends_combined, so each list's flag
 * follows its friends' selection.
 */
package jaldato.org.wallclaimerV2.util.ListViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jaldato.org.wallclaimerV2.Activities.FriendsSendScreen.FriendsActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import jaldato.org.wallclaimerV2.util.Objects.ListOfFriends;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

public class ListsListViewAdapter extends ArrayAdapter<ListOfFriends> {

    /**
     * Same list object passed to the superclass, so getItem and the recompute loop see the same
     * entries.
     */
    public List<ListOfFriends> Lists;
    boolean selectable = true;

    public ListsListViewAdapter(Context context, List<ListOfFriends> gebouwenList, boolean selectable){
        super(context, R.layout.adapter_element_list, gebouwenList);
        this.Lists = gebouwenList;
        this.selectable = selectable;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customView = convertView;

        // Rows are recycled through convertView. When the adapter is not selectable, the
        // background, check icon and click listener are left as the layout gives them.
        if (customView == null){
            customView = inflater.inflate(R.layout.adapter_element_list,parent, false);
        }

        final ListOfFriends list = getItem(position);

        ImageView icon_checked = (ImageView) customView.findViewById(R.id.icon_checked);
        RelativeLayout relative_layout = (RelativeLayout) customView.findViewById(R.id.relative_layout);
        TextView TextViewListName = (TextView) customView.findViewById(R.id.TextViewListName);

        TextViewListName.setText(list.ListName);

        if (selectable){
            if (list.selected) {
                customView.setBackgroundResource(R.color.green2);
                icon_checked.setVisibility(View.VISIBLE);
            } else {
                customView.setBackgroundResource(R.color.green);
                icon_checked.setVisibility(View.GONE);
            }
            relative_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The recompute below runs after the FriendsActivity call, so it reflects
                    // whatever friend selection that call leaves and may overwrite this toggle.
                    list.selected = !list.selected;
                    FriendsActivity.updateListViewFriendsOnListSelectionChange(list);
                    updateListsOnListSelectionChange();
                    notifyDataSetChanged();
                }
            });
        }



        ImageView imageView = (ImageView) customView.findViewById(R.id.listImage);

        // adds an image to the imageView of the list
        IconicsDrawable imageList = new IconicsDrawable(getContext())
                .icon(GoogleMaterial.Icon.gmd_list).color(getContext().getResources().getColor(R.color.white)).sizeDp(36);

        imageView.setImageDrawable(imageList);

        return customView;
    }

    private void updateListsOnListSelectionChange() {
        for (ListOfFriends list : Lists){
            // True by default: an empty list, or one whose friends are all missing or selected,
            // counts as selected. The break leaves only the innermost loop.
            Boolean selected = true;
            for (Friend friend_in_list : list.FriendsInList){
                for (Friend other_list_friend : FriendsActivity.all_friends_combined){
                    if (friend_in_list.equals(other_list_friend)){
                        if (!other_list_friend.selected){
                            selected = false;
                            break;
                        }
                    }
                }
            }
            list.selected = selected;
        }
        notifyDataSetChanged();
    }
}
