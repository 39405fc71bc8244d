package jaldato.org.wallclaimerV2.domain.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents whether a username is still available.
 */
@Getter
@Setter
public class IsAvailableResponse {
    private boolean available;
}
