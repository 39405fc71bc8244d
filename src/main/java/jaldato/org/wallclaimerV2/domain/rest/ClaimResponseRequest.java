package jaldato.org.wallclaimerV2.domain.rest;

import jaldato.org.wallclaimerV2.ClaimResponseType;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents the request to respond to a claim
 */
@Getter
@Setter
public class ClaimResponseRequest {
    private long claimId;
    /**
     * Identifies the claim being responded to and the kind of response.
     */
    private ClaimResponseType type;
}
