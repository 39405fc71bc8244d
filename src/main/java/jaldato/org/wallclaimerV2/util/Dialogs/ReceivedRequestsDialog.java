/*
 * Shows received friend requests in a dialog sized to the screen. It hands the list to a requests
 * adapter together with itself as the callback for the friend-limit case. When the list is empty,
 * a no-requests text is made visible. When the adapter reports the limit, the dialog opens an info
 * message naming the user and then closes itself.
 */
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
import jaldato.org.wallclaimerV2.util.ListViewAdapters.ReceivedRequestsAdapter;
import jaldato.org.wallclaimerV2.util.ListViewAdapters.ShowDialogFriendLimitReachedInterface;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

import java.util.List;

public class ReceivedRequestsDialog extends Dialog implements ShowDialogFriendLimitReachedInterface {
    Context context;
    List<Friend> requests;
    public ListView listViewReceivedRequests;
    public TextView textViewNoReceivedRequests;

    /**
     * The context must be an Activity, because showDialogFriendLimitReached casts it to one. The
     * requests list must be non-null, as onCreate calls size() on it.
     */
    public ReceivedRequestsDialog(Context context, List<Friend> requests) {
        super(context);
        this.context = context;
        this.requests = requests;
    }

    /*This method adjusts the dialog to a desired size independent of the device screen, and it also gives the dialog
     * a custom background. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_received_friend_requests);
        listViewReceivedRequests = findViewById(R.id.ListViewReceived_Requests);
        textViewNoReceivedRequests = findViewById(R.id.TextViewNoReceivedRequests);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int w = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
        int h = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.50);
        getWindow().setLayout(w, h);

        ReceivedRequestsAdapter adapter = new ReceivedRequestsAdapter(context, requests, this);
        listViewReceivedRequests.setAdapter(adapter);

        // The no-requests text is shown only for an empty list and hidden otherwise.
        if (requests.size() == 0) {
            textViewNoReceivedRequests.setVisibility(View.VISIBLE);
        } else {
            textViewNoReceivedRequests.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDialogFriendLimitReached(String username) {
        // This throws ClassCastException when the dialog was built with a non-Activity context.
        Activity activity = (Activity) context;

        String message = context.getString(R.string.limit_friends_reached, username);

        InfoDialog infoDialog = new InfoDialog(activity, message);
        // Calling show() runs the info dialog's onCreate, and only after that does getOkButton
        // return the button rather than null.
        infoDialog.show();
        infoDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });

        // Closing this dialog leaves the info dialog up, since that is its own window tied to the
        // activity.
        this.dismiss();
    }
}
