package jaldato.org.wallclaimerV2.domain.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents a user as the rest server returns it.
 */
@Getter
@Setter
public class UserResponse {
    private long id;
    private String username;
    private String fullname;
    private String profilePicture;
}
