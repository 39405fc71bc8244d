package jaldato.org.wallclaimerV2.domain.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents whether a Firebase account is registered.
 */
@Getter
@Setter
public class ExistsResponse {
    private boolean exists;
}
