package jaldato.org.wallclaimerV2.domain.rest;

import jaldato.org.wallclaimerV2.util.Objects.Friend;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents one entry of the friends list: a user and how they relate to us.
 */
@Getter
@Setter
public class FriendResponseEntry {
    private ExtendedUserResponse user;
    private Friend.friendType friendType;
    /**
     * For this boolean field, Lombok generates isFavorite() rather than getFavorite().
     */
    private boolean favorite;
}
