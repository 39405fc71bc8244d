package jaldato.org.wallclaimerV2.domain.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents the response from the rest server with the registered username.
 */
@Getter
@Setter
public class UsernameResponse {
    private String username;
}
