package jaldato.org.wallclaimerV2.domain.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * A user with the time they were last seen, as returned in the friends list.
 */
@Getter
@Setter
public class ExtendedUserResponse {
    private long id;
    private String username;
    private String fullname;
    private String profilePicture;
    private String lastSeenISO;
}
