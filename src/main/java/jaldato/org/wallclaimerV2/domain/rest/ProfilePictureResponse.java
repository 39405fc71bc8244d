package jaldato.org.wallclaimerV2.domain.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents the response with the name of the stored profile picture.
 */
@Getter
@Setter
public class ProfilePictureResponse {
    private String profilePicture;
}
