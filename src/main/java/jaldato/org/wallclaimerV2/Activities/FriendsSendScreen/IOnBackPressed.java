package jaldato.org.wallclaimerV2.Activities.FriendsSendScreen;

/**
 * FriendsActivity asks the current tab fragment first when back is pressed.
 */
public interface IOnBackPressed {
    /**
     * If you return true the back press will not be taken into account, otherwise the activity will act naturally
     * @return true if your processing has priority if not false
     */
    boolean onBackPressed();
}
