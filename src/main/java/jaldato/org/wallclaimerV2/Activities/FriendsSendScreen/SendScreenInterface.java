package jaldato.org.wallclaimerV2.Activities.FriendsSendScreen;

/**
 * Implemented by FriendsActivity and passed to the list adapter, which calls it to update the send
 * button.
 */
public interface SendScreenInterface {

    //called by a fragment whenever the selection has changed .To handle the send button.
    public void selectionChanged();
}
