/*
 * Adapter for ListOfFriends rows in which every row is selectable. It shows each list's name and a
 * list icon, and marks selected rows with a darker background and a check icon. On each tap it
 * toggles that list and reports the names of all selected lists to the ListsListViewInterface
 * given at construction.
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

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.Objects.ListOfFriends;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

public class ListsListViewAdapter2 extends ArrayAdapter<ListOfFriends> {

    public List<ListOfFriends> Lists;
    private ListsListViewInterface Interface;

    public ListsListViewAdapter2(Context context, List<ListOfFriends> gebouwenList, ListsListViewInterface Interface){
        super(context, R.layout.adapter_element_list, gebouwenList);
        this.Lists = gebouwenList;
        this.Interface = Interface;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customView = convertView;

        if (customView == null){
            customView = inflater.inflate(R.layout.adapter_element_list,parent, false);
        }

        final ListOfFriends list = getItem(position);

        ImageView icon_checked = (ImageView) customView.findViewById(R.id.icon_checked);
        RelativeLayout relative_layout = (RelativeLayout) customView.findViewById(R.id.relative_layout);
        TextView TextViewListName = (TextView) customView.findViewById(R.id.TextViewListName);

        TextViewListName.setText(list.ListName);

        // Both branches set the background and the icon visibility, so a recycled row never keeps
        // the previous item's look.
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
                // Unlike ListsListViewAdapter, the toggle is not checked against the friends'
                // selection; the flag stays as toggled.
                list.selected = !list.selected;

                notifyDataSetChanged();

                // Names are collected in adapter order from the shared Lists: lists A (selected),
                // B and C (selected) give [A, C], and with none selected an empty list is
                // reported.
                List<String> lists_checked = new ArrayList<>();

                for (ListOfFriends list : Lists){
                    if (list.selected){
                        lists_checked.add(list.ListName);
                    }
                }

                // The whole current selection is sent on every tap, not only the change.
                Interface.SaveSelectedLists(lists_checked);
            }
        });

        ImageView imageView = (ImageView) customView.findViewById(R.id.listImage);

        // adds an image to the imageView of the list
        IconicsDrawable imageList = new IconicsDrawable(getContext())
                .icon(GoogleMaterial.Icon.gmd_list).color(getContext().getResources().getColor(R.color.white)).sizeDp(36);

        imageView.setImageDrawable(imageList);

        return customView;
    }
}
