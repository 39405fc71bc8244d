/*
 * Hosts the friends screen: a single-tab pager whose page fragments are told through TabsInterface
 * when their tab is selected, plus a popup menu for pending and received friend requests. Both
 * menu entries read friend lists from local storage, not from the server. The received-requests
 * path goes through FriendsOverviewUtil's warning gate, which decides whether the dialog thunk
 * built by showDialogReceivedRequests runs at once, after confirmation, or not at all. When that
 * dialog closes, the pager adapter is asked to redraw from storage, so the adapter field must be
 * assigned before any menu click, which onCreate does.
 */
package jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.Dialogs.PendingFriendsDialog;
import jaldato.org.wallclaimerV2.util.Dialogs.ReceivedRequestsDialog;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.JavaUtil.Thunk;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import jaldato.org.wallclaimerV2.util.TypeFaceUtil;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class FriendsOverviewActivity extends AppCompatActivity {
    Context context;
    PageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_overview);

        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TypeFaceUtil.initialize_title(FriendsOverviewActivity.this, R.id.friendsTitleInOverview);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((ViewGroup) findViewById(R.id.relative_layout)).invalidate();

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Clearing before adding leaves exactly one tab, and the tab count then sizes the
        // PageAdapter, so the pager has as many pages as there are tabs.
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText(R.string.friends_tab_title));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        final PageAdapter adapter = new PageAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        this.adapter = adapter;

        viewPager.setAdapter(adapter);
        // Two-way binding: swipes move the tab indicator through this listener, and tab taps move
        // the pager through the listener below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                //get reference to the fragment being selected
                TabsInterface fragmentVisible = (TabsInterface) viewPager.getAdapter().instantiateItem(viewPager, tab.getPosition());
                fragmentVisible.fragmentBecameVisible();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        ImageButton menubutton = findViewById(R.id.ButtonMenu);

        menubutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wrapper applies the popup style to the menu, which would otherwise use the
                // activity's own theme.
                ContextThemeWrapper ctw =
                    new ContextThemeWrapper(FriendsOverviewActivity.this, R.style.AppTheme_PopupMenu);

                PopupMenu popupMenu = new PopupMenu(ctw, menubutton);
                //Inflating the Popup using xml file
                popupMenu.getMenuInflater().inflate(R.menu.menu_friends, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.item1:
                                // Pending flags are set on friends whose request is still
                                // outstanding (see IndividualFriends), and only those go to this
                                // dialog.
                                final List<Friend> pending_friends = new ArrayList<>();
                                List<Friend> all = FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorage));
                                for (Friend f : all) {
                                    if (f.isPending()) {
                                        pending_friends.add(f);
                                    }
                                }
                                PendingFriendsDialog pendingFriendsDialog = new PendingFriendsDialog(context, pending_friends);

                                pendingFriendsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                    }
                                });
                                pendingFriendsDialog.show();
                                break;
                            case R.id.item2:
                                final List<Friend> received_requests =
                                    FriendsUtil.retrieveFriends(context, getString(R.string.friendsStorageReceivedRequests));

                                // The dialog is not shown here: the thunk goes to the warning
                                // gate, which runs it now, after the user confirms, or never if
                                // the warning is cancelled.
                                FriendsOverviewUtil.showReceivedRequestsDialog(context, showDialogReceivedRequests(received_requests));
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds the received-requests dialog and returns a thunk that shows it; calling this already
     * has a side effect on storage even if the thunk never runs.
     */
    public Thunk showDialogReceivedRequests(List<Friend> received_requests) {
        ReceivedRequestsDialog receivedRequestsDialog = new ReceivedRequestsDialog(context, received_requests);

        receivedRequestsDialog.setOnDismissListener(dialogInterface -> {
            // Rebuilds the visible friends list from storage, through the pager adapter, once this
            // dialog closes.
            adapter.updateUINoRefresh();
        });

        // Saved under the ignored key when the thunk is built, before anything is shown;
        // IndividualFriends.addedMeAsFriend prompts only for requests missing from that list, so
        // these same requests no longer trigger the automatic prompt.
        FriendsUtil.saveFriends(context, getString(R.string.friendsIgnored),
            received_requests);

        return () -> receivedRequestsDialog.show();
    }
}
