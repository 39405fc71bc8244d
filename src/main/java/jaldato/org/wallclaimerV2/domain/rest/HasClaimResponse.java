package jaldato.org.wallclaimerV2.domain.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents the response from the rest server when checking whether there is a claim.
 */
@Getter
@Setter
public class HasClaimResponse {
    /**
     * The Lombok-generated getter is isHasClaim().
     */
    private boolean hasClaim;
}
