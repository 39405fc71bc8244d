/*
 * Callback that receives the names of the lists currently checked.
 */
package jaldato.org.wallclaimerV2.util.ListViewAdapters;

import java.util.List;

public interface ListsListViewInterface {
    void SaveSelectedLists(List<String> lists_checked);
}
