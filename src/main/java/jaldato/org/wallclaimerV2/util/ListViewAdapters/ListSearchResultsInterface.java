/*
 * Callback that receives the friend whose add button was tapped in search results.
 */
package jaldato.org.wallclaimerV2.util.ListViewAdapters;

import jaldato.org.wallclaimerV2.util.Objects.Friend;

public interface ListSearchResultsInterface {
    void AddFriendFromSearchList(Friend friend);
}
