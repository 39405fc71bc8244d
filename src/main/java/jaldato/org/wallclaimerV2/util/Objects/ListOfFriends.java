package jaldato.org.wallclaimerV2.util.Objects;

import java.util.List;

/**
 * Stores all the friends in a list and info relating to it
 */

public class ListOfFriends {
    public String ListName = "";
    /**
     * Null until assigned, since no list is created here.
     */
    public List<Friend> FriendsInList;
    public boolean selected = false;
}
