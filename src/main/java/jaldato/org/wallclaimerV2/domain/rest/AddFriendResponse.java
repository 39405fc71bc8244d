package jaldato.org.wallclaimerV2.domain.rest;

import jaldato.org.wallclaimerV2.util.Objects.Friend;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents the response from the rest server when adding a friend. It tells us whether that new friend is favorite and what
 * type of friend they are
 */
@Getter
@Setter
public class AddFriendResponse {
    /**
     * For this boolean field, Lombok generates isFavorite() rather than getFavorite().
     */
    private boolean favorite;
    private Friend.friendType friendType;
}
