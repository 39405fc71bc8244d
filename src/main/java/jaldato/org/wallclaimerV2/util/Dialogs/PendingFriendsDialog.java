package jaldato.org.wallclaimerV2.util.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.FriendsListViewAdapter;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

import java.util.List;

/**
 * Lists pending friend requests. friends must not be null, because onCreate reads its size.
 */
public class PendingFriendsDialog extends Dialog {
    Context context;
    List<Friend> friends;
    public ListView listViewPendingFriends;
    public TextView textViewNoPendingRequests;

    /**
     * Takes a plain Context, unlike the dialogs that require an Activity; the friend-limit message
     * shown from its rows still needs the context to be an Activity.
     */
    public PendingFriendsDialog(Context context, List<Friend> friends) {
        super(context);
        this.context = context;
        this.friends = friends;
    }

    /*This method adjusts the dialog to a desired size independent of the device screen, and it also gives the dialog
     * a custom background. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pending_friends);
        listViewPendingFriends = findViewById(R.id.ListViewPendingFriends);
        textViewNoPendingRequests = findViewById(R.id.TextViewNoPendingRequests);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int w = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
        int h = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.50);
        getWindow().setLayout(w, h);

        FriendsListViewAdapter adapter = new FriendsListViewAdapter(context, friends, false,
                true, false, null, username -> {
                    InfoDialog infoDialog = new InfoDialog((Activity) context, context.getString(R.string.limit_friends_reached, username));
                    infoDialog.show();
                    infoDialog.getOkButton().setOnClickListener(view -> infoDialog.dismiss());
                });
        listViewPendingFriends.setAdapter(adapter);

        // Checked only once in onCreate, so later changes to the list do not toggle the
        // placeholder. An empty list still gets the adapter and simply draws no rows.
        if (friends.size() == 0) {
            textViewNoPendingRequests.setVisibility(View.VISIBLE);
        } else {
            textViewNoPendingRequests.setVisibility(View.GONE);
        }
    }
}
