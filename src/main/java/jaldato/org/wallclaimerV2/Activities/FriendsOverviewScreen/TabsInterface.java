package jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen;

//interface for tab fragments that need to react when their tab gets selected, e.g. to request focus to an active search view.
public interface TabsInterface {
    //called when the fragment becomes active
    void fragmentBecameVisible();
}
