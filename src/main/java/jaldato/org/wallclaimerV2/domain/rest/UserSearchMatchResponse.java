package jaldato.org.wallclaimerV2.domain.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents one user found by a search.
 */
@Getter
@Setter
public class UserSearchMatchResponse {
    private UserResponse user;
}
