package jaldato.org.wallclaimerV2.domain.rest;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents a set of users, by id.
 */
@Getter
@Setter
public class FriendSet {
    private List<Long> userIds;
}
