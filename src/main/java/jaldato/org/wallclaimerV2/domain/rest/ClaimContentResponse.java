package jaldato.org.wallclaimerV2.domain.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents the picture of a claim, URL-safe base64.
 */
@Getter
@Setter
public class ClaimContentResponse {
    private String content;
}
