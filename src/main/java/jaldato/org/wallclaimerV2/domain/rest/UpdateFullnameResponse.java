package jaldato.org.wallclaimerV2.domain.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents the response from the rest server after changing the full name.
 */
@Getter
@Setter
public class UpdateFullnameResponse {
    private String fullname;
    private String profilePicture;
}
