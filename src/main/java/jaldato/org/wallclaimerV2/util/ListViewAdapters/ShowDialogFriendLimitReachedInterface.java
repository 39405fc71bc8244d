/*
 * Callback that receives the username whose add failed at the friend limit.
 */
package jaldato.org.wallclaimerV2.util.ListViewAdapters;

public interface ShowDialogFriendLimitReachedInterface {
    void showDialogFriendLimitReached(String username);
}
