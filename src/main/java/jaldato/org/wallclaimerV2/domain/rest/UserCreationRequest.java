package jaldato.org.wallclaimerV2.domain.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents the request to register a username for a Firebase account.
 */
@Getter
@Setter
public class UserCreationRequest {
    private String username;
    private String firebaseId;
}
