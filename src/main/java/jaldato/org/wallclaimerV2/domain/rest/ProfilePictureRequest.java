package jaldato.org.wallclaimerV2.domain.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents the request to upload a profile picture.
 */
@Getter
@Setter
public class ProfilePictureRequest {
    /**
     * The JPEG picture, URL-safe base64.
     */
    private String content;
}
